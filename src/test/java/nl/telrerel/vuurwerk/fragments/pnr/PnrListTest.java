/*
 * Tests the P+R list. Row 1 opens the traffic screen inside the activity, in place of the list,
 * while row 3 starts PnrDetail as its own activity with the location's title. Robolectric only
 * records started intents, so PnrDetail is built from the recorded intent and checked on its own.
 */
package nl.telrerel.vuurwerk.fragments.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.fragments.map.MapTraffic;

@RunWith(RobolectricTestRunner.class)
public class PnrListTest {

	@Test
	public void pnrListOpensTrafficAndStartsPnrDetail() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homePnr);
		assertEquals(Arrays.asList("Ministerie Infrastructuur en Milieu", "Madurodam", "WorldForum", "Bronovo", "ANWB"),
				Screens.rows((ListView) activity.findViewById(R.id.pnr_list)));

		Screens.clickRow((ListView) activity.findViewById(R.id.pnr_list), 1);
		assertTrue(Screens.shown(activity) instanceof MapTraffic);
		// The wait's result is not asserted, because the text check after it covers it.
		Screens.waitUntil(() -> ((TextView) activity.findViewById(R.id.route_b_normal)).getText().length() > 0);
		// the first two routes of the feed; the list is gone with its screen
		assertEquals(Arrays.asList("12 Min", "+ 3 Min", "18 Min", "+ 0 Min"), Screens.texts(activity.findViewById(R.id.content_frame)));
		// The traffic screen replaces the list screen, so the list view is no longer in the
		// hierarchy.
		assertNull(activity.findViewById(R.id.pnr_list));

		activity.getSupportFragmentManager().popBackStackImmediate();
		Screens.clickRow((ListView) activity.findViewById(R.id.pnr_list), 3);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PnrDetail.class.getName(), started.getComponent().getClassName());
		assertEquals("Bronovo", started.getStringExtra("title"));
		// setup takes the activity through create, start and resume, so its action bar and content
		// exist.
		PnrDetail detail = Robolectric.buildActivity(PnrDetail.class, started).setup().get();
		assertEquals("Bronovo", detail.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Park at Bronovo and take tram 1 to the festival."),
				Screens.texts(detail.findViewById(android.R.id.content)));
	}
}
