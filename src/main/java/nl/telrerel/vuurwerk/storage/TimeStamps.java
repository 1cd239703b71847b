/*
 * Holds six named server timestamps as strings of seconds, each starting at "0". Plain getters and
 * setters read and replace them, and toString lists all six as raw text. debugTimestamps parses
 * each one to log how long ago it was.
 */
package nl.telrerel.vuurwerk.storage;

import android.text.format.DateUtils;

import nl.telrerel.vuurwerk.app.MyLog;

public class TimeStamps {
	
	private static final String LOG_TAG = "TimeStamps";
	
	/**
	 * These are kept as text, and no setter checks for digits, so a malformed value only surfaces
	 * when debugTimestamps parses it.
	 */
	private String multiEventServerTimestamp;
	private String eventServerTimestamp;
	private String programServerTimestamp;
	private String mapServerTimestamp;
	private String infoServerTimestamp;
	private String appServerTimestamp;
	
	
	
	/**
	 * Starting every field at "0" keeps it parseable, so debugTimestamps works on a fresh instance
	 * and measures from second 0 of the epoch.
	 */
	public TimeStamps(){
		multiEventServerTimestamp 	= "0";
		eventServerTimestamp 		= "0";
		programServerTimestamp 		= "0";
		mapServerTimestamp 			= "0";
		infoServerTimestamp 		= "0";
		appServerTimestamp 			= "0";
	}
	
	/**
	 * @return the multiEventServerTimestamp
	 */
	public String getMultiEventServerTimestamp() {
		return multiEventServerTimestamp;
	}
	
	/**
	 * @param eventsServerTimestamp the multiEventServerTimestamp to set
	 */
	public void setMultiEventServerTimestamp(String eventsServerTimestamp) {
		// Setters store the value as given, including null; debugTimestamps then lands in its
		// NumberFormatException branch, because Long.parseLong(null) throws that exception.
		this.multiEventServerTimestamp = eventsServerTimestamp;
	}
	
	/**
	 * @return the eventServerTimestamp
	 */
	public String getEventServerTimestamp() {
		return eventServerTimestamp;
	}
	
	/**
	 * @param eventServerTimestamp the eventServerTimestamp to set
	 */
	public void setEventServerTimestamp(String eventServerTimestamp) {
		this.eventServerTimestamp = eventServerTimestamp;
	}
	
	/**
	 * @return the programServerTimestamp
	 */
	public String getProgramServerTimestamp() {
		return programServerTimestamp;
	}
	
	/**
	 * @param programServerTimestamp the programServerTimestamp to set
	 */
	public void setProgramServerTimestamp(String programServerTimestamp) {
		this.programServerTimestamp = programServerTimestamp;
	}
	
	/**
	 * @return the mapServerTimestamp
	 */
	public String getMapServerTimestamp() {
		return mapServerTimestamp;
	}
	
	/**
	 * @param mapServerTimestamp the mapServerTimestamp to set
	 */
	public void setMapServerTimestamp(String mapServerTimestamp) {
		this.mapServerTimestamp = mapServerTimestamp;
	}
	
	/**
	 * @return the infoServerTimestamp
	 */
	public String getInfoServerTimestamp() {
		return infoServerTimestamp;
	}
	
	/**
	 * @param infoServerTimestamp the infoServerTimestamp to set
	 */
	public void setInfoServerTimestamp(String infoServerTimestamp) {
		this.infoServerTimestamp = infoServerTimestamp;
	}
	
	/**
	 * @return the appServerTimestamp
	 */
	public String getAppServerTimestamp() {
		return appServerTimestamp;
	}
	
	/**
	 * @param appServerTimestamp the appServerTimestamp to set
	 */
	public void setAppServerTimestamp(String appServerTimestamp) {
		this.appServerTimestamp = appServerTimestamp;
	}
	
	@Override
	public String toString() {
		// Prints the raw strings without parsing, so it works for any value, malformed or null.
		return "TimeStamps [multiEventServerTimestamp=" + multiEventServerTimestamp
				+ ", eventServerTimestamp=" + eventServerTimestamp
				+ ", programServerTimestamp=" + programServerTimestamp
				+ ", mapServerTimestamp=" + mapServerTimestamp
				+ ", infoServerTimestamp=" + infoServerTimestamp
				+ ", appServerTimestamp=" + appServerTimestamp
				+ "]";
	}
	
	/**
	 * Logs each timestamp with a relative description. Values are seconds, so they are multiplied
	 * by 1000 to get milliseconds. For example, "1500" becomes 1500000 ms. The last argument,
	 * SECOND_IN_MILLIS, makes one second the smallest reported unit.
	 */
	public void debugTimestamps(String note) {
		MyLog.i(LOG_TAG, "----- debugTimestamps(" + note + ") -----");
		// A single try covers all six conversions, so the first malformed value stops the rest
		// from being logged. For example, a bad programServerTimestamp means map, info and app are
		// skipped.
		try {
			CharSequence humanReadableTimestamp;
			// Each call reads the clock afresh, so the six descriptions are measured against
			// slightly different moments.
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(multiEventServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "multiEventServerTimestamp: " + multiEventServerTimestamp + " [" + humanReadableTimestamp + "]");
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(eventServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "eventServerTimestamp: " + eventServerTimestamp + " [" + humanReadableTimestamp + "]");
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(programServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "programServerTimestamp: " + programServerTimestamp + " [" + humanReadableTimestamp + "]");
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(mapServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "mapServerTimestamp: " + mapServerTimestamp + " [" + humanReadableTimestamp + "]");
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(infoServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "infoServerTimestamp: " + infoServerTimestamp + " [" + humanReadableTimestamp + "]");
			humanReadableTimestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(appServerTimestamp)*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
			MyLog.v(LOG_TAG, "appServerTimestamp: " + appServerTimestamp + " [" + humanReadableTimestamp + "]");
		} catch (NumberFormatException e) {
			// Only parse failures are caught; the message names no field, and lines logged before
			// the failure remain.
			MyLog.e(LOG_TAG, "Cannot show debug values for they are improperly formatted.");
		}
		
	}
	

}
