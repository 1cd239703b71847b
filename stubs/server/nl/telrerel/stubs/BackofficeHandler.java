package nl.telrerel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stands in for the festival's backoffice on backoffice.festival.example: the buzz feed, paged
 * as the app asks for it. Every answer is worked out from the data folder:
 *
 *   <data>/buzz/<app_id>.json                 {"bf":[posts, newest first]}, each post as the app
 *                                             reads it (apid, bfid, psi, pst, fun, fui, src, piu,
 *                                             cra)
 *
 *   GET /buzz/feed?v=..&aid=<app_id>&lt=<limit>&of=<offset>
 *                                             {"r":200,"bf":[at most <limit> posts from <offset>]}
 * A limit or offset that is missing, not a number or negative gives 400, an unknown app 404, both
 * with {"error":"..."}.
 */
public class BackofficeHandler implements StubServer.Handler {

	private static final String HOST = "backoffice.festival.example";

	private final File buzz;

	public BackofficeHandler(File dataDir) {
		buzz = new File(dataDir, "buzz");
	}

	@Override
	public boolean handle(StubServer.Exchange ex) throws IOException {
		if (!ex.host.equals(HOST) || !ex.method.equals("GET")) {
			return false;
		}
		if (ex.path.equals("/buzz/feed")) {
			buzzFeed(ex);
			return true;
		}
		return false;
	}

	private void buzzFeed(StubServer.Exchange ex) throws IOException {
		int limit = number(ex.param("lt"));
		int offset = number(ex.param("of"));
		if (limit < 0 || offset < 0) {
			ex.error(400, "lt and of must be numbers of 0 or more");
			return;
		}
		String app = ex.param("aid");
		File file = new File(buzz, app + ".json");
		if (app == null || !app.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*") || !file.isFile()) {
			ex.error(404, "unknown application " + app);
			return;
		}
		String posts = Json.members(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).get("bf");
		List<String> all = Json.elements(posts == null ? "[]" : posts);
		List<String> page = all.subList(Math.min(offset, all.size()), (int) Math.min((long) offset + limit, all.size()));
		ex.json(200, "{\"r\":200,\"bf\":[" + String.join(",", page) + "]}");
	}

	/** The parameter as a number, -1 when it is missing or isn't one. */
	private static int number(String s) {
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}
}
