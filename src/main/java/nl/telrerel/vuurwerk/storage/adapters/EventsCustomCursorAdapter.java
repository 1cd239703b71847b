/*
 * Lists events grouped under headers by the SectionDateCursorAdapter base, which gets the header
 * layout and group column. Rows use a separate layout that newView inflates. bindView shows each
 * event's title and its raw start string. Filtering queries the events table via the content
 * resolver, matches titles with LIKE when a constraint is given, and sorts by start.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.storage.tables.EventsTable;
import nl.telrerel.vuurwerk.util.DateTimeUtils;
import nl.jalsanix.widget.SectionDateCursorAdapter;

public class EventsCustomCursorAdapter extends SectionDateCursorAdapter implements Filterable {

	/********** VARS **********/
	private static final String LOG_TAG = "EventsCustomCursorAdapter";
	
	/**
	 * Created with the field and set up by getInstance in the constructor.
	 */
	private DateTimeUtils dateTimeUtils = new DateTimeUtils();
	private Context context;
	private int layout;
	
	/********** METHODS **********/
	public EventsCustomCursorAdapter(Context context, int headerLayout, int rowLayout, Cursor c, 
			int groupColumn, String[] from, int[] to) {
		// rowLayout is not given to the base class; it is kept in layout for newView.
		super(context, headerLayout, c, groupColumn, from, to);

		dateTimeUtils.getInstance(context);
		
		this.context = context;
		this.layout	= rowLayout;
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		
		MyLog.i(LOG_TAG, "----- eventName() -----");
		
		// has_map is only read and logged in this method.
		String eventMap = cursor.getString(cursor.getColumnIndex("has_map"));
		MyLog.d(LOG_TAG, "eventMap: "+eventMap);
		
		String eventName = cursor.getString(cursor.getColumnIndex("title"));
		MyLog.d(LOG_TAG, "eventName: "+eventName);
		
	    TextView title = (TextView) view.findViewById(R.id.eventTitle);
		title.setText(eventName);

		String eventDate = cursor.getString(cursor.getColumnIndex("start"));
		MyLog.d(LOG_TAG, "eventDate: "+eventDate);
		
	    TextView date = (TextView) view.findViewById(R.id.eventDate);
		// The start string is shown as stored, without formatting.
		date.setText(eventDate);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor c;
		
		if (getFilterQueryProvider() != null) {
			// A FilterQueryProvider set by the caller takes precedence over the built-in query.
			c =  getFilterQueryProvider().runQuery(constraint);
		}
		else {
			StringBuilder buffer = null;
			String[] args = null;
			// A null constraint leaves the where clause and arguments null, returning every event.
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("");
				buffer.append("title");
				buffer.append(" LIKE ?");
				args = new String[] { "%" + constraint.toString() + "%" };
			}
			// _id is required by cursor adapters, and start is needed for the sort order below.
			// has_map is read by bindView and by EventsList when an event is picked.
			String[] PROJECTION = {
					"_id",
					"title",
					"start",
					"has_map"
			};
			c = context.getContentResolver().query(EventsTable.TABLE_URI,
					PROJECTION,
					buffer != null ? buffer.toString() : null, args,
					"start ASC");
			
			// Positions the result on its first row; on an empty result moveToFirst just returns
			// false.
			c.moveToFirst();
		}
		
		return c;
	}

}
