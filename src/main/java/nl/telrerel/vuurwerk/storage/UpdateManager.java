/*
 * Runs as a background service that brings the locally stored JSON files and artist images up to
 * date with the update server. Each queued intent leads, if a connection is available, to
 * updateNow, which reads the app id and then calls checkTimeStamps. That method first asks the
 * server for per-file last-modified stamps and compares them with the stored ones. It then
 * downloads only the outdated files (the events file every time), saves the new stamps, and
 * fetches missing artist pictures when a new program was saved. The shared versionSuccessful flag
 * records whether the stamp fetch worked and gates the whole update.
 */
package nl.telrerel.vuurwerk.storage;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.NetworkMsgSender;
import nl.telrerel.vuurwerk.api.NetworkRequest;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Artist;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.Locations;
import nl.telrerel.vuurwerk.data.ProgramJson;
import nl.telrerel.vuurwerk.data.TimeSpan;
import nl.telrerel.vuurwerk.util.DateTools;
import nl.telrerel.vuurwerk.util.Functions;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * This class is a service that fetches updates from the server
 */

public class UpdateManager extends IntentService {
	private static final String LOG_TAG = "UpdateManager";

	/**
	 * Created in updateNow before checkTimeStamps runs, so updateProgram can rely on it being set.
	 */
	private Gson gson;

	/**
	 * Filled by updateProgram and read by downloadMissingImages, which only runs after
	 * updateProgram returned a stamp, so it is never read before being assigned.
	 */
	private ProgramJson programNew;

	// Using sync, so handler on other thread can check
	private boolean versionSuccessful = false;

	// Application id used in the update URLs
	private String appId;

	public UpdateManager() {
		// The name given to IntentService is used for its worker thread.
		super("UpdateManager");
		MyLog.i(LOG_TAG, "UpdateManager constructor");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(LOG_TAG, "----- onStartCommand() -----");

		// The extra only changes logging; every intent is still passed on to super, which queues
		// it for onHandleIntent.
		if (intent.getBooleanExtra(Constants.MSG_CHECK_FOR_UPDATES, false)) {
			MyLog.v(LOG_TAG, "Service started..");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyLog.i(LOG_TAG, "----- onHandleIntent() -----");

		if (Functions.isInternetConnectionAvailable(this)) {
			updateNow();
		} else {
			MyLog.e(LOG_TAG, "No internet connection");
		}
	}

	/**
	 * NOTE: This call is synchronous
	 */
	private void updateNow() {
		MyLog.i(LOG_TAG, "----- updateNow() -----");

		// Every update URL is built from appId, so it must be read here before checkTimeStamps
		// makes any request.
		appId = getResources().getString(R.string.app_id);
		MyLog.d(LOG_TAG, "appId: " + appId);

		// setup Gson for later use
		gson = new Gson();

		checkTimeStamps();
		// The flag is set to true after the check whatever its outcome, so a failure recorded
		// during this run does not carry over as false.
		setVersionSuccessful(true);
	}


	/**
	 * Compares the fetched timestamps with the stored ones and updates the outdated json files.
	 */
	public void checkTimeStamps() {
		MyLog.i(LOG_TAG, "----- checkTimeStamps() -----");
		boolean updateTimeStamps = false;
		boolean updateProgram = false;

		// Must come before the isVersionSuccessful check below, because fetchTimeStamps is what
		// sets the flag for this run.
		TimeStamps timestamps = fetchTimeStamps();
		TimeStamps storedTimestamps = Functions.getStoredTimeStamps(this);

		timestamps.debugTimestamps("fetched");
		storedTimestamps.debugTimestamps("stored");

		if(isVersionSuccessful()) {

			try {
				String result;
				// Without a selected event the files are asked for without an event id.
				String eventId = TelreRelActivity.event != null ? TelreRelActivity.event.eventID : null;

				// Skip version check, this should always be the most recent

				MyLog.w(LOG_TAG, "MultiEvent (EventSSSS) outdated, will have to update..");
				// The events file is downloaded on every run without comparing stamps, and a
				// success alone is enough to have all stamps saved.
				result = updateJson("events", "events.json");
				if (result != null) updateTimeStamps = true;

				// A file is fetched only when the server stamp is strictly later, so equal stamps
				// mean no download; if the server omitted the key, fetchTimeStamps filled in "0"
				// for it.
				if (DateTools.timestampToDate(timestamps.getMapServerTimestamp()).after(DateTools.timestampToDate(storedTimestamps.getMapServerTimestamp()))) {
					MyLog.w(LOG_TAG, "Map outdated, will have to update..");
					result = updateJsonWithId("map", "map.json", eventId);
					if (result != null) updateTimeStamps = true;
					// A failed file keeps its stored stamp, so the next check fetches it again.
					else timestamps.setMapServerTimestamp(storedTimestamps.getMapServerTimestamp());
				} else {
					MyLog.v(LOG_TAG, "Map still up-to date..");
				}

				if (DateTools.timestampToDate(timestamps.getEventServerTimestamp()).after(DateTools.timestampToDate(storedTimestamps.getEventServerTimestamp()))) {
					MyLog.w(LOG_TAG, "SingleEvent outdated, will have to update..");
					result = updateJsonWithId("event", "event.json", eventId);
					if (result != null) updateTimeStamps = true;
					else timestamps.setEventServerTimestamp(storedTimestamps.getEventServerTimestamp());
				} else {
					MyLog.v(LOG_TAG, "Single (Event) still up-to date..");
				}

				if (DateTools.timestampToDate(timestamps.getInfoServerTimestamp()).after(DateTools.timestampToDate(storedTimestamps.getInfoServerTimestamp()))) {
					MyLog.w(LOG_TAG, "Info outdated, will have to update..");
					result = updateJsonWithId("info", "info.json", eventId);
					if (result != null) updateTimeStamps = true;
					else timestamps.setInfoServerTimestamp(storedTimestamps.getInfoServerTimestamp());
				} else {
					MyLog.v(LOG_TAG, "Info still up-to date..");
				}

				// Only the program branch sets updateProgram, because only a saved program makes
				// new artist pictures worth fetching.
				if (DateTools.timestampToDate(timestamps.getProgramServerTimestamp()).after(DateTools.timestampToDate(storedTimestamps.getProgramServerTimestamp()))) {
					MyLog.w(LOG_TAG, "Program outdated, will have to update..");
					result = updateProgram();
					if (result != null) {
						updateProgram = true;
						updateTimeStamps = true;
					} else {
						timestamps.setProgramServerTimestamp(storedTimestamps.getProgramServerTimestamp());
					}
				} else {
					MyLog.v(LOG_TAG, "Program still up-to date..");
				}

			} catch (Exception e) {
				// Any exception in the branches clears both flags, so no stamps are saved and no
				// images are fetched this run, even if some files were written before the failure.
				MyLog.e(LOG_TAG, "Update failed", e);
				updateTimeStamps = false;
				updateProgram = false;
			}

			/**
			 * EditorCommit for timestamps and where updates took place
			 */
			if (updateTimeStamps) {
				MyLog.d(LOG_TAG, "saving TimeStamps: " + timestamps.toString());
				Functions.saveTimeStamps(getApplicationContext(), timestamps);
				boolean bCommitted = Functions.setUpdateContentFlag(getApplicationContext(), true);

				if (!bCommitted) {
					MyLog.e(LOG_TAG, "Unable to write update states on Shared Preferences");
				}
			}

			if (updateProgram) {
				downloadMissingImages();
			}
		} else {
			MyLog.e(LOG_TAG, "Update Cancelled; version not succesful..");
		}

	}

	// download json, save the json, get the time stamp, return timestamp

	/**
	 * @param key
	 * @param jsonFileName
	 * @return String with the time stamp from the server OR null in case of failure
	 */
	public String updateJson(String key, String jsonFileName) {
		MyLog.i(LOG_TAG, "----- updateJson(" + key + ", " + jsonFileName + ") -----");

		String result = null;

		try {
			String url = "http://updates.example/update/update/100/" + appId + "/" + key;
			String jsonformattedString = getJSON(url);
			// Parsing before saving means a body that is not a JSON object throws here and never
			// overwrites the stored file.
			JSONObject resultObject = new JSONObject(jsonformattedString);
			MyLog.d(LOG_TAG, "Result object for [" + url + "]: ");
			MyLog.v(LOG_TAG, resultObject.toString(4));

			// Only save if all went well
			if (FileManager.saveJSON(jsonformattedString, jsonFileName, this)) {
				result = resultObject.getString("last_modified");
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, e.toString());
			result = null;
		}

		return result;
	}

	/**
	 * Same as updateJson, but appends the event id to the url when one is given.
	 *
	 * @param key
	 * @param jsonFileName
	 * @param eventId
	 * @return String with the time stamp from the server OR null in case of failure
	 */
	public String updateJsonWithId(String key, String jsonFileName, String eventId) {
		MyLog.i(LOG_TAG, "----- updateJsonWithId() -----");

		String result = null;

		try {
			String url;

			if (eventId != null) {
				url = "http://updates.example/update/update/100/" + appId + "/" + key + "/" + eventId;
			} else {
				url = "http://updates.example/update/update/100/" + appId + "/" + key;
			}

			String jsonformattedString = getJSON(url);
			JSONObject resultObject = new JSONObject(jsonformattedString);
			MyLog.d(LOG_TAG, "Result object for [" + url + "]: ");
			MyLog.v(LOG_TAG, resultObject.toString(4));

			// Only save if all went well
			if (FileManager.saveJSON(jsonformattedString, jsonFileName, this)) {
				result = resultObject.getString("last_modified");
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, e.toString());
			result = null;
		}
		return result;
	}

	/**
	 * Updates program and saves program.json
	 *
	 * @return String with the time stamp from the server OR null in case of failure
	 */
	public String updateProgram() {
		MyLog.i(LOG_TAG, "----- updateProgram() -----");

		String result = null;
		try {
			// If there's an event, add its id to the URL string
			String url;
			if (TelreRelActivity.event != null) {
				url = "http://updates.example/update/update/100/" + appId + "/program/" + TelreRelActivity.event.eventID;
			} else {
				url = "http://updates.example/update/update/100/" + appId + "/program";
			}

			String jsonformattedString = getJSON(url);
			JSONObject resultObject = new JSONObject(jsonformattedString);


			// Printing may fail on large outputs
			try {
				MyLog.d(LOG_TAG, "Result object for [" + url + "]: ");
				MyLog.v(LOG_TAG, resultObject.toString(4));

			} catch (Exception ee) {
			}
			// programNew is assigned before the save, so it can hold data whose save then fails;
			// checkTimeStamps only uses it when a stamp was returned.
			programNew = gson.fromJson(jsonformattedString, ProgramJson.class);


			// save json
			if (FileManager.saveJSON(jsonformattedString, "program.json", this)) {
				result = resultObject.getString("last_modified");
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, e.toString());
			result = null;
		}
		return result;
	}


	/**
	 * Walks every timespan, location and artist of the new program, collects the image URL for
	 * each picture not yet stored locally, then hands the list to updateImages. An artist picture
	 * shared by several entries is added once per entry.
	 */
	private void downloadMissingImages() {
		List<String> downloadList = new ArrayList<String>();
		String appgen_id = getResources().getString(R.string.appgen_id);


		String url;

		for (TimeSpan timeSpan : programNew.timespans) {

			for (Locations location : timeSpan.locations) {

				for (Artist artist : location.artists) {

					if (!checkImageAvailability(artist.picture)) {

						url = "http://images.example/" + appgen_id
								+ "/android/" + artist.picture;

						MyLog.i(LOG_TAG, "Downloading " + url);
						downloadList.add(url);
					}
				}
			}
		}
		updateImages(downloadList);
	}


	/**
	 * A picture counts as available when FileManager finds the file under images/artists named by
	 * imageUrlToLocalName of the picture value.
	 */
	private boolean checkImageAvailability(String picture) {
		// Determine filename
		return FileManager.checkFileExistance("images/artists/" + FileManager.imageUrlToLocalName(picture), this);
	}


	/**
	 * Downloads and saves the given images.
	 *
	 * @return always false
	 */
	private boolean updateImages(List<String> downloadList) {
		// Folders are checked before the loop so every saveImage call below has a place to write.
		FileManager.checkFolderStructure(getApplicationContext());
		URL url;
		Bitmap image;

		for (String ele : downloadList) {

			// A failed image is logged and the next one is still tried.
			try {
				MyLog.i(LOG_TAG, "Trying to download image " + ele);

				// Null or empty entries are skipped without an error.
				if (ele != null && ele.length() >= 1) {
					url = new URL(ele);
					InputStream in = url.openConnection().getInputStream();
					// The stream is decoded straight into a Bitmap and closed before saving, so
					// the connection is released even when the save is slow.
					image = BitmapFactory.decodeStream(in);
					in.close();

					FileManager.saveImage(image, FileManager.imageUrlToLocalName(ele), this);
					MyLog.i(LOG_TAG, "Seems like it worked. " + ele);
				}
			} catch (Exception e) {
				MyLog.e(LOG_TAG, e.toString());
			}
		}
		return false;
	}


	/**
	 * Fetches from the server the timestamps of all the json files
	 */
	private TimeStamps fetchTimeStamps() {
		MyLog.i(LOG_TAG, "----- fetchTimeStamps() -----");

		TimeStamps ts = new TimeStamps();
		NetworkMsgSender nms = new NetworkMsgSender();
		HashMap<String, String> hm = new HashMap<String, String>();
		String url;

		if (TelreRelActivity.event != null) {
			url = "http://updates.example/update/last_modified/100/" + appId + "/" + TelreRelActivity.event.eventID;
		} else {
			url = "http://updates.example/update/last_modified/100/" + appId;
		}

		NetworkRequest nr = new NetworkRequest(url, hm);

		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");

			HttpResponse response = nms.getRequest(nr, httpGet);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			response.getEntity().writeTo(buffer);
			String s = new String(buffer.toByteArray());

			int statusCode = response.getStatusLine().getStatusCode();

			MyLog.d(LOG_TAG, "fetchTimeStamps status: " + statusCode);

			// A non-200 body is still parsed to log the server's error, and a parse failure there
			// ends in the outer catch, which also clears the flag.
			if (statusCode != 200) {
				MyLog.e(LOG_TAG, "Error while fetching timestamps.. [Errorcode: " + statusCode + "]");
				JSONObject resultObject = new JSONObject(s);
				MyLog.e(LOG_TAG, "ERROR!! " + resultObject.toString(2));
				if (resultObject.has("error")) {
					MyLog.e(LOG_TAG, "Error fetching JSON versions");
				}
				setVersionSuccessful(false);
			} else {
				JSONObject resultObject = new JSONObject(s);
				try{
					MyLog.d(LOG_TAG, "Result object for [" + url + "]: ");
				} catch(Exception e){e.printStackTrace();}

				// optString falls back to "0" for any missing key, so each absent stamp gets a
				// value that DateTools can still compare.
				ts.setProgramServerTimestamp(resultObject.optString("program", "0"));
				ts.setMapServerTimestamp(resultObject.optString("map", "0"));
				ts.setMultiEventServerTimestamp(resultObject.optString("events", "0"));
				ts.setEventServerTimestamp(resultObject.optString("event", "0"));
				ts.setInfoServerTimestamp(resultObject.optString("info", "0"));
				ts.setAppServerTimestamp(resultObject.optString("application", "0"));
				setVersionSuccessful(true);
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "Something went wrong..", e);
			setVersionSuccessful(false);
		}
		ts.debugTimestamps("Latest fetch");
		return ts;
	}

	/**
	 * Get the string representation of the RAW JSON input
	 *
	 * @param url
	 * @return Raw JSON input, or null on error
	 */
	private String getJSON(String url) {
		MyLog.i(LOG_TAG, "----- getJSON() -----");

		NetworkMsgSender nms = new NetworkMsgSender();
		HashMap<String, String> hm = new HashMap<String, String>();

		NetworkRequest nr = new NetworkRequest(url, hm);
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");

			HttpResponse response = nms.getRequest(nr, httpGet);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			response.getEntity().writeTo(buffer);
			String s = new String(buffer.toByteArray());

			int statusCode = response.getStatusLine().getStatusCode();

			MyLog.d(LOG_TAG, "update " + url);
			MyLog.d(LOG_TAG, "update status: " + statusCode);
			MyLog.d(LOG_TAG, "update response: " + s);

			MyLog.v(LOG_TAG, "" + s);

			if (statusCode == 200) {
				return s;
			}

			JSONObject resultObject = new JSONObject(s);
			try{
				MyLog.d(LOG_TAG, "Result object for [" + url + "]: ");
				MyLog.v(LOG_TAG, resultObject.toString(4));
			} catch(Exception e){
				e.printStackTrace();
			}

			if (resultObject.has("error")) {
				MyLog.e(LOG_TAG, "Error fetching JSON versions");
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, e.toString());
			setVersionSuccessful(false);
		}
		return null;
	}

	/**
	 * State whether or not the timestamp check succeeded
	 *
	 * @return
	 */
	synchronized private boolean isVersionSuccessful() {
		return versionSuccessful;
	}

	synchronized private void setVersionSuccessful(boolean versionSuccessful) {
		this.versionSuccessful = versionSuccessful;
	}


}
