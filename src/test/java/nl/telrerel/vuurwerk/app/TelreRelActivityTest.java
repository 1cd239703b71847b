package nl.telrerel.vuurwerk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.fragments.EventsList;
import nl.telrerel.vuurwerk.fragments.Home;
import nl.telrerel.vuurwerk.util.Functions;

@RunWith(RobolectricTestRunner.class)
public class TelreRelActivityTest {

	private TelreRelActivity start() {
		TelreRelActivity activity = Robolectric.buildActivity(TelreRelActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Fragment shown(TelreRelActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void firstStartShowsTheBundledEvents() {
		TelreRelActivity activity = start();
		assertTrue(shown(activity) instanceof EventsList);
		ListView list = (ListView) activity.findViewById(R.id.eventsList);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.eventTitle);
			if (title != null) {
				titles.append(title.getText()).append(';');
			}
		}
		assertEquals("Summer Fireworks;Winter Fireworks;", titles.toString());
		assertEquals("Summer Fireworks", TelreRelActivity.event.name);
	}

	@Test
	public void laterStartShowsHome() {
		start().finish();
		Functions.setFirstStartupDone(org.robolectric.RuntimeEnvironment.getApplication());
		TelreRelActivity activity = start();
		assertTrue(shown(activity) instanceof Home);
	}
}
