/*
 * Holds the content URI of the news table in the app's provider.
 */
package nl.telrerel.vuurwerk.storage.tables;

import android.net.Uri;

public final class NewsTable {

	public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/news");
}
