/*
 * Formats times for display: getTimeNow takes the current time from DateTools, and
 * getTimeDiffString turns a past moment into a localized age text. getTimeDiffString uses the
 * context set through getInstance, so getInstance has to be called first.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;

import nl.telrerel.vuurwerk.R;

/**
 * Time texts for the screens: now in the event's time zone, and how long ago something was.
 */
public class DateTimeUtils {

	private Context context;

	/**
	 * Keeps the context whose strings getTimeDiffString uses.
	 */
	public DateTimeUtils getInstance(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * Now in the event's time zone, as "yyyy-MM-dd HH:mm" like the stored performance times.
	 */
	public static String getTimeNow() {
		return DateTools.getCurrentTimeString();
	}

	/**
	 * How long ago the given moment (milliseconds) was, in minutes, hours or days.
	 */
	public String getTimeDiffString(long time) {
		// Integer division rounds down, so 90 seconds ago gives 1 minute, and a moment in the
		// future gives 0 or less, which reads as just now.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return context.getString(R.string.timeJustNow);
		} else if (minutes < 60) {
			return context.getString(R.string.timeMinutesAgo, minutes);
		} else if (minutes < 24 * 60) {
			// Whole hours, rounded down: 150 minutes gives 2.
			return context.getString(R.string.timeHoursAgo, minutes / 60);
		}
		return context.getString(R.string.timeDaysAgo, minutes / (24 * 60));
	}
}
