package nl.telrerel.stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the ticketing service on api.ticketing.example (https): its shop (events and
 * their products, carts kept from the lock and unlock requests, payment methods, the tickets of
 * paid carts), its log-in and its payment pages. Sign-in and payment are not rebuilt: whoever
 * gives a name on the log-in page gets a session token, and no payment is ever taken. A cart
 * stays UNPAID and its payment page ends on the error callback, unless a test's own call
 * markPaid(cartId) has marked it paid; the app never calls that.
 *
 * Data:
 *   <data>/ticketing/events/<event_id>.json   {"event_info": {...}, "products": [{"id", "name"
 *                                              and "subtitle" ({language: text}), "amount",
 *                                              "min_amt", "max_amt", "available", ...}]}
 *   <data>/ticketing/paymentmethods.json      {"payment_methods": [{"id", "name", "fee"}]}
 *
 * Answers (JSON unless said otherwise; errors as {"error": text}):
 *   GET  /0.1/event/?event_id=E                 the event's file; 404 for an unknown event
 *   POST /0.1/lock/ {event_id, operation, cart_id, product_id, quantity}
 *                                               sets the product's quantity in the cart (a new
 *                                               cart when cart_id is empty): "lock" may only
 *                                               raise it, "unlock" only lower it (400), to 0 or
 *                                               min_amt..max_amt (400); all carts together hold
 *                                               at most "available" (409); answers the cart
 *   GET  /0.1/cart/?cart_id=C                   the cart: its products and quantities, the total
 *   GET  /0.1/cart/?event_id=E                  with the session token as Authorization: the
 *                                               tickets of that user's paid carts for the event,
 *                                               one per unit, each with its code; 401 without
 *   GET  /0.1/paymentmethods/?cart_id=C         the methods, max_amount = cart total + fee
 *   GET  /0.1/payment/?cart_id=C&payment_method_id=M   with Authorization (401 without): the
 *                                               cart becomes the user's; its payment page
 *                                               ("payment_url") and "status" UNPAID or PAID
 *   GET  /frontoffice/C/pay                     the payment page (HTML): redirects to
 *                                               /frontoffice/C/callbacks/success when the cart
 *                                               is paid, else to /frontoffice/C/callbacks/error
 *   GET  /0.1/user                              with Authorization: the user's profile
 *   GET  /0.1/user/login                        {"url": the log-in page}
 *   GET  /0.1/user/login/page                   the log-in form (HTML); POSTed with a username
 *                                               it redirects to /0.1/user/login/callback/?token=T
 *
 * Robolectric loads the tests and this class again in each test class's sandbox while the server
 * keeps running from the first, so the paid marks live in a JDK set shared through the System
 * properties.
 */
public class TicketingHandler implements StubServer.Handler {

	private static final String HOST = "api.ticketing.example";
	private static final String BASE = "https://" + HOST;
	private static final String PAID = "stubs.ticketing.paid";

	private final File events;
	private final File methods;
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private final Map<String, Cart> carts = new LinkedHashMap<String, Cart>();

	private static class Cart {
		final String id;
		final String event;
		final Map<String, Integer> quantities = new LinkedHashMap<String, Integer>();
		String owner;

		Cart(String id, String event) {
			this.id = id;
			this.event = event;
		}
	}

	public TicketingHandler(File dataDir) {
		events = new File(dataDir, "ticketing/events");
		methods = new File(dataDir, "ticketing/paymentmethods.json");
	}

	/** A test's own call: the cart counts as paid from now on. */
	public static void markPaid(String cartId) {
		paid().add(cartId);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> paid() {
		return (Set<String>) System.getProperties().computeIfAbsent(PAID, k -> ConcurrentHashMap.newKeySet());
	}

	@Override
	public synchronized boolean handle(StubServer.Exchange ex) throws IOException {
		if (!ex.host.equals(HOST)) {
			return false;
		}
		List<String> seg = ex.segments();
		String path = String.join("/", seg);
		boolean get = ex.method.equals("GET");
		if (get && path.equals("0.1/event")) {
			event(ex);
		} else if (ex.method.equals("POST") && path.equals("0.1/lock")) {
			lock(ex);
		} else if (get && path.equals("0.1/cart")) {
			if (ex.param("event_id") != null) {
				tickets(ex);
			} else {
				cart(ex);
			}
		} else if (get && path.equals("0.1/paymentmethods")) {
			paymentMethods(ex);
		} else if (get && path.equals("0.1/payment")) {
			payment(ex);
		} else if (get && seg.size() >= 3 && seg.get(0).equals("frontoffice")) {
			frontoffice(ex, seg);
		} else if (get && path.equals("0.1/user")) {
			user(ex);
		} else if (get && path.equals("0.1/user/login")) {
			ex.json(200, "{\"url\":" + Json.quote(BASE + "/0.1/user/login/page") + "}");
		} else if (path.equals("0.1/user/login/page")) {
			loginPage(ex);
		} else if (get && path.equals("0.1/user/login/callback")) {
			html(ex, 200, "You are logged in.");
		} else {
			return false;
		}
		return true;
	}

	private void event(StubServer.Exchange ex) throws IOException {
		String event = eventFile(ex.param("event_id"));
		if (event == null) {
			ex.error(404, "unknown event " + ex.param("event_id"));
			return;
		}
		ex.json(200, event);
	}

	private void lock(StubServer.Exchange ex) throws IOException {
		String eventId = ex.param("event_id");
		String event = eventFile(eventId);
		if (event == null) {
			ex.error(404, "unknown event " + eventId);
			return;
		}
		Map<String, String> product = product(event, ex.param("product_id"));
		if (product == null) {
			ex.error(404, "unknown product " + ex.param("product_id"));
			return;
		}
		String cartId = ex.param("cart_id");
		Cart cart = cartId == null || cartId.isEmpty() ? null : carts.get(cartId);
		if (cartId != null && !cartId.isEmpty() && (cart == null || !cart.event.equals(eventId))) {
			ex.error(404, "unknown cart " + cartId);
			return;
		}
		if (cart != null && paid().contains(cart.id)) {
			ex.error(409, "the cart is paid");
			return;
		}
		String productId = product.get("id");
		int held = cart == null ? 0 : cart.quantities.getOrDefault(productId, 0);
		int wanted;
		try {
			wanted = Integer.parseInt(ex.param("quantity"));
		} catch (NumberFormatException e) {
			ex.error(400, "no quantity");
			return;
		}
		String op = ex.param("operation");
		if (!("lock".equals(op) && wanted >= held) && !("unlock".equals(op) && wanted <= held)) {
			ex.error(400, "cannot " + op + " from " + held + " to " + wanted);
			return;
		}
		int min = Integer.parseInt(product.get("min_amt"));
		int max = Integer.parseInt(product.get("max_amt"));
		if (wanted != 0 && (wanted < min || wanted > max)) {
			ex.error(400, "buy 0 or " + min + " to " + max);
			return;
		}
		int others = 0;
		for (Cart c : carts.values()) {
			if (c != cart && c.event.equals(eventId)) {
				others += c.quantities.getOrDefault(productId, 0);
			}
		}
		int available = Integer.parseInt(product.get("available"));
		if (others + wanted > available) {
			ex.error(409, "only " + Math.max(0, available - others) + " left");
			return;
		}
		if (cart == null) {
			cart = new Cart("C" + (1000 + carts.size() + 1), eventId);
			carts.put(cart.id, cart);
		}
		if (wanted == 0) {
			cart.quantities.remove(productId);
		} else {
			cart.quantities.put(productId, wanted);
		}
		ex.json(200, cartJson(cart, event));
	}

	private void cart(StubServer.Exchange ex) throws IOException {
		Cart cart = carts.get(String.valueOf(ex.param("cart_id")));
		if (cart == null) {
			ex.error(404, "unknown cart " + ex.param("cart_id"));
			return;
		}
		ex.json(200, cartJson(cart, eventFile(cart.event)));
	}

	private void tickets(StubServer.Exchange ex) throws IOException {
		String user = user(ex.header("Authorization"));
		if (user == null) {
			ex.error(401, "not logged in");
			return;
		}
		StringBuilder sb = new StringBuilder("[");
		for (Cart cart : carts.values()) {
			if (!user.equals(cart.owner) || !cart.event.equals(ex.param("event_id")) || !paid().contains(cart.id)) {
				continue;
			}
			String event = eventFile(cart.event);
			for (Map.Entry<String, Integer> e : cart.quantities.entrySet()) {
				Map<String, String> product = product(event, e.getKey());
				for (int n = 1; n <= e.getValue(); n++) {
					sb.append(sb.length() > 1 ? "," : "").append("{\"product\":{\"id\":").append(e.getKey())
							.append(",\"name\":").append(product.getOrDefault("name", "{}"))
							.append(",\"subtitle\":").append(product.getOrDefault("subtitle", "{}"))
							.append("},\"code\":").append(Json.quote(cart.id + "-" + e.getKey() + "-" + n)).append('}');
				}
			}
		}
		ex.json(200, sb.append(']').toString());
	}

	private void paymentMethods(StubServer.Exchange ex) throws IOException {
		Cart cart = carts.get(String.valueOf(ex.param("cart_id")));
		if (cart == null) {
			ex.error(404, "unknown cart " + ex.param("cart_id"));
			return;
		}
		if (cart.quantities.isEmpty()) {
			ex.error(400, "The cart is empty");
			return;
		}
		BigDecimal total = total(cart);
		StringBuilder sb = new StringBuilder("{\"payment_methods\":[");
		for (Map<String, String> m : methods()) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(m.get("id"))
					.append(",\"name\":").append(Json.quote(m.get("name")))
					.append(",\"max_amount\":").append(Json.quote(total.add(new BigDecimal(m.get("fee"))).toPlainString())).append('}');
		}
		ex.json(200, sb.append("]}").toString());
	}

	private void payment(StubServer.Exchange ex) throws IOException {
		String user = user(ex.header("Authorization"));
		if (user == null) {
			ex.error(401, "not logged in");
			return;
		}
		Cart cart = carts.get(String.valueOf(ex.param("cart_id")));
		if (cart == null) {
			ex.error(404, "unknown cart " + ex.param("cart_id"));
			return;
		}
		Map<String, String> method = null;
		for (Map<String, String> m : methods()) {
			if (m.get("id").equals(ex.param("payment_method_id"))) {
				method = m;
			}
		}
		if (method == null) {
			ex.error(404, "unknown payment method " + ex.param("payment_method_id"));
			return;
		}
		if (cart.quantities.isEmpty()) {
			ex.error(400, "The cart is empty");
			return;
		}
		cart.owner = user;
		ex.json(200, "{\"payment_url\":" + Json.quote(BASE + "/frontoffice/" + cart.id + "/pay")
				+ ",\"amount\":" + Json.quote(total(cart).add(new BigDecimal(method.get("fee"))).toPlainString())
				+ ",\"status\":\"" + (paid().contains(cart.id) ? "PAID" : "UNPAID") + "\"}");
	}

	/** /frontoffice/C/pay and its callbacks. */
	private void frontoffice(StubServer.Exchange ex, List<String> seg) throws IOException {
		Cart cart = carts.get(seg.get(1));
		if (cart == null) {
			html(ex, 404, "Unknown cart.");
		} else if (seg.size() == 3 && seg.get(2).equals("pay")) {
			String result = paid().contains(cart.id) ? "success" : "error";
			ex.he.getResponseHeaders().set("Location", BASE + "/frontoffice/" + cart.id + "/callbacks/" + result);
			html(ex, 302, "Payment " + result);
		} else if (seg.size() == 4 && seg.get(2).equals("callbacks")) {
			html(ex, 200, seg.get(3).equals("success") ? "Paid." : "Not paid.");
		} else {
			html(ex, 404, "Not found.");
		}
	}

	private void user(StubServer.Exchange ex) throws IOException {
		String user = user(ex.header("Authorization"));
		if (user == null) {
			ex.error(401, "not logged in");
			return;
		}
		ex.json(200, "{\"profile\":{\"firstname\":" + Json.quote(user) + ",\"lastname\":\"\",\"gender\":\"\",\"birthday\":\"\",\"country\":\"\"},\"linked_networks\":[]}");
	}

	/** GET: the form. POST: a session for the name given. */
	private void loginPage(StubServer.Exchange ex) throws IOException {
		String name = ex.param("username");
		if (!ex.method.equals("POST") || name == null || name.trim().isEmpty()) {
			html(ex, ex.method.equals("POST") ? 400 : 200, "<form method=\"post\" action=\"" + BASE
					+ "/0.1/user/login/page\"><input name=\"username\"><input type=\"submit\" value=\"Log in\"></form>");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		users.put(token, name.trim());
		ex.he.getResponseHeaders().set("Location", BASE + "/0.1/user/login/callback/?token=" + token);
		html(ex, 302, "Logged in");
	}

	private String user(String token) {
		return token == null ? null : users.get(token);
	}

	private String cartJson(Cart cart, String event) throws IOException {
		StringBuilder sb = new StringBuilder("{\"cart_id\":").append(Json.quote(cart.id))
				.append(",\"event_id\":").append(Json.quote(cart.event)).append(",\"products\":[");
		String sep = "";
		for (Map.Entry<String, Integer> e : cart.quantities.entrySet()) {
			sb.append(sep).append("{\"product_id\":").append(e.getKey()).append(",\"quantity\":").append(e.getValue())
					.append(",\"amount\":").append(Json.quote(product(event, e.getKey()).get("amount"))).append('}');
			sep = ",";
		}
		return sb.append("],\"total\":").append(Json.quote(total(cart).toPlainString()))
				.append(",\"status\":\"").append(paid().contains(cart.id) ? "PAID" : "UNPAID").append("\"}").toString();
	}

	private BigDecimal total(Cart cart) throws IOException {
		String event = eventFile(cart.event);
		BigDecimal total = new BigDecimal("0.00");
		for (Map.Entry<String, Integer> e : cart.quantities.entrySet()) {
			total = total.add(new BigDecimal(product(event, e.getKey()).get("amount")).multiply(BigDecimal.valueOf(e.getValue())));
		}
		return total;
	}

	/** The event's file, or null for an unknown event. */
	private String eventFile(String eventId) throws IOException {
		File file = new File(events, eventId + ".json");
		if (eventId == null || !eventId.matches("[A-Za-z0-9_-]+") || !file.isFile()) {
			return null;
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The event's product with that id, as its members; null when there is none. */
	private static Map<String, String> product(String event, String productId) {
		for (String p : Json.elements(Json.members(event).getOrDefault("products", "[]"))) {
			Map<String, String> product = Json.members(p);
			if (product.get("id") != null && product.get("id").equals(productId)) {
				return product;
			}
		}
		return null;
	}

	private List<Map<String, String>> methods() throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String file = new String(Files.readAllBytes(methods.toPath()), StandardCharsets.UTF_8);
		for (String m : Json.elements(Json.members(file).getOrDefault("payment_methods", "[]"))) {
			list.add(Json.members(m));
		}
		return list;
	}

	private static void html(StubServer.Exchange ex, int status, String body) throws IOException {
		ex.bytes(status, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
