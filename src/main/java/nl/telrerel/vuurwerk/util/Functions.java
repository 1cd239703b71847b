package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import nl.telrerel.vuurwerk.storage.TimeStamps;

/**
 * All global functions in one JAVA file.
 * 
 */
public class Functions {

	/**
	 * Parses the JSON-data and saves this to an object.
	 * 
	 * @param ctx
	 * @param LOG_TAG
	 * @param jsonString
	 * @param c
	 * @return
	 * @throws JsonSyntaxException
	 */
	public static <T> T parseDataJSON(Context ctx, String LOG_TAG, String jsonString, Class<T> c) throws JsonSyntaxException {
		// Gson returns null for a null or empty jsonString, so the result can be null without an
		// exception.
		Gson gson = new Gson();

		T objectClass = gson.fromJson(jsonString, c);

		return objectClass;
	}

	/**
	 * Check if we can save files to an external storage device.
	 * 
	 * @return
	 */
	public static boolean externalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		// Storage mounted read-only reports a different state, so it counts as unavailable.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Save the current app version to the preferences.
	 * 
	 * @param ctx
	 * @param appVersion
	 */
	public static void setAppVersionStored(Context ctx, int appVersion) {
		// All preferences in this class share the file "TELREREL-VUURWERK", so keys must stay
		// unique within it. commit() writes synchronously.
		ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE).edit().putInt("appVersion", appVersion).commit();
	}

	/**
	 * Get the stored version to check for app updates.
	 */
	public static int getAppVersionStored(Context ctx) {
		// This returns -1 when no version was ever stored, so a first run differs from any
		// non-negative version.
		return ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE).getInt("appVersion", -1);
	}

	/**
	 * Check for the first startup.
	 * 
	 * @param context
	 * 
	 * @return true for the first startup
	 */
	public static boolean isFirstStartup(Context context) {
		// This stays true until setFirstStartupDone has stored false.
		return context.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE).getBoolean("isFirstStartup", true);
	}

	/**
	 * Tell the preference storage that the first start up has been done.
	 * 
	 * @param context
	 */
	public static void setFirstStartupDone(Context context) {
		context.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE).edit().putBoolean("isFirstStartup", false).commit();
	}

	/**
	 * Retrieve the time stamps from the preferences.
	 * 
	 * @param ctx
	 * 
	 * @return
	 */
	public static TimeStamps getStoredTimeStamps(Context ctx) {
		final SharedPreferences sp = ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);

		TimeStamps timeStamps = new TimeStamps();
		// Each key defaults to "0", which timestampToDate turns into epoch 0, older than any real
		// server timestamp.
		timeStamps.setAppServerTimestamp(sp.getString("JSON_VERSION_APPLICATION", "0"));
		timeStamps.setEventServerTimestamp(sp.getString("JSON_VERSION_EVENT", "0"));
		timeStamps.setMultiEventServerTimestamp(sp.getString("JSON_VERSION_EVENTS", "0"));
		timeStamps.setInfoServerTimestamp(sp.getString("JSON_VERSION_INFO", "0"));
		timeStamps.setMapServerTimestamp(sp.getString("JSON_VERSION_MAP", "0"));
		timeStamps.setProgramServerTimestamp(sp.getString("JSON_VERSION_PROGRAM", "0"));

		return timeStamps;
	}

	/**
	 * Save new time stamps to the preferences.
	 * 
	 * @param ctx
	 * @param timeStamps
	 */
	public static void saveTimeStamps(Context ctx, TimeStamps timeStamps) {
		final SharedPreferences sp = ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);

		// The keys must match those read in getStoredTimeStamps; all six are written in a single
		// commit.
		sp.edit().putString("JSON_VERSION_APPLICATION", timeStamps.getAppServerTimestamp())
				.putString("JSON_VERSION_EVENT", timeStamps.getEventServerTimestamp())
				.putString("JSON_VERSION_EVENTS", timeStamps.getMultiEventServerTimestamp())
				.putString("JSON_VERSION_INFO", timeStamps.getInfoServerTimestamp())
				.putString("JSON_VERSION_MAP", timeStamps.getMapServerTimestamp())
				.putString("JSON_VERSION_PROGRAM", timeStamps.getProgramServerTimestamp()).commit();
	}

	/**
	 * Tell the application that the entire content should be updated.
	 * 
	 * @param ctx
	 * @param value
	 */
	public static boolean setUpdateContentFlag(Context ctx, boolean value) {
		final SharedPreferences sp = ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		// Returns whether commit() managed to write the value.
		return sp.edit().putBoolean("update_content", value).commit();
	}
	
	/**
	 * Retrieve the update content flag - if this is set it will update the entire application content.
	 * @param ctx
	 * @return
	 */
	public static boolean getUpdateContentFlag(Context ctx) {
		final SharedPreferences sp = ctx.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		// Default to updating all content when the flag has not been stored yet.
		return sp.getBoolean("update_content", true);
	}

	/**
	 * Check if an internet connection is available.
	 * 
	 * @return
	 */
	public static boolean isInternetConnectionAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active; a network that is still connecting counts as
		// unavailable.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
