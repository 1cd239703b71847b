package nl.telrerel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the festival's content server: the event list, each event's event/program/map/
 * info JSON, their last_modified stamps, and the artist pictures. Every answer is read or worked
 * out from the data folder:
 *
 *   <data>/content/<app_id>/events.json                       the app's events (EventArray)
 *   <data>/content/<app_id>/<eventID>/event.json              one Event
 *   <data>/content/<app_id>/<eventID>/program.json            ProgramJson
 *   <data>/content/<app_id>/<eventID>/map.json                MapJson
 *   <data>/content/<app_id>/<eventID>/info.json               Info_list
 *   <data>/images/<appgen_id>/android/<picture>               artist pictures
 *
 * On api.example, updates.example and dashboard.festival.example:
 *   GET /update/update/100/<app_id>/events                    events.json
 *   GET /update/update/100/<app_id>/<kind>[/<eventID>]        that event's <kind>.json (kind is
 *                                                             event, program, map or info); no
 *                                                             eventID means the default event:
 *                                                             the first one in events.json that
 *                                                             has a content folder
 *   GET /update/last_modified/100/<app_id>[/<eventID>]        the top-level "last_modified" of
 *                                                             each of those files, "0" for a file
 *                                                             that is missing; "application" is
 *                                                             the newest of them
 * On images.example and images.festival.example:
 *   GET /<appgen_id>/android/<picture>                        the picture's bytes
 * An unknown app, event or file gives 404 with {"error":"..."}.
 */
public class ContentHandler implements StubServer.Handler {

	private static final List<String> CONTENT_HOSTS = Arrays.asList("api.example", "updates.example", "dashboard.festival.example");
	private static final List<String> IMAGE_HOSTS = Arrays.asList("images.example", "images.festival.example");
	private static final List<String> KINDS = Arrays.asList("event", "program", "map", "info");
	private static final String API_VERSION = "100";

	private final File content;
	private final File images;

	public ContentHandler(File dataDir) {
		content = new File(dataDir, "content");
		images = new File(dataDir, "images");
	}

	@Override
	public boolean handle(StubServer.Exchange ex) throws IOException {
		if (!ex.method.equals("GET")) {
			return false;
		}
		List<String> seg = ex.segments();
		if (CONTENT_HOSTS.contains(ex.host) && seg.size() >= 4 && seg.get(0).equals("update") && seg.get(2).equals(API_VERSION)) {
			if (seg.get(1).equals("update") && seg.size() <= 6) {
				update(ex, seg);
				return true;
			}
			if (seg.get(1).equals("last_modified") && seg.size() <= 5) {
				lastModified(ex, seg.get(3), seg.size() == 5 ? seg.get(4) : null);
				return true;
			}
		}
		if (IMAGE_HOSTS.contains(ex.host) && seg.size() == 3 && seg.get(1).equals("android")) {
			image(ex, seg.get(0), seg.get(2));
			return true;
		}
		return false;
	}

	/** /update/update/100/<app_id>/events and /update/update/100/<app_id>/<kind>[/<eventID>] */
	private void update(StubServer.Exchange ex, List<String> seg) throws IOException {
		File app = appDir(seg.get(3));
		if (app == null) {
			ex.error(404, "unknown application " + seg.get(3));
			return;
		}
		if (seg.size() < 5) {
			ex.error(404, "no content type given");
			return;
		}
		String kind = seg.get(4);
		File file;
		if (kind.equals("events") && seg.size() == 5) {
			file = new File(app, "events.json");
		} else if (KINDS.contains(kind)) {
			String eventId = seg.size() == 6 ? seg.get(5) : defaultEventId(app);
			File event = eventDir(app, eventId);
			if (event == null) {
				ex.error(404, "unknown event " + eventId);
				return;
			}
			file = new File(event, kind + ".json");
		} else {
			ex.error(404, "unknown content " + kind);
			return;
		}
		if (!file.isFile()) {
			ex.error(404, "no " + file.getName() + " for this " + (kind.equals("events") ? "application" : "event"));
			return;
		}
		ex.json(200, read(file));
	}

	/** /update/last_modified/100/<app_id>[/<eventID>] */
	private void lastModified(StubServer.Exchange ex, String appId, String eventId) throws IOException {
		File app = appDir(appId);
		if (app == null) {
			ex.error(404, "unknown application " + appId);
			return;
		}
		File event = null;
		if (eventId != null) {
			event = eventDir(app, eventId);
			if (event == null) {
				ex.error(404, "unknown event " + eventId);
				return;
			}
		} else {
			// Without an id the app gets the stamps of its default event.
			event = eventDir(app, defaultEventId(app));
		}

		String events = stamp(new File(app, "events.json"));
		long newest = Long.parseLong(events);
		StringBuilder sb = new StringBuilder("{\"events\":").append(Json.quote(events));
		for (String kind : KINDS) {
			String s = event == null ? "0" : stamp(new File(event, kind + ".json"));
			newest = Math.max(newest, Long.parseLong(s));
			sb.append(",\"").append(kind).append("\":").append(Json.quote(s));
		}
		sb.append(",\"application\":").append(Json.quote(String.valueOf(newest))).append('}');
		ex.json(200, sb.toString());
	}

	/** /<appgen_id>/android/<picture> */
	private void image(StubServer.Exchange ex, String appgenId, String picture) throws IOException {
		File file = new File(images, appgenId + "/android/" + picture);
		if (!safe(appgenId) || !safe(picture) || !file.isFile()) {
			ex.error(404, "no picture " + picture + " for " + appgenId);
			return;
		}
		ex.bytes(200, imageType(picture), Files.readAllBytes(file.toPath()));
	}

	private File appDir(String appId) {
		File dir = new File(content, appId);
		return safe(appId) && dir.isDirectory() ? dir : null;
	}

	private static File eventDir(File app, String eventId) {
		if (eventId == null || !safe(eventId)) {
			return null;
		}
		File dir = new File(app, eventId);
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * The first event in the app's events.json that has a content folder, or null. Events listed
	 * without content (only shown in the list) are skipped, so the default always has files.
	 */
	private static String defaultEventId(File app) throws IOException {
		File file = new File(app, "events.json");
		if (!file.isFile()) {
			return null;
		}
		String list = Json.members(read(file)).get("events");
		if (list == null) {
			return null;
		}
		for (String event : Json.elements(list)) {
			String id = Json.members(event).get("eventID");
			if (eventDir(app, id) != null) {
				return id;
			}
		}
		return null;
	}

	/** The file's own top-level last_modified (epoch millis), "0" when the file or field is missing. */
	private static String stamp(File file) throws IOException {
		if (!file.isFile()) {
			return "0";
		}
		String s = Json.members(read(file)).get("last_modified");
		return s != null && s.matches("\\d+") ? s : "0";
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A single path segment that stays inside the data folder. */
	private static boolean safe(String name) {
		return name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*") && !name.contains("..");
	}

	private static String imageType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".webp")) {
			return "image/webp";
		}
		return "application/octet-stream";
	}
}
