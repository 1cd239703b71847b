package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.util.Functions;

/**
 * The screens' way to the servers: each request runs off the main thread, and its Runnable sends
 * the answer as a broadcast (action = package name, extras "wsn" and "r").
 */
public class TelreRelApi {

	private final TelreRelActivity telreRelApp;
	private final NetworkMsgSender nms = new NetworkMsgSender();
	// One request at a time: the NetworkMsgSender holds a single connection.
	private final ExecutorService requests = Executors.newSingleThreadExecutor();

	public TelreRelApi(TelreRelActivity telreRelApp) {
		this.telreRelApp = telreRelApp;
	}

	private void execute(Runnable request) {
		requests.execute(request);
	}

	// Notifications

	/**
	 * Whether the device with this push registration id gets news notifications: "wsn" 13.
	 */
	public void getNotificationsSetting(String registrationId) {
		execute(new GetNotificationsSetting(telreRelApp, nms, registrationId));
	}

	/**
	 * Subscribes (true) the device to news notifications or unsubscribes it: "wsn" 14.
	 */
	public void setNotificationsSetting(boolean subscribe, String registrationId) {
		execute(new SetNotificationsSetting(telreRelApp, nms, subscribe, registrationId));
	}

	// News and buzz

	/**
	 * A page of the buzz feed into the buzz table; offset 0 refreshes it. Broadcasts WS_BUZZ.
	 */
	public void getBuzz(int limit, int offset) {
		if (!Functions.isInternetConnectionAvailable(telreRelApp)) {
			sendNoConnection(Constants.WS_BUZZ);
			return;
		}
		execute(new GetBuzz(telreRelApp, nms, limit, offset));
	}

	/**
	 * News items of the shown event into the news table: limit items from offset, or all new ones
	 * when both are NewsItemJson.REFRESH_FLAG. Broadcasts WS_GET_NEWS.
	 */
	public void getNews(String appId, int limit, int offset) {
		if (!Functions.isInternetConnectionAvailable(telreRelApp)) {
			sendNoConnection(Constants.WS_GET_NEWS);
			return;
		}
		execute(new GetNews(telreRelApp, nms, appId, limit, offset));
	}

	/**
	 * Without a connection nothing is asked: the answer is WS_RESULT_NO_CONNECTION at once.
	 */
	private void sendNoConnection(int wsn) {
		telreRelApp.sendBroadcast(new Intent(telreRelApp.getPackageName()).putExtra("wsn", wsn)
				.putExtra("r", Constants.WS_RESULT_NO_CONNECTION));
	}
}
