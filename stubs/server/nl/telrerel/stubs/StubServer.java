package nl.telrerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the app talks to that can't be had here: the festival's content
 * server (events, program, map, info and artist images), its backoffice (news, buzz,
 * notifications) and the ticketing service (https). The app names them on ".example" hosts; a
 * hosts file (stubs/hosts, given to the JVM as -Djdk.net.hosts.file) maps them all to 127.0.0.1,
 * where this one server answers on port 80, and on port 443 with TLS.
 *
 * It serves from a data folder and works out every answer from that data and the request; there
 * are no canned replies. Each part is a Handler in this package (see handlers()), and the data
 * folder layout of each part is described in that handler's class comment.
 *
 * TLS: a key pair for api.ticketing.example is made at run time with the JDK's keytool, next to
 * the trust store named by -Djavax.net.ssl.trustStore (target/stubs/truststore.jks when unset),
 * and its certificate is put in that trust store so the JVM running the app trusts it.
 *
 * In process: StubServer.start(dataDir). Standalone: java nl.telrerel.stubs.StubServer <dataDir>
 */
public class StubServer {

	// A System property, not a static field: Robolectric loads this class again in every sandbox
	// (own classloader), but the ports can only be bound once per JVM.
	private static final String RUNNING = "stubs.running";
	private static final String TRUSTSTORE = "javax.net.ssl.trustStore";
	private static final String PASS = "changeit";

	/**
	 * One answer for a request. Return true when the request was answered, false to let the next
	 * handler try.
	 */
	public interface Handler {
		boolean handle(Exchange ex) throws IOException;
	}

	/**
	 * The handlers, tried in this order. Each part of the stub registers here with ONE line.
	 */
	private static List<Handler> handlers(File dataDir) {
		List<Handler> list = new ArrayList<Handler>();
		list.add(new ContentHandler(dataDir));
		list.add(new TrafficHandler(dataDir));
		list.add(new NotificationsHandler());
		list.add(new BackofficeHandler(dataDir));
		list.add(new TicketingHandler(dataDir));
		return list;
	}

	public static synchronized void start(File dataDir) {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			List<Handler> handlers = handlers(dataDir);
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", he -> dispatch(handlers, he));
			http.setExecutor(executor);

			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			// Sets up the JDK's TLS now, with its own providers: Robolectric later registers
			// Conscrypt first, whose EC parameters the JDK's TLS can't initialise with.
			SSLContext.getDefault().createSSLEngine();
			https.createContext("/", he -> dispatch(handlers, he));
			https.setExecutor(executor);

			// The servers' dispatcher threads inherit daemon-ness from the thread that starts
			// them, so start them from a daemon thread: the JVM can then exit when the tests end.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();

			System.setProperty(RUNNING, "true");
			System.err.println("stubs: serving " + dataDir.getAbsolutePath() + " on 127.0.0.1:80 and :443");
		} catch (Exception e) {
			throw new IllegalStateException("stubs: cannot start the stub server", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		if (args.length != 1) {
			System.err.println("usage: java nl.telrerel.stubs.StubServer <dataDir>");
			System.exit(2);
		}
		start(new File(args[0]));
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private static void dispatch(List<Handler> handlers, HttpExchange he) {
		Exchange ex = null;
		try {
			ex = new Exchange(he);
			boolean done = false;
			for (Handler h : handlers) {
				if (h.handle(ex)) {
					done = true;
					break;
				}
			}
			if (!done) {
				ex.error(404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ex != null && ex.status == 0) {
				try {
					ex.error(500, String.valueOf(e));
				} catch (IOException ignored) {
				}
			}
		} finally {
			System.err.println("stubs: " + he.getRequestMethod() + " "
					+ (ex != null ? ex.host : "?") + " " + he.getRequestURI().getRawPath() + " "
					+ (ex != null ? ex.status : 500));
			he.close();
		}
	}

	/**
	 * The key pair for https lives beside the trust store. Both are made when the trust store
	 * doesn't exist yet; a new key pair also means a new trust store.
	 */
	private static SSLContext sslContext() throws Exception {
		String trustPath = System.getProperty(TRUSTSTORE);
		if (trustPath == null) {
			trustPath = "target/stubs/truststore.jks";
			// Only useful before the JVM's first https call, which reads this property once.
			System.setProperty(TRUSTSTORE, trustPath);
		}
		File trustStore = new File(trustPath).getAbsoluteFile();
		File dir = trustStore.getParentFile();
		dir.mkdirs();
		File keyStore = new File(dir, "stub.jks");
		File cert = new File(dir, "stub.cer");

		if (!keyStore.exists() || !trustStore.exists()) {
			keyStore.delete();
			trustStore.delete();
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=api.ticketing.example",
					"-ext", "SAN=dns:api.ticketing.example", "-storepass", PASS, "-keypass", PASS,
					"-storetype", "JKS", "-keystore", keyStore.getPath());
			keytool("-exportcert", "-alias", "stub", "-storepass", PASS,
					"-keystore", keyStore.getPath(), "-file", cert.getPath());
			// JKS, not keytool's default PKCS12: the JVM reads a JKS trust store without a
			// password, so -Djavax.net.ssl.trustStorePassword isn't needed.
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
					"-storepass", PASS, "-storetype", "JKS", "-keystore", trustStore.getPath());
		}

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + " failed: " + out);
		}
	}

	/**
	 * A request and its answer. params holds the decoded query parameters, and for a POST also
	 * the form fields or the top-level members of a JSON object body (nested values as raw JSON
	 * text); body is the raw request body.
	 */
	public static class Exchange {
		public final HttpExchange he;
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final String body;
		int status;

		Exchange(HttpExchange he) throws IOException {
			this.he = he;
			method = he.getRequestMethod().toUpperCase();
			String h = he.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.toLowerCase();
			host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
			path = he.getRequestURI().getPath();
			parseForm(he.getRequestURI().getRawQuery(), params);
			body = new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = he.getRequestHeaders().getFirst("Content-Type");
			if (body.trim().startsWith("{") && (type == null || type.contains("json"))) {
				params.putAll(Json.members(body));
			} else if (!body.isEmpty()) {
				parseForm(body, params);
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return he.getRequestHeaders().getFirst(name);
		}

		/** Path segments without the empty ones: "/a/b/" gives [a, b]. */
		public List<String> segments() {
			List<String> list = new ArrayList<String>();
			for (String s : path.split("/")) {
				if (!s.isEmpty()) {
					list.add(s);
				}
			}
			return Collections.unmodifiableList(list);
		}

		public void json(int status, String body) throws IOException {
			bytes(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		public void error(int status, String message) throws IOException {
			json(status, "{\"error\":" + Json.quote(message) + "}");
		}

		public void bytes(int status, String type, byte[] data) throws IOException {
			this.status = status;
			he.getResponseHeaders().set("Content-Type", type);
			he.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			try (OutputStream out = he.getResponseBody()) {
				out.write(data);
			}
		}

		private static void parseForm(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}
}
