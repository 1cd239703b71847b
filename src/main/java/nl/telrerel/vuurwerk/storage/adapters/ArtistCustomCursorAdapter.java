/*
 * Feeds an alphabetised artist list from a cursor with a name_three column, and shows a letter
 * heading on the first row of each letter section. An AlphabetIndexer over that column answers the
 * SectionIndexer calls used for fast scrolling. getItemViewType uses the same indexer to decide
 * which rows start a section. swapCursor rebuilds the indexer whenever it gets a non-null cursor,
 * so sections always describe the cursor being shown. Filtering goes through
 * runQueryOnBackgroundThread, which queries the artists table via the content resolver, sorted by
 * name.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.jalsanix.widget.BetterTextView;

public class ArtistCustomCursorAdapter extends SimpleCursorAdapter implements 
SectionIndexer, Filterable {
	  
	/********** VARS **********/
	private static final String LOG_TAG = "ArtistCustomCursorAdapter";	
	
	/**
	 * Maps list positions to letter sections of SECTION_HEADERS and back by reading name_three of
	 * the current cursor; it is replaced rather than updated when the cursor changes.
	 */
	private AlphabetIndexer mAlphaIndexer;
	
	public static class ViewHolder {
	    public BetterTextView     textView;
	    public int artistId;
	}

	/**
	 * The leading space is its own section, index 0, so 'A' is section 1 and 'Z' is section 26.
	 */
	private static final String SECTION_HEADERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	  
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;
	
	/**
	 * Must equal the number of distinct values getItemViewType returns, so the list keeps a
	 * separate recycle pool per type.
	 */
	private static final int TYPE_COUNT = 2;
	  
	private Context mContext;
	
	/********** METHODS **********/
	public ArtistCustomCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		
		// The indexer must read the same column that bindView displays, or headings and names
		// disagree; c must not be null here.
		mAlphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("name_three"), SECTION_HEADERS);
		MyLog.d(LOG_TAG , "c.getCount(): "+c.getCount());
	}
	
	@Override
	public int getCount() {
		// Passes the superclass count through unchanged; an empty cursor gives 0.
		return super.getCount() != 0 ? super.getCount() : 0;
	}
	
	@Override
	public int getPositionForSection(final int sectionIndex) {
		int pos = 0;
		// An out-of-range section falls back to position 0 instead of letting the exception reach
		// the list.
		try {
			pos = mAlphaIndexer.getPositionForSection(sectionIndex);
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
		// On a bad position the lookup falls back to section 0, the space section.
		try {
			section = mAlphaIndexer.getSectionForPosition(position);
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
	public int getItemViewType(final int position)
	{
		MyLog.i(LOG_TAG, "----- getItemViewType("+position+") -----");
		int itemViewType = TYPE_NORMAL;
		// A row is a header when it is the first position of its own section. Example with rows
		// "Abba", "Adele", "Beck": position 2 is in section 2 ('B'), whose first position is 2, so
		// it is a header; position 1 is in section 1, which starts at 0, so it is normal.
		if (position == 0) {
			itemViewType = TYPE_HEADER;
		}
		else {
			final int section = mAlphaIndexer.getSectionForPosition(position);
			final int previousItemPosition = mAlphaIndexer.getPositionForSection(section);
			if (position == previousItemPosition) {
				itemViewType = TYPE_HEADER;
			}
			else {
				itemViewType = TYPE_NORMAL;
			}
		}
	    return itemViewType;
	}

	@Override
	public int getViewTypeCount()
	{
	  return TYPE_COUNT;
	}
	
	public int getArtistId(int position) {
		MyLog.i(LOG_TAG, "----- getArtistId("+position+") -----");
		// Moves the adapter's shared cursor, so anything reading it afterwards sees this row; _id
		// exists because the query aliases id_three to it.
		getCursor().moveToPosition(position);
		int artistId = getCursor().getInt(getCursor().getColumnIndex("_id"));
		
		return artistId;
	}
	
	@Override
	public void bindView(final View convertView, final Context context, final Cursor cursor) {
		// The cursor handed in is already positioned on the row being bound.
		final int viewType = getItemViewType(cursor.getPosition());
		
		/**
		 *  Show the section heading on the first row of a section
		 */
		if (viewType == TYPE_HEADER) {
			View recordRow = convertView.findViewById(R.id.tArtistHeading);
			recordRow.setVisibility(View.VISIBLE);
			
			// Get the letter section
			String firstLetter = (String) getSections()[getSectionForPosition(cursor .getPosition())];
			
			// And set the letter on the heading
			TextView headingTxt = (TextView) convertView.findViewById(R.id.tArtistHeading);
			headingTxt.setText(firstLetter);
		}
		// And the rest of the stuff as usual
		final TextView textView = (TextView) convertView.findViewById(R.id.tArtistNameTxt);
		final String name = getCursor().getString(getCursor().getColumnIndex("name_three"));
		textView.setText(name);
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		MyLog.i(LOG_TAG, "----- newView() -----");
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Always inflates the artist row layout, not the layout id given to the constructor; the
		// heading lives inside this row.
		final View convertView = inflater.inflate(R.layout.program_artist_list_row, parent, false);
		return convertView;
	}
	
	/**
	 * The search filter: the artists whose name holds the text, in the list's order.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint returns every artist. Otherwise the text is wrapped in % wildcards and
		// bound as a parameter, so "ab" matches any name containing "ab". Aliasing id_three as _id
		// supplies the column cursor adapters require.
		return mContext.getContentResolver().query(ProgramTable.Artists.TABLE_URI,
				new String[] { "id_three AS _id", "name_three" },
				constraint != null ? "name_three LIKE ?" : null,
				constraint != null ? new String[] { "%" + constraint + "%" } : null,
				"name_three COLLATE NOCASE ASC");
	}

	@Override
	@SuppressLint("NewApi")
	public Cursor swapCursor(Cursor c) {
	    // A null cursor keeps the old indexer, so section lookups still answer from the previous
	    // data.
	    if (c != null) {
	        // re-init the data structures with the new cursor data
	    	mAlphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("name_three"), SECTION_HEADERS);
	    }

        this.notifyDataSetChanged();
	    
	    // Returns the previous cursor without closing it, so the caller stays responsible for it.
	    return super.swapCursor(c);	    
	}
}
