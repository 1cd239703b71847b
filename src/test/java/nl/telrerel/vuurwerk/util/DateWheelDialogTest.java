/*
 * Tests the three-wheel date picker dialog. open builds the dialog on a started activity with a
 * range start, a range end and an initial day. It stores whatever the listener receives in chosen,
 * shows the dialog and lets the wheels settle. drag moves a wheel by whole items through touch
 * events, and shown reads the texts a wheel currently shows. The tests check which days, months
 * and years are offered after each move and what the select button returns.
 */
package nl.telrerel.vuurwerk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;

@RunWith(RobolectricTestRunner.class)
public class DateWheelDialogTest {

	private DateWheelDialog dialog;
	/**
	 * Holds the day, the month (counted from 1) and the year the listener last got; it stays null
	 * until select is pressed.
	 */
	private int[] chosen;

	/** Opens the dialog from a started activity on 30 June 2027 .. 10 February 2028, at that day of July 2027. */
	private void open(int day) {
		dialog = new DateWheelDialog(Screens.startFirst(), new GregorianCalendar(2027, Calendar.JUNE, 30),
				new GregorianCalendar(2028, Calendar.FEBRUARY, 10), new GregorianCalendar(2027, Calendar.JULY, day));
		dialog.setOnDateSetListener(new DateWheelDialog.OnDateSetListener() {
			public void setDayMonthYear(int day, int month, int year) {
				chosen = new int[] { day, month, year };
			}
		});
		dialog.show();
		settle();
	}

	@Test
	public void offersTheMonthsFromTheStartAndReturnsTheChosenOne() {
		open(2);
		// Each wheel shows the rows around its current item, not its whole range.
		assertEquals(Arrays.asList("1", "2", "3"), shown(R.id.day_wheel));
		assertEquals(Arrays.asList("Jun", "Jul", "Aug"), shown(R.id.month_wheel));
		// An item at the edge of its range has nothing beside it, so only two rows show.
		assertEquals(Arrays.asList("2027", "2028"), shown(R.id.year_wheel));

		// One item up moves the month on by one while the day stays 2.
		drag(R.id.month_wheel, 1);
		assertEquals(Arrays.asList("Jul", "Aug", "Sep"), shown(R.id.month_wheel));
		dialog.findViewById(R.id.button_wheel_select).performClick();
		// The month comes back counted from 1, so the eighth month is 8.
		assertArrayEquals(new int[] { 2, 8, 2027 }, chosen);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void inTheEndYearOffersTheMonthsUpToTheEndAndTheDaysOfTheMonth() {
		open(2);
		drag(R.id.year_wheel, 1);
		// July is past the end: the month goes back to February, which has 29 days in 2028.
		assertEquals(Arrays.asList("Jan", "Feb"), shown(R.id.month_wheel));
		// 40 items is more than any month has, so the day wheel stops on its last day with only 28
		// above it.
		drag(R.id.day_wheel, 40);
		assertEquals(Arrays.asList("28", "29"), shown(R.id.day_wheel));
		dialog.findViewById(R.id.button_wheel_select).performClick();
		assertArrayEquals(new int[] { 29, 2, 2028 }, chosen);
	}

	@Test
	public void aShorterMonthKeepsTheDayWithinIt() {
		open(31);
		// 31 July onto September, which has 30 days: the 30th of September, not 1 October.
		drag(R.id.month_wheel, 2);
		assertEquals(Arrays.asList("Aug", "Sep", "Oct"), shown(R.id.month_wheel));
		// Only two rows show because 30 is the month's last day.
		assertEquals(Arrays.asList("29", "30"), shown(R.id.day_wheel));
		dialog.findViewById(R.id.button_wheel_select).performClick();
		assertArrayEquals(new int[] { 30, 9, 2027 }, chosen);
	}

	/** Drags a wheel up by that many items, as a finger does, and lets it settle. */
	private void drag(int id, int items) {
		View wheel = dialog.findViewById(id);
		float y = wheel.getHeight() / 2f;
		// A wheel shows three rows, so one item is a third of its height. On a 300 px wheel,
		// dragging 2 items moves the finger from 150 to -50.
		float to = y - items * wheel.getHeight() / 3f;
		// All events share this down time; their own times are spread over a second.
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
		// The finger holds still before it lifts, so the wheel isn't flung on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, to, 0));
		settle();
	}

	private void settle() {
		// Runs the main looper's next second of scheduled work, so the wheels' scrolling has
		// finished before anything is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private java.util.List<String> shown(int id) {
		return Screens.texts(dialog.findViewById(id));
	}
}
