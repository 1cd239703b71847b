/*
 * Runs on TelreRelApi's request thread. It asks the buzz service for one page, reads the reply
 * with Functions.parseDataJSON into NewsBuzzListJson, stores the items and always ends with
 * exactly one broadcast whose "r" says how it went. A LinkedHashMap keeps the four query
 * parameters in the order they are put.
 */
package nl.telrerel.vuurwerk.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.NewsBuzzItemJson;
import nl.telrerel.vuurwerk.data.NewsBuzzListJson;
import nl.telrerel.vuurwerk.storage.tables.BuzzTable;
import nl.telrerel.vuurwerk.util.Functions;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Loads a page of the buzz feed into the buzz table, then broadcasts "wsn" 21. Offset 0 is a
 * refresh: the page replaces the stored rows; a later page is added after them.
 */
public class GetBuzz implements Runnable {

	private final String LOG_TAG = "GetBuzz";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private int limit;
	private int offset;

	public GetBuzz(TelreRelActivity _telreRelApp, NetworkMsgSender _nms, int _limit, int _offset) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.limit = _limit;
		this.offset = _offset;
	}

	public void run() {
		// The action is the package name, the same one TelreRelApi uses for its offline answer;
		// "wsn" tells which request answered.
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_BUZZ);
		int r;
		try {
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put(NewsBuzzItemJson.REQUEST_KEYS.VERSION, Constants.API_VERSION);
			hm.put(NewsBuzzItemJson.REQUEST_KEYS.APPLICATION_ID, telreRelApp.getString(R.string.app_id));
			hm.put(NewsBuzzItemJson.REQUEST_KEYS.LIMIT, String.valueOf(limit));
			hm.put(NewsBuzzItemJson.REQUEST_KEYS.OFFSET, String.valueOf(offset));
			NetworkRequest nr = new NetworkRequest(Constants.url_GetBuzz, hm);
			HttpGet httpGet = new HttpGet(nr.getQueryURL());
			httpGet.addHeader("Accept", "application/json");

			JSONObject result = nms.getRequestObject(nr, httpGet);
			if (result.has("error")) {
				// The error value is an HTTP status as text, so "500" becomes r 500. A non-numeric
				// value throws and ends as WS_RESULT_UNKNOWN.
				r = Integer.parseInt(result.getString("error"));
			} else {
				NewsBuzzListJson buzz = Functions.parseDataJSON(telreRelApp, LOG_TAG, result.toString(), NewsBuzzListJson.class);
				if (buzz == null || buzz.items == null) {
					// No answer, or one without a feed: the same as no answer.
					r = 0;
				} else if (buzz.resultCode != null && buzz.resultCode != Constants.WS_RESULT_OK) {
					// When the body reports its own non-OK result code, that code is passed on as
					// r and nothing is stored.
					r = buzz.resultCode;
				} else {
					// The page is stored before the broadcast, so a receiver that reads the table
					// on r 200 finds the new rows.
					store(buzz.items);
					r = Constants.WS_RESULT_OK;
				}
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "getBuzz", e);
			// Any exception, including one thrown inside store, gives WS_RESULT_UNKNOWN.
			r = Constants.WS_RESULT_UNKNOWN;
		}
		MyLog.i(LOG_TAG, "getBuzz Broadcast " + r);
		telreRelApp.getApplicationContext().sendBroadcast(in.putExtra("r", r));
	}

	/**
	 * Offset 0 first empties the table, so afterwards it holds only that page's rows. With limit
	 * 20, offset 20 keeps those rows and adds the next page behind them.
	 */
	private void store(List<NewsBuzzItemJson> items) {
		ContentResolver resolver = telreRelApp.getContentResolver();
		if (offset == 0) {
			resolver.delete(BuzzTable.TABLE_URI, null, null);
		}
		// One insert a row: the provider's bulkInsert takes only the events table.
		for (NewsBuzzItemJson item : items) {
			ContentValues cv = new ContentValues();
			cv.put("post_id", item.post_id);
			cv.put("feed_id", item.feed_id);
			cv.put("application_id", item.application_id);
			cv.put("from_user_id", item.from_user_id);
			cv.put("from_user_name", item.from_user_name);
			cv.put("text", item.post_text);
			cv.put("source", item.source);
			cv.put("profile_image_url", item.profile_image_user);
			cv.put("created_at", item.created_at);
			resolver.insert(BuzzTable.TABLE_URI, cv);
		}
	}
}
