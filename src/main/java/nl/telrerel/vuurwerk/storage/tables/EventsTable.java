/*
 * Holds the content URI of the events table, used for queries to the app's provider.
 */
package nl.telrerel.vuurwerk.storage.tables;

import android.net.Uri;

/**
 * The events list (events_info).
 */
public final class EventsTable {

	public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/events_info");
}
