package nl.telrerel.vuurwerk.fragments.program;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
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
		// As Program_Artist_Info's link buttons open it.
		Program_Artist_Info_Link f = new Program_Artist_Info_Link();
		Bundle args = new Bundle();
		args.putString("link_url", "http://www.thesparks.example/");
		f.setArguments(args);
		activity.startMainFragment(f, "more_artist_info_links");
		Screens.idle();
		WebView web = (WebView) activity.findViewById(R.id.linkWeb);
		assertEquals("http://www.thesparks.example/", shadowOf(web).getLastLoadedUrl());
	}
}
