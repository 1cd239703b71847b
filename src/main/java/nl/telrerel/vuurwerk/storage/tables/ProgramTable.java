/*
 * Gathers the content URIs of the program's tables, one nested class per table, each built from
 * the shared authority and that table's path.
 */
package nl.telrerel.vuurwerk.storage.tables;

import android.net.Uri;

/**
 * The program's layers: days (one), stages (two), artists (three) and the performances that
 * relate them.
 */
public final class ProgramTable {

	public static final class Days {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/layerone");
	}

	public static final class Stages {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/layertwo");
	}

	public static final class Artists {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/layerthree");
	}

	public static final class RelationBetweenLayers {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/relationbetweenlayers");
	}

	/**
	 * The provider matches this path as the literal join text.
	 */
	public static final class GetEventInfo {
		/**
		 * Read as SQL, the inner join keeps only days that have relation rows, and the left joins
		 * keep a relation row even when its stage or artist is missing, with those columns null.
		 */
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY
				+ "/layerone NATURAL INNER JOIN relationbetweenlayers NATURAL LEFT JOIN layertwo NATURAL LEFT JOIN layerthree");
	}
}
