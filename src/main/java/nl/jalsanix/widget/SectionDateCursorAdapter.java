/*
 * Lists cursor rows under inserted date headers: whenever the heading built from a row's date
 * column changes, a header row is placed before that row. calculateSectionHeaders stores each
 * header's list position and text in sectionsIndexer. getCount, getItemViewType, getItem,
 * getItemId and getView read that map to tell headers from rows and to shift a list position back
 * to a cursor position. The map is rebuilt when the cursor is swapped or reports a change, through
 * an observer registered on the current cursor.
 */
package nl.jalsanix.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;

public abstract class SectionDateCursorAdapter extends SimpleCursorAdapter {
	private final static String LOG_TAG = "SectionCursorAdapter";
	
	private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_COUNT = 2;

    private final LayoutInflater mLayoutInflater;

	private final int mHeaderRes;

	private final int mGroupColumn;

	private Context context;

	/**
	 * Keys are header list positions, inserted in ascending order; getSectionForPosition relies on
	 * this iteration order to count the headers before a position.
	 */
	private LinkedHashMap<Integer, String> sectionsIndexer;


	public static class ViewHolder
	{
		public TextView textView;
	};

	/**
	 * Keeps the header map in step with the cursor: a change recomputes it, and invalidation
	 * empties it so no stale headers remain.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			calculateSectionHeaders();
		}

		@Override
		public void onInvalidated()
		{
			sectionsIndexer.clear();
		}
	};

	public SectionDateCursorAdapter(Context context, int groupLayout, Cursor c,
			int groupColumn, String[] from, int[] to)
	{
		// groupLayout is both the row layout given to SimpleCursorAdapter and the header layout
		// inflated in getView.
		super(context, groupLayout, c, from, to, Integer.MIN_VALUE);
		this.context = context;
		sectionsIndexer = new LinkedHashMap<Integer, String>();
		mHeaderRes = groupLayout;
		mGroupColumn = groupColumn;
		mLayoutInflater = LayoutInflater.from(context);

		// With a null cursor no headers are built and no observer is registered; swapCursor does
		// both once a cursor arrives.
		if (c != null)
		{
			calculateSectionHeaders();
			c.registerDataSetObserver(mDataSetObserver);
		}
	}

	private void calculateSectionHeaders()
	{
		int itemCount = 0;
		int count = 0;
		String sectionHeading;
		String prevHeading = "";
		Cursor c = this.getCursor();
		sectionsIndexer.clear();
		c.moveToPosition(-1);
		while (c.moveToNext())
		{
			sectionHeading = this.getSectionHeading(c);
			// Headings are compared as whole strings, so consecutive rows on the same calendar day
			// share one header.
			if (!prevHeading.equals(sectionHeading))
			{
				// The key counts the rows and the headers already placed. For dates A, A, B: row 0
				// puts A at 0, and row 2 puts B at 2 + 1 = 3, giving header, row, row, header,
				// row.
				sectionsIndexer.put(itemCount + count++, sectionHeading);
				prevHeading = sectionHeading;
			}
			itemCount++;
		}
	}

    /**
     * Generate the string that will be used as section header for the same sections
     * It will take a string from mGroupColumn values in the cursor
     */
	private String getSectionHeading(Cursor c)
	{
		String result = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(stringToDate(c.getString(mGroupColumn)));
        // Calendar.MONTH is zero-based, which matches the array index. The result reads day, month
        // name, year, with a trailing space.
        result+= context.getResources().getStringArray( R.array.months_full)[cal.get(Calendar.MONTH)] + " ";
        result = cal.get(Calendar.DAY_OF_MONTH) + " " + result;
        result+= cal.get(Calendar.YEAR) + " ";
		return result;
	}

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string; returns null if it has another format.
     */
    private static Date stringToDate(String string) {
        MyLog.i(LOG_TAG,"----- stringToDate("+string+") -----");
        Date dateObj = null;
        try {
            // The pattern is parsed with the default locale and time zone.
            DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            dateObj = formatter.parse(string);
        } catch (ParseException e) {
            MyLog.e(LOG_TAG, "Date has an invalid format: " + string );
        }
        return dateObj;

    }

	/**
	 * Custom format for a section header, can also represent various time
	 * periods
	 * @param inputObject
	 *            the default section heading
	 * @return String representing the header in a custom format, or null to
	 *         use the default heading
	 */
	public String getGroupCustomFormat(Object inputObject)
	{
		return null;
	}

	// ADAPTER METHODS

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (getItemViewType(position) == TYPE_NORMAL)
		{
			Cursor c = (Cursor) getItem(position);
			if (c == null)
			{
				view = mLayoutInflater.inflate(mHeaderRes, null);
			}
			else
			{
				// Maps the list position to a cursor position by skipping the headers before it,
				// so the parent binds the right row.
				int mapCursorPos = getSectionForPosition(position);
				c.moveToPosition(mapCursorPos);
				view = super.getView(mapCursorPos, convertView, parent);
			}
		}
		else
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = mLayoutInflater
						.inflate(mHeaderRes, parent, false);
				holder.textView = (TextView) convertView
						.findViewById(R.id.listHeadingText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// fill the text of the view with the given sectionText
			TextView sectionText = holder.textView;
			// The header text is looked up by list position, the same key calculateSectionHeaders
			// used.
			String sectionHead = sectionsIndexer.get(position);

            String customFormat = getGroupCustomFormat(sectionHead);
            if (customFormat != null)
            {
                sectionHead = customFormat;
            }

			sectionText.setText(sectionHead);
			view = convertView;
		}

		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}

	@Override
	public int getCount()
	{
		// Example: 3 rows split over 2 dates give 3 + 2 = 5 list entries.
		return super.getCount() + sectionsIndexer.size();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers cannot be clicked or selected.
		return getItemViewType(position) == TYPE_NORMAL;
	}

	public int getPositionForSection(int sectionIndex)
	{
		if (sectionsIndexer.containsKey(sectionIndex))
		{
			// Returning a different value for a header position is what makes getItemViewType
			// report TYPE_HEADER.
			return sectionIndex + 1;
		}

		return sectionIndex;
	}

	public int getSectionForPosition(int position)
	{
		// Example with headers at 0 and 3: position 4 skips both and maps to row 2, and position 1
		// skips one and maps to row 0.
		int subtract = 0;

		for (Integer sectionPos : sectionsIndexer.keySet())
		{
			if (position <= sectionPos)
			{
				break;
			}

			subtract++;
		}

		return position - subtract;
	}

	@Override
	public Object getItem(int position)
	{
		return getItemViewType(position) == TYPE_NORMAL ? super
				.getItem(getSectionForPosition(position)) : super
				.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItemViewType(position) == TYPE_NORMAL ? super
				.getItemId(getSectionForPosition(position)) : super
				.getItemId(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return position == getPositionForSection(position) ? TYPE_NORMAL
				: TYPE_HEADER;
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		// Unlike swapCursor, this closes the cursor being replaced.
		Cursor old = swapCursor(cursor);
		if (old != null)
		{
			old.close();
		}
	}

	@Override
	public Cursor swapCursor(Cursor newCursor)
	{
		if (this.getCursor() != null)
		{
			// Detached first, so later changes on the old cursor no longer rebuild the headers.
			this.getCursor().unregisterDataSetObserver(mDataSetObserver);
		}
		Cursor oldCursor = super.swapCursor(newCursor);

		if (newCursor != null)
		{
			// Runs after super.swapCursor because calculateSectionHeaders reads getCursor(), which
			// must already be the new cursor.
			calculateSectionHeaders();
			newCursor.registerDataSetObserver(mDataSetObserver);
		}
		else
		{
			// No rows, so no headers either.
			sectionsIndexer.clear();
		}

		return oldCursor;
	}
}
