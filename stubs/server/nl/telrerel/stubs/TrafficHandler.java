package nl.telrerel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Stands in for the festival dashboard's traffic feed: XML with the travel times and delays of the
 * routes to the P+R locations. Every answer is the file of that name in the data folder:
 *
 *   <data>/traffic/<name>.xml
 *
 * On dashboard.festival.example:
 *   GET /traffic/<name>.xml                                   that file, as text/xml
 * A file that is missing gives 404 with {"error":"..."}.
 *
 * The XML the app reads: <routes> holding <route> elements, each with the children id, name,
 * description, destination, traveltimenorm and traveltimedelay (minutes).
 */
public class TrafficHandler implements StubServer.Handler {

	private static final String HOST = "dashboard.festival.example";

	private final File traffic;

	public TrafficHandler(File dataDir) {
		traffic = new File(dataDir, "traffic");
	}

	@Override
	public boolean handle(StubServer.Exchange ex) throws IOException {
		List<String> seg = ex.segments();
		if (!ex.method.equals("GET") || !ex.host.equals(HOST) || seg.size() != 2 || !seg.get(0).equals("traffic")) {
			return false;
		}
		String name = seg.get(1);
		File file = new File(traffic, name);
		if (!name.matches("[A-Za-z0-9_-]+\\.xml") || !file.isFile()) {
			ex.error(404, "no traffic feed " + name);
			return true;
		}
		ex.bytes(200, "text/xml; charset=utf-8", Files.readAllBytes(file.toPath()));
		return true;
	}
}
