/*
 * A support-library loader that fetches one URL on a background thread and keeps the last result.
 * onStartLoading hands back a kept body at once, or else forces loadInBackground. That method
 * sends the GET through a new NetworkMsgSender, checks for status 200 and saves the body through
 * FileManager. deliverResult keeps whatever came back and passes it on only while the loader is
 * started.
 */
package nl.telrerel.vuurwerk.api;

import android.support.v4.content.AsyncTaskLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.storage.FileManager;

/**
 * Downloads one JSON file and stores it under its file name (when one is given). The result is the
 * body, or null when the download failed; a failed download leaves the stored file as it was.
 */
public class DownloadJSONFile extends AsyncTaskLoader<String> {

	private static final String LOG_TAG = "DownloadJSONFile";

	private final String url;
	private final String fileName;
	/**
	 * The last delivered body. It is null both before the first load and after a failed one.
	 */
	private String result;

	protected DownloadJSONFile(TelreRelActivity activity, String url, String fileName) {
		super(activity);
		this.url = url;
		this.fileName = fileName;
	}

	public static DownloadJSONFile newInstance(TelreRelActivity activity, String url, String fileName) {
		return new DownloadJSONFile(activity, url, fileName);
	}

	@Override
	protected void onStartLoading() {
		// A failure is kept as null, so the next start downloads again instead of delivering the
		// failure.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public String loadInBackground() {
		MyLog.i(LOG_TAG, "----- loadInBackground(" + url + ") -----");
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Accept", "application/json");
			// The NetworkRequest carries the URL with an empty parameter map; the HttpGet built
			// above is what is actually sent.
			HttpResponse response = new NetworkMsgSender().getRequest(new NetworkRequest(url, new HashMap<String, String>()), httpGet);
			if (response != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				response.getEntity().writeTo(buffer);
				// The body is read before the status is checked. For any status but 200 it is
				// dropped, the status line is logged and null is returned.
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = new String(buffer.toByteArray(), "UTF-8");
					// With no file name the body is only returned and nothing is saved.
					if (fileName != null) {
						FileManager.saveJSON(body, fileName, getContext());
					}
					return body;
				}
				MyLog.e(LOG_TAG, "Download of " + url + " failed: " + response.getStatusLine());
			}
		} catch (Exception e) {
			// Any exception, from the request, the decoding or the save, ends in null, so a body
			// that failed to save is not returned either.
			MyLog.e(LOG_TAG, "Download of " + url + " failed", e);
		}
		return null;
	}

	@Override
	public void deliverResult(String data) {
		// The result is kept even while the loader is stopped, so a later onStartLoading delivers
		// it without a new download.
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
}
