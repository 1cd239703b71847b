/*
 * Runs on TelreRelApi's request thread and sends the session token as Authorization. It reads the
 * reply's products array first, then empties the products table and inserts one row per product,
 * choosing texts through text() in the language given by LanguageUtils. The event_info object,
 * when present, updates the current event's row. Exactly one broadcast ends the run, whether it
 * worked or failed.
 */
package nl.telrerel.vuurwerk.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.tables.EventsTable;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable.Products;
import nl.telrerel.vuurwerk.util.LanguageUtils;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the ticketing service's event: its products replace the products table, which the amount
 * screen lists, and its event_info gives the current event's row in events_info the title and
 * location that the purchase screens show. Then broadcasts "wsn" 8.
 */
public class GetEvents implements Runnable {

	private final String LOG_TAG = "GetEvents";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String event_id, pos_id;

	public GetEvents(TelreRelActivity _telreRelApp, NetworkMsgSender _nms,
			String _event_id, String _pos_id) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.event_id = _event_id;
		this.pos_id = _pos_id;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GETEVENTS);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(Constants.url_GetEvents, hm);
			// The event and POS ids are appended to the URL here; the empty parameter map adds
			// nothing to it.
			HttpGet httpGet = new HttpGet(nr.getURL() + "/?event_id=" + event_id + "&pos_id=" + pos_id);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");
			// A missing user or session throws here, and the failure is broadcast as
			// WS_RESULT_UNKNOWN.
			httpGet.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());

			int r = Constants.WS_RESULT_OK;
			JSONObject result = nms.getRequestObject(nr, httpGet);
			// The error value is an HTTP status as text. A failed request gives an empty object
			// without "products", so the lookup throws and the failure is broadcast as -1.
			if (result.has("error")) {
				r = Integer.parseInt(result.getString("error"));
			} else {
				String prefered = LanguageUtils.getLanguage();
				ContentResolver cr = telreRelApp.getApplicationContext().getContentResolver();
				// The array is read before the delete, so a reply without it throws while the old
				// products are still stored.
				JSONArray products = result.getJSONArray(Constants.KEY_TICKETARRAY);
				// From here the table is rebuilt. An exception in the loop, such as a product
				// without an id or a min/max amount, leaves only the products inserted before it
				// and is broadcast as WS_RESULT_UNKNOWN.
				cr.delete(Products.TABLE_URI, null, null);
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);
					ContentValues cv = new ContentValues();
					cv.put("id_telrerel", product.getInt(Constants.KEY_TICKETID));
					cv.put("name", text(product.optJSONObject(Constants.KEY_TICKETTITLE), prefered));
					cv.put("subtitle", text(product.optJSONObject(Constants.KEY_TICKETSUBTITLE), prefered));
					// A null price stays null; the amount screen shows it as 0.00.
					cv.put("amount", product.isNull(Constants.KEY_TICKETCOST) ? null : product.getString(Constants.KEY_TICKETCOST));
					cv.put("min_amt", product.getInt(Constants.KEY_TICKETMIN));
					cv.put("max_amt", product.getInt(Constants.KEY_TICKETMAX));
					// optString and optBoolean return "" and false for a missing key, so currency
					// and the two flags are optional. A missing flag is stored as 0.
					cv.put("currency", product.optString("currency"));
					cv.put("seated_product", product.optBoolean(Constants.KEY_TICKETSEATED) ? 1 : 0);
					cv.put("not_separately_sellable", product.optBoolean(Constants.KEY_TICKETNOSEPARATELYSELLABLE) ? 1 : 0);
					cv.put("custom_sold_out_text", text(product.optJSONObject(Constants.KEY_TICKETSOLDOUTTEXT), prefered));
					cr.insert(Products.TABLE_URI, cv);
				}
				JSONObject info = result.optJSONObject(Constants.KEY_EVENTOBJECT);
				if (info != null) {
					// Start and end stay as the content server gave them: the events list reads
					// them in its own format.
					ContentValues cv = new ContentValues();
					cv.put("title", text(info.optJSONObject(Constants.KEY_EVENTTITLE), prefered));
					cv.put("location", info.optString(Constants.KEY_EVENTLOCATION));
					// Only the row whose _id matches the static current event's id is changed. If
					// no row matches, nothing is inserted.
					cr.update(EventsTable.TABLE_URI, cv, "_id = ?", new String[] { TelreRelActivity.event.eventID });
				}
			}
			MyLog.i(LOG_TAG, "getEvents Broadcast");
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", r));
		} catch (Exception e) {
			e.printStackTrace();
			// The screen waits for an answer, so a failed request or reply is sent as one.
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", Constants.WS_RESULT_UNKNOWN));
		}
	}

	/**
	 * A text of the service's per-language maps: the preferred language, else "en", else "".
	 */
	static String text(JSONObject texts, String prefered) {
		// A missing map, such as a product without a subtitle, gives "".
		if (texts == null) {
			return "";
		}
		String text = texts.optString(prefered);
		// An empty preferred text also falls back. With {"nl":"Vuurwerk","en":"Fireworks"} and
		// "de" the result is "Fireworks"; with neither key present it is "".
		return text.length() > 0 ? text : texts.optString("en");
	}
}
