/*
 * Reads the default locale's language code, which callers use as the key into per-language text
 * maps.
 */
package nl.telrerel.vuurwerk.util;

import java.util.Locale;

/**
 * The user's language, for picking a text out of the ticketing service's per-language maps.
 */
public final class LanguageUtils {

	/**
	 * The device's language as a two-letter code, for example "en" or "nl".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
