/*
 * Tests of the background update service, run in place through handleIntent after an event is
 * picked on first start. The service compares each stored file's stamp with the served one and
 * writes only the newer files, along with their stamps and the update-content flag. The first test
 * sets an equal map stamp and an older program, then checks that only the program and an artist
 * picture are replaced. The second makes the map unwritable and checks that its stamp stays while
 * the program's still advances. Both rely on the stamp the service serves, held in SERVED.
 */
package nl.telrerel.vuurwerk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.fragments.Home;
import nl.telrerel.vuurwerk.util.Functions;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	/**
	 * The stamp served for both map and program, compared as a string.
	 */
	private static final String SERVED = "1893456000000";
	/**
	 * A file body with an old last_modified, used to tell a kept file from a replaced one.
	 */
	private static final String OLD = "{\"last_modified\":\"1\"}";

	/** Native graphics, as the start command has: the artist screen can read the stored picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUpdateStoresNewerFilesAndSetsTheFlag() {
		Context ctx = RuntimeEnvironment.getApplication();
		// First start: pick the served event 2, then start again with it.
		TelreRelActivity first = Screens.startFirst();
		Screens.clickRow((ListView) first.findViewById(R.id.eventsList), 3);
		assertTrue(Screens.waitUntil(() -> Screens.shown(first) instanceof Home));
		first.finish();
		Screens.startFirst();
		assertFalse(Functions.getUpdateContentFlag(ctx));
		// The queued service intent is taken here and run by hand below, so the test decides when
		// the update happens.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateManager.class.getName(), update.getComponent().getClassName());

		// The stored map is as new as the served one, the stored program older.
		TimeStamps stored = new TimeStamps();
		// Only the map stamp is set to SERVED, so the program stamp stays older.
		stored.setMapServerTimestamp(SERVED);
		Functions.saveTimeStamps(ctx, stored);
		FileManager.saveJSON(OLD, "map.json", ctx);
		FileManager.saveJSON(OLD, "program.json", ctx);

		// The service runs synchronously on this thread, so every check below sees its result.
		Robolectric.buildIntentService(UpdateManager.class, update).create().handleIntent();

		assertTrue(FileManager.loadJSON("program.json", ctx).contains("Ice Rockets"));
		// The map is still OLD, because an equal stamp means no download.
		assertEquals(OLD, FileManager.loadJSON("map.json", ctx).trim());
		assertTrue(Functions.getUpdateContentFlag(ctx));
		assertEquals(SERVED, Functions.getStoredTimeStamps(ctx).getProgramServerTimestamp());
		// Ice Rockets' own picture is not on the image server; the later artists' one is stored.
		assertTrue(FileManager.checkFileExistance("images/artists/icerockets.png", ctx));
		assertNotNull(FileManager.loadImage("images/artists/icerockets.png", ctx));
	}

	@Test
	public void aFileThatFailsToStoreKeepsItsOldStamp() {
		Context ctx = RuntimeEnvironment.getApplication();
		TelreRelActivity activity = Screens.startFirst();
		Screens.clickRow((ListView) activity.findViewById(R.id.eventsList), 3);
		assertTrue(Screens.waitUntil(() -> Screens.shown(activity) instanceof Home));
		// The stored map can't be replaced: a folder with a file in it holds its name.
		File map = new File(ctx.getFilesDir(), "map.json");
		map.delete();
		// Deleting map.json and putting a non-empty folder of that name in its place makes writing
		// the map fail.
		assertTrue(new File(map, "x").mkdirs());

		// A plain explicit intent starts the update here without a second activity start.
		Robolectric.buildIntentService(UpdateManager.class, new Intent(ctx, UpdateManager.class)).create().handleIntent();

		// The map keeps its earlier stamp of "0" while the program's still moves to SERVED, so one
		// failing file does not stop the rest.
		assertEquals("0", Functions.getStoredTimeStamps(ctx).getMapServerTimestamp());
		assertEquals(SERVED, Functions.getStoredTimeStamps(ctx).getProgramServerTimestamp());
	}
}
