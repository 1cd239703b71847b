/*
 * Shows a festival day's stages as swipeable pages, with one action bar tab per day and a dot
 * indicator for the current stage. When the view is created, a chain of four loaders on the
 * activity's loader manager runs in order: the day list, then the day to open (the one nearest to
 * now, or the day of a given stage performance), then that day's stages to fill the pager, then
 * the position of the remembered stage so the pager can jump to it. The selected day id and stage
 * name are written to shared preferences and the fragment arguments on creation, pause, tab
 * changes and page swipes, and read back on resume. Each page is a Program_Stages_Inner_Layout
 * that loads its own list for the day and stage.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.ProgramDay;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;
import nl.telrerel.vuurwerk.util.DateTimeUtils;
import nl.telrerel.vuurwerk.util.PageIndicator;

public class Program_Stages extends MyFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ActionBar.TabListener {

	/**
	 * Root of the inflated layout, where the pager and page indicator are found once the day and
	 * stage loads return.
	 */
	private View mainView;

	private StagesAdapter stagesAdapter;
	private PageIndicator mPageInd;
	/**
	 * Fragment arguments; onPageSelected writes the chosen stage back as stagesName, so onCreate
	 * reads the latest stage if the fragment is created again from them.
	 */
	private Bundle arguments;
	private ViewPager mViewPager;

	/**
	 * One inner page per stage of the selected day, indexed by pager position; StagesAdapter
	 * replaces the array on every stages load, and its length is the page count.
	 */
	private Program_Stages_Inner_Layout[] mStagesInnerLayoutComponent;

	/**
	 * Days from LOADER_DAYS in cursor order; setTabs turns each into a tab whose tag is the day
	 * id.
	 */
	private ProgramDay[] days;
	private int daysCount;

	private String[] stageNames;

	/**
	 * Stays false until setTabs has added a tab, so onTabSelected ignores tab events raised before
	 * the first tab is in place; onCreateView resets it.
	 */
	private boolean tabsEnabled;
	/**
	 * A day id (id_one), not a tab index; setTabs subtracts one to find the tab.
	 */
	private int currentlySelectedDay;
	/**
	 * Day time to open on, from the eventDay argument or else the current time; when a stage is
	 * given, it also picks the tapped performance by its time_from.
	 */
	private String timeNow;
	/**
	 * Stage to show; null means no stage was asked for, and then the day closest to timeNow is
	 * opened.
	 */
	private String stageName;

	private final String LOG_TAG = Program_Stages.class.getSimpleName();


	/**
	 * Inflates the program menu and gives each item its icon, tinted with SRC_ATOP, which keeps
	 * the icon's shape and paints it in the given colour.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MyLog.i(LOG_TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_program_stages, menu);

		Drawable drawable = getResources().getDrawable(R.drawable.action_menu);
		drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuSchedule).setIcon(drawable);

		drawable = getResources().getDrawable(R.drawable.action_schedule);
		drawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuSchedule).setIcon(drawable);

		drawable = getResources().getDrawable(R.drawable.action_stages);
		drawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuStages).setIcon(drawable);

		drawable = getResources().getDrawable(R.drawable.action_artists);
		drawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuArtists).setIcon(drawable);

		drawable = getResources().getDrawable(R.drawable.action_myprogram_s);
		drawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuMyProgram).setIcon(drawable);
	}

	/**
	 * Each menu choice swaps the main fragment through the activity under a tag; menuStages has no
	 * case, and false is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuSchedule:
			telrerelActivity.startMainFragment(new Program_Schedule(),"schedule");
			break;
		case R.id.menuArtists:
			telrerelActivity.startMainFragment(new Program_Artist_List(), "artist");
			break;
		case R.id.menuMyProgram:
			telrerelActivity.startMainFragment(new Program_MyProgram(), "myprogram");
			break;
		}
		return false;
	}

	/**
	 * Reads the stage and time passed in and saves them at once, so the later loadSettings calls
	 * in onCreateView and onResume read these values rather than older stored ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.i(LOG_TAG, "----- onCreate() -----");
		super.onCreate(savedInstanceState);
		MyLog.e(LOG_TAG, "onCreate");
		arguments = getArguments();
		if (arguments != null) {
			stageName = arguments.getString("stagesName");
			MyLog.e(LOG_TAG, "onCreate stageName = " + stageName);
			timeNow = arguments.getString("eventDay");
			saveSettings();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.e(LOG_TAG, "onCreateView");
		tabsEnabled = false;

		View v = inflater.inflate(R.layout.program_stages, container, false);
		// Without a stage argument, the stored stage and day are used, so a stage chosen earlier
		// is reopened.
		if (stageName == null) {
			MyLog.e(LOG_TAG, "onCreateView stageName was null");
			loadSettings();
		}
		// Starts the loader chain; the rest of the setup follows in onLoadFinished.
		loadDays();
		mainView = v;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.i(LOG_TAG, "onResume");
		getSherlockActivity().getSupportActionBar().setTitle(R.string.stagesTitle);
		// Restores the day and stage saved in onPause before the tabs are rebuilt.
		loadSettings();
		MyLog.i(LOG_TAG, "onResume stageName = " + stageName);
		setTabs();
		setHasOptionsMenu(true);
		// The indicator exists only after a stages load, so on the first resume it is still null.
		if (mPageInd != null) mPageInd.setActiveDot(currentlySelectedDay);
	}

	@Override
	public void onPause() {
		// Tabs belong to the shared action bar, so they are removed and standard navigation is
		// restored before another fragment takes the screen; the current day and stage are stored
		// for onResume.
		super.onPause();
		getSherlockActivity().getSupportActionBar().removeAllTabs();
		getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		saveSettings();
	}

	@Override
	public void onDetach() {
		// The loaders live on the activity's loader manager with this fragment as their callback,
		// so they are destroyed here to stop results reaching a detached fragment.
		telrerelActivity.getSupportLoaderManager().destroyLoader(Constants.LOADER_DAYS);
		telrerelActivity.getSupportLoaderManager().destroyLoader(Constants.LOADER_SELECT_DAY);
		telrerelActivity.getSupportLoaderManager().destroyLoader(Constants.LOADER_STAGES);
		telrerelActivity.getSupportLoaderManager().destroyLoader(Constants.LOADER_SELECT_STAGE);
		super.onDetach();
	}

	/**
	 * initLoader is used only when no loader exists; otherwise restartLoader forces a fresh query,
	 * because initLoader would reuse the existing loader with its earlier arguments. The other
	 * load methods follow the same pattern.
	 */
	private void loadDays() {
		Loader<?> loader = telrerelActivity.getSupportLoaderManager().getLoader(Constants.LOADER_DAYS);
		if (loader == null)
			telrerelActivity.getSupportLoaderManager().initLoader(Constants.LOADER_DAYS, null, this);
		else
			telrerelActivity.getSupportLoaderManager().restartLoader(Constants.LOADER_DAYS, null, this);
	}

	/**
	 * Example: with no eventDay argument, timeNow becomes DateTimeUtils.getTimeNow(), and without
	 * a stage, LOADER_SELECT_DAY then picks the day closest to it.
	 */
	private void loadCurrentDay() {
		if (timeNow == null || timeNow.length() == 0) {
			timeNow = DateTimeUtils.getTimeNow();
		}

		Bundle b = new Bundle();
		b.putString("day", timeNow);

		Loader<?> loader = telrerelActivity.getSupportLoaderManager().getLoader(Constants.LOADER_SELECT_DAY);
		if (loader == null)
			telrerelActivity.getSupportLoaderManager().initLoader(Constants.LOADER_SELECT_DAY, b, this);
		else
			telrerelActivity.getSupportLoaderManager().restartLoader(Constants.LOADER_SELECT_DAY, b, this);
	}

	/**
	 * Passes a selection on id_one with the current day id as its only argument;
	 * Queries.getStagesForDayCursor builds its query from these bundle keys.
	 */
	private void loadStagesForDay() {
		String whereCondition = "id_one=?";
		String[] values = { String.valueOf(currentlySelectedDay) };
		Bundle b = new Bundle();

		b.putString("wherecondition", whereCondition);
		b.putStringArray("values", values);

		Loader<?> loader = telrerelActivity.getSupportLoaderManager().getLoader(Constants.LOADER_STAGES);
		if (loader == null)
			telrerelActivity.getSupportLoaderManager().initLoader(Constants.LOADER_STAGES, b, this);
		else
			telrerelActivity.getSupportLoaderManager().restartLoader(Constants.LOADER_STAGES, b, this);
	}

	/**
	 * The name goes into the bundle for the query, while stagesIdPositionCursorLoaded matches the
	 * returned rows against the stageName field.
	 */
	private void loadSpecificStage(String stageName, int dayId) {
		Bundle b = new Bundle();
		b.putString("SP_STAGENAME", stageName);
		b.putInt("dayId", dayId);

		Loader<?> loader = telrerelActivity.getSupportLoaderManager().getLoader(Constants.LOADER_SELECT_STAGE);
		if (loader == null)
			telrerelActivity.getSupportLoaderManager().initLoader(Constants.LOADER_SELECT_STAGE, b, this);
		else
			telrerelActivity.getSupportLoaderManager().restartLoader(Constants.LOADER_SELECT_STAGE, b, this);
	}

	@SuppressWarnings("deprecation")
	private void setTabs() {
		// Adding tabs can fire onTabSelected once tabsEnabled is true, which overwrites
		// currentlySelectedDay with that tab's id, so the day is kept here and restored before the
		// right tab is selected.
		int tmpDay = currentlySelectedDay;
		// With one day or none, no tabs are added and the action bar's navigation mode is left
		// unchanged.
		if (days != null && days.length > 1) {
			ActionBar actionbar = getSherlockActivity().getSupportActionBar();
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionbar.removeAllTabs();

			TypefaceSpan span = new TypefaceSpan("fonts/pfisotextpro-regular.ttf");

			for (int i = 0; i < daysCount; i++) {
				ActionBar.Tab tempTab = actionbar.newTab();
				SpannableString tabTitle = new SpannableString(days[i].name);
				tabTitle.setSpan(span, 0, tabTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tempTab.setTag(days[i].id);
				tempTab.setText(tabTitle);
				tempTab.setTabListener(this);
				actionbar.addTab(tempTab);

				tabsEnabled = true;
			}

			currentlySelectedDay = tmpDay;

			// The days are loaded in id order from 1, so the tab index is the day id minus one.
			// For example, day id 3 selects tab index 2.
			actionbar.selectTab(actionbar.getTabAt(currentlySelectedDay - 1));
		}
	}

	/**
	 * LOADER_SELECT_DAY depends on stageName: without one it looks up the day closest to timeNow,
	 * and with one it returns rows for that stage, which specificDayLoaded searches by time. An
	 * unmatched id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cl = null;
		switch (id) {
		case Constants.LOADER_DAYS:
			cl = Queries.getDaysCursor(telrerelActivity);
			break;

		case Constants.LOADER_SELECT_DAY:
			if (stageName == null) {
				MyLog.e(LOG_TAG, "onCreateLoader stageName == null");
				cl = Queries.getClosestDayCursor(telrerelActivity, timeNow);
			} else {
				MyLog.e(LOG_TAG, "onCreateLoader stageName = " + stageName);
				cl = Queries.getStageDayCursor(telrerelActivity, stageName);
			}
			break;

		case Constants.LOADER_STAGES:
			cl = Queries.getStagesForDayCursor(telrerelActivity, bundle);
			break;

		case Constants.LOADER_SELECT_STAGE:
			cl = Queries.getStagesIdPositionCursor(telrerelActivity, bundle);
			break;
		}
		return cl;
	}

	/**
	 * Routes each result to its step of the chain: the days, then the chosen day, then the stages
	 * for the pager, then the stage position.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case Constants.LOADER_DAYS:
			daysCursorLoaded(cursor);
			break;

		case Constants.LOADER_SELECT_DAY:
			specificDayLoaded(cursor);
			break;

		case Constants.LOADER_STAGES:
			MyLog.e(LOG_TAG, "onLoadFinished LOADER_STAGES");
			setStagesAdapter(cursor);
			break;

		case Constants.LOADER_SELECT_STAGE:
			MyLog.e(LOG_TAG, "onLoadFinished stageName = " + stageName);
			stagesIdPositionCursorLoaded(cursor);
			break;
		}
	}

	/**
	 * Example: three rows give days[0..2], daysCount 3 and later three tabs. An empty cursor gives
	 * an empty array and no tabs, but the chain still goes on to the day lookup.
	 */
	private void daysCursorLoaded(Cursor cursor) {
		daysCount = cursor.getCount();
		days = new ProgramDay[daysCount];
		if (cursor.moveToFirst()) {
			for (int i = 0; i < daysCount; i++) {
				days[i] = new ProgramDay(cursor.getInt(cursor.getColumnIndex("id_one")), cursor.getString(cursor.getColumnIndex("name_one")));
				cursor.moveToNext();
			}
		}
		loadCurrentDay();
	}

	private void specificDayLoaded(Cursor cursor) {
		if (cursor.moveToFirst()) {
			// With a stage, the rows are its performances: the one that was tapped (its time_from
			// came as eventDay) gives the day; without a match the first does.
			while (stageName != null && !cursor.getString(cursor.getColumnIndex("time_from")).equals(timeNow) && cursor.moveToNext());
			// Reached when no row matched timeNow; the first row's day is used then.
			if (cursor.isAfterLast())
				cursor.moveToFirst();
			currentlySelectedDay = cursor.getInt(cursor.getColumnIndex("id_one"));
			// A day id below one would make setTabs select tab index -1, so it is raised to 1. If
			// the cursor is empty, the day from settings is kept.
			if (currentlySelectedDay < 1)
				currentlySelectedDay = 1;
		}
		// Tabs are rebuilt with the new day selected before the stages for that day are requested.
		setTabs();

		loadStagesForDay();

		// The pager is looked up here, before setStagesAdapter and stagesIdPositionCursorLoaded
		// use it.
		this.mViewPager = (ViewPager) mainView.findViewById(R.id.viewPager);
		loadSpecificStage(stageName, currentlySelectedDay);
	}

	/**
	 * Walks the stages in pager order to find the page whose name matches stageName, ignoring
	 * case. Example: rows Main, Tent, Club with stageName tent stop at position 1. Without a
	 * match, or with a null stageName, the position ends at the row count, past the last page, and
	 * ViewPager clamps it to its last page.
	 */
	private void stagesIdPositionCursorLoaded(Cursor cursor) {
		int position = 0;

		final int STAGESNAME = cursor.getColumnIndex("name_two");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			if (cursor.getString(STAGESNAME).equalsIgnoreCase(stageName)) {
				MyLog.v(LOG_TAG, "stagesIdPositionCursorLoaded stage " + stageName + " found");
				break;
			}
			cursor.moveToNext();
			position++;
		}

		// Also read by the log in setStagesAdapter.
		FIRSTPOSITION = position;

		mViewPager.setCurrentItem(FIRSTPOSITION, true);
		MyLog.e(LOG_TAG, "stagesIdPositionCursorLoaded() setCurrent page position = " + position);
	}

	/**
	 * Builds a new adapter on each stages load, which replaces all pages and sizes the dot
	 * indicator to match, and copies the stage names out for onPageSelected. The stage lookup
	 * starts only after the adapter is set, so setCurrentItem has pages to move to.
	 */
	private void setStagesAdapter(Cursor cursor) {
		MyLog.e(LOG_TAG, "setStagesAdapter #stages: " + cursor.getCount() + " set FIRSTPOSITION: "
				+ FIRSTPOSITION);
		stagesAdapter = new StagesAdapter(cursor, currentlySelectedDay);
		mViewPager.setAdapter(stagesAdapter);

		mPageInd = (PageIndicator) mainView
				.findViewById(R.id.pageIndicator);
		mPageInd.setDotCount(mViewPager.getAdapter().getCount());
		mPageInd.setDotDrawable(telrerelActivity.getResources().getDrawable(
				R.drawable.page_indicator_dot));

		mViewPager.setOnPageChangeListener(pageListener);
		setStages(cursor);

		// Without a remembered stage, the pager stays on its first page.
		if (stageName != null) {
			MyLog.e(LOG_TAG, "onLoadFinished stageName = " + stageName);
			loadSpecificStage(stageName, currentlySelectedDay);
		}
	}

	/**
	 * Copies name_two for each row in cursor order, so stageNames[i] is the name on page i; an
	 * empty cursor leaves an empty array.
	 */
	private void setStages(Cursor cursor) {
		int count = cursor.getCount();

		final int STAGESNAME = cursor.getColumnIndex("name_two");

		stageNames = new String[count];

		if (cursor.moveToFirst()) {
			for (int i = 0; i < count; i++) {
				stageNames[i] = cursor.getString(STAGESNAME);
				cursor.moveToNext();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Ignored until setTabs has added a tab. Otherwise the tab's tag is the day id: it is stored,
	 * and the stages loader is restarted for that day, which rebuilds the pager through
	 * setStagesAdapter.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (tabsEnabled) {
			currentlySelectedDay = (Integer) tab.getTag();
			saveSettings();
			String whereCondition = "relationbetweenlayers.id_one=?";
			String[] values = { String.valueOf(tab.getTag()) };
			Bundle b = new Bundle();

			b.putString("wherecondition", whereCondition);
			b.putStringArray("values", values);

			Loader<?> loader = getActivity().getSupportLoaderManager().getLoader(Constants.LOADER_STAGES);
			if (loader == null)
				getActivity().getSupportLoaderManager().initLoader(Constants.LOADER_STAGES, b, this);
			else
				getActivity().getSupportLoaderManager().restartLoader(Constants.LOADER_STAGES, b, this);
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Keeps the indicator, stageName, the arguments and the preferences in step with the
		// swiped page, so the same stage reopens later. Example: swiping to page 2 with stages A,
		// B and C stores C.
		@Override
		public void onPageSelected(int whichStage) {
			MyLog.e(LOG_TAG, "onPageSelected position = " + whichStage);
			mPageInd.setActiveDot(whichStage);
			MyLog.e(LOG_TAG, "onPageSelected 01 stageName = " + stageName);
			// Guards against a page index beyond the names from the last stages load.
			if (stageNames != null && whichStage < stageNames.length) stageName = stageNames[whichStage];
			MyLog.e(LOG_TAG, "onPageSelected 02 stageName = " + stageName);
			if (arguments != null) arguments.putString("stagesName", stageName);
			saveSettings();
		}
	};

	/**
	 * Pager position found by the last stage lookup; 0 until one runs.
	 */
	private int FIRSTPOSITION = 0;

	/**
	 * Writes to a private preferences file; a null stageName is not written, so the stored stage
	 * stays. commit() writes synchronously before returning.
	 */
	private void saveSettings() {
		SharedPreferences settings = telrerelActivity.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("scheduleSelDay", currentlySelectedDay);
		MyLog.e(LOG_TAG, "saveSettings stageName = " + stageName);
		if (stageName != null) editor.putString("SP_STAGENAME", stageName);
		editor.commit();
	}

	/**
	 * The current field values serve as defaults, so keys that were never saved leave the fields
	 * as they are.
	 */
	private void loadSettings() {
		SharedPreferences settings = telrerelActivity.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		currentlySelectedDay = settings.getInt("scheduleSelDay", currentlySelectedDay);
		stageName = settings.getString("SP_STAGENAME", stageName);
		MyLog.e(LOG_TAG, "loadSettings stageName = " + stageName);
	}

	/**
	 * Pager adapter for one day's stages: positionLayerOne is the day id, and each page's stage id
	 * is read from the id_two column of the row at its position.
	 */
	private class StagesAdapter extends PagerAdapter {

		/**
		 * Stage id of the page instantiated last; overwritten by every instantiateItem.
		 */
		public int positionLayerTwo;
		private Cursor cursorStages;
		private int positionLayerOne;

		public StagesAdapter(Cursor cursorStages, int positionLayerOne) {
			this.cursorStages = cursorStages;
			cursorStages.moveToFirst();
			this.positionLayerOne = positionLayerOne;

			int count = cursorStages.getCount();

			cursorStages.moveToFirst();

			// The page array is the fragment's field, so the newest adapter owns it and getCount
			// follows its size; slots stay null until their page is instantiated.
			mStagesInnerLayoutComponent = new Program_Stages_Inner_Layout[count];
		}

		@Override
		public int getCount() {
			return (mStagesInnerLayoutComponent != null) ? mStagesInnerLayoutComponent.length : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * Creates the page for a stage, wires artist taps to open Program_Artist_Info with the
		 * artist id, and adds the page to the pager. The page itself is the key object, which
		 * isViewFromObject compares by identity. Returns null when the cursor has no row at the
		 * position.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			if (cursorStages != null && cursorStages.moveToPosition(position)) {
				positionLayerTwo = cursorStages.getInt(cursorStages.getColumnIndex("id_two"));

				mStagesInnerLayoutComponent[position] = new Program_Stages_Inner_Layout(telrerelActivity,
						positionLayerOne, positionLayerTwo, daysCount);

				mStagesInnerLayoutComponent[position]
						.setOnArtistInfoClickListener(new OnArtistInfoClickListener() {
							@Override
							public void layerThreeId(int positionLayerThree) {
								Program_Artist_Info f = new Program_Artist_Info();
								Bundle b = new Bundle();
								b.putInt("positionLayerThree", positionLayerThree);

								f.setArguments(b);

								telrerelActivity.startMainFragment(f, "artist_info");
							}
						});

				((ViewPager) view).addView(mStagesInnerLayoutComponent[position], 0);
				return mStagesInnerLayoutComponent[position];
			}

			MyLog.e(LOG_TAG, "instantiateItem movetoposition failed: " + position);

			return null;
		}

		/**
		 * Removes the page the key refers to; its array slot keeps the old page until that page is
		 * made again.
		 */
		@Override
		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView((Program_Stages_Inner_Layout) obj);
		}

	}

}
