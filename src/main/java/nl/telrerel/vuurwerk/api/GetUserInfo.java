/*
 * Sends the session token as the Authorization header to the user-info endpoint. On a reply
 * without "error", it applies an optional "profile" object to the user field by field. The Twitter
 * and Facebook login flags end true exactly for the networks named in "linked_networks" and false
 * for the rest. A reply with "error" changes nothing on the user, and its code goes to "r".
 */
package nl.telrerel.vuurwerk.api;

import android.content.Intent;

import java.util.HashMap;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets user account information from the server.
 */
public class GetUserInfo implements Runnable {
	private static final String LOG_TAG = "GetUserInfo";

	private TelreRelActivity telreRelApp;
	private NetworkMsgSender nms;

	public GetUserInfo(TelreRelActivity _telreRelApp, NetworkMsgSender _nms) {
		this.telreRelApp = _telreRelApp;
		this.nms = _nms;
	}

	/**
	 * Copies profile fields and linked social networks onto the user, then broadcasts "wsn" 6.
	 * Failures are logged and broadcast as -1.
	 */
	public void run() {
		MyLog.i(LOG_TAG, "----- run() -----");
		Intent in = new Intent(telreRelApp.getPackageName());
		in.putExtra("wsn", Constants.WS_GETPROFILE);
		try {
			// These record which networks appeared in the list, so the flags for unseen ones can
			// be cleared after the loop.
			boolean twitterModify = false;
			boolean facebookModify = false;
			HashMap<String, String> hm = new HashMap<String, String>();
			NetworkRequest nr = new NetworkRequest(Constants.url_GetUserInfo,
					hm);
			HttpGet httpGet = new HttpGet(nr.getURL());
			httpGet.addHeader("Content-Type", "application/json");
            httpGet.addHeader("Authorization", telreRelApp.user.session.getSessionToken());
			MyLog.i(LOG_TAG, "isCredentialsFacebookTwitter");
			int r = Constants.WS_RESULT_OK;
			JSONObject resultObject = nms.getRequestObject(nr, httpGet);
			if (resultObject.has("error")) {
				// getRequestObject stores the HTTP status as text, for example "401"; getInt
				// converts numeric text, so "r" becomes 401.
				r = resultObject.getInt("error");
			} else {
				JSONObject profile;
				if (resultObject.has("profile")) {
					// optJSONObject gives null when "profile" is not an object, and the user is
					// then left as it was. Inside a profile, each absent field is set as "", since
					// optString returns "" for a missing key.
					profile = resultObject.optJSONObject("profile");
					if (profile != null) {
						telreRelApp.user.setBirthday(profile.optString("birthday"));
						telreRelApp.user.setLastName(profile.optString("lastname"));
						telreRelApp.user.setFirstName(profile.optString("firstname"));
						telreRelApp.user.setGender(profile.optString("gender"));
						telreRelApp.user.setCountry(profile.optString("country"));
					}
				}
                // "linked_networks" must exist. Without it, the call throws after the profile is
                // already applied, and the failure is broadcast as -1.
                JSONArray linkedArray = resultObject.getJSONArray("linked_networks");
                int length = linkedArray.length();
                for (int i = 0; i < length; i++) {
                    // Names other than "twitter" and "facebook" are ignored, and a repeated name
                    // only sets the same flag again.
                    String param = linkedArray.getString(i);
                    if (param.equals("twitter")) {
                        telreRelApp.user.session.isLoggedInByTwitter = true;
                        twitterModify = true;
                    } else if (param.equals("facebook")) {
                        telreRelApp.user.session.isLoggedInByFacebook = true;
                        facebookModify = true;
                    }
                }
                // This logs before the resets below, so a network missing from the list still
                // shows its earlier value here.
                MyLog.i(LOG_TAG, "Connection Facebook: " + telreRelApp.user.session.isLoggedInByFacebook + " -- Twitter: " + telreRelApp.user.session.isLoggedInByTwitter);
                // Example: a list of ["facebook"] sets Facebook true in the loop and clears
                // Twitter here, whatever its value was before.
                if (!twitterModify) {
                    telreRelApp.user.session.isLoggedInByTwitter = false;
                }
                if (!facebookModify) {
                    telreRelApp.user.session.isLoggedInByFacebook = false;
                }
			}
			MyLog.i(LOG_TAG, "getApplicationProperties Broadcast");
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", r));
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "Cannot get user info.", e);
			// The screen waits for an answer, so a failed request or reply is sent as one.
			telreRelApp.getApplicationContext().sendBroadcast(
					in.putExtra("r", Constants.WS_RESULT_UNKNOWN));
		}
	}
}
