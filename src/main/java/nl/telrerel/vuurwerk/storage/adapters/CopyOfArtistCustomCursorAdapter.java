/*
 * Inserts a separate header row before each used letter section of an artist cursor, so list
 * positions count headers as well as cursor rows. init uses an AlphabetIndexer over name_three to
 * build a map from each used section to its header's list position, and the number of headers
 * before it. getCount, getItem and both SectionIndexer lookups use these tables to translate
 * between list and cursor positions. getView inflates a heading or a row layout by type and caches
 * the text view in a ViewHolder tag, and headers cannot be clicked. changeCursor reruns init
 * because the tables describe only the cursor they were built from.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import java.util.Map;
import java.util.TreeMap;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.jalsanix.widget.BetterTextView;

public class CopyOfArtistCustomCursorAdapter extends SimpleCursorAdapter implements 
SectionIndexer, Filterable {
	
	/********** VARS **********/
	private static final String LOG_TAG = "ArtistCustomCursorAdapter";	
	
	private AlphabetIndexer mAlphaIndexer;

	/**
	 * Section number to list position; after init this is the position of that section's header
	 * row.
	 */
	private Map<Integer, Integer> sectionToPosition;
	/**
	 * Section number to the count of used sections before it, that is, the headers above that
	 * section's header.
	 */
	private SparseArray<Integer> sectionToOffset;
	private Context appContext;
	/**
	 * Used section numbers in ascending order; the length is the number of header rows.
	 */
	private int[] usedSectionNumbers;

	public LayoutInflater mInflater;

	/**
	 * Provides a dynamic holder view so that we don't always have to
	 * call similar findViewById() methods. Instead, we use the tag of
	 * each row to retrieve the holder object for track.
	 */
	public static class ViewHolder {
	    public BetterTextView     textView;
	    public int artistId;
	}
	  
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;

	private static final int TYPE_COUNT = 2;
	
	
	/********** METHODS **********/
	public CopyOfArtistCustomCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		init(c);  
		
		appContext = context;
		mInflater = LayoutInflater.from(appContext);
	}

	public void init(Cursor c) {
		mAlphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("name_three"),
				" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		
		// TreeMap keeps sections sorted, so the offsets assigned below grow with section number.
		sectionToPosition = new TreeMap<Integer, Integer>();
		sectionToOffset = new SparseArray<Integer>();
		
		// Walk backwards so each section keeps its first position
		for (int i = super.getCount() - 1; i >= 0; i--) {
			sectionToPosition.put(mAlphaIndexer.getSectionForPosition(i), i);
		}

		int i = 0;
		usedSectionNumbers = new int[sectionToPosition.keySet().size()];
		// Continuing the example: section 1 gets offset 0 and section 2 gets offset 1.
		for (Integer sectionNumber : sectionToPosition.keySet()) {
			sectionToOffset.put(sectionNumber, i);
			usedSectionNumbers[i] = sectionNumber;
			i++;
		}

		// Only values of existing keys are replaced, so the key set can be iterated while
		// updating. Header positions become 0+0=0 for 'A' and 2+1=3 for 'B'.
		for (Integer sectionNumber : sectionToPosition.keySet()) {
			sectionToPosition.put(sectionNumber,
					sectionToPosition.get(sectionNumber) + sectionToOffset.get(sectionNumber));
		}
	}
	
	@Override
	public int getCount() {
		// Example: 3 rows in 2 used sections give 5 list rows (header A, Abba, Adele, header B,
		// Beck).
		return super.getCount() != 0 ? super.getCount() + usedSectionNumbers.length : 0;
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) == 0) { // Headers don't have items
			// Maps list to cursor position. Example: position 4 (Beck) is in section 2 with offset
			// 1, so 4-1-1 gives cursor row 2.
			return super.getItem(position - sectionToOffset.get(getSectionForPosition(position)) - 1);
		} else {
			return null;
		}
	}
	
	@Override
	public int getPositionForSection(final int sectionIndex) {
		int pos = 0;
		try {
			// Example: section 2 starts at cursor row 2, and the map places its header at list
			// position 3.
			pos = mAlphaIndexer.getPositionForSection(sectionIndex);
			// That is a cursor row, the first of its section (or the row count past the last one):
			// in the list its section's header comes first, placed by the map with the headers
			// before it counted in.
			pos = pos < super.getCount() ? sectionToPosition.get(mAlphaIndexer.getSectionForPosition(pos)) : getCount();
		}
		catch(CursorIndexOutOfBoundsException e) {
			MyLog.e(LOG_TAG, "CursorIndexOutOfBoundsException for index ["+sectionIndex+"]");
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(final int position) {
		MyLog.i(LOG_TAG, "----- getSectionForPosition("+position+") -----");
		int section = 0;
		// A list position counts the header rows before it; the indexer takes the cursor row.
		int headers = 0;
		// Counts header positions strictly before this one. Example: position 4 passes headers 0
		// and 3, so the indexer gets cursor row 2.
		for (int header : sectionToPosition.values()) {
			if (header < position) {
				headers++;
			}
		}
		try {
			section = mAlphaIndexer.getSectionForPosition(position - headers);
		}
		catch(CursorIndexOutOfBoundsException e) {
			MyLog.e(LOG_TAG, "CursorIndexOutOfBoundsException for index ["+position+"]");
		}
		return section;
	}
	
	@Override
	public Object[] getSections() {
		return mAlphaIndexer.getSections();
	}

	@Override
	public int getItemViewType(final int position) {
		MyLog.d("getItemViewType", ""+position);
		// A position is a header when it equals the header position of its own section. Example: 3
		// is section 2's header, while 4 maps to section 2 but differs from 3.
		return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder;
		// Because the list recycles views per type, a reused convertView already holds a holder of
		// the matching layout.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == TYPE_HEADER) {
				convertView = mInflater.inflate(R.layout.program_artist_list_heading, parent, false);
				holder.textView = (BetterTextView) convertView
						.findViewById(R.id.tArtistHeading);
			} else {
				convertView = mInflater.inflate(R.layout.program_artist_list_row, parent, false);
				holder.textView = (BetterTextView) convertView
						.findViewById(R.id.tArtistNameTxt);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == TYPE_HEADER) {
			holder.textView.setText((String)getSections()[getSectionForPosition(position)]);
		} else {
			// getItem moves the cursor to this row's cursor position.
			Cursor c = (Cursor) getItem(position);
			holder.textView.setText(c.getString(c.getColumnIndex("name_three")));
			holder.artistId = 9001;

		}

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Not every row is enabled, since header rows are disabled in isEnabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_HEADER);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor c;
		
		// A FilterQueryProvider set by the caller takes precedence over the built-in query.
		if (getFilterQueryProvider() != null) {
			c =  getFilterQueryProvider().runQuery(constraint);
		}
		else {
			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("");
				buffer.append("name_three");
				buffer.append(" LIKE ?");
				// The constraint is bound as a parameter inside % wildcards, matching names that
				// contain it anywhere.
				args = new String[] { "%" + constraint.toString() + "%" };
			}
			c = appContext.getContentResolver().query(ProgramTable.Artists.TABLE_URI,
					new String[] { "id_three AS _id", "name_three" },
					buffer != null ? buffer.toString() : null, args,
					"name_three ASC");
			
			c.moveToFirst();
		}
		
		return c;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// super.changeCursor runs first so super.getCount in init counts the new cursor's rows,
		// and observers are notified only after the tables are rebuilt; the cursor must not be
		// null because init reads its columns.
		super.changeCursor(cursor);
		init(cursor);
		notifyDataSetChanged();
	}
}
