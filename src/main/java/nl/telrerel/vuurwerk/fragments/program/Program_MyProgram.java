/*
 * Shows the user's favourite program entries as a list ordered by start time, with a day header
 * above the first row of each day. onCreateView gets a cursor of rows with isfavorite = 1 from
 * executeQuery, wraps it in MyProgramListAdapter, and shows an empty-state view instead when it
 * has no rows. A tap opens the artist info fragment, and a long press offers that same step or
 * clearing the favourite flag, after which the cursor is requeried. The adapter and both listeners
 * share the cursor field c, so each listener moves it to the clicked position before reading. The
 * options menu switches to the schedule, stages or artist list fragments.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.telrerel.vuurwerk.util.DateTools;

public class Program_MyProgram extends MyFragment {
	
	private final String LOG_TAG = "Program_MyProgram";
	
	private ListView myProgramList;
	private MyProgramListAdapter mAdapter;
	/**
	 * Shared by the adapter and the click listeners; the listeners reposition it, so every read
	 * here must follow a moveToPosition.
	 */
	private Cursor c;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.program_myprogram, container, false);
	
		this.myProgramList = (ListView) v.findViewById(R.id.ProgramList);
		
		c = executeQuery();

        mAdapter = new MyProgramListAdapter(getActivity(), c);
        // Which of the list and the empty view is visible is decided only here, when the view is
        // created.
        if(mAdapter.getCount() == 0){
        	myProgramList.setVisibility(View.GONE);
        	v.findViewById(R.id.ProgramFavoritesEmpty).setVisibility(View.VISIBLE);
        }else{
        	myProgramList.setVisibility(View.VISIBLE);
        	v.findViewById(R.id.ProgramFavoritesEmpty).setVisibility(View.GONE);
        	// The adapter and both listeners are attached only when the query returned at least
        	// one row.
        	myProgramList.setAdapter(mAdapter);
        	myProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		c.moveToPosition(position);
            		
            		Program_Artist_Info f = new Program_Artist_Info();
                	Bundle b = new Bundle();
                	// The "name" column is the alias that executeQuery gives to
                	// layerthree.id_three, read here as an int.
                	b.putInt("positionLayerThree", c.getInt(c.getColumnIndex("name")));
                	f.setArguments(b);
                	
                	telrerelActivity.startMainFragment(f, "artist_info");
				}
        	});
        	
        	myProgramList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
					
					final Resources res = getResources();
					final CharSequence[] items = {
							res.getString(R.string.dialog_go_to_artist), 
							res.getString(R.string.dialog_remove_from_favorites)
						};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The chosen option is identified by comparing its label with the
							// resource string; any other choice is treated as removal.
							if(items[item].equals(res.getString(R.string.dialog_go_to_artist))){
								c.moveToPosition(position);
								
								Program_Artist_Info f = new Program_Artist_Info();
								Bundle b = new Bundle();
								b.putInt("positionLayerThree", c.getInt(c.getColumnIndex("name")));
								f.setArguments(b);
								
								telrerelActivity.startMainFragment(f, "artist_info");
							}else{
								final int REMOVE_FROM_FAVORITES = 0;
								ContentValues values = new ContentValues();
								values.put("isfavorite", REMOVE_FROM_FAVORITES);
								// The id passed to the long-click listener is the row's _id, so
								// only that relation row has isfavorite set to 0. The requery then
								// reruns the query so the row drops out, and the adapter's cursor
								// observer calls notifyDataSetChanged, which resets the cached
								// section states.
								telrerelActivity.getContentResolver().update(ProgramTable.RelationBetweenLayers.TABLE_URI, values, "_id=?", new String[]{ String.valueOf(id) });
								c.requery();
							}
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					
					return true;
				}
			});
        }
        
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		inflator.inflate(R.menu.menu_program_myprogram, menu);
		// SRC_ATOP tints the icon with the header text colour while keeping the icon's own
		// transparency.
		menu.findItem(R.id.menu).getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
        	case R.id.menuSchedule:
    			telrerelActivity.startMainFragment(new Program_Schedule(), "schedule");
        		break;
        		
        	case R.id.menuStages:
        		telrerelActivity.startMainFragment(new Program_Stages(), "stages");
        		break;
        		
        	case R.id.menuArtists:
    			telrerelActivity.startMainFragment(new Program_Artist_List(), "artist");
        		break;
		}
		
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setTitle(R.string.myprogramTitle);

		// Enabling the options menu here makes onCreateOptionsMenu run after the fragment resumes.
		setHasOptionsMenu(true);
	}
	
	private Cursor executeQuery() {
		MyLog.i(LOG_TAG, "----- executeQuery() -----");
		
		// managedQuery ties the cursor's lifecycle to the activity. Rows are ordered by time_from,
		// and section headers rely on rows of the same day (name_one) being next to each other.
		Cursor c = telrerelActivity.managedQuery(
				ProgramTable.GetEventInfo.TABLE_URI,
				new String[] {
						"_id", 
						"layerthree.id_three AS name",
						"name_one",
						"name_two",
						"name_three",
						"time_from",
						"time_to"
					},
				"isfavorite = 1",
				null,
				"time_from"
			);

		MyLog.d(LOG_TAG, "cursor.getCount(): " + c.getCount());

		return c;
	}

	/**
	 * Holds a row's views and a buffer for that row's day name (name_one), so bindView avoids
	 * repeated findViewById calls.
	 */
	private static class MyProgramViewHolder {
        public TextView dayNameTxt;
        public TextView artistNameTxt;
        public TextView eventInfoTxt;
        public CharArrayBuffer dayName = new CharArrayBuffer(50);
    }
	
	private static class MyProgramListAdapter extends CursorAdapter {

		/**
		 * UNKNOWN is 0, the default value of a new int array, so a freshly sized cache starts with
		 * every row still to be computed.
		 */
		private static final int STATE_UNKNOWN = 0;
		private static final int STATE_SECTIONED_CELL = 1;
		private static final int STATE_REGULAR_CELL = 2;
		// Cached per position: whether the row starts a new day section
		private int[] mCellStates;
		private final CharArrayBuffer mBuffer = new CharArrayBuffer(50);
		
		/**
		 * The pattern pads to at least two integer digits, so 7 becomes "07" and 45 stays "45".
		 */
		private final DecimalFormat df = new DecimalFormat("#00.###");

		public MyProgramListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mCellStates = cursor == null ? null : new int[cursor.getCount()];
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			mCellStates = cursor == null ? null : new int[cursor.getCount()];
		}

		@Override
		public void notifyDataSetChanged() {
			// A requery changes the rows under the same cursor, so their cached states go too.
			mCellStates = getCursor() == null ? null : new int[getCursor().getCount()];
			super.notifyDataSetChanged();
		}

		/**
		 * Compares characters only up to the first buffer's sizeCopied and returns true if none
		 * differ.
		 */
		private boolean isCharArrayBufferEqual(CharArrayBuffer charArrayBuffer1,
				CharArrayBuffer charArrayBuffer2) {

			int size = charArrayBuffer1.sizeCopied;
			for (int i = 0; i < size; i++) {
				if (charArrayBuffer1.data[i] != charArrayBuffer2.data[i]) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final MyProgramViewHolder holder = (MyProgramViewHolder) view.getTag();

			final int position = cursor.getPosition();
			final boolean isSectioned;

			// The current row's day name is copied first, because the cursor is moved away below
			// when the section state has to be computed.
			cursor.copyStringToBuffer(cursor.getColumnIndex("name_one"), holder.dayName);

			// The cache holds one entry per cursor row and is replaced when changeCursor or a
			// change of the rows sizes a new array.
			switch (mCellStates[position]) {
			case STATE_SECTIONED_CELL:
				isSectioned = true;
				break;
			case STATE_REGULAR_CELL:
				isSectioned = false;
				break;
			default:
				// The first row always starts a section.
				if (position == 0) {
					isSectioned = true;
				} else {
					cursor.moveToPosition(position - 1);
					cursor.copyStringToBuffer(cursor.getColumnIndex("name_one"), mBuffer);
					// A new section starts only when both day names are non-empty and differ. For
					// rows "Fri", "Fri", "Sat", rows 0 and 2 get headers and row 1 does not.
					if (mBuffer.sizeCopied > 0 && holder.dayName.sizeCopied > 0
							&& !isCharArrayBufferEqual(mBuffer, holder.dayName)) {
						isSectioned = true;
					} else {
						isSectioned = false;
					}
					cursor.moveToPosition(position);
				}
				mCellStates[position] = isSectioned ? STATE_SECTIONED_CELL
						: STATE_REGULAR_CELL;
			}

			if (isSectioned) {
				holder.dayNameTxt.setText(holder.dayName.data, 0,
						holder.dayName.sizeCopied);
				holder.dayNameTxt.setVisibility(View.VISIBLE);
			} else {
				holder.dayNameTxt.setVisibility(View.GONE);
			}
			holder.artistNameTxt.setText(holder.dayName.data, 0,
					holder.dayName.sizeCopied);
			holder.artistNameTxt.setText(cursor.getString(cursor.getColumnIndex("name_three")));
			
			// Start and end times are parsed with DateTools and formatted from HOUR_OF_DAY and
			// MINUTE. For example, 21:05 to 22:30 gives "21:05 - 22:30" followed by name_two.
			Calendar calendar = Calendar.getInstance();
			Date date = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex("time_from")));
			calendar.setTime(date);
			String fromToTime = df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(calendar.get(Calendar.MINUTE));
			
			date = DateTools.stringToDate(cursor.getString(cursor.getColumnIndex("time_to")));
			calendar.setTime(date);
			fromToTime += " - " + df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(calendar.get(Calendar.MINUTE));
			
			holder.eventInfoTxt.setText(fromToTime + " " + cursor.getString(cursor.getColumnIndex("name_two")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// The holder is stored as the view's tag, and bindView reads it back with getTag, so
			// bound rows must be views created here.
			final View view = inflater.inflate(	R.layout.program_myprogram_row, parent, false);
			final MyProgramViewHolder holder = new MyProgramViewHolder();
			holder.dayNameTxt = (TextView) view.findViewById(R.id.dayNameTxt);
			holder.artistNameTxt = (TextView) view.findViewById(R.id.artistNameTxt);
			holder.eventInfoTxt = (TextView) view.findViewById(R.id.eventInfoTxt);
			view.setTag(holder);
			return view;
		}
	}
}
