package nl.telrerel.vuurwerk.api;

import android.support.v4.content.AsyncTaskLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;

/**
 * Downloads the traffic XML (travel times and delays of the routes to the P+R locations). The
 * result is the body, or null when the download failed.
 */
public class TrafficLoader extends AsyncTaskLoader<String> {

	private static final String LOG_TAG = "TrafficLoader";

	public static final String URL_TRAFFIC = "http://dashboard.festival.example/traffic/routes.xml";

	private String result;

	private TrafficLoader(TelreRelActivity activity) {
		super(activity);
	}

	public static TrafficLoader newInstance(TelreRelActivity activity) {
		return new TrafficLoader(activity);
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public String loadInBackground() {
		MyLog.i(LOG_TAG, "----- loadInBackground(" + URL_TRAFFIC + ") -----");
		try {
			HttpGet httpGet = new HttpGet(URL_TRAFFIC);
			httpGet.addHeader("Accept", "text/xml");
			HttpResponse response = new NetworkMsgSender().getRequest(new NetworkRequest(URL_TRAFFIC, new HashMap<String, String>()), httpGet);
			if (response != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				response.getEntity().writeTo(buffer);
				if (response.getStatusLine().getStatusCode() == 200) {
					return new String(buffer.toByteArray(), "UTF-8");
				}
				MyLog.e(LOG_TAG, "Download of " + URL_TRAFFIC + " failed: " + response.getStatusLine());
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "Download of " + URL_TRAFFIC + " failed", e);
		}
		return null;
	}

	@Override
	public void deliverResult(String data) {
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
}
