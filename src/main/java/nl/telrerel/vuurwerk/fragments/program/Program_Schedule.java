/*
 * Draws a schedule grid for one program day: hour labels and dividers across the top, a column of
 * stage names, and one row of timed event blocks per stage. onResume counts the days and either
 * shows the empty message, loads the single day directly, or builds one action-bar tab per day
 * whose selection calls loadData. loadData runs three loaders strictly in turn (start time, end
 * time, performances), each started from onLoadFinished of the previous one, because the timeline
 * width and every block offset need _startTime and _endTime first. Horizontal positions come from
 * diffToPixels at hourWidth dp per hour, multiplied by screen density. The selected day and the
 * favorites filter are kept in shared preferences between onPause and the next onResume, and a
 * single tap on the time strip is re-dispatched to every event block, where eventTouchListener
 * opens artist info for the block under the finger.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.TypefaceSpan;
import nl.telrerel.vuurwerk.data.ProgramDay;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;
import nl.telrerel.vuurwerk.util.DateTimeUtils;
import nl.telrerel.vuurwerk.util.TwoDScrollView;

public final class Program_Schedule extends MyFragment 
	implements OnGestureListener, LoaderManager.LoaderCallbacks<Cursor>, TabListener  {
	
	private final String LOG_TAG = "Program_Schedule";

	/**
	 * Fixed loader ids let getLoader find an existing loader to restart, and let onCreateLoader
	 * and onLoadFinished tell the three queries apart; onDestroyView destroys all three.
	 */
	private final int CURSOR_ID_TIMELINE_STARTTIMES 	= 118;
	private final int CURSOR_ID_TIMELINE_ENDTIMES 		= 119;
	private final int CURSOR_ID_STAGES 					= 120;
	/**
	 * Width in dp of one hour of schedule; diffToPixels scales every time span by it, so 90
	 * minutes become 240 dp before density turns dp into pixels.
	 */
	private final int hourWidth 						= 160;
	
	/**
	 * Current time string, refreshed on each onResume and passed to Queries.getClosestDay.
	 */
	private String timeNow;
	private TwoDScrollView twoDScroll, scrollStages, timeScroll;
	private LinearLayout scheduleLinear, stagesListLayout;
	private RelativeLayout timeContainer;
	/**
	 * Bounds of the shown day, padded by 24 s on each side in onLoadFinished; _startTime is the
	 * origin from which every event block and hour mark is offset.
	 */
	private Date _startTime, _endTime;
	private GestureDetector gestureScanner;
	/**
	 * currentlySelectedDay is both the day id passed to the queries and, in setTabs, a 1-based tab
	 * position; scheduleWidth is the day's width in dp, set by loadTimeLine and reused by
	 * loadStages.
	 */
	private int scheduleWidth, daysCount, currentlySelectedDay;
	private ProgramDay[] days;
	/**
	 * Every event block built by the last loadStages call; onSingleTapUp forwards taps to each of
	 * them.
	 */
	private ArrayList<RelativeLayout> eventViews;
	/**
	 * Only singleDay has an initializer here, and onResume sets it true only when exactly one day
	 * exists; it is passed to the performances query.
	 */
	private boolean filterFavorites, singleDay = false;
	
	// options menu
	
	@Override
	public void onCreateOptionsMenu ( Menu menu, MenuInflater inflater ) {
		// Each icon gets a SRC_ATOP color filter, which keeps the icon's shape and paints its
		// opaque pixels in the given color.
		inflater.inflate ( R.menu.menu_program_schedule, menu );
		
		Drawable icon = getResources().getDrawable(R.drawable.action_myprogram_ns);
		icon.setColorFilter ( getResources().getColor (R.color.textDefault), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.menuFavToggle).setIcon(icon);
		
        icon = getResources().getDrawable(R.drawable.action_menu);
        icon.setColorFilter ( getResources().getColor (R.color.textDefault), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuSchedule).setIcon(icon);
		
        icon = getResources().getDrawable(R.drawable.action_schedule);
        icon.setColorFilter ( getResources().getColor (android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuSchedule).setIcon(icon);
		
        icon = getResources().getDrawable(R.drawable.action_stages);
        icon.setColorFilter ( getResources().getColor (android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuStages).setIcon(icon);
		
        icon = getResources().getDrawable(R.drawable.action_artists);
        icon.setColorFilter ( getResources().getColor (android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuArtists).setIcon(icon);
		
        icon = getResources().getDrawable(R.drawable.action_myprogram_s);
        icon.setColorFilter ( getResources().getColor (android.R.color.black), PorterDuff.Mode.SRC_ATOP);
		menu.findItem(R.id.menuMyProgram).setIcon(icon);
		
		// The toggle shows action_myprogram_s while the favorites filter is on and
		// action_myprogram_ns while it is off, both tinted with the header color.
		if (filterFavorites) {
			icon = getResources().getDrawable(R.drawable.action_myprogram_s).mutate();
		} else {
			icon = getResources().getDrawable(R.drawable.action_myprogram_ns);
		}
        
        icon.setColorFilter ( getResources().getColor (R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
        menu.findItem(R.id.menuFavToggle).setIcon(icon);
	}
	
	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		// Navigation items replace the main fragment through startMainFragment under a tag; the
		// favorites toggle flips the filter, reloads and swaps its icon.
		switch ( item.getItemId() ) {
			case R.id.menuStages:
				telrerelActivity.startMainFragment( new Program_Stages(), "stages" );
				break;
				
			case R.id.menuArtists:
				telrerelActivity.startMainFragment( new Program_Artist_List(), "artist" );
				break;
				
			case R.id.menuMyProgram:
				telrerelActivity.startMainFragment( new Program_MyProgram(), "myprogram" );
				break;
				
			// setFilterFavorites has already flipped filterFavorites, reloaded and saved by the
			// time the icon is chosen, so the icon follows the new state.
			case R.id.menuFavToggle:
				setFilterFavorites();
				
				if ( filterFavorites ) {
					item.setIcon ( getResources().getDrawable(R.drawable.action_myprogram_s) );
					item.getIcon().setColorFilter ( getResources().getColor (R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
				} else {
					item.setIcon ( getResources().getDrawable(R.drawable.action_myprogram_ns ) );
					item.getIcon().setColorFilter ( getResources().getColor (R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
				}
				break;
				
			// This screen is already the schedule, so its own item does nothing.
			case R.id.menuSchedule:
				break;
		}
		
		// Every branch falls through to return false.
		return false;
	}
	
	// default fragment life functions

	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		
		MyLog.d ( LOG_TAG, "onCreate()" );
		
		// init class vars
		currentlySelectedDay 	= 1;
		daysCount 				= 1;
		eventViews 				= new ArrayList<RelativeLayout>();
		
		// loadSettings uses the current currentlySelectedDay as the default for the stored day, so
		// a first run with nothing saved gets day 1 from above; the filter defaults to false.
		loadSettings();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.d ( LOG_TAG, "onCreateView()" );
		
		// Tints the tab background drawable with the tab selector color before the tabs are built.
		getResources().getDrawable(R.drawable.tab_background).setColorFilter(getResources().getColor(R.color.tab_selector), PorterDuff.Mode.SRC_ATOP);
		getResources().getDrawable(R.drawable.tab_background).setColorFilter(getResources().getColor(R.color.tab_selector), PorterDuff.Mode.SRC_ATOP);
		
		// The views found below are kept in fields and refilled on every load, so the loaders and
		// listeners always draw into this view.
		View v = inflater.inflate(R.layout.schedule, container, false);
		
		scrollStages 		= (TwoDScrollView)v.findViewById ( R.id.stagesScrollView );
		stagesListLayout 	= (LinearLayout)v.findViewById ( R.id.stagesListLayout );
		twoDScroll 			= (TwoDScrollView)v.findViewById ( R.id.twoDScroll );
		scheduleLinear 		= (LinearLayout)v.findViewById ( R.id.scheduleLinear );
		timeScroll 			= (TwoDScrollView)v.findViewById ( R.id.timeIndicatorScroll );
		timeContainer 		= (RelativeLayout)v.findViewById ( R.id.timeContainer );
		// Only onSingleTapUp among the listener methods below does any work.
		gestureScanner 		= new GestureDetector ( telrerelActivity, this );

		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
		
		MyLog.i ( LOG_TAG, "onResume" );
		getSherlockActivity().getSupportActionBar().setTitle( R.string.action_program );
		// Taken on every resume so the closest-day lookup and the choice of day use the current
		// time.
		timeNow = DateTimeUtils.getTimeNow();
		
		Cursor cdays = Queries.getDays ( telrerelActivity );
		daysCount = cdays.getCount();
		// Read only here (setDays copies the days), so it is closed below rather than kept open by
		// the activity until it ends.
		telrerelActivity.stopManagingCursor ( cdays );

		// With no days the empty message is shown and the method returns before the menu, the
		// touch listener and the orientation are set up. With one day no tabs are built and
		// loadData runs at once; with more days the only load comes from selecting a tab in
		// setTabs.
		switch ( daysCount ) {
		case 0:
			cdays.close();
			setProgramEmpty();
			return;
		case 1:
			singleDay = true;
			// A day stored with another event's program can lie past this program's one day.
			if ( currentlySelectedDay > daysCount ) currentlySelectedDay = Queries.getClosestDay ( telrerelActivity, timeNow );
			loadData();
			break;
		
		default:
			setDays ( cdays );
			// getClosestDay runs before loadSettings, and loadSettings passes the current value as
			// its default, so a stored day wins and the closest day is used only when nothing was
			// saved.
			currentlySelectedDay = Queries.getClosestDay ( telrerelActivity, timeNow );
			
			loadSettings();
			// A day stored with another event's program can lie past this program's days.
			if ( currentlySelectedDay > daysCount ) currentlySelectedDay = Queries.getClosestDay ( telrerelActivity, timeNow );
			setTabs();
			break;
		}
		cdays.close();
		
		// enable option menu
		this.setHasOptionsMenu ( true );
		// Lets drags and taps on the time strip drive the grid and stage list; onPause removes the
		// listener again.
		timeScroll.setOnTouchListener ( twoDScrolListener );
		
		// Rotation is free only while this screen shows; onPause restores portrait and clears
		// landScapeProgram.
		telrerelActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		telrerelActivity.landScapeProgram = true;
	}
	
	@Override
	public void onPause() {
		// Saves the day and filter, then removes the day tabs and restores standard navigation so
		// the next fragment starts without them.
		super.onPause();
		MyLog.i( LOG_TAG, "onPause, store selected day " + currentlySelectedDay );
		
		telrerelActivity.landScapeProgram = false;
		telrerelActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		timeScroll.setOnTouchListener ( null );
		
		saveSettings();
		getSherlockActivity().getSupportActionBar().removeAllTabs();
		getSherlockActivity().getSupportActionBar().setNavigationMode ( ActionBar.NAVIGATION_MODE_STANDARD );
	}
	
	/**
	 * The loaders are owned by the activity's loader manager and keyed by fixed ids, so they are
	 * destroyed here so they do not outlive this fragment's view, which they fill. onResume starts
	 * them again for a new view.
	 */
	@Override
	public void onDestroyView() {
		telrerelActivity.getSupportLoaderManager().destroyLoader( CURSOR_ID_TIMELINE_STARTTIMES );
		telrerelActivity.getSupportLoaderManager().destroyLoader( CURSOR_ID_TIMELINE_ENDTIMES );
		telrerelActivity.getSupportLoaderManager().destroyLoader( CURSOR_ID_STAGES );
		
		super.onDestroyView();
	}
	
	// Set Days
	private void setDays ( Cursor cursor ) {
		// Fills the array in cursor order from the id_one and name_one columns; if the cursor has
		// no first row the slots stay null.
		days = new ProgramDay [ daysCount ];
		
		if ( cursor.moveToFirst() ) {
			for ( int i=0 ; i < daysCount ; i++ ) {
				days[i] = new ProgramDay ( cursor.getInt ( cursor.getColumnIndex ( "id_one" ) ), cursor.getString ( cursor.getColumnIndex ( "name_one" ) ) );
				cursor.moveToNext();
			}
		}
	}
	
	/**
	 * Builds one tab per day, tagged with the day id that onTabSelected reads back into
	 * currentlySelectedDay.
	 */
	private void setTabs () {

		MyLog.i ( LOG_TAG, "----- setTabs() -----" );
		
		// The day chosen in onResume is saved before tabs are added and restored after, so the tab
		// selected below is that day even if a tab callback changed the field meanwhile.
		int tmpDay = currentlySelectedDay;
		
		ActionBar actionbar = getSherlockActivity().getSupportActionBar();
		actionbar.setTitle ( R.string.programTitle );
		actionbar.removeAllTabs();
		
		for (int i=0 ; i<daysCount ; i++) {
			MyLog.i ( LOG_TAG, "Add tab " + days[i].name );
			ActionBar.Tab tempTab = actionbar.newTab();
			SpannableString s = new SpannableString( days[i].name );
			// The custom typeface span covers the whole tab label.
			s.setSpan(new TypefaceSpan( getActivity(), "pfisotextproregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tempTab.setText( s );
			tempTab.setTag( days[i].id );
			tempTab.setTabListener( this );
			
			actionbar.addTab( tempTab );
		}
		actionbar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
		currentlySelectedDay = tmpDay;
		
		MyLog.i ( LOG_TAG, "setTabs select tab at " + currentlySelectedDay );
		// The selected day is used as a 1-based tab position, while onTabSelected stores the tab's
		// day id. Both agree because the days are loaded in id order, and ids run 1..daysCount.
		actionbar.selectTab( actionbar.getTabAt( currentlySelectedDay - 1 ) );
	}
	
	/**
	 * Shows the empty message in place of the schedule container and the progress bar.
	 */
	private void setProgramEmpty () {
		View v = getView();
		hideLoading();

		// With the favorites filter on, the menu stays so the toggle can still turn the filter
		// off; with the plain program empty the menu is hidden.
		if (filterFavorites) {
			((TextView) v.findViewById(R.id.ProgramEmpty)).setText( getResources().getString( R.string.myprogramEmpty ));
			setHasOptionsMenu(true);
		} else {
			((TextView) v.findViewById(R.id.ProgramEmpty)).setText( getResources().getString( R.string.programEmpty ) );
			setHasOptionsMenu(false);
		}
		
		v.findViewById(R.id.ProgramEmpty).setVisibility(View.VISIBLE);	
		v.findViewById(R.id.ProgramScheduleContainer).setVisibility(View.GONE);
	}
	
	// Timeline drawing
	private void loadTimeLine(Date startTime, Date endTime) {
        // aux starts at the first whole hour after startTime, keeping its seconds: 19:59:36
        // becomes 19:00:36, then 20:00:36.
        Calendar aux = Calendar.getInstance();
        aux.setTime(startTime);
        aux.set(Calendar.MINUTE, 0);
        aux.add(Calendar.HOUR_OF_DAY, 1);

        timeContainer.removeAllViews();
        
        DisplayMetrics metrics = new DisplayMetrics();
		telrerelActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The whole range in dp, e.g. 19:59:36 to 23:00:24 is 3 h 0 m 48 s, giving 10848000 × 160
		// / 3600000 = 482 dp, or 964 px at density 2.
		scheduleWidth = diffToPixels(startTime, endTime);
		timeContainer.getLayoutParams().width = (int)(scheduleWidth * metrics.density);
		
        int hoursbarHeight = (int) getResources().getDimension(R.dimen.scheduleStageContainerHeight);

        // One label and one divider per whole hour strictly before endTime; the label sits 4 dp
        // right of its hour mark, and the 2 dp divider is two thirds of the bar height with a top
        // margin of one third, so it reaches the bar's bottom.
        while (aux.getTime().before(endTime)) {
            TextView tx = new TextView(telrerelActivity);
            String auxHours = new SimpleDateFormat("HH:mm").format(aux.getTime());
            tx.setText(auxHours);
            tx.setMaxLines(1);
            tx.setTextColor(getResources().getColor(R.color.ProgramTimeText));
            
            LayoutParams lp1 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
            lp1.setMargins ( (int)(metrics.density * ( diffToPixels ( startTime, aux.getTime() ) + 4 ) ), 0, 0, 0);
            timeContainer.addView ( tx, lp1 );

            LayoutParams lp2 = new RelativeLayout.LayoutParams( (int) ( metrics.density * 2 ), (int)(hoursbarHeight*0.67) );
            lp2.setMargins( (int)(metrics.density*(diffToPixels(startTime, aux.getTime()))), hoursbarHeight/3, 0, 0);
            
            View oClockLine = new View(telrerelActivity);
            oClockLine.setBackgroundColor(getResources().getColor(R.color.ProgramTimeDivider));
            timeContainer.addView(oClockLine, lp2);

            aux.add(Calendar.HOUR_OF_DAY, 1);
        }
        
        //  Timezone
        TimeZone eventTz = TimeZone.getTimeZone( TelreRelActivity.event.timezone );
        TimeZone mobileTz = TimeZone.getDefault();
        Date now = new Date(System.currentTimeMillis());
        long timeOffset = eventTz.getOffset(now.getTime()) - mobileTz.getOffset(now.getTime());
        now.setTime(now.getTime()+timeOffset);

        // The 3 dp current-time line is drawn, and the view scrolled to the current hour, only
        // while now lies inside the day; otherwise the view scrolls back to the start.
        if (now.after(startTime) && now.before(endTime)) {
        	LayoutParams lp3 = new RelativeLayout.LayoutParams( (int)((3)*metrics.density), getTimeLineHeight( metrics ) );
            lp3.setMargins( (int)( metrics.density * ( diffToPixels ( startTime, now ) ) ), 0, 0, 0 );
            View currentTime = new View(telrerelActivity);
            currentTime.setBackgroundColor(getResources().getColor(R.color.ProgramCurrentTime));
            timeContainer.addView(currentTime, lp3);
            
            scrollToHour ( startTime, now );
        } else {
			scrollToHour ( startTime, null );
        }
    }
	
	/**
	 * Before layout the strip's height is 0, so the height falls back to the screen height less
	 * the measured height and 250 px.
	 */
	private int getTimeLineHeight(DisplayMetrics metrics) {
		
		if (timeScroll.getHeight() == 0)
			return metrics.heightPixels - timeScroll.getMeasuredHeight() - 250;
		else
			return timeScroll.getHeight();
	}
	
	/**
	 * All three scroll views get the same x, so hour labels, stage rows and blocks stay aligned.
	 */
	private void scrollToHour(Date startTime, Date scrollToTime) {
		if (scrollToTime != null) {
			// Sets the passed Date itself to the whole hour in the default time zone, keeping
			// seconds: 21:37 becomes 21:00 before the offset is measured.
			scrollToTime.setMinutes ( 0 );
			
			DisplayMetrics metrics = new DisplayMetrics();
			telrerelActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int scrollTo = (int) ( metrics.density * diffToPixels ( startTime, scrollToTime ) );

			twoDScroll.smoothScrollTo( scrollTo, 0 );
			scrollStages.smoothScrollTo( scrollTo, 0 );
			timeScroll.smoothScrollTo( scrollTo, 0 );
		} else {
			twoDScroll.smoothScrollTo( 0, 0 );
			scrollStages.smoothScrollTo( 0, 0 );
			timeScroll.smoothScrollTo ( 0, 0 );
		}
	}
	
	/**
	 * Flips the filter, reloads the day through the loader chain, then stores the new value.
	 */
	private void setFilterFavorites () {
		
		if (filterFavorites)
			filterFavorites = false;
		else
			filterFavorites = true;

		loadData();
		saveSettings();
    	
		if (filterFavorites) {
    	}
	}
	
	// Stages and view layouts loading
	private void loadStages(Cursor c) {

		// Rebuilds the stage column and the schedule rows from scratch for the current cursor.
		LayoutInflater inflater = telrerelActivity.getLayoutInflater();
		DisplayMetrics metrics = new DisplayMetrics();
		telrerelActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		
		stagesListLayout.removeAllViews();
		scheduleLinear.removeAllViews();
		RelativeLayout rcontainer = null;
		RelativeLayout.LayoutParams lp = null;
		// -1 makes the first cursor row always start a new stage row.
		int curStage = -1;
		
		((RelativeLayout) scheduleLinear.getParent()).getLayoutParams().width = (int)( scheduleWidth * metrics.density );

		// With no rows the empty message shows and the loop below does nothing.
		if (c.getCount() == 0) {
			setProgramEmpty();
		} else {
			getView().findViewById(R.id.ProgramScheduleContainer).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ProgramEmpty).setVisibility(View.GONE);
		}
		
		int stageColumn 		= c.getColumnIndex( "id_two" );
		int stageNameColumn 	= c.getColumnIndex( "name_two" );
		// Cleared so taps are forwarded only to blocks of the current load.
		eventViews.clear();
		
		while (c.moveToNext()) {
		
			// A new stage name row and block container start whenever the stage id differs from
			// the previous row's, so rows of one stage must come adjacent in the cursor or that
			// stage appears twice.
			if (c.getInt (stageColumn) != curStage)  {

				curStage = c.getInt(stageColumn);

				RelativeLayout rnew = (RelativeLayout) inflater.inflate(R.layout.schedule_stages_row, stagesListLayout, false);

				String curStageName = c.getString(stageNameColumn);
				((TextView) rnew.findViewById(R.id.stageNameTxt)).setText(curStageName);
				stagesListLayout.addView(rnew);
				
				rcontainer = (RelativeLayout) inflater.inflate(R.layout.schedule_container_row, scheduleLinear, false);
				scheduleLinear.addView(rcontainer);
			} 
			
			RelativeLayout rpre = (RelativeLayout) inflater.inflate(R.layout.schedule_item, rcontainer, false);
			
			// Blocks alternate color by stage id parity: stage 4 gets color_01, stage 3 gets
			// color_02.
			if ( isEven (curStage) ) {
				rpre.setBackgroundColor(getResources().getColor(R.color.schedule_performance_color_01));
			} else {
				rpre.setBackgroundColor(getResources().getColor(R.color.schedule_performance_color_02));
			}
			
			// Width comes from the event's length and the left margin from _startTime: an event
			// 21:00 to 22:30 with _startTime 19:59:36 is 240 dp wide and 161 dp from the left.
			try {
				Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse( c.getString( c.getColumnIndex( "time_from" ) ) );
				Date d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse( c.getString( c.getColumnIndex( "time_to" ) ) );
				String eventName = c.getString( c.getColumnIndex( "name_three" ) );
				
				// feed views
				rpre.setTag( Integer.valueOf ( c.getInt( c.getColumnIndex( "id_three" ) ) ) );
				((TextView) rpre.getChildAt(0)).setText( eventName );
				((TextView) rpre.getChildAt(1)).setText( 
					new SimpleDateFormat("HH:mm").format(d1) + 
					" - " + 
					new SimpleDateFormat("HH:mm").format(d2) 
				);
				
				lp = new RelativeLayout.LayoutParams( (int)( metrics.density * ( diffToPixels (d1,d2) ) ), LayoutParams.MATCH_PARENT );
				lp.setMargins ( (int)( metrics.density * ( diffToPixels ( _startTime, d1 ) ) ), 0, 0, 0 );
				
				// set click listener
				rpre.setOnTouchListener ( eventTouchListener );
				eventViews.add(rpre);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			rcontainer.addView ( rpre, lp );
		}
		
	}
	
	// Opens the artist info when the touch lies inside the event view
	private final OnTouchListener eventTouchListener = new OnTouchListener () {
		@Override
		public boolean onTouch ( View v, MotionEvent event ) {
			
			// Compares raw screen coordinates with the view's screen position; the in-place
			// subtractions turn the touch into view-relative coordinates before the width and
			// height checks, so a view at (100, 300) sized 240×80 accepts a touch at (150, 330) as
			// (50, 30).
			int[] v_pos = new int [2];
			int[] clic_pos = new int []{ (int)event.getRawX(), (int)event.getRawY() };
			v.getLocationOnScreen(v_pos);
			
			if ( 
				(v_pos[0] < clic_pos[0]) && (v_pos[1] < clic_pos[1]) &&
				(((clic_pos[0] -= v_pos[0]) < v.getWidth()) && ((clic_pos[1] -= v_pos[1]) < v.getHeight()))) {
				MyLog.i ( LOG_TAG, "Open artist" );

				Program_Artist_Info f = new Program_Artist_Info();
				Bundle b = new Bundle();
				b.putInt ( "positionLayerThree", (Integer) v.getTag() );
				f.setArguments(b);
				telrerelActivity.startMainFragment( f, "artist_info" );
			}
			
			// Returns false so the touch still reaches other handlers.
			return false;
		}
	};

	// util functions
	
	private boolean isEven ( int number ) {
		// Tests the lowest bit, which also gives the right answer for negative numbers.
		return (number & 1) == 0;
	}
	
	/**
	 * Takes the absolute difference, so argument order does not matter; it multiplies in long
	 * before dividing by one hour in milliseconds and then truncates, so 30 minutes give 1800000 ×
	 * 160 / 3600000 = 80 dp.
	 */
	private int diffToPixels ( Date d1, Date d2 ) {
		int r;
		long diff;
		diff = Math.abs (  d1.getTime() - d2.getTime() );
		diff = diff * hourWidth;

		r = (int) (diff / (3600 * 1000));
		return r;
	}
	
	// gesture scanner interface functions
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * Every block receives the same tap; each block's listener checks the raw coordinates against
	 * its own bounds, so only the block under the finger opens artist info.
	 */
	@Override
	public boolean onSingleTapUp ( MotionEvent e ) {
		
		MyLog.i ( "Schedule", "TAP-----" );
		for ( RelativeLayout i : eventViews ) {
			i.dispatchTouchEvent(e);
		}
		return false;
	}
	
	// tab listener
	@Override
	public void onTabSelected ( Tab tab, FragmentTransaction ft ) {
		MyLog.i( LOG_TAG, "onTabSelected set tab " + tab.getTag() );
	
		// The tag is the day id set in setTabs; loadData then restarts the loader chain for that
		// day.
		currentlySelectedDay = (Integer) tab.getTag();
		loadData();
	}

	@Override
	public void onTabUnselected ( Tab tab, FragmentTransaction ft ) {
	}

	@Override
	public void onTabReselected ( Tab tab, FragmentTransaction ft ) {
	}
	
	private void saveSettings() {
		// Same preferences file and keys as loadSettings; commit writes before returning.
		SharedPreferences settings 	= telrerelActivity.getSharedPreferences ( "TELREREL-VUURWERK", Context.MODE_PRIVATE );
		Editor editor 				= settings.edit();
		
		editor.putInt ( "scheduleSelDay", currentlySelectedDay );
		editor.putBoolean ( "scheduleFavOnly", filterFavorites );
		editor.commit();
	}
	
	private void loadSettings() {
		SharedPreferences settings = telrerelActivity.getSharedPreferences ( "TELREREL-VUURWERK", Context.MODE_PRIVATE );

		filterFavorites = settings.getBoolean ( "scheduleFavOnly", false );
		currentlySelectedDay 	= settings.getInt ( "scheduleSelDay", currentlySelectedDay );
	}
	
	private void loadData() {
        // Shows the spinner and starts the chain; the end-time and stage loaders are started from
        // onLoadFinished.
        showLoading();
        loadDayStartTime();
	}
	
	private void loadDayStartTime () {
		// initLoader would reuse an existing loader with its old query, so an existing one is
		// restarted, which runs onCreateLoader again with the current day and filter.
		Loader<Cursor> cl = telrerelActivity.getSupportLoaderManager().getLoader ( CURSOR_ID_TIMELINE_STARTTIMES );
		
		if ( cl == null ) {
			telrerelActivity.getSupportLoaderManager().initLoader ( CURSOR_ID_TIMELINE_STARTTIMES, null, this );
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader ( CURSOR_ID_TIMELINE_STARTTIMES, null, this );
		}
	}
	
	private void loadDayEndTime () {
		// Same init-or-restart choice as for the start-time loader.
		Loader<Cursor> cl = telrerelActivity.getSupportLoaderManager().getLoader ( CURSOR_ID_TIMELINE_ENDTIMES );
		
		if ( cl == null ) {
			telrerelActivity.getSupportLoaderManager().initLoader ( CURSOR_ID_TIMELINE_ENDTIMES, null, this );
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader ( CURSOR_ID_TIMELINE_ENDTIMES, null, this );
		}
	}
	
	private void loadStages () {
		// Same init-or-restart choice as for the start-time loader.
		Loader<Cursor> cl = telrerelActivity.getSupportLoaderManager().getLoader ( CURSOR_ID_STAGES );
		
		if ( cl == null ) {
			telrerelActivity.getSupportLoaderManager().initLoader ( CURSOR_ID_STAGES, null, this );
		} else {
			telrerelActivity.getSupportLoaderManager().restartLoader ( CURSOR_ID_STAGES, null, this );
		} 
	}
	
	// Loader functions
	@Override
	public Loader<Cursor> onCreateLoader ( int id, Bundle args ) {
		// The queries read filterFavorites, currentlySelectedDay and singleDay at the moment the
		// loader is created; an unknown id yields null.
		MyLog.v( LOG_TAG, "onCreateLoader" );
		CursorLoader cl = null;
		
		switch ( id ) {
		case CURSOR_ID_TIMELINE_STARTTIMES:
			cl = Queries.getDayStartTime ( telrerelActivity , filterFavorites, currentlySelectedDay );
			break;
			
		case CURSOR_ID_TIMELINE_ENDTIMES:
			cl = Queries.getDayEndTime ( telrerelActivity, filterFavorites, currentlySelectedDay );
			break;
			
		case CURSOR_ID_STAGES:
			cl = Queries.getPerformancesInfo ( telrerelActivity, filterFavorites, singleDay, currentlySelectedDay );
			break;
		}
		
		return cl;
	}
	
	@Override
	public void onLoadFinished ( Loader<Cursor> loader, Cursor cursor ) {
		MyLog.v( LOG_TAG, "onLoadFinished" );
		
		// Each step uses the loader id to pick what to draw and which loader to start next.
		switch ( loader.getId() ) {
		case CURSOR_ID_TIMELINE_STARTTIMES:
			try {
				// With no start time the empty message shows and the break leaves the switch, so
				// the end-time and stage loaders are not started.
				if ( !cursor.moveToFirst() ) {
					setProgramEmpty();
					break;
				}
				String tmpTime = cursor.getString ( 0 );
				// Moves the first start 24 s earlier, so 20:00 becomes 19:59:36.
				_startTime = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tmpTime).getTime() - 24000L);
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			loadDayEndTime();
			break;

		case CURSOR_ID_TIMELINE_ENDTIMES:
			
			try {
				cursor.moveToFirst();
				String tmpTime = cursor.getString ( 0 );
				// Moves the last end 24 s later, so 23:00 becomes 23:00:24.
				_endTime = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tmpTime).getTime() + 24000L);
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			// loadTimeLine sets scheduleWidth, which loadStages then uses for the width of the
			// rows container.
			loadTimeLine( _startTime, _endTime );
			loadStages();

			break;
			
		case CURSOR_ID_STAGES:
			// Draws the rows, then hides the spinner now that all three loads have finished.
			loadStages ( cursor );
			twoDScroll.invalidate();
			hideLoading();
			
			break;
		}
	}
	
	/**
	 * Nothing to release here, because loadStages copies the cursor's values into views and keeps
	 * no reference to the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	// Global view functions
	private void showLoading() {
		// Hides both the schedule and the empty message while loading, so neither shows stale
		// content.
		getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ProgramScheduleContainer).setVisibility(View.GONE);
		getView().findViewById(R.id.ProgramEmpty).setVisibility(View.GONE);
	}
	
	/**
	 * Leaves the empty message as it is.
	 */
	private void hideLoading() {
		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
		getView().findViewById(R.id.ProgramScheduleContainer).setVisibility(View.VISIBLE);
	}
	
	// touch listener for timescroll
	private final OnTouchListener twoDScrolListener = new OnTouchListener() {
		// The same event is fed to the grid, the stage list and the gesture detector, so a drag on
		// the time strip scrolls all three and a tap reaches onSingleTapUp.
		@Override
		public boolean onTouch ( View v, MotionEvent event ) {
			
			synchronized ( event ) {
				twoDScroll.onTouchEvent(event);
				scrollStages.onTouchEvent(event);
				gestureScanner.onTouchEvent(event);
				
				// Return false so that view can handle the events on his own.
				return false;
			}
		}
	};
}
