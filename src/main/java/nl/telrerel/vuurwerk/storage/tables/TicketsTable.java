/*
 * Holds the content URIs of the ticketing tables: products, payment methods and purchased tickets.
 * Each is a nested class with its own path under the shared authority.
 */
package nl.telrerel.vuurwerk.storage.tables;

import android.net.Uri;

public final class TicketsTable {

	public static final class Products {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/products");
	}

	public static final class Payments_Methods {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/payment_methods");
	}

	public static final class PurchasedTickets {
		public static final Uri TABLE_URI = Uri.parse("content://" + Tables.AUTHORITY + "/purchased_tickets");
	}
}
