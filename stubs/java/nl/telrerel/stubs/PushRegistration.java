package nl.telrerel.stubs;

import android.content.Context;

import java.util.UUID;

/**
 * Stands in for the push service's registration (the device registering with the push service
 * under the app's sender id), which can't be had here. It gives this installation of the app a
 * registration id of its own; the app keeps it, and the backoffice stores subscriptions under it.
 * No messages are ever pushed.
 */
public final class PushRegistration {

	private PushRegistration() {
	}

	/**
	 * A new registration id for this app on this installation: the package name and a random
	 * part, so each installation has another.
	 */
	public static String register(Context context, String senderId) {
		return context.getPackageName() + ":" + senderId + ":" + UUID.randomUUID();
	}
}
