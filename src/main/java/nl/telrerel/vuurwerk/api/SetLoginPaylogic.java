/*
 * Runs on TelreRelApi's request thread. It sends one GET without parameters or Authorization and
 * ends with exactly one broadcast: 200 with the page URL, the error status, or WS_RESULT_UNKNOWN.
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Asks the ticketing service where its log-in page is, then broadcasts "wsn" 3 with it as "url".
 * The page itself ends on ".../user/login/callback/?token=...", which the log-in screens catch.
 */
public class SetLoginPaylogic implements Runnable {

	private final String LOG_TAG = "SetLoginPaylogic";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;

	public SetLoginPaylogic(TelreRelActivity _telreRelApp, NetworkMsgSender _nms) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_LOGIN);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(Constants.url_login_paylogic, hm);
			HttpGet httpGet = new HttpGet(nr.getURL());
			httpGet.addHeader("Accept", "application/json");

			// A reply without "error" must hold the url key. A missing key, as in the empty object
			// a failed request returns, throws and is broadcast as WS_RESULT_UNKNOWN.
			int r = Constants.WS_RESULT_OK;
			JSONObject result = nms.getRequestObject(nr, httpGet);
			if (result.has("error")) {
				r = Integer.parseInt(result.getString("error"));
			} else {
				in.putExtra("url", result.getString(Constants.KEY_URL));
			}
			MyLog.i(LOG_TAG, "setLoginPaylogic Broadcast");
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
