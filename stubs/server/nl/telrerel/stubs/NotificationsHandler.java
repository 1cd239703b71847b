package nl.telrerel.stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the festival backoffice's news notification subscriptions. It stores them, per
 * device (the push registration id, "did") and app ("aid"), in this server's memory: they last as
 * long as the server runs.
 *
 * On backoffice.festival.example:
 *   GET  /notifications/is_subscribed?v=&aid=&did=             {"r":200,"sub":true|false}
 *   POST /notifications/subscribe            did, aid, os, v   stores it, {"r":200}
 *   POST /notifications/remove_subscription  did, aid          removes it, {"r":200}
 * Parameters come as a query, a form or a JSON object body. A missing did or aid gives 400 with
 * {"error":"..."}.
 */
public class NotificationsHandler implements StubServer.Handler {

	private static final String HOST = "backoffice.festival.example";

	private final Set<String> subscriptions = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public boolean handle(StubServer.Exchange ex) throws IOException {
		if (!ex.host.equals(HOST) || !ex.path.startsWith("/notifications/")) {
			return false;
		}
		String action = ex.path.substring("/notifications/".length());
		String device = ex.param("did");
		String app = ex.param("aid");
		if (!action.equals("is_subscribed") && !action.equals("subscribe") && !action.equals("remove_subscription")) {
			return false;
		}
		if (device == null || device.isEmpty() || app == null || app.isEmpty()) {
			ex.error(400, "did and aid are needed");
			return true;
		}
		String key = app + "\n" + device;
		if (action.equals("is_subscribed")) {
			ex.json(200, "{\"r\":200,\"sub\":" + subscriptions.contains(key) + "}");
		} else if (!ex.method.equals("POST")) {
			ex.error(405, action + " takes a POST");
		} else {
			if (action.equals("subscribe")) {
				subscriptions.add(key);
			} else {
				subscriptions.remove(key);
			}
			ex.json(200, "{\"r\":200}");
		}
		return true;
	}
}
