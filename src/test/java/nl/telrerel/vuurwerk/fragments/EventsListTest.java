/*
 * Exercises the events list against the stub server. Picking an event downloads and imports its
 * program, then shows Home, and a search narrows the rows. Every failure path leaves
 * TelreRelActivity.event as it was: a failed download, an unreadable stored events file, back
 * during loading, and no connection. Rows are addressed by position because date headers are
 * interleaved: row 1 is the first event and row 3 the second. Imported programs are read back
 * straight from the content resolver.
 */
package nl.telrerel.vuurwerk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.storage.FileManager;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;

@RunWith(RobolectricTestRunner.class)
public class EventsListTest {

	@Test
	public void pickingAnEventImportsItsProgram() {
		TelreRelActivity activity = Screens.startFirst();
		// Row 3 is the second event, since rows 0 and 2 are date headers, and its id is "2".
		Screens.clickRow(list(activity), 3);
		// The download and import finish asynchronously, so the test polls for Home instead of
		// asserting at once.
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Home));
		assertEquals("2", TelreRelActivity.event.eventID);
		// The order is the provider's default order, because names passes no sort order.
		assertEquals(Arrays.asList("Friday", "Saturday"), names(activity, ProgramTable.Days.TABLE_URI, "name_one"));
		assertEquals(Arrays.asList("North stage", "South stage"), names(activity, ProgramTable.Stages.TABLE_URI, "name_two"));
		assertEquals(Arrays.asList("Ice Rockets", "The Sparklers", "Snow Drums"), names(activity, ProgramTable.Artists.TABLE_URI, "name_three"));
	}

	@Test
	public void searchNarrowsTheListAndAFoundEventCanBePicked() {
		TelreRelActivity activity = Screens.startFirst();
		EditText search = (EditText) activity.findViewById(R.id.search);
		search.setText("win");
		// The filter applies asynchronously; two rows means one date header plus one event.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list(activity)).size() == 2));
		assertEquals(Arrays.asList("31 December 2027", "Winter Fireworks|2027-12-31 20:00:00"), Screens.rows(list(activity)));
		search.setText("");
		// The list now reads the search's cursor; the first one is closed.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list(activity)).size() == 4));
		Screens.clickRow(list(activity), 3);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Home));
		assertEquals("2", TelreRelActivity.event.eventID);
	}

	@Test
	public void aFailedDownloadStaysOnTheListWithTheEventItHad() {
		TelreRelActivity activity = Screens.startFirst();
		// Event 2 is imported first, so that the failing pick afterwards has an earlier event to
		// keep.
		Screens.clickRow(list(activity), 3);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Home));
		// The stand-in has no content for event 1: its downloads fail.
		Screens.click(activity, R.id.homeEvents);
		Screens.clickRow(list(activity), 1);
		assertFailedOnTheList(activity, "2");
		// Event 2's imported program survives the failed attempt: its days are still there.
		assertEquals(Arrays.asList("Friday", "Saturday"), names(activity, ProgramTable.Days.TABLE_URI, "name_one"));
	}

	@Test
	public void anImportThatFailsStaysOnTheListWithTheEventItHad() {
		TelreRelActivity activity = Screens.startFirst();
		// Event 2's downloads arrive, and the stored events list is unreadable.
		FileManager.saveJSON("{", "events.json", activity);
		// This pick fails at the import step, so the event stays "1", the one the first start set.
		Screens.clickRow(list(activity), 3);
		assertFailedOnTheList(activity, "1");
	}

	/**
	 * The dialog shows asynchronously, so it is polled for before the other checks run.
	 */
	private static void assertFailedOnTheList(TelreRelActivity activity, String eventID) {
		assertTrue(Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(activity.getString(R.string.error_unknown), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Screens.shown(activity) instanceof EventsList);
		assertEquals(View.VISIBLE, list(activity).getVisibility());
		assertEquals(eventID, TelreRelActivity.event.eventID);
	}

	@Test
	public void backWhileAnEventLoadsKeepsTheEventItHad() throws InterruptedException {
		TelreRelActivity activity = Screens.startFirst();
		Screens.clickRow(list(activity), 3);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Home));
		Screens.click(activity, R.id.homeEvents);
		Screens.clickRow(list(activity), 1);
		// Back is pressed while event 1 is still loading; the late answers must not change the
		// screen or the event.
		activity.onBackPressed();
		// Time for the downloads to answer.
		Thread.sleep(1000);
		// The queued work is run after the wait, so the effects of the answers are in place before
		// the asserts.
		Screens.idle();
		assertTrue(Screens.shown(activity) instanceof Home);
		assertEquals("2", TelreRelActivity.event.eventID);
	}

	@Test
	public void backFromASearchReturnsHome() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeEvents);
		// Focusing the search field makes this a back from a search; back must still go from the
		// list to Home.
		activity.findViewById(R.id.search).requestFocus();
		activity.onBackPressed();
		Screens.idle();
		assertTrue(Screens.shown(activity) instanceof Home);
	}

	@Test
	public void withoutAConnectionItSaysSo() {
		TelreRelActivity activity = Screens.startFirst();
		// A null active network makes the app see no connection. The pick is refused at once, so
		// the dialog is read without waiting.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Screens.clickRow(list(activity), 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_internet_connection_error),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(Screens.shown(activity) instanceof EventsList);
		// "1" is the event set by the first start, and the refused pick leaves it unchanged.
		assertEquals("1", TelreRelActivity.event.eventID);
	}

	private static ListView list(TelreRelActivity activity) {
		return (ListView) activity.findViewById(R.id.eventsList);
	}

	/**
	 * Reads one column of every row in a program table, in the provider's default order. The
	 * cursor is closed after reading.
	 */
	private static List<String> names(TelreRelActivity activity, Uri table, String column) {
		List<String> names = new ArrayList<String>();
		Cursor c = activity.getContentResolver().query(table, new String[] { column }, null, null, null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}
}
