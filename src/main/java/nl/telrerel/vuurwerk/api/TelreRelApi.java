/*
 * One TelreRelApi serves the activity. Each public method wraps its arguments in a request
 * Runnable, and executeOnline either queues it on the single request thread or answers at once
 * with WS_RESULT_NO_CONNECTION. The answer always comes as a broadcast, never as a return value,
 * so callers must listen for it and tell requests apart by "wsn".
 */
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
	/**
	 * This sender is shared by every request; the single thread below keeps two requests from
	 * using it at once.
	 */
	private final NetworkMsgSender nms = new NetworkMsgSender();
	// One request at a time: the NetworkMsgSender holds a single connection.
	private final ExecutorService requests = Executors.newSingleThreadExecutor();

	public TelreRelApi(TelreRelActivity telreRelApp) {
		this.telreRelApp = telreRelApp;
	}

	// Notifications

	/**
	 * Whether the device with this push registration id gets news notifications: "wsn" 13.
	 */
	public void getNotificationsSetting(String registrationId) {
		executeOnline(Constants.WS_GETNOTIFICATIONSSETTINGS, new GetNotificationsSetting(telreRelApp, nms, registrationId));
	}

	/**
	 * Subscribes (true) the device to news notifications or unsubscribes it: "wsn" 14.
	 */
	public void setNotificationsSetting(boolean subscribe, String registrationId) {
		executeOnline(Constants.WS_SETNOTIFICATIONSSETTINGS, new SetNotificationsSetting(telreRelApp, nms, subscribe, registrationId));
	}

	// News and buzz

	/**
	 * A page of the buzz feed into the buzz table; offset 0 refreshes it. Broadcasts WS_BUZZ.
	 */
	public void getBuzz(int limit, int offset) {
		executeOnline(Constants.WS_BUZZ, new GetBuzz(telreRelApp, nms, limit, offset));
	}

	/**
	 * News items of the shown event into the news table: limit items from offset, or all new ones
	 * when both are NewsItemJson.REFRESH_FLAG. Broadcasts WS_GET_NEWS.
	 */
	public void getNews(String appId, int limit, int offset) {
		executeOnline(Constants.WS_GET_NEWS, new GetNews(telreRelApp, nms, appId, limit, offset));
	}

	// Tickets

	public void getTickets(String eventId) {
		executeOnline(Constants.WS_GETTICKETS, new GetTickets(telreRelApp, nms, eventId));
	}

	public void getShopingBasket(String cartId) {
		executeOnline(Constants.WS_GETSHOPINGBASKET, new GetShopingBasket(telreRelApp, nms, cartId));
	}

	public void getPaymentsPaylogic(String cartId, String methodId) {
		executeOnline(Constants.WS_PAYMENT_PAYLOGIC, new GetPaymentsPaylogic(telreRelApp, nms, cartId, methodId));
	}

	/**
	 * Answered with "wsn" WS_GETEVENTS. It needs the user's session, or r is WS_RESULT_UNKNOWN.
	 * The id reaches the service as event_id.
	 */
	public void getEvents(String paylogicEventId, String posId) {
		executeOnline(Constants.WS_GETEVENTS, new GetEvents(telreRelApp, nms, paylogicEventId, posId));
	}

	/**
	 * newQuantity is the amount the cart should end up with and currentQuantity the amount it has
	 * now. An empty cartId comes back with a newly made cart's id.
	 */
	public void setShoppingBasket(String eventId, String operation, String cartId, String productId,
			String newQuantity, int currentQuantity, String posId) {
		executeOnline(Constants.WS_MODIFYTICKETS, new SetShoppingBasket(telreRelApp, nms, eventId, operation,
				cartId, productId, newQuantity, currentQuantity, posId));
	}

	/**
	 * r is the HTTP status, or WS_RESULT_ERRORMSG with the service's text in "error".
	 */
	public void getPaymentMethods(String cartId) {
		executeOnline(Constants.WS_PAYMENT_METHODS, new GetPaymentMethods(telreRelApp, nms, cartId));
	}

	/**
	 * No session is needed, because this request carries no Authorization header.
	 */
	public void setLoginPaylogic() {
		executeOnline(Constants.WS_LOGIN, new SetLoginPaylogic(telreRelApp, nms));
	}

	/**
	 * Runs the request; without a connection the screen gets its answer at once, r -100.
	 */
	private void executeOnline(int wsn, Runnable request) {
		// The connection is checked when the request is queued, not when it runs. A connection
		// lost in between shows up as the request's own failure broadcast.
		if (Functions.isInternetConnectionAvailable(telreRelApp)) {
			// Requests run one after another in call order, so a basket change queued before
			// getPaymentMethods finishes first.
			requests.execute(request);
		} else {
			// This answer is sent from the calling thread without going through the queue, so it
			// can arrive before the answers to earlier queued requests.
			telreRelApp.getApplicationContext().sendBroadcast(new Intent(telreRelApp.getPackageName())
					.putExtra("wsn", wsn).putExtra("r", Constants.WS_RESULT_NO_CONNECTION));
		}
	}
}
