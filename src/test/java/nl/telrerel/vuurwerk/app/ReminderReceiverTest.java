/*
 * Checks that a reminder alarm built by ReminderReceiver posts a notification only once the
 * program-notification preference is on. The test replays the intent the alarm would fire to a
 * fresh receiver twice: first with the preference unset, then after setting it.
 */
package nl.telrerel.vuurwerk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.telrerel.vuurwerk.data.Constants;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

	@Test
	public void reminderNotifiesOnlyWhenProgramNotificationsAreOn() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle b = new Bundle();
		b.putInt("artist_id", 3);
		b.putString("msg", "Glow starts now at Tent.");
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, 1);
		// Only the constructor's side effect is needed, which is scheduling an alarm with these
		// extras and this time. The object itself is discarded.
		new ReminderReceiver(app, b, time, 3);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Robolectric keeps the Intent saved in the alarm's PendingIntent, so the exact intent the
		// alarm would deliver can be replayed without waiting for the trigger time.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		new ReminderReceiver().onReceive(app, fired);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		app.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.SP_PREF_NOTIF_PROGRAM, true).commit();
		new ReminderReceiver().onReceive(app, fired);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Glow starts now at Tent.", n.extras.getString(Notification.EXTRA_TEXT));
		// The title is not among the extras put in the bundle, so the receiver must supply it;
		// only the message text comes from "msg".
		assertEquals("Vuurwerk", n.extras.getString(Notification.EXTRA_TITLE));
	}
}
