/*
 * Contract for a screen that takes the API's result broadcasts through onReceive.
 */
package nl.telrerel.vuurwerk.app;

import android.content.Context;
import android.content.Intent;

/**
 * A screen that takes the API's result broadcasts.
 */
public interface IntentReceiver {

	public void onReceive(Context context, Intent intent);
}
