/*
 * Runs on TelreRelApi's request thread. It posts one JSON body to the register or unregister URL
 * and turns the reply into r with GetNotificationsSetting.resultOf. An empty reply therefore gives
 * WS_RESULT_NO_CONNECTION and an error reply gives its status.
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.SubscribeJson;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Subscribes this device (its push registration id) to the app's news notifications at the
 * backoffice, or removes its subscription, then broadcasts "wsn" 14 with the state asked for in
 * "receive_on_new_items".
 */
public class SetNotificationsSetting implements Runnable {
	private static final String LOG_TAG = "SetNotificationsSetting";

	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private boolean subscribe;
	private String registrationId;

	public SetNotificationsSetting(TelreRelActivity _telreRelApp, NetworkMsgSender _nms, boolean _subscribe,
			String _registrationId) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.subscribe = _subscribe;
		this.registrationId = _registrationId;
	}

	public void run() {
		MyLog.i(LOG_TAG, "----- run(" + subscribe + ") -----");
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_SETNOTIFICATIONSSETTINGS);
		try {
			// The parameters travel in the POST body, so the NetworkRequest gets no parameter map.
			JSONObject jsObj = new JSONObject();
			jsObj.put(SubscribeJson.REQUEST_KEYS.TOKEN, registrationId);
			jsObj.put(SubscribeJson.REQUEST_KEYS.APPLICATION_ID, telreRelApp.getString(R.string.app_id));
			jsObj.put(SubscribeJson.REQUEST_KEYS.OPERATING_SYSTEM, SubscribeJson.ANDROID);
			jsObj.put(SubscribeJson.REQUEST_KEYS.VERSION, Constants.API_VERSION);
			// Both calls send the same body; only the URL tells subscribing from unsubscribing.
			NetworkRequest nr = new NetworkRequest(subscribe ? Constants.url_RegisterNotifications
					: Constants.url_UnregisterNotifications, null);
			HttpPost httpPost = new HttpPost(nr.getURL());
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");
			httpPost.setEntity(new StringEntity(jsObj.toString(), "UTF-8"));

			int r = GetNotificationsSetting.resultOf(nms.postRequest(nr, httpPost));
			// Read only when r is 200: the backoffice then holds the state asked for.
			in.putExtra(Constants.MSG_REGISTERED_FOR_NEWS_NOTIFICATIONS, subscribe);
			telreRelApp.getApplicationContext().sendBroadcast(in.putExtra("r", r));
		} catch (Exception e) {
			// An exception sends no broadcast at all.
			MyLog.e(LOG_TAG, "Cannot set the notifications setting.", e);
		}
	}
}
