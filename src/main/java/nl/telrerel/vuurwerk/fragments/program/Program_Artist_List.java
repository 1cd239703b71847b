/*
 * Lists artists from Queries.getArtistList in a fast-scrolling list and opens the artist info
 * fragment for a tapped row. Typing in an action bar search field filters the list through the
 * adapter's filter. Other menu entries switch to the schedule, stages or personal program
 * fragments. The search field exists only once onCreateOptionsMenu has run, which follows
 * setHasOptionsMenu(true) in onResume. The text watcher and focus listener are attached there.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;
import nl.telrerel.vuurwerk.storage.adapters.ArtistCustomCursorAdapter;

/*
 * We use this fragment to show the list of artists
 */

public class Program_Artist_List extends MyFragment {

	private final String LOG_TAG = "Program_Artist_List";

	/**
	 * Created in populateList on each onCreateView, and the adapter is built from it.
	 */
	private Cursor artistCursor;
	private ArtistCustomCursorAdapter mAdapter;

	private String[] from;
	private int[] to;
	private EditText search;

	private ListView itemList;
	/**
	 * Saved from onCreateView, and its context builds the adapter.
	 */
	private ViewGroup vGContainer;
	private Menu menu;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator){
		inflator.inflate(R.menu.menu_program_artist_list, menu);

		// Colorize the Menu Icon.
		menu.findItem(R.id.menu).getIcon().setColorFilter(getResources().getColor(R.color.textDefault), PorterDuff.Mode.SRC_ATOP);

		// Assumes the first menu item's action view is an EditText, otherwise the cast throws.
		search = (EditText) menu.getItem(0).getActionView();
		search.addTextChangedListener(textWatcher);
		search.setOnFocusChangeListener(focusChangeListener);

		// Style the search input field.
		search.getBackground().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
		search.setTextColor(getResources().getColor(android.R.color.black));

		// Colorize the Search Icon.
		menu.findItem(R.id.search).getIcon().setColorFilter(getResources().getColor(R.color.textDefault), PorterDuff.Mode.SRC_ATOP);

		this.menu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Focusing the search field fires focusChangeListener, which brings up the keyboard.
		switch (item.getItemId()) {

			case R.id.search:
				search.requestFocus();

				break;

			case R.id.menuSchedule:
				telrerelActivity.startMainFragment(new Program_Schedule(), "schedule");
				break;
			case R.id.menuStages:
				telrerelActivity.startMainFragment(new Program_Stages(), "stages");
				break;
			case R.id.menuMyProgram:
				telrerelActivity.startMainFragment(new Program_MyProgram(), "myprogram");
				break;

		}

		// Every item returns false, handled or not, so the framework keeps offering the event to
		// other handlers.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.program_artist_list, container, false);
		vGContainer = container;

		populateList(v, vGContainer);

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();

		getSherlockActivity().getSupportActionBar().setTitle(R.string.artistsTitle);
		// Requested on each resume, so the menu and search field are built only after this.
		setHasOptionsMenu(true);

	}

	private void populateList(View v, ViewGroup container) {
		// Populate list using ArtistCustomCursorAdapter
		MyLog.i(LOG_TAG, "----- populateList() -----");

		artistCursor = Queries.getArtistList(telrerelActivity);
		// The loop logs name_three for each row from the first until it reaches the last. Three
		// rows log rows 0 and 1 and stop on row 2, and an empty cursor logs nothing.
		artistCursor.moveToFirst();
		MyLog.v(LOG_TAG, "" + artistCursor.getColumnCount());
		while(artistCursor.getCount() > 0 && artistCursor.isLast() == false) {
			MyLog.d(LOG_TAG, artistCursor.getString(artistCursor.getColumnIndex("name_three")));
			artistCursor.moveToNext();
		}

		from = new String[] { "name_three" };
		to = new int[] { R.id.headerListArtist };

		// The single mapping puts name_three into headerListArtist.
		mAdapter = new ArtistCustomCursorAdapter(container.getContext(), R.layout.program_artist_row, artistCursor, from, to);

		itemList = (ListView) v.findViewById(R.id.ArtistList);
		itemList.setCacheColorHint(Color.TRANSPARENT);
		itemList.setFastScrollEnabled(true);
		itemList.setAdapter(mAdapter);
		itemList.requestFocus();

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Program_Artist_Info artistInfo = new Program_Artist_Info();
				Bundle b = new Bundle();

				// The key says position, but it carries the artist id the adapter returns for the
				// tapped row.
				b.putInt("positionLayerThree", mAdapter.getArtistId(position));
				artistInfo.setArguments(b);

				// Go to artist info fragement
				telrerelActivity.startMainFragment(artistInfo, "artist_info");
			}
		});

	}

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			setSoftKeyboardState(v, hasFocus);
		}
	};

	/**
	 * The parameter shadows the field, so this acts on whichever view gained or lost focus.
	 */
	private void setSoftKeyboardState(View search, boolean focussed) {
		MyLog.i(LOG_TAG, "setSoftKeyboardState(" + focussed + ")");

		InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if(focussed == true) {
			search.requestFocus();
			// A forced show keeps the keyboard up until it is hidden explicitly, which the
			// focus-loss branch does.
			imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		}

	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// CharSequence was empty and CharSequence is still empty.
			// CharSequence was not empty and is empty now.
			if(s.length() != 0 || (s.length() == 0 && before != 0)) {
				// The adapter's filter runs the query and updates the list.
				mAdapter.getFilter().filter(s);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable a) {
		}
	};

}
