/*
 * Runs on TelreRelApi's request thread and sends the session token as Authorization. It posts the
 * cart change as JSON and ends with exactly one broadcast: 200 with the cart id, the refusal's
 * status, or WS_RESULT_UNKNOWN.
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.util.HashMap;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Locks or unlocks tickets of one product in the cart: "quantity" is the amount the cart is to
 * hold, "current_quantity" the amount it holds now. An empty cart id asks for a new cart. Then
 * broadcasts "wsn" 11 with the cart's id as "cart_id".
 */
public class SetShoppingBasket implements Runnable {

	private final String LOG_TAG = "SetShoppingBasket";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String event_id, operation, cart_id, product_id, quantity, pos_id;
	private int current_quantity;

	public SetShoppingBasket(TelreRelActivity _telreRelApp, NetworkMsgSender _nms,
			String _event_id, String _operation, String _cart_id, String _product_id,
			String _quantity, int _current_quantity, String _pos_id) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.event_id = _event_id;
		this.operation = _operation;
		this.cart_id = _cart_id;
		this.product_id = _product_id;
		this.quantity = _quantity;
		this.current_quantity = _current_quantity;
		this.pos_id = _pos_id;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_MODIFYTICKETS);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(Constants.url_ModifyShoppingBasket, hm);
			HttpPost httpPost = new HttpPost(nr.getURL() + "/");
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");
			// A missing user or session throws here, and the failure is broadcast as
			// WS_RESULT_UNKNOWN.
			httpPost.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());

			JSONObject jsObj = new JSONObject();
			jsObj.put("event_id", event_id);
			jsObj.put("pos_id", pos_id);
			jsObj.put("operation", operation);
			jsObj.put(Constants.KEY_TICKET_IDCART, cart_id);
			jsObj.put("product_id", product_id);
			// quantity is held as a String and goes out as a JSON string, while current_quantity
			// goes out as a JSON number.
			jsObj.put("quantity", quantity);
			jsObj.put("current_quantity", current_quantity);
			httpPost.setEntity(new StringEntity(jsObj.toString(), "UTF-8"));

			int r = Constants.WS_RESULT_OK;
			JSONObject result = nms.postRequest(nr, httpPost);
			// A refused change comes as {"error": status, "message": text}. A failed request gives
			// an empty object without "cart_id", so the lookup throws and the failure is broadcast
			// as -1.
			if (result.has("error")) {
				// Only the status is passed on; the refusal's message is not put into the
				// broadcast.
				r = Integer.parseInt(result.getString("error"));
			} else {
				// This lets the caller learn the id of a cart the service has just made for an
				// empty cart id.
				in.putExtra("cart_id", result.getString(Constants.KEY_TICKET_IDCART));
			}
			MyLog.i(LOG_TAG, "setShoppingBasket Broadcast");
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
