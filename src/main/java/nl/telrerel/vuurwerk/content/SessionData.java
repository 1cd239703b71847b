/*
 * Keeps the login session token in memory and mirrors it in the app's private shared preferences
 * under "tkn". Reads are lazy: the stored token, and with it the Paylogic flag, is loaded only
 * while the cached token is empty. Writes go through setSessionToken, which commits synchronously
 * and then updates the cache. The context is static, so every new instance replaces the one used
 * by all others.
 */
package nl.telrerel.vuurwerk.content;

import android.content.Context;
import android.content.SharedPreferences;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;

public class SessionData {
	
	private final String LOG_TAG = "SessionData";

	private static Context mContext;

	/**
	 * Must be initialised to "" before the constructor runs, because getSessionToken calls
	 * length() on it.
	 */
	private String mSessionToken = "";
    protected String email;
    protected int id;
    public boolean isLoggedInByPaylogic;
    public boolean isLoggedInByFacebook;
    public boolean isLoggedInByTwitter;

	
	public SessionData(Context context) {
		// Set before getSessionToken below, which needs it to open the preferences.
		mContext = context;

        // prefill with correct values
        email = "";
        mSessionToken = getSessionToken();

        isLoggedInByFacebook = false;
        isLoggedInByTwitter = false;

	}

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

	/**
	 * While the cached token is empty, each call rereads preferences, so after logout every call
	 * hits storage again; once non-empty, the cache is returned and isLoggedInByPaylogic is not
	 * refreshed.
	 */
	public String getSessionToken() {
		if (mSessionToken.length() == 0) {
			SharedPreferences settings = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
			mSessionToken = settings.getString("tkn", "");
			
			MyLog.i(LOG_TAG,"getSessionToken() token length="+mSessionToken.length());

            isLoggedInByPaylogic = settings.getBoolean("isPaylogicSession", false);
		}
		return mSessionToken;
	}

    public void setPaylogicSessionToken(String newSessionToken) {
        // have to set a regular setSessionToken() first, which already stores the sessiontoken in preferences
        setSessionToken(newSessionToken);

        // then also store the info that it's a Paylogic session token
        SharedPreferences settings = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("isPaylogicSession", true);
        editor.commit();
    }

	public void setSessionToken(String newSessionToken) {
		SharedPreferences settings = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// An empty token removes the key instead of storing "", so the next read falls back to the
		// default "".
		if (newSessionToken.length() == 0) {
			editor.remove("tkn");
			MyLog.i(LOG_TAG,"setSessionToken() token = empty");
		} else {
			editor.putString("tkn", newSessionToken);
			MyLog.i(LOG_TAG,"setSessionToken() token = set");
		}
		// commit() writes synchronously, so the value is on disk before the cache is updated.
		editor.commit();
		mSessionToken = newSessionToken;
	}

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
