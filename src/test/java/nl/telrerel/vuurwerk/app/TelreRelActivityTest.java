/*
 * Checks which screen TelreRelActivity opens through the Screens helpers: the bundled events list
 * on a first start, and Home on a later start.
 */
package nl.telrerel.vuurwerk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.fragments.EventsList;
import nl.telrerel.vuurwerk.fragments.Home;

@RunWith(RobolectricTestRunner.class)
public class TelreRelActivityTest {

	@Test
	public void firstStartShowsTheBundledEvents() {
		TelreRelActivity activity = Screens.startFirst();
		assertTrue(Screens.shown(activity) instanceof EventsList);
		// The rows alternate between a date header and the event under it, so these four rows hold
		// two events. Rows 1 and 3 are the ones the other tests tap.
		assertEquals(Arrays.asList("2 July 2027", "Summer Fireworks|2027-07-02 18:00:00", "31 December 2027", "Winter Fireworks|2027-12-31 20:00:00"),
				Screens.rows((ListView) activity.findViewById(R.id.eventsList)));
	}

	@Test
	public void laterStartShowsHome() {
		TelreRelActivity activity = Screens.startLater();
		assertTrue(Screens.shown(activity) instanceof Home);
	}
}
