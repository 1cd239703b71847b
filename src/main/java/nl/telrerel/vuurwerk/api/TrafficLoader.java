/*
 * Downloads the traffic XML through DownloadJSONFile's download handling. The constructor is
 * private, so newInstance with the activity is the only way to get a loader, and every loader
 * always targets URL_TRAFFIC.
 */
package nl.telrerel.vuurwerk.api;

import nl.telrerel.vuurwerk.app.TelreRelActivity;

/**
 * Downloads the traffic XML (travel times and delays of the routes to the P+R locations); it is
 * not stored. The result is the body, or null when the download failed.
 */
public class TrafficLoader extends DownloadJSONFile {

	public static final String URL_TRAFFIC = "http://dashboard.festival.example/traffic/routes.xml";

	private TrafficLoader(TelreRelActivity activity) {
		super(activity, URL_TRAFFIC, null);
	}

	public static TrafficLoader newInstance(TelreRelActivity activity) {
		return new TrafficLoader(activity);
	}
}
