/*
 * Robolectric tests of the artist buzz screen. Each test starts the activity, opens the artist at
 * position 1 through openArtist and taps its buzz button. It then waits on the shared Screens
 * helper until the feed or an error dialog has settled. The tests check that pages of posts fill
 * the list, the action bar title and the buzz table, and that a later page leaves the scroll place
 * alone. They also check that a missing connection or an error status brings the user back to the
 * info screen with a dialog. openArtist is package-visible so the link test can open the same
 * artist.
 */
package nl.telrerel.vuurwerk.fragments.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.storage.tables.BuzzTable;

@RunWith(RobolectricTestRunner.class)
public class Program_Artist_BuzzTest {

	/** Opens The Sparks as the artist list does. */
	static void openArtist(TelreRelActivity activity) {
		Program_Artist_Info artist = new Program_Artist_Info();
		// The fragment gets its artist through the arguments bundle. Position 1 is the artist
		// whose posts and title the tests below assert.
		Bundle b = new Bundle();
		b.putInt("positionLayerThree", 1);
		artist.setArguments(b);
		activity.startMainFragment(artist, "artist_info");
		Screens.idle();
	}

	/** The Sparks' buzz button. */
	private static void openBuzz(TelreRelActivity activity) {
		openArtist(activity);
		Screens.click(activity, R.id.btnBuzz);
	}

	/** Each post's text and source; the time between them depends on today. */
	private static List<String> posts(ListView list) {
		List<String> posts = new ArrayList<String>();
		List<String> rows = Screens.rows(list);
		// Header and footer rows are cut off. For example, with one header, four posts and a
		// footer, rows has 6 entries and subList(1, 5) keeps only the posts. While a loading
		// footer is still attached, it is left out too.
		for (String row : rows.subList(list.getHeaderViewsCount(), rows.size() - list.getFooterViewsCount())) {
			String[] texts = row.split("\\|");
			// Only the first and last pieces are kept and joined again, so "text|time|source"
			// becomes "text|source".
			posts.add(texts[0] + "|" + texts[texts.length - 1]);
		}
		return posts;
	}

	@Test
	public void listsTheServedFeedPageByPage() {
		TelreRelActivity activity = Screens.startLater();
		openBuzz(activity);
		ListView list = (ListView) activity.findViewById(R.id.listPullAndLoad);
		// The first page holds 3 posts; the end of the list is then in view, so the next page
		// (offset 3) is asked for, which brings the last post.
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && posts(list).size() == 4 && list.getFooterViewsCount() == 0));
		assertEquals(Arrays.asList("The Sparks Sound check done, see you tonight!|Twitter",
				"Festival Crew Queue for the Tent is short now|Facebook",
				"Rockets New song in the set: Night Lights|Twitter",
				"Glow Two days to go|Instagram"), posts(list));
		assertEquals("The Sparks buzz", activity.getSupportActionBar().getTitle().toString());
		// Every served post, from both pages, is also stored, so the table holds all 4 rows.
		Cursor c = activity.getContentResolver().query(BuzzTable.TABLE_URI, null, null, null, null);
		assertEquals(4, c.getCount());
		c.close();
	}

	/**
	 * The h150dp qualifier makes the screen short enough that the first 3 posts overflow it, so
	 * the next page waits for a scroll.
	 */
	@Test
	@Config(qualifiers = "h150dp")
	public void theNextPageLeavesTheListWhereTheUserScrolledIt() {
		TelreRelActivity activity = Screens.startLater();
		openBuzz(activity);
		ListView list = (ListView) activity.findViewById(R.id.listPullAndLoad);
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null));
		// On a short screen the end comes into view, and the next page is asked for, once the
		// user scrolls down to the last post.
		list.setSelection(3);
		// A forced measure and layout pass makes the selection take effect, so the first visible
		// position can be read at once.
		layOut(list);
		// This records where the user's scroll left the list before the next page arrives.
		int first = list.getFirstVisiblePosition();
		assertTrue(Screens.waitUntil(() -> list.getFooterViewsCount() == 0));
		layOut(list);
		// After the page is added and the list laid out again, the same row must still be first; a
		// jump to the top would change it.
		assertEquals(first, list.getFirstVisiblePosition());
	}

	/**
	 * Measures and lays out the list at a fixed 480 by 100 pixels, outside the normal layout pass,
	 * so positions are current right after a change.
	 */
	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
	}

	@Test
	public void anErrorSaysSoAndClosesTheScreen() {
		TelreRelActivity activity = Screens.startLater();

		// No connection: nothing is asked.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the second half, which needs a connection, can put
		// it back.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		openBuzz(activity);
		// Without a network the check fails before any request is sent, so the dialog is up right
		// after the click and no wait is needed.
		assertEquals(activity.getString(R.string.no_internet_connection_error), message());
		assertTrue(Screens.shown(activity) instanceof Program_Artist_Info);
		shadowOf(cm).setActiveNetworkInfo(online);

		// The backoffice answers with an error status.
		String feed = Constants.url_GetBuzz;
		// Pointing the feed at a path the backoffice does not serve makes it answer with an error
		// status. The finally block restores the static URL so later tests see the real feed.
		Constants.url_GetBuzz = Constants.URL_BASE + "/buzz/nothing";
		try {
			openBuzz(activity);
			// This request runs in the background, so the test waits for the info screen to return
			// before it reads the dialog.
			assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Program_Artist_Info));
			assertEquals(activity.getString(R.string.error_unknown), message());
		} finally {
			Constants.url_GetBuzz = feed;
		}
	}

	private static String message() {
		// Takes the newest AlertDialog Robolectric has recorded, so the message is the one from
		// the latest failure.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}
}
