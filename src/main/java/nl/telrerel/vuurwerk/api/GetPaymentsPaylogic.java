/*
 * Asks for a payment page for one cart and payment method through its own HTTP client, with the
 * session token as the Authorization header. It parses the JSON reply whatever the HTTP status. A
 * "payment_url" becomes the "url" extra and a non-empty "error" becomes an "error" message, and
 * the result code goes into "r" just before the broadcast. Any thrown failure lands in the catch,
 * including a reply without "payment_url" where one is required.
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Asks the payment endpoint for a payment page for one cart and payment method. Every outcome is
 * broadcast with "wsn" 23 and a result code "r", a failed request or reply as -1.
 */
public class GetPaymentsPaylogic implements Runnable {

	private static final String LOG_TAG = "GetPaymentsPaylogic";
	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;
	private String id_cart, method_payment;

	public GetPaymentsPaylogic(TelreRelActivity _telreRelApp,
			NetworkMsgSender _nms, String _id_cart, String _method_payment) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
		this.id_cart = _id_cart;
		this.method_payment = _method_payment;
	}

	/**
	 * The intent is built before the try so that the catch can broadcast on it with the same
	 * "wsn".
	 */
	public void run() {
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_PAYMENT_PAYLOGIC);

		MyLog.d(LOG_TAG, "telreRelApp.user.session.getSessionToken() set: "
				+ (telreRelApp.user.session.getSessionToken() != null));
		String retVal = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();

			// The cart and method ids go into the query as given, so they must already be
			// URL-safe.
			request.setURI(new URI(Constants.url_payment + "/?" + "cart_id="
					+ id_cart + "&payment_method_id=" + method_payment));
			MyLog.d(LOG_TAG, "request.getURI().toString(): "
					+ request.getURI().toString());
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Authorization",
					telreRelApp.user.session.getSessionToken());
			request.addHeader("Accept", "application/json");
			HttpResponse response = client.execute(request);

			InputStream in1 = response.getEntity().getContent();

			// A null content stream gives "" here, which the JSON parse below rejects, so that
			// case also ends in the catch.
			retVal = convertStreamToString(in1);
			MyLog.v(LOG_TAG, "" + retVal);
			String url = "";
			JSONObject resultObject = new JSONObject(retVal);
			MyLog.v(LOG_TAG, resultObject.toString());
			int r = Constants.WS_RESULT_OK;
			// optInt and optString read the same "error" value: optInt gives a number only when
			// the value is numeric, and optString gives its text. For example {"error":"Cart
			// closed"} gives error 0 and message "Cart closed", so the branch below sets "r" to
			// the error-message code.
			if (resultObject.has("error")) {
				int error = resultObject.optInt("error");
				String message = resultObject.optString("error");
				if (message != null && message.length() > 0) {
					if (error == Constants.WS_RESULT_INTERNALSERVERERROR) {
						message = "Internal server error";
					}
					r = Constants.WS_RESULT_ERRORMSG;
					in.putExtra("error", message);
				} else {
					// An "error" whose text is empty still needs "payment_url"; the URL is passed
					// on, but "r" is -1.
					url = resultObject.getString("payment_url");
					r = Constants.WS_RESULT_UNKNOWN;
					in.putExtra("url", url);

				}
			} else {
				// With no "error" the reply must carry "payment_url"; a missing key throws into
				// the catch.
				url = resultObject.getString("payment_url");
				r = Constants.WS_RESULT_OK;
				in.putExtra("url", url);
			}
			MyLog.i(LOG_TAG, "getApplicationProperties Broadcast");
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
	 * Reads the stream as UTF-8 in chunks of 1024 chars and joins them into one string; a null
	 * stream yields "". The stream is closed even when a read throws, and the exception goes on to
	 * the caller.
	 */
	private static String convertStreamToString(InputStream is)
			throws IOException {
		String result = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"), 1024);
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			result = writer.toString();
		}
		return result;
	}
}
