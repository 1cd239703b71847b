/*
 * Cursor adapter for the news list: newView inflates the given row layout, and bindView fills
 * title and date from the cursor's "title" and "date" columns. It then sets a placeholder and asks
 * the ImageDownloader for the row's medium thumbnail.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.util.ImageDownloader;

/**
 * Lists news items with title, date and a downloaded thumbnail. The rows are bound here, not
 * through from/to.
 */
public class NewsCustomCursorAdapter extends SimpleCursorAdapter {

	private static final String LOG_TAG = "NewsCustomCursorAdapter";

	/**
	 * Kept because newView inflates the row itself.
	 */
	private int layout;
	/**
	 * Built with the static event when the adapter is created, so the event must be loaded before
	 * then.
	 */
	private ImageDownloader imageDownloader = new ImageDownloader(TelreRelActivity.event);

	public NewsCustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		// This constructor requeries the cursor when its table changes, so new rows show.
		super(context, layout, c, from, to);
		this.layout = layout;
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// With attachToRoot false the list adds the row itself, while inflating against the parent
		// still applies the row's layout params.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		MyLog.i(LOG_TAG, "----- bindView() -----");

		((TextView) view.findViewById(R.id.newsRowTitle)).setText(cursor.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.newsRowDate)).setText(cursor.getString(cursor.getColumnIndex("date")));

		// The thumbnail lies beside the item's image, under the app's folder of the news uploads.
		ImageView imgView = (ImageView) view.findViewById(R.id.newsRowThumb);
		// Rows are reused, so the placeholder goes in first and a recycled row does not keep the
		// previous item's thumbnail.
		imgView.setImageResource(R.drawable.no_image_thumb_news);
		String thumb = cursor.getString(cursor.getColumnIndex("thumbnails_medium"));
		// The address is the fixed uploads path, then the appgen_id string resource, then the
		// thumbnails_medium file name; the placeholder id is passed along as well.
		imageDownloader.download("http://backoffice.newsapp.example/statics/uploads/news/" + context.getString(R.string.appgen_id) + "/" + thumb,
				imgView, context, R.drawable.no_image_thumb_news);
	}
}
