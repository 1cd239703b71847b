/*
 * Tests the parking screen: the locations list, a location's detail with route times from the
 * traffic answer, its maps link, and back before that answer comes. Traffic times arrive
 * asynchronously, so the test polls a route text, and text returns empty while the view is absent.
 */
package nl.telrerel.vuurwerk.fragments.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	@Test
	public void parkingOpensALocationWithTheServedRouteTimes() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeParking);
		ListView list = (ListView) activity.findViewById(R.id.infoList);
		assertEquals(Arrays.asList("Ministerie Infrastructuur en Milieu", "Madurodam", "WorldForum", "Bronovo", "ANWB", ""), Screens.rows(list));

		Screens.clickRow(list, 3);
		// The wait's result is not asserted; the full text check below fails if the times never
		// came.
		Screens.waitUntil(() -> text(activity, R.id.route_a_normal).equals("15 Min"));
		assertEquals(Arrays.asList("Bronovo", "Park at Bronovo and take tram 1 to the festival.", "15 Min", "+ 2 Min"),
				Screens.texts(activity.findViewById(R.id.content_frame)));

		activity.findViewById(R.id.parkingImage1).performClick();
		assertEquals("http://maps.google.com/maps?daddr=52.3580,4.9120", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backBeforeTheTrafficArrivesLeavesTheListShown() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeParking);
		ListView list = (ListView) activity.findViewById(R.id.infoList);
		// The click uses a row view built from the adapter for position 3, without the list being
		// drawn.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// The location opens and asks for the traffic; the user goes back before the answer comes.
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.onBackPressed();
		// The one-second wait gives the traffic answer time to arrive after back; the parking list
		// must still be shown.
		long until = System.currentTimeMillis() + 1000;
		Screens.waitUntil(() -> System.currentTimeMillis() > until);
		assertTrue(Screens.shown(activity) instanceof Parking);
	}

	private static String text(TelreRelActivity activity, int id) {
		View view = activity.findViewById(id);
		// Returns empty while the view is not there yet, so the wait can poll before the detail
		// opens.
		return view == null ? "" : ((TextView) view).getText().toString();
	}
}
