/*
 * Fetches the user's purchased tickets for one event and replaces both the in-memory list on the
 * user and every row of the purchased-tickets table with them, then broadcasts a result code in
 * "r". An empty array is also what a skipped or failed request returns; it leaves the stored
 * tickets untouched and reports -1. Any other array first wipes the old tickets, then stores one
 * ticket for each element that has no "error". A thrown exception is only printed, so no broadcast
 * is sent for it.
 */
package nl.telrerel.vuurwerk.api;

import android.content.ContentValues;
import android.content.Intent;

import java.util.HashMap;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.Ticket;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable.PurchasedTickets;
import nl.telrerel.vuurwerk.util.LanguageUtils;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTickets implements Runnable {

	private final String LOG_TAG = "GetTickets";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String event_id;

	public GetTickets(TelreRelActivity _telreRelApp, NetworkMsgSender _nms,
			String _event_id) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.event_id = _event_id;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GETTICKETS);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(
					Constants.url_GetShoppingBasket, hm);
			HttpGet httpGet = new HttpGet(nr.getURL()+"/?event_id="+event_id);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());

			int r = Constants.WS_RESULT_OK;
			JSONArray result = nms.getRequestArray(nr, httpGet);
			MyLog.i(LOG_TAG, "result getTickets: " + result.toString());
			// A non-200 reply arrives as [{"error":"404"}], which is not "[]", so the old tickets
			// are cleared and the loop sets "r" to 404.
			if (result.toString().equals("[]")) {
				r = Constants.WS_RESULT_UNKNOWN;
			} else {
				telreRelApp.user.tickets.clear();
				ContentValues cv = new ContentValues();
				telreRelApp.getApplicationContext().getContentResolver()
						.delete(PurchasedTickets.TABLE_URI, null,
								null);
				telreRelApp.getApplicationContext()
						.getContentResolver()
						.notifyChange(
								PurchasedTickets.TABLE_URI,
								null);
				// Names and subtitles are objects keyed by language code; the current language is
				// tried first, and "en" is used when that gives an empty text.
				String prefered = LanguageUtils.getLanguage();
				for (int i = 0; i < result.length(); i++) {
					JSONObject ticket = result.getJSONObject(i);
					// If several elements carry an error, "r" ends with the last one's code, and
					// the valid elements are still stored.
					if (ticket.has("error")) {
						r = Integer.parseInt(ticket.getString("error"));
					} else {
						Ticket tmpTicket = new Ticket();
						cv = new ContentValues();
						JSONObject product = null;
						String name = null;
						if (ticket.has("product")) {
							product = ticket.getJSONObject("product");
							if (product.has("name")) {
								JSONObject aux = product.getJSONObject("name");
								// optString returns "" for a missing key, so a name that lacks
								// both languages is stored as "".
								name = aux.optString(prefered);
								if (name == null || name.length() == 0) {
									name = aux.optString("en");
								}
								tmpTicket.eventTitle = name;
								cv.put("name", tmpTicket.eventTitle);
							}
							if (product.has("subtitle")) {
								JSONObject aux = product
										.getJSONObject("subtitle");
								String date = aux.optString(prefered);
								if (date == null || date.length() == 0) {
									date = aux.optString("en");
								}
								tmpTicket.eventDate = date;
								cv.put("subtitle", date);
							}
						}
						if (ticket.has("code")) {
							String code = ticket.getString("code");
							tmpTicket.qrContent = code;
							cv.put("qrcode", tmpTicket.qrContent);
						}

						// Each ticket goes both into the user's list and into the table, so the
						// two hold the same tickets.
						telreRelApp.user.tickets.add(tmpTicket);
						telreRelApp.getApplicationContext()
								.getContentResolver()
								.insert(PurchasedTickets.TABLE_URI,
										cv);
					}
					// Observers are notified after each element, error elements included.
					telreRelApp.getApplicationContext()
							.getContentResolver()
							.notifyChange(
									PurchasedTickets.TABLE_URI,
									null);
				}
			}

			MyLog.i(LOG_TAG, "getTickets Broadcast");
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", r));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
