package nl.telrerel.vuurwerk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;

/**
 * Tool to perform operations on a Date / Time object.
 * 
 */

public class DateTools {

	private static final String LOG_TAG = "DateTools";

	/**
	 * Retrieve a date from a string like "01-01-2012 12:30", or like "2012-01-01 12:30" (the
	 * program's stored times)
	 * 
	 * @param date
	 * @return
	 */
	public static Date stringToDate(String date) {
		MyLog.i(LOG_TAG, "----- stringToDate(" + date + ") -----");

		DateFormat formatter;
		Date dateObject = null;
		try {
			// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
			// The pattern uses "H", so both "9:30" and "09:30" parse, and the text is read in the
			// device's default time zone. A text that starts with the year takes the program's
			// pattern.
			formatter = new SimpleDateFormat(date.indexOf('-') == 4 ? "yyyy-MM-dd HH:mm" : "dd-MM-yyyy H:mm");
			dateObject = formatter.parse(date);
		} catch (ParseException e) {
			MyLog.e(LOG_TAG, "Date has an invalid format: " + date);
		}

		// This is null when the text does not match the pattern, so callers must check for null.
		return dateObject;
	}

	/**
	 * Convert a (Time)stamp in a date object.
	 * 
	 * @param date
	 * @return
	 */
	public static Date timestampToDate(String date) {
		Date result;

		try {
			result = new Date(Long.parseLong(date));
		} catch (NumberFormatException e) {
			MyLog.e(LOG_TAG, "Cannot format timestamp the the format [" + date + "] is incorrect; expecting Long format.");
			// Unparseable or null input falls back to epoch 0 instead of throwing.
			result = new Date(0);
		}

		return result;
	}
	
	/**
	 * Reads "yyyy-MM-dd HH:mm" as UTC and rewrites it in the given zone. For example, "2012-12-31
	 * 23:00" with "Europe/Amsterdam" gives "2013-01-01 00:00". An unknown zone id resolves to GMT,
	 * so the text comes back unchanged. Any failure returns an empty string.
	 */
	public static String setTimezoneDate(String initialDate, String timezone) {
        Date utcDate;
        String dateInTimezone;
        
        try {
            SimpleDateFormat dateFormatInitial = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateFormatInitial.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            utcDate = dateFormatInitial.parse(initialDate);
            TimeZone tz = TimeZone.getTimeZone(timezone);
            
            SimpleDateFormat dateFormatDest = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateFormatDest.setTimeZone(tz);
            dateInTimezone = dateFormatDest.format(utcDate);
        }
        catch (Exception e) {
            e.printStackTrace();
            dateInTimezone = "";
        }
        
        return dateInTimezone;
    }


	/**
	 * Get the current time and date in milliseconds.
	 * 
	 * @return
	 */
	public static long getCurrentTimeInMillis() {
		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone(TelreRelActivity.event.timezone));

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TelreRelActivity.event.timezone));

		return cal.getTimeInMillis();
	}

	/**
	 * Get the current time and date as a string in the event's time zone.
	 * 
	 * @return
	 */
	public static String getCurrentTimeString() {
		SimpleDateFormat sdf;
		String strDate;

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone(TelreRelActivity.event.timezone));

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TelreRelActivity.event.timezone));
		// The output uses the same pattern that setTimezoneDate produces.
		strDate = sdf.format(cal.getTimeInMillis());

		return strDate;
	}

	/**
	 * Will return true if the original date is after the compareTo date.
	 * 
	 * @param original
	 * @param compareTo
	 * @return
	 */
	public static boolean comesAfterDate(String original, String compareTo) {
		// Both arguments are millisecond strings. A value that fails to parse counts as epoch 0,
		// so it is never after a valid later timestamp.
		return timestampToDate(original).after(timestampToDate(compareTo));
	}
}
