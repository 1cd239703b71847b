/*
 * Runs on TelreRelApi's request thread and sends the session token as Authorization. Unlike the
 * other ticket requests, it takes the raw HttpResponse, parses the body itself and uses the HTTP
 * status as r. That lets it tell an error text apart from a bare failing status.
 */
package nl.telrerel.vuurwerk.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable.Payments_Methods;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the payment methods for one cart into the payment_methods table: each method's id, its
 * name (the logo column, which names its logo) and the amount to pay with it. Then broadcasts
 * "wsn" 24: r 200, -2 with the service's "error" text, another status, 0 without an answer, or -1
 * when the answer can't be read.
 */
public class GetPaymentMethods implements Runnable {

	private final String LOG_TAG = "GetPaymentMethods";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String cart_id;

	public GetPaymentMethods(TelreRelActivity _telreRelApp, NetworkMsgSender _nms, String _cart_id) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.cart_id = _cart_id;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_PAYMENT_METHODS);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(Constants.url_GetPaymentMethods, hm);
			// The cart id is appended to the URL; the empty parameter map adds nothing.
			HttpGet httpGet = new HttpGet(nr.getURL() + "/?cart_id=" + cart_id);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());

			// r stays 0 when no response came.
			int r = 0;
			// The raw response, because an error reply's text is shown to the user.
			HttpResponse response = nms.getRequest(nr, httpGet);
			if (response != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				response.getEntity().writeTo(baos);
				// The body is parsed for every status, so a body that is not JSON throws and is
				// broadcast as WS_RESULT_UNKNOWN.
				JSONObject result = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
				r = response.getStatusLine().getStatusCode();
				if (r == Constants.WS_RESULT_OK) {
					// The array is read before the delete, so a 200 reply without it keeps the old
					// methods.
					JSONArray methods = result.getJSONArray(Constants.KEY_PAYMENT_METHODS);
					ContentResolver cr = telreRelApp.getApplicationContext().getContentResolver();
					// The table is rebuilt row by row. A method missing its id, name or amount
					// throws midway and leaves only the rows inserted before it.
					cr.delete(Payments_Methods.TABLE_URI, null, null);
					for (int i = 0; i < methods.length(); i++) {
						JSONObject method = methods.getJSONObject(i);
						ContentValues cv = new ContentValues();
						cv.put("method_id", method.getInt(Constants.KEY_ID_METHOD));
						cv.put("logo", method.getString(Constants.KEY_NAME));
						cv.put("max_amount", method.getString(Constants.KEY_MAX_AMOUNT));
						cr.insert(Payments_Methods.TABLE_URI, cv);
					}
				} else if (result.optString(Constants.KEY_ERROR).length() > 0) {
					r = Constants.WS_RESULT_ERRORMSG;
					in.putExtra("error", result.getString(Constants.KEY_ERROR));
				}
			}
			MyLog.i(LOG_TAG, "getPaymentMethods Broadcast");
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", r));
		} catch (Exception e) {
			e.printStackTrace();
			// The screen waits for an answer, so a failed request or reply is sent as one.
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", Constants.WS_RESULT_UNKNOWN));
		}
	}
}
