/*
 * Keeps the provider authority in one place, so every table URI in this package is built from the
 * same text.
 */
package nl.telrerel.vuurwerk.storage.tables;

/**
 * The provider's authority, written out: TelreRelContentProvider.AUTHORITY is null until the
 * provider's onCreate.
 */
final class Tables {

	static final String AUTHORITY = "nl.telrerel.vuurwerk.storage.TelreRelContentProvider";
}
