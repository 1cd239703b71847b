/*
 * Fetches an image over HTTP on a new background thread and hands the result to the main thread
 * through a Handler, which sets it on the ImageView. The view is tagged with the URL before the
 * thread starts, and only a result whose URL is still the tag is shown. A failed or undecodable
 * download shows the fallback drawable.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Event;

/**
 * Loads an image from the network into an ImageView, off the main thread. When the image can't be
 * had, the view gets the fallback drawable instead.
 */
public class ImageDownloader {

	private static final String LOG_TAG = "ImageDownloader";

	/**
	 * The event the images belong to; their URLs are complete, so the download doesn't need it.
	 */
	public ImageDownloader(Event event) {
	}

	public void download(final String url, final ImageView imageView, Context context, final int fallbackDrawable) {
		// A list row's view is used again for other rows: only the last URL asked for it is shown.
		imageView.setTag(url);
		final Handler mainThread = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				mainThread.post(new Runnable() {
					public void run() {
						// The tag is compared by reference: this very String object was set as the
						// tag, so a later download for the same view, with its own String, makes
						// this result be dropped.
						if (imageView.getTag() != url) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(fallbackDrawable);
						}
					}
				});
			}
		}, LOG_TAG).start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each wait up to 15 seconds before the exception path
			// returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					MyLog.w(LOG_TAG, "No image at " + url + ": " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					// decodeStream returns null for data it can't decode, which also leads to the
					// fallback drawable.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			MyLog.w(LOG_TAG, "No image at " + url + ": " + e);
			return null;
		}
	}
}
