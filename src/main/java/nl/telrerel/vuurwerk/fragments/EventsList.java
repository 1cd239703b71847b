/*
 * Lists the events stored in the local database, grouped under headings and filtered through an
 * action-bar search field, and switches the app to the event the user taps. A tap, when online,
 * saves the current TelreRelActivity.event.eventID in previousEventID, sets the tapped id and runs
 * four downloads in a fixed chain (event, program, map, info), where each loader's onLoadFinished
 * starts the next. After the last one a Handler message calls finishedUpdating, which imports the
 * data and leaves the screen. A null download, a failed import or leaving mid-load puts
 * previousEventID back, and the progress bar's visibility marks a load in progress.
 */
package nl.telrerel.vuurwerk.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.DownloadJSONFile;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.ContentManager;
import nl.telrerel.vuurwerk.storage.adapters.EventsCustomCursorAdapter;
import nl.telrerel.vuurwerk.storage.tables.EventsTable;
import nl.telrerel.vuurwerk.util.Functions;

public final class EventsList extends MyFragment implements AdapterView.OnItemClickListener {

	private final static String LOG_TAG = "EventsList";

	/**
	 * Built by loadDataFromDatabase over eventsCursor and filtered by the search TextWatcher.
	 */
	private EventsCustomCursorAdapter eventsAdapter;

	/**
	 * The action view of the first menu item, set in onCreateOptionsMenu; it is null until the
	 * menu exists.
	 */
	private EditText search;

	private ListView list;

	/**
	 * Chooses in goBackToHome between replacing the screen with Home (true) and popping the back
	 * stack (false).
	 */
	private boolean mIsFirstStart;

	/**
	 * First the cursor loaded for the list, later the adapter's row cursor from onItemClick;
	 * switchEvent reads has_map from whatever row it points at.
	 */
	private Cursor eventsCursor;

	/** The current event before a pick; it stays current when the picked one fails to load or import. */
	private String previousEventID;

	/**
	 * Kept so fcl can tell the search view from other views by comparing with the first item's
	 * action view.
	 */
	private Menu menu;

	/**
	 * The four ids must stay consecutive from LOADER_EVENT to LOADER_INFO, because onDestroyView
	 * destroys them by looping over that range.
	 */
	private static final int LOADER_EVENT = 32982333;
	private static final int LOADER_PROGRAM = 32982334;
	private static final int LOADER_MAP = 32982335;
	private static final int LOADER_INFO = 32982336;
	
	private View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        // Only the search field reacts: gaining focus forces the soft keyboard open, losing it
	        // hides the keyboard; menu is set at the end of onCreateOptionsMenu.
	        if (v == menu.getItem(0).getActionView()) {
	            if (hasFocus) {
	                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	            } else {
	                hideSoftKeyboard();
	            }
	        }
	    }
	};
	 
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on any non-empty text, and on empty text only when characters were removed:
			// deleting the last letter of "a" gives length 0 with before 1, so filter("") brings
			// back the full list, while an edit that leaves the field empty without removing
			// anything is ignored.
			if (s.length() != 0 || (s.length() == 0 && before != 0))
				// Filter the list by the typed search text
				eventsAdapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search item only moves focus to the field, which fcl turns into an open keyboard;
		// false is returned for every item, so none is reported as consumed.
		switch (item.getItemId()) {
		case R.id.search:
			search.requestFocus();
			break;
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		inflator.inflate(R.menu.menu_events, menu);
		
		// The search field is fetched by position, so it must stay the first item of menu_events.
		search = (EditText) menu.getItem(0).getActionView();
		search.addTextChangedListener(tw);
		search.setOnFocusChangeListener(fcl);
		// SRC_ATOP tints the visible pixels of the field's background and the search icon with the
		// header text colour, so both match the text.
		search.getBackground().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
		search.setTextColor(getResources().getColor(R.color.textHeader));
		menu.findItem(R.id.search).getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
		
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.events_list, container, false);
		// list must be assigned before loadDataFromDatabase, which sets its adapter and click
		// listener.
		list = (ListView) view.findViewById(R.id.eventsList);

		loadDataFromDatabase();

		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.eventsListTitle);

		// Arguments give the flag with a default of true; saved state, read afterwards, wins with
		// a default of false; with neither, the field keeps false.
		if (getArguments() != null)
			mIsFirstStart = getArguments().getBoolean(Constants.EVENTLIST_FIRST_START, true);

		if (savedInstanceState != null) {
			mIsFirstStart = savedInstanceState.getBoolean(Constants.EVENTLIST_FIRST_START, false);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list goes with the view, and a new view queries again: close the cursor it shows.
		eventsAdapter.changeCursor(null);
		// As in goBackToHome: a focused search losing focus as the menu is rebuilt (Back) no
		// longer reaches fcl, whose menu is cleared by then. The menu may not exist yet.
		if (search != null)
			search.setOnFocusChangeListener(null);
		// A pick still loading (Back) goes with the screen: its downloads are dropped, and the
		// event picked before stays.
		if (getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
			// Covers all four chain loaders, whichever of them is running.
			for (int id = LOADER_EVENT; id <= LOADER_INFO; id++) {
				telrerelActivity.getSupportLoaderManager().destroyLoader(id);
			}
			TelreRelActivity.event.eventID = previousEventID;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(Constants.EVENTLIST_FIRST_START, mIsFirstStart);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checked here and again in switchEvent, with the same dialog on failure in both places.
		if (Functions.isInternetConnectionAvailable(getActivity())) {
			// The adapter's current cursor (a search replaces and closes the first one), moved to
			// the tapped row, for switchEvent to read has_map from.
			eventsCursor = (Cursor) parent.getItemAtPosition(position);
			// The row id is passed as a string and compared with the current event id ignoring
			// case.
			switchEvent(String.valueOf(id));
		} else {
			new AlertDialog.Builder(telrerelActivity)
				.setTitle(R.string.no_internet_connection_error_title)
				.setMessage(R.string.no_internet_connection_error)
				.setNeutralButton(android.R.string.ok, null)
				.show();
		}
	}

	private void loadDataFromDatabase() {
		MyLog.i(LOG_TAG, "----- loadDataFromDatabase() -----");
		
		String[] projection = {	"_id",
								"title",
								"start",
								"has_map"};

		// loadInBackground is called directly, so the query runs synchronously on this thread and
		// the list has data when onCreateView returns; no LoaderManager manages this cursor.
		CursorLoader cl = new CursorLoader(telrerelActivity, EventsTable.TABLE_URI, projection, null, null, "start ASC");
		eventsCursor = cl.loadInBackground();

		// Rows are ordered by start ascending, and the index of start goes to the adapter along
		// with a heading layout and an empty target-id array.
		int groupColumn = eventsCursor.getColumnIndex("start");
		eventsAdapter = new EventsCustomCursorAdapter(telrerelActivity, R.layout.event_list_heading, R.layout.events_list_row, eventsCursor, groupColumn, projection, new int[] {});
		list.setAdapter(eventsAdapter);
		list.setOnItemClickListener(this);
	}
	
	/**
	 * The progress bar made visible here means a pick is still loading until hideLoading runs;
	 * onDestroyView checks it.
	 */
	private void showLoading() {
		hideSoftKeyboard();
		getView().findViewById(R.id.eventsList).setVisibility(View.GONE);
		getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
		getView().findViewById(R.id.eventsList).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the focused view's window token; with no focused view nothing is hidden.
	 */
	private void hideSoftKeyboard() {
	     InputMethodManager inputManager = (InputMethodManager) telrerelActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

	     View currentFocusedView = telrerelActivity.getCurrentFocus();
	     if (currentFocusedView != null) {
	           inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	     }
	}

	private void switchEvent(String id) {
		MyLog.i(LOG_TAG, "----- switchEvent() -----");
		// Picking the current event skips every download: with current id "12" and tapped id "12",
		// startup is marked done and the screen is left at once.
		if ((TelreRelActivity.event != null) && (TelreRelActivity.event.eventID != null) && TelreRelActivity.event.eventID.equalsIgnoreCase(id)) {
			MyLog.d(LOG_TAG, "You've selected the same event");
			Functions.setFirstStartupDone(telrerelActivity);
			goBackToHome();
		} else {
			if (Functions.isInternetConnectionAvailable(getActivity())) {
				// disable ability to navigate
				telrerelActivity.getSupportActionBar().setHomeButtonEnabled(false);
				telrerelActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				showLoading();
				// Saved before the overwrite so updateFailed and onDestroyView can put it back;
				// TelreRelActivity.event is dereferenced here, so it must not be null.
				previousEventID = TelreRelActivity.event.eventID;
				TelreRelActivity.event.eventID = id;
				TelreRelActivity.event.has_map = eventsCursor.getString(eventsCursor.getColumnIndex("has_map"));

				// Store information about whether this event has a map or not
				String map = eventsCursor.getString(eventsCursor.getColumnIndex("has_map"));
				boolean hasmap = false;
				// Only the string "1" counts as a map, and any other value stores false; commit
				// writes the preference before loadEvent starts.
				if (map.equalsIgnoreCase("1")) {
					hasmap = true;
				}
				SharedPreferences shared = getActivity().getSharedPreferences("TELREREL-VUURWERK", 0);
				shared.edit().putBoolean("has_map", hasmap).commit();
				
				MyLog.d(LOG_TAG, "TelreRelActivity.eventArray.has_map: " + eventsCursor.getString(eventsCursor.getColumnIndex("has_map")));
				// Starts the chain of event, program, map and info downloads.
				loadEvent();
			} else {
				new AlertDialog.Builder(telrerelActivity)
					.setTitle(R.string.no_internet_connection_error_title)
					.setMessage(R.string.no_internet_connection_error)
					.setNeutralButton(android.R.string.ok, null)
					.show();
			}
		}
	}

	private void loadEvent() {
		Loader<String> loader = telrerelActivity.getSupportLoaderManager().getLoader(LOADER_EVENT);

		// initLoader is used for the first pick and restartLoader after that, because initLoader
		// on an existing id would deliver the old result instead of building a loader for the new
		// eventID.
		if (loader == null) {
			telrerelActivity.getSupportLoaderManager().initLoader(LOADER_EVENT, null, eventLoader);
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_EVENT, null, eventLoader);
		}
	}

	LoaderManager.LoaderCallbacks<String> eventLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			MyLog.d(LOG_TAG, "new event loader");
			// The URL is built when the loader is created, so it uses the eventID set in
			// switchEvent; the downloaded text reaches onLoadFinished, where null counts as
			// failure.
			String appId = getString(R.string.app_id);
			String url = "http://api.example/update/update/100/"
					+ appId + "/event/" + TelreRelActivity.event.eventID;
			return DownloadJSONFile.newInstance(telrerelActivity, url, "event.json");
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			MyLog.v(LOG_TAG, "=================================");
			MyLog.v(LOG_TAG, "=================================");
			MyLog.v(LOG_TAG, "=================================");
			// A failed download (null) stops the chain; else it moves on to the next file.
			if (data == null) {
				updateFailed();
			} else {
				loadProgram();
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	private void loadProgram() {
		Loader<String> loader = telrerelActivity.getSupportLoaderManager().getLoader(LOADER_PROGRAM);

		if (loader == null) {
			telrerelActivity.getSupportLoaderManager().initLoader(LOADER_PROGRAM, null, programLoader);
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_PROGRAM, null, programLoader);
		}
	}

	LoaderManager.LoaderCallbacks<String> programLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			String appId = getString(R.string.app_id);
			String url = "http://api.example/update/update/100/" + appId + "/program/" + TelreRelActivity.event.eventID;
			return DownloadJSONFile.newInstance(telrerelActivity, url, "program.json");
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			// As in the event step: null ends the chain through updateFailed, and anything else
			// goes on to the map.
			if (data == null) {
				updateFailed();
			} else {
				loadMap();
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	private void loadMap() {
		
		Loader<String> loader = telrerelActivity.getSupportLoaderManager().getLoader(LOADER_MAP);

		if (loader == null) {
			telrerelActivity.getSupportLoaderManager().initLoader(LOADER_MAP, null, mapLoader);
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_MAP, null, mapLoader);
		}
	}

	LoaderManager.LoaderCallbacks<String> mapLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			String appId = getString(R.string.app_id);
			// The map file is downloaded for every event, whatever has_map says.
			String url = "http://api.example/update/update/100/" + appId + "/map/" + TelreRelActivity.event.eventID;
			return DownloadJSONFile.newInstance(telrerelActivity, url, "map.json");

		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			if (data == null) {
				updateFailed();
			} else {
				loadInfo();
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	private void loadInfo() {
		
		Loader<String> loader = telrerelActivity.getSupportLoaderManager().getLoader(LOADER_INFO);

		if (loader == null) {
			telrerelActivity.getSupportLoaderManager().initLoader(LOADER_INFO, null, infoLoader);
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_INFO, null, infoLoader);
		}
	}

	LoaderManager.LoaderCallbacks<String> infoLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			String appId = getString(R.string.app_id);
			String url = "http://api.example/update/update/100/" + appId + "/info/" + TelreRelActivity.event.eventID;
			return DownloadJSONFile.newInstance(telrerelActivity, url, "info.json");

		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			// The last step; as in the others, a null stops here.
			if (data == null) {
				updateFailed();
			} else {
				// The import and the fragment change run from a Handler message on this thread's
				// looper instead of inside onLoadFinished, where the fragment transaction in
				// goBackToHome is not allowed.
				EventsListIncomingHandler eliHandler = new EventsListIncomingHandler(EventsList.this);
				eliHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	/**
	 * Imports the downloaded JSON into the database, then marks startup done and leaves the screen.
	 * If the import throws, the user stays on the list with the event picked before and is told.
	 */
	protected void finishedUpdating() {
		// Runs on the main thread; the three ContentManager steps run in this order, and
		// setFirstStartupDone is reached only if all three return normally.
		try {
			ContentManager.loadJsonFromInternalMemory(telrerelActivity);
			ContentManager.insertDataOnProgramDatabase(telrerelActivity.getContentResolver());
			ContentManager.insertEventsInDatabase(telrerelActivity.getContentResolver());
			Functions.setFirstStartupDone(telrerelActivity);
			// Loading is over, so onDestroyView keeps the imported event.
			hideLoading();
			goBackToHome();
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "Update DataBase", e);
			updateFailed();
		}
	}

	/** A download or the import failed: the user stays on the list with the event picked before and is told. */
	private void updateFailed() {
		TelreRelActivity.event.eventID = previousEventID;
		hideLoading();
		showMessage(R.string.general_error, getString(R.string.error_unknown));
	}

	private void goBackToHome() {
		MyLog.i(LOG_TAG, "----- goBackToHome() -----");
		hideSoftKeyboard();
		// Detaches fcl so the search field losing focus during the fragment change does not call
		// it; search must already be set, which it is once the menu exists.
		search.setOnFocusChangeListener(null);
		// On a first start the screen is replaced by a new Home tagged "home"; otherwise the top
		// back stack entry is popped.
		if (mIsFirstStart)
			telrerelActivity.setHomeFragment(new Home(), "home");
		else
			telrerelActivity.getSupportFragmentManager().popBackStack();
	}

	/**
	 * Holds the fragment weakly and calls finishedUpdating for message 0, the only message sent.
	 */
	private static class EventsListIncomingHandler extends Handler {

		// Weak reference so the fragment can be garbage collected once it is destroyed
		private final WeakReference<EventsList> mTarget;

		public EventsListIncomingHandler(EventsList fragment) {
			mTarget = new WeakReference<EventsList>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.mTarget.get() != null) {
				EventsList targetFragment = this.mTarget.get();
				if (targetFragment != null) {
					// The import runs only while the fragment has a tag; otherwise the message is
					// dropped.
					if (targetFragment.getTag() != null) {
						if (msg.what == 0) {
							targetFragment.finishedUpdating();
							MyLog.d(LOG_TAG, "onload finished : handler called. setting the fragment.");
						}
					}
				}
			}
		}
	}
}
