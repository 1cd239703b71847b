package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.util.HashMap;
import java.util.Hashtable;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the server basket for one cart and copies its quantities onto the local ticket list, then
 * broadcasts "wsn" 12.
 */
public class GetShopingBasket implements Runnable {

	private final String TAG = "GetShopingBasket";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String cart_id;

	public GetShopingBasket(TelreRelActivity _telreRelApp,
			NetworkMsgSender _nms, String _cart_id) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.cart_id = _cart_id;
	}

	public void run() {

		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GETSHOPINGBASKET);
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(
					Constants.url_GetShoppingBasket, hm);
			HttpGet httpGet = new HttpGet(nr.getURL()+"/?cart_id="+cart_id);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("Accept", "application/json");
			MyLog.i(TAG, "getTickets adding auth token");
			httpGet.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());

			int r = Constants.WS_RESULT_OK;
			JSONObject result = nms.getRequestObject(nr, httpGet);
			// The error value is an HTTP status as text, for example "404", which becomes "r". If
			// the request failed outright, the object is empty and has no "products", so the
			// lookup throws and the failure is broadcast as -1.
			if (result.has("error")) {
				r = Integer.parseInt(result.getString("error"));
			} else {
				JSONArray products = result.getJSONArray("products");
				// Keyed by product id, so a repeated id keeps the last quantity.
				Hashtable<Integer, Integer> findingTickets = new Hashtable<Integer, Integer>();
				for (int i = 0; i < products.length(); i++) {
					JSONObject resultObject = (JSONObject) products.get(i);

					int id_Ticket = resultObject.getInt("product_id");

					// Para encontrar quantity
					int quantity = resultObject.getInt("quantity");
					findingTickets.put(id_Ticket, quantity);
				}
				for (int j = 0; j < telreRelApp.ticketList.ticketsList.size(); j++) {
					// Every ticket is reset to 0 first, so tickets missing from the basket show
					// zero. Each id_ticket must parse as an int, or the whole update stops.
					telreRelApp.ticketList.getTicket(j).selectedQuantity = 0;
					if (findingTickets.containsKey(Integer
							.parseInt(telreRelApp.ticketList.getTicket(j).id_ticket))) {
						int aux = Integer
								.parseInt(telreRelApp.ticketList.getTicket(j).id_ticket);
						telreRelApp.ticketList.getTicket(j).selectedQuantity = findingTickets.get(aux);
					}
				}
			}
			// Totals are recalculated on the error path too, over the unchanged quantities.
			telreRelApp.ticketList.totalCalculate();
			MyLog.i(TAG, "getTickets Broadcast");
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
