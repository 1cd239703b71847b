/*
 * Builds the activity and lets it settle. For each tap target it then finds the first shown
 * TextView with that text in a depth-first walk of the view tree, clicks it, and gives the app
 * time to respond. Afterwards it prints all shown texts, lays the window out at 480 by 800 px and
 * draws it into a PNG.
 */
package nl.telrerel.vuurwerk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nl.telrerel.vuurwerk.app.TelreRelActivity;

/**
 * The start command's host part (README): runs the app's activity under Robolectric with the
 * stubs/ server, taps what -Dtap names (texts on screen, comma separated, in turn), prints the
 * texts on screen and saves target/screen.png. No checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TelreRelActivity activity = Robolectric.buildActivity(TelreRelActivity.class).setup().get();
		run(1);
		View decor = activity.getWindow().getDecorView();
		// Without -Dtap the property is empty and splits into one empty entry, which the check
		// below skips.
		for (String text : System.getProperty("tap", "").split(",")) {
			if (!text.trim().isEmpty()) {
				tap(decor, text.trim());
				// About five seconds after each tap, so screens and data can load.
				run(50);
			}
		}
		printTexts(decor);
		// Laid out again at a fixed size, so the drawing has a known size whatever the test window
		// was.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(screen));
		// The path is relative to the working directory, so target/ has to exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Lets the app run: the main looper, and time for its background work. */
	private static void run(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives work outside the main looper, such as image downloads, time to post
			// its results.
			Thread.sleep(100);
		}
	}

	/** Taps the shown view with that text: a list row as a tap on the row, else the view. */
	private static boolean tap(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
			View row = view;
			// Going up from the text, the first clickable view below a list is clicked, so a
			// button's own handler runs.
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				if (row.isClickable()) {
					return row.performClick();
				}
				row = (View) row.getParent();
			}
			// A row inside an AdapterView is clicked through the list, so its item click listener
			// gets the row's position and id.
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				return list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
			// With nothing clickable and no list above, the text view's own click runs.
			return view.performClick();
		}
		// Children are searched in order and the first match wins, so a text that shows twice taps
		// the earlier one.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
