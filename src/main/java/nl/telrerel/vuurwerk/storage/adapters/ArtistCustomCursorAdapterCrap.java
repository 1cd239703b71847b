/*
 * Builds artist rows from a cursor on the support-library CursorAdapter, and getItem turns a row
 * into an Artist object. The first row of each letter section gets a heading, which is hidden on
 * other rows so recycled views don't keep a stale letter. The name_three and _id column indexes
 * are looked up once in the constructor and reused for every later cursor, including ones given to
 * swapCursor, so new cursors must share that column layout. SectionIndexer calls go straight to an
 * AlphabetIndexer, with no exception handling.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import java.util.Map;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Artist;
import nl.jalsanix.widget.BetterTextView;

public class ArtistCustomCursorAdapterCrap extends CursorAdapter implements 
SectionIndexer, Filterable {
	private Map<Integer, Integer> sectionToPosition;
	private SparseArray<Integer> sectionToOffset;
	private int[] usedSectionNumbers;
	public LayoutInflater mInflater;
	  
	private Context appContext;
	  
	private AlphabetIndexer mAlphaIndexer;
	  
	/**
	 * Column positions read from the constructor's cursor and reused for every cursor that
	 * follows.
	 */
	private int mArtistNameIndex;
	private int mArtistIdIndex;
	  	  
	private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	  
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;
	
	private static final int TYPE_COUNT = 2;

	
	public ArtistCustomCursorAdapterCrap(Activity context, Cursor c) {
		super(context, c, 0);

		// mCursor is the superclass field that the super constructor fills from the same cursor.
		mCursor = c;
		    
		mArtistNameIndex = c.getColumnIndex("name_three");
		mArtistIdIndex = c.getColumnIndex("_id");

		// The leading space in ALPHABET is section 0, so 'A' is section 1.
		mAlphaIndexer = new AlphabetIndexer(c, mArtistNameIndex, ALPHABET);
		mAlphaIndexer.setCursor(c);
		appContext = context;
		mInflater = LayoutInflater.from(appContext);
	}
	  
	@Override
	public Object getItem(int position) {
		// Moves the adapter's cursor, so callers must not rely on its earlier position.
		mCursor.moveToPosition(position);
		
		Artist artist = new Artist( mCursor.getString(mArtistIdIndex),
				mCursor.getString(mArtistNameIndex));
		return artist;
	}    
	    
	@Override
	public int getItemViewType(final int position)  {
		int itemViewType = TYPE_NORMAL;

		// Same rule as the other artist adapter: position 0, or the first position of a position's
		// section, is a header.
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
	public void bindView(View v, Context context, Cursor cursor) {
		final int viewType = getItemViewType(cursor.getPosition());

		final BetterTextView headingTxt = (BetterTextView) v.findViewById(R.id.tArtistHeading);
		/**
		 *  Show the section heading only on the first row of a section
		 */
		if (viewType == TYPE_HEADER) {
			// Visibility is set on both branches because a recycled row may come from a header and
			// carry a visible heading.
			headingTxt.setVisibility(View.VISIBLE);

			// Get the letter section  
			String firstLetter = (String) getSections()[getSectionForPosition(cursor.getPosition())];

			// And set the letter on the heading   
			headingTxt.setText(firstLetter);
		}
		else {
			headingTxt.setVisibility(View.GONE);
		}
		
		// And the rest of the stuff as usual
		final BetterTextView textView = (BetterTextView) v.findViewById(R.id.tArtistNameTxt);	
		textView.setText(cursor.getString(mArtistNameIndex));
	}

	@Override
	public int getPositionForSection(final int sectionIndex) {
		// Unlike the other adapter, indexer exceptions propagate to the caller here.
		return mAlphaIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(final int position) {
		return mAlphaIndexer.getSectionForPosition(position);
	}
	  
	@Override
	public Object[] getSections() {
		return mAlphaIndexer.getSections();
	}

	@Override
	public Cursor swapCursor(Cursor c) {
	    if (c != null) {
	        // re-init the data structures with the new cursor data  
	    	mAlphaIndexer = new AlphabetIndexer(c, mArtistNameIndex, ALPHABET);
	    }
	    
        // Does not notify observers itself; it returns the old cursor unclosed.
        return super.swapCursor(c);
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// One row layout serves both view types; only the heading visibility differs.
		final View v = inflater.inflate(R.layout.program_artist_list_row, parent, false);
		return v;
	}


}
