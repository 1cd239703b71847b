/*
 * Runs on TelreRelApi's request thread. It queries the subscription state, turns the reply into
 * "r" with resultOf, and reads the reply with Gson into IsSubscribedJson only when r is 200.
 * resultOf is shared with SetNotificationsSetting, so both read backoffice replies by the same
 * rule.
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.HashMap;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.IsSubscribedJson;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backoffice whether this device (its push registration id) gets news notifications of
 * this app, then broadcasts "wsn" 13 with the answer in "NOTIFICATION-NEW".
 */
public class GetNotificationsSetting implements Runnable {
	private static final String LOG_TAG = "GetNotificationsSetting";

	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String registrationId;

	public GetNotificationsSetting(TelreRelActivity _telreRelApp, NetworkMsgSender _nms, String _registrationId) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.registrationId = _registrationId;
	}

	public void run() {
		MyLog.i(LOG_TAG, "----- run() -----");
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GETNOTIFICATIONSSETTINGS);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(IsSubscribedJson.REQUEST_KEYS.VERSION, Constants.API_VERSION);
			hm.put(IsSubscribedJson.REQUEST_KEYS.APPLICATION_ID, telreRelApp.getString(R.string.app_id));
			hm.put(IsSubscribedJson.REQUEST_KEYS.TOKEN, registrationId);
			NetworkRequest nr = new NetworkRequest(Constants.url_GetNotificationsSetting, hm);
			HttpGet httpGet = new HttpGet(nr.getQueryURL());
			httpGet.addHeader("Accept", "application/json");

			JSONObject result = nms.getRequestObject(nr, httpGet);
			int r = resultOf(result);
			// For any other r the broadcast carries no subscription extra.
			if (r == Constants.WS_RESULT_OK) {
				IsSubscribedJson reply = new Gson().fromJson(result.toString(), IsSubscribedJson.class);
				// A missing isSubscribed counts as not subscribed.
				in.putExtra(Constants.SP_PREF_NOTIF_NEW, reply.isSubscribed != null && reply.isSubscribed);
			}
			telreRelApp.getApplicationContext().sendBroadcast(in.putExtra("r", r));
		} catch (Exception e) {
			// An exception sends no broadcast at all.
			MyLog.e(LOG_TAG, "Cannot get the notifications setting.", e);
		}
	}

	/**
	 * The "r" of a backoffice reply: -100 when no answer came (NetworkMsgSender gives an empty
	 * object), the HTTP status of an error reply, else the reply's own "r" (200 when it has none).
	 */
	static int resultOf(JSONObject result) throws JSONException {
		// For example, {} gives WS_RESULT_NO_CONNECTION, {"error":"404"} gives 404, {"r":3} gives
		// 3 and {"isSubscribed":true} gives 200.
		if (result.length() == 0) {
			return Constants.WS_RESULT_NO_CONNECTION;
		}
		if (result.has("error")) {
			// A non-numeric error text throws NumberFormatException, which reaches the caller's
			// catch.
			return Integer.parseInt(result.getString("error"));
		}
		return result.optInt("r", Constants.WS_RESULT_OK);
	}
}
