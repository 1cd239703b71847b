package nl.telrerel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the festival's backoffice on backoffice.festival.example: the buzz feed and the
 * news, paged as the app asks for it. Every answer is worked out from the data folder:
 *
 *   <data>/buzz/<app_id>.json                 {"bf":[posts, newest first]}, each post as the app
 *                                             reads it (apid, bfid, psi, pst, fun, fui, src, piu,
 *                                             cra)
 *
 *   GET /buzz/feed?v=..&aid=<app_id>&lt=<limit>&of=<offset>
 *                                             {"r":200,"bf":[at most <limit> posts from <offset>]}
 * A limit or offset that is missing, not a number or negative gives 400, an unknown app 404, both
 * with {"error":"..."}.
 *
 * The news, newest ("d", dd-MM-yyyy HH:mm) first, and their images:
 *
 *   <data>/news/<app_id>/<news_id>.json       one item as the app reads it (eid, nid, d, tt, cn,
 *                                             img, ths; "idl":true for one that was deleted)
 *   <data>/images/<appgen_id>/news/<file>     the items' images and thumbnails
 *
 *   GET /news/get_news?v=..&aid=<app_id>&lt=<limit>&of=<offset>&eid=<event>
 *                                             {"r":200,"ne":[at most <limit> items of the event
 *                                             from <offset>]}; lt and of both -1 (a refresh)
 *                                             give all of them. Errors as for the buzz feed.
 * On backoffice.newsapp.example:
 *   GET /statics/uploads/news/<appgen_id>/<file>   the image's bytes, 404 when there is none
 */
public class BackofficeHandler implements StubServer.Handler {

	private static final String HOST = "backoffice.festival.example";
	private static final String NEWS_IMAGES_HOST = "backoffice.newsapp.example";
	private static final String NEWS_IMAGES_PATH = "/statics/uploads/news/";

	private final File buzz;
	private final File news;
	private final File images;

	public BackofficeHandler(File dataDir) {
		buzz = new File(dataDir, "buzz");
		news = new File(dataDir, "news");
		images = new File(dataDir, "images");
	}

	@Override
	public boolean handle(StubServer.Exchange ex) throws IOException {
		if (ex.host.equals(NEWS_IMAGES_HOST) && ex.method.equals("GET") && ex.path.startsWith(NEWS_IMAGES_PATH)) {
			newsImage(ex, ex.path.substring(NEWS_IMAGES_PATH.length()).split("/"));
			return true;
		}
		if (!ex.host.equals(HOST) || !ex.method.equals("GET")) {
			return false;
		}
		if (ex.path.equals("/buzz/feed")) {
			buzzFeed(ex);
			return true;
		}
		if (ex.path.equals("/news/get_news")) {
			getNews(ex);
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

	private void getNews(StubServer.Exchange ex) throws IOException {
		boolean refresh = "-1".equals(ex.param("lt")) && "-1".equals(ex.param("of"));
		int limit = refresh ? Integer.MAX_VALUE : number(ex.param("lt"));
		int offset = refresh ? 0 : number(ex.param("of"));
		if (limit < 0 || offset < 0) {
			ex.error(400, "lt and of must be numbers of 0 or more, or both -1");
			return;
		}
		String app = ex.param("aid");
		File dir = new File(news, String.valueOf(app));
		if (!safe(app) || !dir.isDirectory()) {
			ex.error(404, "unknown application " + app);
			return;
		}
		String event = ex.param("eid");
		List<Map.Entry<Date, String>> items = new ArrayList<Map.Entry<Date, String>>();
		for (File file : dir.listFiles((d, name) -> name.endsWith(".json"))) {
			String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			Map<String, String> item = Json.members(raw);
			if (event == null || event.equals(item.get("eid"))) {
				items.add(new AbstractMap.SimpleEntry<Date, String>(date(item), raw));
			}
		}
		items.sort(Map.Entry.comparingByKey(Comparator.reverseOrder()));
		List<String> page = new ArrayList<String>();
		for (Map.Entry<Date, String> item : items.subList(Math.min(offset, items.size()), (int) Math.min((long) offset + limit, items.size()))) {
			page.add(item.getValue());
		}
		ex.json(200, "{\"r\":200,\"ne\":[" + String.join(",", page) + "]}");
	}

	private static Date date(Map<String, String> item) throws IOException {
		try {
			return new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(String.valueOf(item.get("d")));
		} catch (ParseException e) {
			throw new IOException("news item " + item.get("nid") + " has no date dd-MM-yyyy HH:mm", e);
		}
	}

	/** /statics/uploads/news/<appgen_id>/<file> */
	private void newsImage(StubServer.Exchange ex, String[] seg) throws IOException {
		File file = seg.length == 2 ? new File(images, seg[0] + "/news/" + seg[1]) : null;
		if (file == null || !safe(seg[0]) || !safe(seg[1]) || !file.isFile()) {
			ex.error(404, "no news image " + ex.path);
			return;
		}
		ex.bytes(200, "image/png", Files.readAllBytes(file.toPath()));
	}

	/** A single path segment that stays inside the data folder. */
	private static boolean safe(String name) {
		return name != null && name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*") && !name.contains("..");
	}

	/** The parameter as a number, -1 when it is missing or isn't one. */
	private static int number(String s) {
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}
}
