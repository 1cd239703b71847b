/*
 * Tests the More screen: its row list, which depends on whether the current event has sponsors,
 * the Notifications screen's two toggles, and the Sponsors list. The news toggle goes through the
 * backoffice on the stub server, so its state is checked by reopening the screen and waiting for
 * the answer. The program toggle is only stored in shared preferences. Each toggle's state is read
 * from the drawable resource its image was created from.
 */
package nl.telrerel.vuurwerk.fragments.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.SponsorItem;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private static TelreRelActivity openMore() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeMore);
		return activity;
	}

	private static ListView list(TelreRelActivity activity) {
		return (ListView) activity.findViewById(R.id.moreList);
	}

	@Test
	public void moreListsItsItemsAndEachOpensItsScreen() {
		TelreRelActivity activity = openMore();
		assertEquals(Arrays.asList("Notifications", "Sponsors", "Feedback"), Screens.rows(list(activity)));
		// The expected screen class for each row, in row order. The back stack is popped after
		// each row so the next row is tapped on the list again.
		Class<?>[] screens = { More_Notifications.class, More_Sponsors.class, More_FeedBack.class };
		for (int i = 0; i < screens.length; i++) {
			Screens.clickRow(list(activity), i);
			assertEquals(screens[i], Screens.shown(activity).getClass());
			activity.getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Test
	public void withoutSponsorsTheSponsorsRowIsLeftOutAndFeedbackStillOpens() {
		TelreRelActivity activity = Screens.startLater();
		// Emptying the sponsors of the shared current event before More opens drops the Sponsors
		// row, so Feedback moves up to row 1.
		TelreRelActivity.event.sponsors = new ArrayList<SponsorItem>();
		Screens.click(activity, R.id.homeMore);
		assertEquals(Arrays.asList("Notifications", "Feedback"), Screens.rows(list(activity)));
		Screens.clickRow(list(activity), 1);
		assertTrue(Screens.shown(activity) instanceof More_FeedBack);
	}

	/**
	 * The source resource id of the drawable tells which image is shown, toggle_on or toggle_off.
	 */
	private static int toggleShown(ImageView toggle) {
		return shadowOf(toggle.getDrawable()).getCreatedFromResId();
	}

	/** Opens Notifications from More and waits for the backoffice's answer on the news toggle. */
	private static ImageView openNewsToggle(TelreRelActivity activity) {
		Screens.clickRow(list(activity), 0);
		ImageView news = (ImageView) activity.findViewById(R.id.checkNews);
		// Visibility is the signal that the backoffice's answer has arrived and the toggle shows
		// its state.
		assertTrue(Screens.waitUntil(() -> news.getVisibility() == View.VISIBLE));
		return news;
	}

	@Test
	public void newsToggleSubscribesAndUnsubscribesAtTheBackoffice() {
		TelreRelActivity activity = openMore();
		ImageView news = openNewsToggle(activity);
		// At first the backoffice holds no news subscription for this device.
		assertEquals(R.drawable.toggle_off, toggleShown(news));

		news.performClick();
		// Waiting until the toggle is visible again makes sure the subscribe call has been
		// answered before the screen is left.
		assertTrue(Screens.waitUntil(() -> news.getVisibility() == View.VISIBLE));
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Opened anew, the screen shows what the backoffice now holds for this device.
		assertEquals(R.drawable.toggle_on, toggleShown(openNewsToggle(activity)));

		// The view is looked up again because the reopened screen has new views; the earlier
		// reference belongs to the popped screen.
		activity.findViewById(R.id.checkNews).performClick();
		assertTrue(Screens.waitUntil(() -> activity.findViewById(R.id.checkNews).getVisibility() == View.VISIBLE));
		activity.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(R.drawable.toggle_off, toggleShown(openNewsToggle(activity)));
	}

	@Test
	public void programToggleIsStored() {
		TelreRelActivity activity = openMore();
		Screens.clickRow(list(activity), 0);
		ImageView program = (ImageView) activity.findViewById(R.id.checkProgram);
		assertEquals(R.drawable.toggle_off, toggleShown(program));

		program.performClick();
		// The program toggle switches without any wait because it only writes a local preference.
		assertEquals(R.drawable.toggle_on, toggleShown(program));
		assertTrue(activity.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(Constants.SP_PREF_NOTIF_PROGRAM, false));
	}

	@Test
	public void sponsorsListsTheEventsSponsorsAndATapOpensTheirSite() {
		TelreRelActivity activity = openMore();
		Screens.clickRow(list(activity), 1);
		ListView sponsors = (ListView) activity.findViewById(R.id.sponsorsList);
		assertEquals(Arrays.asList("Harbour Bakery"), Screens.rows(sponsors));
		// Asking the adapter for row 0 gives a row view without laying out the list. The cast and
		// getBitmap check that the sponsor image was loaded as a bitmap.
		ImageView image = (ImageView) sponsors.getAdapter().getView(0, null, sponsors).findViewById(R.id.sponsorImage);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		Screens.clickRow(sponsors, 0);
		// Robolectric records the VIEW intent carrying the sponsor's site instead of starting it.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.bakery.example/", opened.getDataString());
	}
}
