/*
 * Drives the activity under Robolectric for tests. The start helpers build it and wait until its
 * first list has rows. waitUntil alternates running the main looper with short sleeps, so
 * background work can post its results. The reading helpers measure a view at 480 by 800 px before
 * walking its tree for texts; rows are read through the adapter, so they reflect the data rather
 * than only the rows on screen.
 */
package nl.telrerel.vuurwerk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.util.Functions;

/**
 * Test helper: starts the app as a user would and reads what its screens show.
 */
public final class Screens {

	/** A first start: the bundled content is imported and the events list shows, once it has loaded. */
	public static TelreRelActivity startFirst() {
		TelreRelActivity activity = Robolectric.buildActivity(TelreRelActivity.class).setup().get();
		idle();
		// When another screen than the events list shows, this finds nothing and the wait below
		// returns at once.
		ListView events = (ListView) activity.findViewById(R.id.eventsList);
		waitUntil(() -> events == null || !rows(events).isEmpty());
		return activity;
	}

	/** A later start (after a first one imported the bundled content): Home shows. */
	public static TelreRelActivity startLater() {
		// A full life cycle of a first activity does the first start's work before the flag below
		// is set.
		Robolectric.buildActivity(TelreRelActivity.class).setup().pause().stop().destroy();
		idle();
		Functions.setFirstStartupDone(RuntimeEnvironment.getApplication());
		// startFirst does the building and waiting, and returns the new activity.
		return startFirst();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and background work run until the condition holds (10 s at most). */
	public static boolean waitUntil(BooleanSupplier condition) {
		// 200 rounds of 50 ms give the 10 seconds. A timeout returns false, and callers that
		// ignore the result carry on with whatever shows.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupted sleep ends the wait as failed.
				return false;
			}
		}
		return false;
	}

	public static Fragment shown(TelreRelActivity activity) {
		// Runs fragment transactions the app has committed but not yet carried out, so the newly
		// shown fragment is found.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Clicks a view of the shown screen by id (a Home entry, a button). */
	public static void click(TelreRelActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Clicks the list row at that position, as a tap does, once the list has loaded that row. */
	public static void clickRow(ListView list, int position) {
		// Rows appear when the data loads, so the click waits until the adapter reaches that
		// position.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		layout(list);
		// The row is a fresh view from the adapter, not the one on screen, which is enough for
		// listeners that read the position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The texts of a list's rows, one string per row (none while the list has no adapter yet). */
	public static List<String> rows(AdapterView<?> list) {
		layout(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// The texts of one row are joined with |, so a row showing Main stage and 20:00 reads
			// Main stage|20:00. For a list with header views the adapter includes them, so they
			// take positions too.
			rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** The non-empty texts of a view and its children, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Invisible and gone views are skipped with all their children, so only texts a user could
		// see are read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Measured and laid out at 480 by 800 px, so a list creates its children even though no window
	 * lays it out.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}
}
