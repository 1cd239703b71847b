/*
 * Walks the info section from Home: the topic list, the Getting there detail with its maps action,
 * the sponsors page, and the sorted points-of-interest sub-list. Detail screens are checked
 * through the HTML last loaded into the info web view. The menu action is fired by passing a
 * hand-built ActionBarSherlock item to onOptionsItemSelected.
 */
package nl.telrerel.vuurwerk.fragments.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoListsTheTopicsAndOpensGettingThereAndSponsors() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeInfo);
		assertEquals(Arrays.asList("Opening hours", "Getting there", "Points of interest", "Sponsors"), Screens.rows(list(activity)));

		Screens.clickRow(list(activity), 1);
		Info_itemDetail detail = (Info_itemDetail) Screens.shown(activity);
		assertTrue(html(activity).contains("Take the ferry from the central station."));
		// The hand-built item carries only the openMaps id in place of a tap on the menu; true
		// means the fragment handled it.
		assertTrue(detail.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.openMaps, 0, 0, "")));
		assertEquals("http://maps.google.com/maps?daddr=52.37,4.89", shadowOf(activity).getNextStartedActivity().getDataString());

		// Popping the back stack brings back the topic list, so the next row can be tapped.
		activity.getSupportFragmentManager().popBackStackImmediate();
		Screens.clickRow(list(activity), 3);
		assertTrue(html(activity).contains("<img src='file:///android_asset/images/sponsors/sponsor_bakery.png'"));
		assertTrue(html(activity).contains("<p>Harbour Bakery</p>"));
	}

	@Test
	public void poiEntryListsThePoisSortedAndOpensOne() {
		TelreRelActivity activity = Screens.startLater();
		Screens.click(activity, R.id.homeInfo);
		Screens.clickRow(list(activity), 2);
		assertTrue(Screens.shown(activity) instanceof POIs);
		// The points are listed sorted alphabetically by name.
		assertEquals(Arrays.asList("Cash machine", "First aid"), Screens.rows(list(activity)));

		Screens.clickRow(list(activity), 1);
		assertTrue(html(activity).contains("Next to the main stage."));
	}

	private static ListView list(TelreRelActivity activity) {
		return (ListView) activity.findViewById(R.id.infoList);
	}

	private static String html(TelreRelActivity activity) {
		// The result of Screens.shown is discarded; it is called for its effect on the shown
		// screen before the web view is looked up.
		Screens.shown(activity);
		return shadowOf((WebView) activity.findViewById(R.id.infoWebView)).getLastLoadDataWithBaseURL().data;
	}
}
