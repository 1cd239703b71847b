/*
 * Runs on TelreRelApi's request thread. It asks the news service for the given app and the current
 * event, reads the reply into NewsNewsJson with Functions.parseDataJSON, merges the items into the
 * news table and always ends with one broadcast of "r". Unlike GetBuzz it never empties the table,
 * so pages and refreshes only add, change or drop single rows.
 */
package nl.telrerel.vuurwerk.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.NewsItemJson;
import nl.telrerel.vuurwerk.data.NewsNewsJson;
import nl.telrerel.vuurwerk.storage.tables.NewsTable;
import nl.telrerel.vuurwerk.util.Functions;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Loads news items of the shown event into the news table, then broadcasts "wsn" 22. Limit and
 * offset NewsItemJson.REFRESH_FLAG ask for all new items. An item that is already stored is
 * written over, one marked deleted ("idl") is dropped.
 */
public class GetNews implements Runnable {

	private final String LOG_TAG = "GetNews";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String appId;
	private int limit;
	private int offset;

	public GetNews(TelreRelActivity _telreRelApp, NetworkMsgSender _nms, String _appId, int _limit, int _offset) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.appId = _appId;
		this.limit = _limit;
		this.offset = _offset;
	}

	public void run() {
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GET_NEWS);
		int r;
		try {
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put(NewsItemJson.REQUEST_KEYS.VERSION, Constants.API_VERSION);
			hm.put(NewsItemJson.REQUEST_KEYS.APPLICATION_ID, appId);
			hm.put(NewsItemJson.REQUEST_KEYS.LIMIT, String.valueOf(limit));
			hm.put(NewsItemJson.REQUEST_KEYS.OFFSET, String.valueOf(offset));
			// The event id is read from the static current event when the request runs, not when
			// it is queued.
			hm.put(NewsItemJson.REQUEST_KEYS.EVENT_ID, TelreRelActivity.event.eventID);
			NetworkRequest nr = new NetworkRequest(Constants.url_GetNews, hm);
			HttpGet httpGet = new HttpGet(nr.getQueryURL());
			httpGet.addHeader("Accept", "application/json");

			JSONObject result = nms.getRequestObject(nr, httpGet);
			if (result.has("error")) {
				// The error value is an HTTP status as text; a non-numeric value throws and ends
				// as WS_RESULT_UNKNOWN.
				r = Integer.parseInt(result.getString("error"));
			} else {
				NewsNewsJson news = Functions.parseDataJSON(telreRelApp, LOG_TAG, result.toString(), NewsNewsJson.class);
				if (news == null || news.items == null) {
					// No answer, or one without news: the same as no answer.
					r = 0;
				} else if (news.resultCode != null && news.resultCode != Constants.WS_RESULT_OK) {
					// When the body reports a non-OK result code, that code is passed on and
					// nothing is stored.
					r = news.resultCode;
				} else {
					// The items are merged before the broadcast, so receivers of r 200 read the
					// updated table.
					store(news.items);
					r = Constants.WS_RESULT_OK;
				}
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "getNews", e);
			r = Constants.WS_RESULT_UNKNOWN;
		}
		MyLog.i(LOG_TAG, "getNews Broadcast " + r);
		telreRelApp.getApplicationContext().sendBroadcast(in.putExtra("r", r));
	}

	/**
	 * Items are handled in reply order. An exception midway leaves the earlier items written and
	 * ends the run as WS_RESULT_UNKNOWN.
	 */
	private void store(List<NewsItemJson> items) {
		ContentResolver resolver = telreRelApp.getContentResolver();
		for (NewsItemJson item : items) {
			String[] newsId = { item.news_id };
			// A null isDeleted counts as not deleted.
			if (Boolean.TRUE.equals(item.isDeleted)) {
				resolver.delete(NewsTable.TABLE_URI, "news_id=?", newsId);
				continue;
			}
			ContentValues cv = new ContentValues();
			// The news id is the row's _id: the list sorts on _id, newest first, whatever order
			// the pages come in.
			cv.put("_id", Long.parseLong(item.news_id));
			cv.put("news_id", item.news_id);
			cv.put("event_id", item.event_id);
			cv.put("title", item.title);
			cv.put("content", item.content);
			cv.put("date", item.date);
			cv.put("images_medium", item.image_path);
			cv.put("thumbnails_medium", item.thumbnail);
			// The row is updated first and inserted only when no row matched. An already stored
			// news_id "42" is rewritten in place, while a new "43" is inserted with _id 43. A
			// non-numeric id has already thrown at parseLong.
			if (resolver.update(NewsTable.TABLE_URI, cv, "news_id=?", newsId) == 0) {
				resolver.insert(NewsTable.TABLE_URI, cv);
			}
		}
		// Insert and update don't tell the list's cursor; this makes it read the table again.
		resolver.notifyChange(NewsTable.TABLE_URI, null);
	}
}
