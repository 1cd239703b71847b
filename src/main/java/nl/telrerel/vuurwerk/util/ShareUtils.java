/*
 * All three share methods send the text with ACTION_SEND through a system chooser, so the user
 * picks the receiving app. Only the mail variant sets a subject, and it uses the message/rfc822
 * type instead of plain text.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text through the apps on the device that take it, chosen by the user.
 */
public class ShareUtils {

	public static void shareViaFacebook(Context ctx, String url) {
		share(ctx, "text/plain", null, url);
	}

	public static void shareViaTwitter(Context ctx, String text) {
		share(ctx, "text/plain", null, text);
	}

	public static void shareViaMail(Context ctx, String subject, String body) {
		share(ctx, "message/rfc822", subject, body);
	}

	private static void share(Context ctx, String type, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(intent, null));
	}
}
