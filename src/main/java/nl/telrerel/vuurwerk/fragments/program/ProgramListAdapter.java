/*
 * Cursor adapter that fills each program row with a name and a start-to-end time range, and stores
 * an integer from the row as the view's tag. It reads `from` and `to` by position. from[0] fills
 * to[0], from[1] and from[2] are parsed as dates and joined into the text of to[1], and from[3]
 * becomes the tag. newView and bindView fill a row the same way, so `from` needs four entries and
 * `to` needs two.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.util.DateTools;

class ProgramListAdapter extends SimpleCursorAdapter {

	private static final String LOG_TAG = "ProgramListAdapter";

	/**
	 * Kept because newView inflates this layout itself and both fill methods index these arrays by
	 * position.
	 */
	private int layout;
	private String[] from;
	private int[] to;

	List<String> mDisplayedTitles = new ArrayList<String>(5);

	/**
	 * Shared scratch values that are overwritten on every row fill, so they hold no per-row state
	 * between calls.
	 */
	Date time;
	String tmp;

	/**
	 * The pattern pads to at least two integer digits, so 9 becomes "09" and 14 stays "14", and
	 * whole hours and minutes never show a fraction.
	 */
	DecimalFormat df = new DecimalFormat("#00.###");

	public ProgramListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int i = 0;

		LayoutInflater lInflater;

		lInflater = LayoutInflater.from(context);
		View v = lInflater.inflate(this.layout, parent, false);

		cursor.getString(cursor.getColumnIndex(from[i]));

		MyLog.v(LOG_TAG, "==========");
		// Logs every column name and value of the current row at verbose level.
		for(int z=0; z<cursor.getColumnCount(); z++) {

			MyLog.v(LOG_TAG, "z: " + cursor.getColumnName(z) + " / " + cursor.getString(z));
		}
		MyLog.v(LOG_TAG, "==========");

		if(cursor != null) {

			TextView ArtistName = (TextView) v.findViewById(to[i]);
			ArtistName.setText(cursor.getString(cursor.getColumnIndex(from[i])));
			i++;
			TextView ArtistTime = (TextView) v.findViewById(to[i]);
			// Example: a start of 20:05 and an end of 23:30 give the text "20:05 - 23:30".
			time = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex(from[i])));
			tmp = df.format(time.getHours()) + ":" + df.format(time.getMinutes());
			i++;
			time = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex(from[i])));
			tmp += " - " + df.format(time.getHours()) + ":" + df.format(time.getMinutes());
			ArtistTime.setText(tmp);
			i++;
			// The fourth mapped column is read as an int and boxed, so a click handler can get it
			// back from the view's tag.
			v.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(from[i]))));

		}

		return v;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int i = 0;

		if(cursor != null) {


			// The same fill as newView, needed because recycled row views come here and would
			// otherwise keep the previous row's text and tag.
			TextView ArtistName = (TextView) view.findViewById(to[i]);
			ArtistName.setText(cursor.getString(cursor.getColumnIndex(from[i])));
			i++;
			TextView ArtistTime = (TextView) view.findViewById(to[i]);
			time = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex(from[i])));
			tmp = df.format(time.getHours()) + ":" + df.format(time.getMinutes());
			i++;
			time = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex(from[i])));
			tmp += " - " + df.format(time.getHours()) + ":" + df.format(time.getMinutes());
			ArtistTime.setText(tmp);
			i++;
			view.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(from[i]))));

		}
	}

}
