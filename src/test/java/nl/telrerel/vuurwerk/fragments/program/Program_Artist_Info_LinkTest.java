/*
 * Checks that the home button on the artist info screen loads the artist's web page. The test
 * reuses Program_Artist_BuzzTest.openArtist to open the same artist, taps btnHome, and reads the
 * last URL recorded on the FeedbackWeb WebView.
 */
package nl.telrerel.vuurwerk.fragments.program;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;

@RunWith(RobolectricTestRunner.class)
public class Program_Artist_Info_LinkTest {

	@Test
	public void showsTheLinkedPage() {
		TelreRelActivity activity = Screens.startLater();
		// The Sparks' home button opens its web page.
		Program_Artist_BuzzTest.openArtist(activity);
		Screens.click(activity, R.id.btnHome);
		WebView web = (WebView) activity.findViewById(R.id.FeedbackWeb);
		assertEquals("http://sparks.example/", shadowOf(web).getLastLoadedUrl());
	}
}
