/*
 * Schedules and delivers performance reminders. Constructing one with a time sets a wall-clock
 * alarm whose PendingIntent broadcasts back to this class, and the system then calls onReceive on
 * a fresh instance. onReceive first checks the program-notification setting, then posts the nested
 * bundle's "msg" under the bundle's artist_id. The artist id therefore ties together the alarm,
 * its cancellation and the notification.
 */
package nl.telrerel.vuurwerk.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Constants;

/**
 * Reminds of a favourite performance: the constructor sets the alarm, and when it goes off
 * onReceive shows the bundle's "msg" as a notification, unless program notifications are switched
 * off in the settings (More_Notifications).
 */
public class ReminderReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "ReminderReceiver";
	/**
	 * Channel the reminders post to on Android 8 and up; creating it again on every reminder with
	 * the same values changes nothing.
	 */
	private static final String CHANNEL_ID = "program";

	/**
	 * The system creates the receiver through this constructor when the alarm's broadcast arrives.
	 */
	public ReminderReceiver() {
	}

	/**
	 * Sets the alarm at the given time. Program_Artist_Info cancels it by rebuilding the same
	 * PendingIntent: this receiver, the artist id as request code.
	 */
	public ReminderReceiver(Context context, Bundle extras, Calendar time, int artistId) {
		Intent intent = new Intent(context, ReminderReceiver.class);
		// The extras go in twice, nested under "MyReminderBundle" and flat; onReceive reads only
		// the nested copy.
		intent.putExtra("MyReminderBundle", extras);
		intent.putExtras(extras);
		// The request code is the artist id, so each artist has its own alarm. A second reminder
		// for the same artist matches the first PendingIntent: FLAG_UPDATE_CURRENT swaps in the
		// new extras and set replaces the earlier alarm, leaving one alarm per artist.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, artistId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		MyLog.i(LOG_TAG, "reminder for artist " + artistId + " at " + time.getTime());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing preference counts as off, so nothing shows until the user switches program
		// notifications on.
		if (!context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(Constants.SP_PREF_NOTIF_PROGRAM, false)) {
			MyLog.i(LOG_TAG, "program notifications are switched off");
			return;
		}
		Bundle b = intent.getBundleExtra("MyReminderBundle");

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.notification_reminder)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(b.getString("msg"))
				.setAutoCancel(true);
		// The artist id is the notification id, so a later reminder for the same artist replaces
		// the earlier notification; auto-cancel removes it when tapped.
		nm.notify(b.getInt("artist_id"), builder.build());
	}
}
