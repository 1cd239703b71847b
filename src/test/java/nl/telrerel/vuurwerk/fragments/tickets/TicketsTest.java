/*
 * Robolectric tests of buying and viewing tickets against a ticketing service reached over HTTPS.
 * openTickets runs before each test and leaves the activity on the tickets list of the chosen
 * event. A purchase walks steps a to f: amounts, overview, log-in, payment method, payment page,
 * then a finish or finish-error screen, with helpers acting as a user would. Log-in and payment
 * pages are not rendered: location fetches the WebView's last URL, takes the 302 redirect and
 * hands its target to the WebView's client. Tests that point Constants URLs elsewhere restore them
 * in finally blocks, since those fields are static and shared.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.telrerel.stubs.TicketingHandler;
import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.myaccount.More_RegisterByPaylogic;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

	/**
	 * Set anew by openTickets before every test; all helpers read it.
	 */
	private TelreRelActivity activity;

	/** Tickets of the second event in the events table (Winter Fireworks, ticketing event 2002). */
	@Before
	public void openTickets() {
		activity = Screens.startFirst();
		Screens.clickRow((ListView) activity.findViewById(R.id.eventsList), 3);
		// The home screen's tickets button exists only once the event is chosen, so the test waits
		// for it before clicking.
		assertTrue(Screens.waitUntil(() -> activity.findViewById(R.id.homeTickets) != null));
		Screens.click(activity, R.id.homeTickets);
	}

	@Test
	public void logInThroughTheCallbackStoresTheToken() throws Exception {
		// Without a stored token, the list's empty view serves as a log-in prompt, and tapping it
		// opens the log-in fragment.
		assertEquals(Arrays.asList("You are not logged in with your ticket account.", "Tap here to log in."),
				Screens.texts(activity.findViewById(R.id.empty)));
		Screens.click(activity, R.id.empty);
		assertTrue(Screens.shown(activity) instanceof More_RegisterByPaylogic);
		String callback = logIn("ann");
		// The token is whatever follows "token=" in the callback. For "...?token=abc" it is "abc";
		// the + 6 skips the six characters of "token=".
		String token = callback.substring(callback.indexOf("token=") + 6);

		// The activity stores the token under "tkn" in its shared preferences file, where it is
		// read back here.
		assertEquals(token, activity.getSharedPreferences("TELREREL-VUURWERK", 0).getString("tkn", null));
		assertTrue(activity.user.session.isLoggedInByPaylogic);
		// Back on the tickets list, which asks the service: ann has bought none.
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets
				&& Screens.texts(activity.findViewById(R.id.empty)).contains("You have no tickets yet.")));
	}

	@Test
	public void paidPurchaseEndsOnFinishAndListsTheTicketsWithTheirQrCodes() throws Exception {
		String cart = buyTwoEntrances(true);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets_Purchase_f_Finish));
		List<String> finish = Screens.texts(Screens.shown(activity).getView());
		// The paid total of € 25.35 matches one of the method prices listed in buyTwoEntrances,
		// above the € 25.00 for the tickets alone.
		assertTrue(finish.toString(), finish.containsAll(Arrays.asList("Event: Winter Fireworks", "Location: Dam Square", "Paid: € 25.35")));

		Screens.click(activity, R.id.TicketsPurchaseButtonNext);
		ListView list = (ListView) activity.findViewById(R.id.TicketsList);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets && list.getAdapter() != null
				&& list.getAdapter().getCount() == 2));
		assertEquals(Arrays.asList("Entrance|Friday and Saturday", "Entrance|Friday and Saturday"), Screens.rows(list));
		// Both tickets are also stored in the purchased tickets table.
		assertEquals(2, activity.getContentResolver().query(TicketsTable.PurchasedTickets.TABLE_URI, null, null, null, null).getCount());

		Screens.clickRow(list, 1);
		assertTrue(Screens.shown(activity) instanceof TicketsDetails);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// The details gallery's page for position 1 is taken straight from its adapter, with no
		// scrolling.
		View page = gallery.getAdapter().getView(1, null, gallery);
		// The expected code is the cart id with a fixed suffix. The page shows it as text, and its
		// QR image must decode to the same string.
		String code = cart + "-1526-2";
		assertEquals(Arrays.asList("Entrance", "Friday and Saturday", code), Screens.texts(page));
		Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		assertEquals(code, decode(qr));
		// There is one page indicator per ticket, so 2 here.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.pageIndicator)).getChildCount());
	}

	@Test
	public void unpaidPurchaseEndsOnFinishError() throws Exception {
		buyTwoEntrances(false);
		// carol's cart is never marked paid, so the flow ends on finish-error and the list
		// afterwards stays empty.
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets_Purchase_f_FinishError));
		Screens.click(activity, R.id.TicketsPurchaseButtonNext);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets
				&& Screens.texts(activity.findViewById(R.id.empty)).contains("You have no tickets yet.")));
	}

	@Test
	public void refusedLockPutsTheSpinnerBackOnTheHeldQuantity() {
		View vip = openAmounts().getChildAt(1);
		Spinner spinner = (Spinner) vip.findViewById(R.id.amountSpinner);
		// The spinner offers 0 and then 2 to 5; 1 is never offered.
		assertEquals(Arrays.asList("0", "2", "3", "4", "5"), items(spinner));
		// Position 1 is 2 seats, and the € 50.00 total means € 25.00 each.
		choose(vip, 1);
		assertTrue(Screens.waitUntil(() -> "€ 50.00".equals(text(R.id.totalPriceTickets))));

		// Only 3 VIP seats exist: the service refuses 5, and the row keeps the 2 it holds.
		choose(vip, 4);
		// The lock's progress dialog is an AlertDialog too: wait for the refusal's message.
		assertTrue(Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		// The spinner is back on 2 and the total is unchanged: a refused lock leaves the held
		// quantity in force.
		assertEquals("2", spinner.getSelectedItem());
		assertEquals("€ 50.00", text(R.id.totalPriceTickets));
	}

	@Test
	public void withoutConnectionTheAmountScreenShowsTheError() {
		// From here on there is no network, so the buy menu's request is never sent.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		buyTickets();
		assertTrue(Screens.shown(activity) instanceof Tickets_Purchase_a_Amount);
		assertEquals("There is no internet connection. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRefusedSessionHidesTheCachedTicketsBehindTheLogInPrompt() {
		// A purchased ticket is already in the table, to show that a refused session does not list
		// it.
		ContentValues cached = new ContentValues();
		cached.put("name", "Entrance");
		cached.put("subtitle", "Friday and Saturday");
		activity.getContentResolver().insert(TicketsTable.PurchasedTickets.TABLE_URI, cached);
		// A log-in whose token the service does not know (any more): it answers the tickets with 401.
		Screens.click(activity, R.id.empty);
		WebView web = (WebView) activity.findViewById(R.id.webview_login);
		assertTrue(Screens.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		// The callback goes straight to onPageStarted, as logIn does on this log-in fragment, with
		// no request to the log-in page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.ticketing.example/0.1/user/login/callback/?token=expired", null);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets
				&& Screens.texts(activity.findViewById(R.id.empty)).contains("Tap here to log in.")));
		// The cached ticket is still in the table, but the list is hidden, so only the prompt is
		// visible.
		assertEquals(View.GONE, activity.findViewById(R.id.TicketsList).getVisibility());
	}

	/**
	 * a) to e): two entrance tickets, logged in on the way; the test's own call pays or not.
	 * Returns the cart's id.
	 */
	private String buyTwoEntrances(boolean paid) throws Exception {
		View entrance = openAmounts().getChildAt(0);
		// Row 0 shows the amount, the unit price and the name with its subtitle. Choosing position
		// 2 takes 2 tickets: 2 × € 12.50 = € 25.00.
		assertEquals(Arrays.asList("0", "€ 12.50", "Entrance\nFriday and Saturday"), Screens.texts(entrance));
		choose(entrance, 2);
		assertTrue(Screens.waitUntil(() -> "€ 25.00".equals(text(R.id.totalPriceTickets))));
		Screens.click(activity, R.id.TicketsPurchaseButtonNext);

		ViewGroup overview = (ViewGroup) activity.findViewById(R.id.productsOverviewTicketsLayout);
		// The overview lists only products with an amount, so there is one row of 2 entrances.
		assertTrue(Screens.waitUntil(() -> overview.getChildCount() == 1));
		assertEquals(Arrays.asList("2", "€ 12.50", "Entrance\nFriday and Saturday"), Screens.texts(overview.getChildAt(0)));
		assertTrue(Screens.texts(Screens.shown(activity).getView()).containsAll(Arrays.asList("Event: Winter Fireworks", "Location: Dam Square")));
		Screens.click(activity, R.id.TicketsPurchaseButtonNext);

		assertTrue(Screens.shown(activity) instanceof Tickets_Purchase_c_Login);
		// Only bob's cart is marked paid below; carol's is not.
		logIn(paid ? "bob" : "carol");

		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets_Purchase_d_Method
				&& activity.findViewById(10) != null));
		List<String> methods = new ArrayList<String>();
		ViewGroup left = (ViewGroup) activity.findViewById(R.id.radioGroupLayout1);
		for (int i = 0; i < left.getChildCount(); i++) {
			// Each choice's texts are joined with "|", so name and price compare as one string.
			methods.add(String.join("|", Screens.texts(left.getChildAt(i))));
		}
		assertEquals(Arrays.asList("iDeal|€ 25.35", "VISA|€ 26.25", "Festival Wallet|€ 25.00"), methods);
		activity.findViewById(10).performClick();
		Screens.click(activity, R.id.TicketsPurchaseButtonNext);

		assertTrue(Screens.waitUntil(() -> activity.findViewById(R.id.webview_payment) != null
				&& shadowOf((WebView) activity.findViewById(R.id.webview_payment)).getLastLoadedUrl() != null));
		WebView page = (WebView) activity.findViewById(R.id.webview_payment);
		// The cart id is read once the payment page is loaded. It names the cart on the service
		// and forms the start of the ticket codes.
		String cart = activity.ticketList.cart_id;
		if (paid) {
			// The cart must be marked paid before the redirect is handed on, because the finish
			// screen the callers wait for depends on that state.
			TicketingHandler.markPaid(cart);
		}
		// The payment page's redirect, fetched with a plain GET, goes to onPageFinished as if the
		// page had loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, location(shadowOf(page).getLastLoadedUrl(), null));
		Screens.idle();
		return cart;
	}

	/** The tickets list's buy menu, up to the amount screen's product rows. */
	private ViewGroup openAmounts() {
		buyTickets();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.productsTicketsLayouts);
		assertTrue(Screens.waitUntil(() -> rows.getChildCount() == 2));
		return rows;
	}

	private void buyTickets() {
		((Tickets) Screens.shown(activity)).onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.buyTickets, 0, 0, ""));
		Screens.idle();
	}

	/** A tap on the row's amount button, then on an item of the list it opens. */
	private void choose(View row, int position) {
		row.findViewById(R.id.btAmount).performClick();
		((Spinner) row.findViewById(R.id.amountSpinner)).setSelection(position);
		Screens.idle();
	}

	/**
	 * The log-in page the shown WebView got, filled in with a name as a user does; its redirect to
	 * the callback goes to the WebView's client, as the WebView hands it on. Returns the callback.
	 */
	private String logIn(String name) throws IOException {
		WebView web = (WebView) activity.findViewById(R.id.webview_login);
		assertTrue(Screens.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		String callback = location(shadowOf(web).getLastLoadedUrl(), "username=" + name);
		// The two log-in screens take the callback through different client calls: the account
		// fragment through onPageStarted, the purchase step through onPageFinished.
		if (Screens.shown(activity) instanceof More_RegisterByPaylogic) {
			shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		} else {
			shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		}
		Screens.idle();
		return callback;
	}

	/** Where the page redirects to, after a GET, or a POST of the form when one is given. */
	private static String location(String page, String form) throws IOException {
		HttpsURLConnection c = (HttpsURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header come back as they are,
		// and the callback goes only to the WebView's client.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// With output enabled, the connection sends the form as a POST; with no form it stays
			// a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 302 fails the test here.
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private String text(int id) {
		// texts gives a list such as "[€ 25.00]". The regex strips the outer brackets, so a single
		// text compares plainly, while several would stay joined with ", ".
		return Screens.texts(activity.findViewById(id)).toString().replaceAll("^\\[|\\]$", "");
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Each item is cast to String, so the spinner's adapter must hold strings.
			items.add((String) spinner.getItemAtPosition(i));
		}
		return items;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Reads the ARGB pixels row by row, with a stride equal to the width.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ZXing's luminance source and hybrid binarizer turn the pixels to black and white, and
		// the QR reader returns the encoded text or throws if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Nothing answers on port 1: a request there fails as when the network drops. */
	private static final String DOWN = "https://api.ticketing.example:1/0.1";

	@Test
	public void failedBasketAndPaymentRequestsShowTheError() throws Exception {
		// Both URLs are saved first so the finally block can put them back for later tests.
		String cart = Constants.url_GetShoppingBasket, payment = Constants.url_payment;
		try {
			choose(openAmounts().getChildAt(0), 2);
			assertTrue(Screens.waitUntil(() -> "€ 25.00".equals(text(R.id.totalPriceTickets))));
			// Only the basket request goes to DOWN, after the amount is chosen, so the failure
			// comes on the next button.
			Constants.url_GetShoppingBasket = DOWN;
			Screens.click(activity, R.id.TicketsPurchaseButtonNext);
			assertUnknownError();

			// With the basket URL restored, the flow gets through to the log-in step.
			Constants.url_GetShoppingBasket = cart;
			Screens.click(activity, R.id.TicketsPurchaseButtonNext);
			logIn("carol");
			assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Tickets_Purchase_d_Method
					&& activity.findViewById(10) != null));
			// Now the payment request fails, and the method screen must stay shown behind the
			// error.
			Constants.url_payment = DOWN;
			activity.findViewById(10).performClick();
			Screens.click(activity, R.id.TicketsPurchaseButtonNext);
			assertUnknownError();
			assertTrue(Screens.shown(activity) instanceof Tickets_Purchase_d_Method);
		} finally {
			Constants.url_GetShoppingBasket = cart;
			Constants.url_payment = payment;
		}
	}

	private void assertUnknownError() {
		assertTrue(Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		assertEquals(activity.getString(R.string.error_unknown),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing the recorded dialogs makes the next wait look for a new dialog rather than find
		// this one again.
		ShadowAlertDialog.reset();
	}
}
