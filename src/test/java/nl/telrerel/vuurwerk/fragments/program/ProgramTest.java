/*
 * Tests the program screens on the bundled program described below: the schedule, the stages
 * pager, the artist list, artist info and my program. Tests open the program from a later start,
 * some after first editing the program tables through the content resolver: renaming days,
 * deleting a day, moving times into the past, or marking favourites. Menu actions go straight to
 * the shown fragment's onOptionsItemSelected. Stage pages are read after forcing a layout of the
 * whole window.
 */
package nl.telrerel.vuurwerk.fragments.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;

/**
 * The program screens on the bundled program: Friday, Main stage: The Sparks 20:00-21:00,
 * Rockets 21:30-22:30; Tent: Glow 20:30-21:30; Saturday, Main stage: The Sparks 22:00-23:00
 * (times in the event's time zone, as stored).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	/**
	 * Set by every test, directly or through openSchedule, and read by all the helpers.
	 */
	private TelreRelActivity activity;

	private void openSchedule() {
		activity = Screens.startLater();
		Screens.click(activity, R.id.homeProgram);
		// The schedule fills in asynchronously; a first child in scheduleLinear means it has
		// drawn. The wait's result is not asserted.
		Screens.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.scheduleLinear)).getChildCount() > 0);
	}

	private void menu(int id) {
		((MyFragment) Screens.shown(activity)).onOptionsItemSelected(new ActionMenuItem(activity, 0, id, 0, 0, ""));
		Screens.idle();
	}

	private ListView openArtistList() {
		openSchedule();
		menu(R.id.menuArtists);
		return (ListView) activity.findViewById(R.id.ArtistList);
	}

	private int favorites(String artist) {
		// Sums the isfavorite flag over all of the artist's performances, so The Sparks, who have
		// two, could count 2.
		Cursor c = activity.getContentResolver().query(ProgramTable.GetEventInfo.TABLE_URI,
				new String[] { "isfavorite" }, "name_three=?", new String[] { artist }, null);
		int favorites = 0;
		while (c.moveToNext()) {
			favorites += c.getInt(0);
		}
		c.close();
		return favorites;
	}

	@Test
	public void scheduleShowsStagesAndOneBlockPerPerformance() {
		openSchedule();
		assertTrue(Screens.shown(activity) instanceof Program_Schedule);
		assertEquals(Arrays.asList("Main stage", "Tent"), Screens.texts(activity.findViewById(R.id.stagesListLayout)));
		// Only Friday's three performances appear, because the schedule shows one day. The blocks
		// run stage by stage, Main stage before Tent.
		assertEquals(Arrays.asList("The Sparks", "20:00 - 21:00", "Rockets", "21:30 - 22:30", "Glow", "20:30 - 21:30"),
				Screens.texts(activity.findViewById(R.id.scheduleLinear)));
	}

	@Test
	public void dayTabsRunInProgramOrderWhenTheirNamesSortOtherwise() {
		activity = Screens.startLater();
		rename(1, "Thursday");
		// Renamed like this, the names sort against program order: Friday comes before Thursday by
		// name, yet day 1, now Thursday, must stay the first tab.
		rename(2, "Friday");
		// As stored with the third day of another event's program: the closest day opens.
		activity.getSharedPreferences("TELREREL-VUURWERK", 0).edit().putInt("scheduleSelDay", 3).commit();
		Screens.click(activity, R.id.homeProgram);
		Screens.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.scheduleLinear)).getChildCount() > 0);
		// Day 1 opens, and its first block is still The Sparks' Friday show.
		assertEquals("Thursday", activity.getSupportActionBar().getSelectedTab().getText().toString());
		assertEquals("The Sparks", Screens.texts(activity.findViewById(R.id.scheduleLinear)).get(0));
		menu(R.id.menuStages);
		// Two pages, one for each stage that day 1 has.
		assertTrue(Screens.waitUntil(() -> pagesLoaded((ViewPager) activity.findViewById(R.id.viewPager), 2)));
		assertEquals("Thursday", activity.getSupportActionBar().getSelectedTab().getText().toString());
	}

	@Test
	public void aOneDayProgramOpensItsDayWhenAnotherDayWasStored() {
		activity = Screens.startLater();
		activity.getContentResolver().delete(ProgramTable.Days.TABLE_URI, "id_one=?", new String[] { "2" });
		// Day 2 is removed from both the days and the performances, which leaves a one-day program
		// whose stored choice points at the deleted day.
		activity.getContentResolver().delete(ProgramTable.RelationBetweenLayers.TABLE_URI, "id_one=?", new String[] { "2" });
		activity.getSharedPreferences("TELREREL-VUURWERK", 0).edit().putInt("scheduleSelDay", 2).commit();
		Screens.click(activity, R.id.homeProgram);
		assertTrue(Screens.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.scheduleLinear)).getChildCount() > 0));
		// The remaining day opens instead of the schedule staying empty.
		assertEquals("The Sparks", Screens.texts(activity.findViewById(R.id.scheduleLinear)).get(0));
	}

	@Test
	public void stagesFromTheMenuStartOnTheClosestDay() {
		activity = Screens.startLater();
		// Friday is over: its performances lie in the past, so Saturday is the closest day.
		ContentValues past = new ContentValues();
		past.put("time_from", "2020-07-02 18:00");
		activity.getContentResolver().update(ProgramTable.RelationBetweenLayers.TABLE_URI, past, "id_one=?", new String[] { "1" });
		Screens.click(activity, R.id.homeProgram);
		menu(R.id.menuStages);
		// Saturday has only the Main stage, so one page.
		assertTrue(Screens.waitUntil(() -> pagesLoaded((ViewPager) activity.findViewById(R.id.viewPager), 1)));
		assertEquals("Saturday", activity.getSupportActionBar().getSelectedTab().getText().toString());
	}

	private void rename(int day, String name) {
		ContentValues values = new ContentValues();
		values.put("name_one", name);
		activity.getContentResolver().update(ProgramTable.Days.TABLE_URI, values, "id_one=?", new String[] { String.valueOf(day) });
	}

	@Test
	public void stagesShowOnePagePerStage() {
		openSchedule();
		menu(R.id.menuStages);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertTrue(Screens.waitUntil(() -> pagesLoaded(pager, 2)));
		assertEquals(Arrays.asList("Main stage|The Sparks|20:00 - 21:00|Rockets|21:30 - 22:30", "Tent|Glow|20:30 - 21:30"),
				stagePages(pager));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.pageIndicator)).getChildCount());
	}

	/** Each stage page loads its own list: true once that many pages show their lists. */
	private boolean pagesLoaded(ViewPager pager, int count) {
		// A pager without an adapter has no pages to check yet.
		if (pager.getAdapter() == null) {
			return false;
		}
		// ViewPager adds its pages while it is measured and laid out, so the window is laid out
		// again on every poll.
		layOut();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ListView) pager.getChildAt(i).findViewById(R.id.ProgramList)).getAdapter() == null) {
				return false;
			}
		}
		// A different count means pages are still coming or the pager holds another number of
		// them.
		return pager.getChildCount() == count;
	}

	private void layOut() {
		View decor = activity.getWindow().getDecorView();
		// A fixed size of 480 by 800 gives every view a real size to lay out in.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	private List<String> stagePages(ViewPager pager) {
		layOut();
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			Program_Stages_Inner_Layout page = (Program_Stages_Inner_Layout) pager.getChildAt(i);
			List<String> texts = new ArrayList<String>(Screens.texts(page.findViewById(R.id.tvStageName)));
			texts.addAll(Screens.rows((ListView) page.findViewById(R.id.ProgramList)));
			// Each page is put at the front, so the pages come out in the reverse of their child
			// order.
			pages.add(0, String.join("|", texts));
		}
		return pages;
	}

	@Test
	public void artistListOpensTheTappedArtistAndSearchNarrowsIt() {
		ListView list = openArtistList();
		// Each row is the artist's initial and name, and the rows are sorted by name.
		assertEquals(Arrays.asList("G|Glow", "R|Rockets", "T|The Sparks"), Screens.rows(list));

		// The search field is found by type, walking the window's views.
		EditText search = find(activity.getWindow().getDecorView(), EditText.class);
		search.setText("ock");
		// The filter applies asynchronously; a single row left means it has taken effect.
		assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals(Arrays.asList("R|Rockets"), Screens.rows(list));

		Screens.clickRow(list, 0);
		assertTrue(Screens.shown(activity) instanceof Program_Artist_Info);
		assertEquals("Rockets", Screens.texts(activity.findViewById(R.id.artistTitle)).get(0));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void favouriteSetsAndCancelsTheReminder() throws Exception {
		ListView list = openArtistList();
		// A tap on the drawn list: the adapter's cursor sits on the last row drawn, not the tapped one.
		Screens.rows(list);
		list.performItemClick(null, 0, 0);
		Screens.idle();
		assertEquals(Arrays.asList("Friday", "20:30 - 21:30", "Tent"), Screens.texts(activity.findViewById(R.id.artistTimeList)));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		// Marking a favourite sets isfavorite and schedules an alarm at the show's start, parsed
		// here in the JVM's default time zone.
		Screens.click(activity, R.id.btnAdd);
		assertEquals(1, favorites("Glow"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-07-02 20:30").getTime(),
				shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

		// A second tap undoes both the flag and the alarm.
		Screens.click(activity, R.id.btnAdd);
		assertEquals(0, favorites("Glow"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void favouriteOfAnArtistWithoutPerformancesOffersNone() {
		activity = Screens.startLater();
		// With artist 1's performances deleted, the favourite button has none to offer, and the
		// dialog holds only the name and OK.
		activity.getContentResolver().delete(ProgramTable.RelationBetweenLayers.TABLE_URI, "id_three=?", new String[] { "1" });
		Program_Artist_BuzzTest.openArtist(activity);
		Screens.click(activity, R.id.btnAdd);
		assertEquals(Arrays.asList("The Sparks", activity.getString(R.string.ok)),
				Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void performanceRowOpensItsStageOnItsDay() {
		ListView list = openArtistList();
		List<String> rows = Screens.rows(list);
		// Taps every row ending with The Sparks, and there is one such row.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).endsWith("The Sparks")) {
				Screens.clickRow(list, i);
			}
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llbuttons).getVisibility());
		// The Sparks play on Friday and on Saturday: the Saturday row.
		ViewGroup performances = (ViewGroup) activity.findViewById(R.id.artistTimeList);
		performances.getChildAt(performances.getChildCount() - 1).performClick();
		Screens.idle();
		assertTrue(Screens.shown(activity) instanceof Program_Stages);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertTrue(Screens.waitUntil(() -> pagesLoaded(pager, 1)));
		// One page, because on Saturday only the Main stage plays.
		assertEquals(Arrays.asList("Main stage|The Sparks|22:00 - 23:00"), stagePages(pager));
		assertEquals("Saturday", activity.getSupportActionBar().getSelectedTab().getText().toString());
	}

	@Test
	public void myProgramListsAndRemovesTheFavourite() {
		openSchedule();
		ContentValues favorite = new ContentValues();
		favorite.put("isfavorite", 1);
		// Artists 1 and 3 are marked favourite straight in the relations table, which gives three
		// performances: two on Friday and one on Saturday.
		activity.getContentResolver().update(ProgramTable.RelationBetweenLayers.TABLE_URI, favorite, "id_three IN (1, 3)", null);
		menu(R.id.menuMyProgram);
		ListView list = (ListView) activity.findViewById(R.id.ProgramList);
		// A day heading appears only on each day's first row.
		assertEquals(Arrays.asList("Friday|The Sparks|20:00 - 21:00 Main stage", "Glow|20:30 - 21:30 Tent",
				"Saturday|The Sparks|22:00 - 23:00 Main stage"), Screens.rows(list));

		// Friday's first goes: Glow opens Friday now, and Saturday keeps its heading.
		remove(list);
		assertEquals(Arrays.asList("Friday|Glow|20:30 - 21:30 Tent", "Saturday|The Sparks|22:00 - 23:00 Main stage"),
				Screens.rows(list));
		remove(list);
		// Two more removals empty the list, and Glow is then no longer a favourite in the table.
		remove(list);
		assertEquals(0, favorites("Glow"));
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Removes the first row through its long-press dialog. */
	private static void remove(ListView list) {
		// Calls the long-click listener directly with no row view, then picks item 1 of the dialog
		// it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.idle();
	}
}
