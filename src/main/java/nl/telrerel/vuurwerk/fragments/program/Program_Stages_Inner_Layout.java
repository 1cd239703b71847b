/*
 * Shows one stage's performances for one day. The page inflates its layout and starts a loader
 * keyed by its stage id, which queries the event table for that day and stage, ordered by start
 * time. When results arrive, the loading view is hidden, the list gets a fresh adapter, the stage
 * title is taken from the first row, and list taps pass the row's artist id to the listener set by
 * the owning pager.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;

@SuppressLint("ViewConstructor")
public class Program_Stages_Inner_Layout extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {

	private TextView tvSecondLayerName;
	private ListView lvProgram;
	private ProgramListAdapter mAdapterProgramList;

	private TelreRelActivity telrerelActivity;
	private static final String LOG_TAG = Program_Stages_Inner_Layout.class.getSimpleName();

	/**
	 * Day id and stage id, used as the two selection arguments of the query.
	 */
	private int positionLayerOne;
	private int positionLayerTwo;

	private OnArtistInfoClickListener artistClickListener;

	/**
	 * Stage name from the first loaded row; null until a load returns rows, and it stays null when
	 * the load returns none.
	 */
	private String stageName;
	/**
	 * A page loads under this id plus its stage id, so a page built again for a stage takes over
	 * the loader of the one before it.
	 */
	public static final int LOADER_ID = Constants.LOADER_StagesInner;

	/**
	 * The loader is started from the constructor, so the page receives its results through the
	 * activity's loader manager as soon as it exists, with no separate call needed.
	 */
	public Program_Stages_Inner_Layout(TelreRelActivity telrerelActivity, int positionLayerOne, int positionLayerTwo, int layerOneSize) 	{
		super(telrerelActivity);

		this.telrerelActivity = telrerelActivity;

		this.positionLayerOne = positionLayerOne;
		this.positionLayerTwo = positionLayerTwo;

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.program_stages_inner_layout, this, true);

		tvSecondLayerName = (TextView) findViewById(R.id.tvStageName);

		lvProgram = (ListView) findViewById(R.id.ProgramList);

		// every stage's page gets its own loader id; restarting it queries this page's day
		telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_ID + positionLayerTwo, null, this);
	}
	
	public String getStageName(){
		return stageName;
	}

	public void setOnArtistInfoClickListener(OnArtistInfoClickListener eventClickListener) {
		this.artistClickListener = eventClickListener;
	}

	/**
	 * The loader id is not read; the day and stage come from the fields. DISTINCT before the first
	 * column makes the query return unique rows. Example: day 2 and stage 5 give the selection
	 * arguments "2" and "5".
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		MyLog.i(LOG_TAG, "----- onCreateLoader() -----");

		String[] projection = { "DISTINCT layerthree.name_three",
				"layerthree.id_three",
				"relationbetweenlayers._id",
				"layertwo.name_two",
				"time_from",
				"time_to"};

		String selection = "relationbetweenlayers.id_one=? AND relationbetweenlayers.id_two=?";

		MyLog.d(LOG_TAG, "projection: " );
		for(String pro : projection) {
			MyLog.v(LOG_TAG, "projection: " +  pro );
		}

		MyLog.d(LOG_TAG, "query day: " + positionLayerOne+ " with stage " + positionLayerTwo);
		
		String[] selectionArgs = new String[] { positionLayerOne + "",
				positionLayerTwo + "" };
		String orderBy = "time_from ASC";

		CursorLoader cl = new CursorLoader(telrerelActivity, ProgramTable.GetEventInfo.TABLE_URI,
				projection, selection, selectionArgs, orderBy);

		return cl;
	}

	/**
	 * Each result builds a new adapter with no cursor and swaps the cursor in only when it has
	 * rows, so an empty result leaves an empty list.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		MyLog.i(LOG_TAG, "----- onLoadFinished() -----");
		findViewById(R.id.loading).setVisibility(View.GONE);
		tvSecondLayerName.setVisibility(View.VISIBLE);
		lvProgram.setVisibility(View.VISIBLE);

		String[] mFrom = { "name_three",
				"time_from",
				"time_to",
				"id_three"};
		
		mAdapterProgramList = new ProgramListAdapter(telrerelActivity,
				R.layout.program_stages_row, null, mFrom, new int[] {
						R.id.tArtistNameTxt,
						R.id.tArtistNameTxtDate
				 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		lvProgram.setAdapter(mAdapterProgramList);

		lvProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 if (artistClickListener!= null) {
					 // The row view's tag, cast to Integer, is sent on as the artist id.
					 artistClickListener.layerThreeId((Integer) view.getTag());
				 }
			}
		});


		if (cursor.getCount() != 0) {
			if (mAdapterProgramList != null) {
				mAdapterProgramList.swapCursor(cursor);
				lvProgram.setVisibility(View.VISIBLE);
			}
			
			cursor.moveToFirst();

			MyLog.d(LOG_TAG, "StagesName: " + cursor.getString(cursor
					.getColumnIndex("name_two")));
			MyLog.d(LOG_TAG, "cursor.getCount(): " + cursor.getCount());
			// All rows share the same day and stage, so the first row's name_two serves as the
			// stage title.
			this.stageName = cursor.getString(cursor
					.getColumnIndex("name_two"));
			
			tvSecondLayerName.setText(stageName);
		}
		else {
			MyLog.e(LOG_TAG, "onLoadFinished() cursor count was 0");
		}
	}

	/**
	 * Takes the cursor out of the adapter when the loader is reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapterProgramList.swapCursor(null);
	}
}
