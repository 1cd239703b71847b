package nl.telrerel.vuurwerk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.util.wheel_widget.OnWheelChangedListener;
import nl.telrerel.vuurwerk.util.wheel_widget.OnWheelScrollListener;
import nl.telrerel.vuurwerk.util.wheel_widget.WheelView;
import nl.telrerel.vuurwerk.util.wheel_widget.adapters.ArrayWheelAdapter;
import nl.telrerel.vuurwerk.util.wheel_widget.adapters.NumericWheelAdapter;

/**
 * The date picker/spinner dialog/wheel.
 * 
 */
public class DateWheelDialog extends AlertDialog {

	private Context context;
	private OnDateSetListener onDateSetListener;
	// Calendar objects (start time, end time and current date).
	private GregorianCalendar calStart;
	private GregorianCalendar calEnd;
	private GregorianCalendar calCurrent;
	// Wheel scrolled flag
	private boolean scrollingY;
	private boolean scrollingM;
	private LayoutInflater inflater;
	private LinearLayout monthYearWheels;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Button btnSelect;
	private DateArrayAdapter monthAdapter;
	private YearAdapter yearAdapter;
	private DayAdapter dayAdapter;

	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	/**
	 * The scrolling listener. The adapters are only rebuilt once the year and month wheels have stopped scrolling.
	 */
	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			// Set the flag that another year/month is scrolling.
			if (wheel == yearWheel) {
				scrollingY = true;
			}

			if (wheel == monthWheel) {
				scrollingM = true;
			}
		}

		public void onScrollingFinished(WheelView wheel) {
			if (wheel == yearWheel) {
				// Shut off the flag
				scrollingY = false;
				// Update the current date
				// add() keeps the day within the month, where set() would roll 29 February on.
				calCurrent.add(Calendar.YEAR, calStart.get(Calendar.YEAR) + yearWheel.getCurrentItem() - calCurrent.get(Calendar.YEAR));
			} else if (wheel == monthWheel) {
				// Shut off the flag
				scrollingM = false;
				// In the start year the wheel lists months from the start month on, so the index
				// is shifted. The offset, months minus the item count, equals the start month. For
				// example, a March start (MONTH 2) with a later end year gives 12 - 10 = 2, so
				// item 0 becomes MONTH 2.
				int month = monthWheel.getCurrentItem();
				// Only use the start (+ index) month when the years are equal.
				if (calCurrent.get(Calendar.YEAR) == calStart.get(Calendar.YEAR)) {
					// Calculate maximum amount of months.
					int months = 12;
					if (calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
						months = calEnd.get(Calendar.MONTH) + 1;
					}
					// The month wheel starts at the start month, so calculate the offset to the real month.
					int offset = months - monthAdapter.getItemsCount();
					// Offset compensated value.
					month += offset;
				}
				// Other years list months from January, so the index already equals the Calendar
				// month. add() keeps the day within a shorter month, where set() would roll on.
				calCurrent.add(Calendar.MONTH, month - calCurrent.get(Calendar.MONTH));
			} else {
				// Update the current date
				calCurrent.set(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem() + 1);
			}

			// Update adapters only when neither the year nor the month wheel is still scrolling.
			if (!scrollingY && !scrollingM) {
				// Rebuilding replaces every adapter and repositions every wheel, so it waits until
				// neither the year nor the month wheel is moving.
				updateAdapters();
			}
		}
	};

	// Inline declaration for the day wheel
	private class DayAdapter extends NumericWheelAdapter {
		// Class declarations
		public DayAdapter(Context context, int minValue, int maxValue, int current) {
			// The current argument is not used; the selected item is set later with setCurrentItem
			// in updateAdapters.
			super(context, minValue, maxValue);
		}

		protected void configureTextView(TextView view) {
		}

		// Override this method to change the item types to display
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			TextView tv = (TextView) view.findViewById(R.id.day_wheel_item);
			configureTextView(tv);

			return view;
		}
	}

	// Inline declaration for the year wheel
	private class YearAdapter extends NumericWheelAdapter {
		// Class declarations
		public YearAdapter(Context context, int minValue, int maxValue, int current) {
			// The current argument is not used; the selected item is set later with setCurrentItem
			// in updateAdapters.
			super(context, minValue, maxValue);
		}

		protected void configureTextView(TextView view) {
		}

		// Override this method to change the item types to display
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			TextView tv = (TextView) view.findViewById(R.id.year_wheel_item);
			configureTextView(tv);

			return view;
		}
	}

	// Inline declaration for the month wheel
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Class declarations
		public DateArrayAdapter(Context context, String items[], int current) {
			// The current argument is not used; the selected item is set later with setCurrentItem
			// in updateAdapters.
			super(context, items);
		}

		protected void configureTextView(TextView view) {
		}

		// Override this method to change the item types to display
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			TextView tv = (TextView) view.findViewById(R.id.month_wheel_item);
			configureTextView(tv);

			return view;
		}
	}

	/**
	 * Constructor of the alert dialog
	 * 
	 * @param context
	 * @param calStart
	 * @param calEnd
	 * @param calCurrent
	 */
	public DateWheelDialog(Context context, GregorianCalendar calStart, GregorianCalendar calEnd, GregorianCalendar calCurrent) {
		// The calendars are kept by reference. calStart and calEnd bound the selectable range, and
		// calCurrent is changed in place as the wheels stop, so the caller's object follows the
		// selection.
		super(context);

		// Initialize the class attributes
		this.context = context;
		this.calStart = calStart;
		this.calEnd = calEnd;
		this.calCurrent = calCurrent;
		scrollingY = false;
		scrollingM = false;
		inflater = getLayoutInflater();

		// Inflate the layout and set the pop up
		monthYearWheels = (LinearLayout) inflater.inflate(R.layout.wheel_dialog_layout, monthYearWheels, true);
		setView(monthYearWheels, 0, 0, 0, 0);

		// Define controlls
		dayWheel = (WheelView) monthYearWheels.findViewById(R.id.day_wheel);
		monthWheel = (WheelView) monthYearWheels.findViewById(R.id.month_wheel);
		yearWheel = (WheelView) monthYearWheels.findViewById(R.id.year_wheel);
		btnSelect = (Button) monthYearWheels.findViewById(R.id.button_wheel_select);

		// Add listeners to the wheels
		dayWheel.addChangingListener(wheelChangeListener);
		monthWheel.addChangingListener(wheelChangeListener);
		yearWheel.addChangingListener(wheelChangeListener);

		// Update adapters at startup and add the scrolling finished listeners
		updateAdapters();
		// updateAdapters must run before the scrolling listeners are attached, because the
		// listener reads monthAdapter, which is null until then.
		dayWheel.addScrollingListener(wheelScrollListener);
		monthWheel.addScrollingListener(wheelScrollListener);
		yearWheel.addScrollingListener(wheelScrollListener);

		// Set default no. of visible items
		dayWheel.setVisibleItems(3);
		monthWheel.setVisibleItems(3);
		yearWheel.setVisibleItems(3);

		// Create listener of the select button
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate();
			}
		});
	}

	/**
	 * Update the adapters at the day, month and year wheel.
	 */
	private void updateAdapters() {
		// Get arrays for the months
		String[] months = context.getResources().getStringArray(R.array.months);
		// Set dateArray and current month
		int m = calCurrent.get(Calendar.MONTH);
		// Get year at current date and calculate index
		int y = calCurrent.get(Calendar.YEAR) - calStart.get(Calendar.YEAR);
		// Indicates if the current month had to be moved back to the ending month of the last year.
		boolean monthMovedBackToEnd = false;

		// Some checks for the month wheel
		if (y == 0) {
			// In the start year, months run from the start month up to the end month if the range
			// ends in that same year, otherwise up to December. For example, March to August 2012
			// gives mL 2, mU 8 and six entries.
			int mL = calStart.get(Calendar.MONTH);
			// Only use current month if current and ending years are equal
			int mU = 12;
			if (calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
				mU = calEnd.get(Calendar.MONTH) + 1;
			}
			// Only keep the months from the start month up to the upper limit.
			String[] dateArray = new String[mU - mL];
			System.arraycopy(months, mL, dateArray, 0, dateArray.length);

			months = dateArray;

			// If the month is before the limit, correct it.
			if (m < mL) {
				// A month before the range start is moved onto the start month and written back to
				// calCurrent.
				m = mL;
				calCurrent.add(Calendar.MONTH, m - calCurrent.get(Calendar.MONTH));
			}
			// A month past a range end in this same year is moved back onto the end month.
			if (m >= mU) {
				m = mU - 1;
				calCurrent.add(Calendar.MONTH, m - calCurrent.get(Calendar.MONTH));
			}

			// Decrease index
			m = m - calStart.get(Calendar.MONTH);
		}
		// Validate if the year we are on is the highest year, that we do not go past the ending month.
		else if (y == calEnd.get(Calendar.YEAR) - calStart.get(Calendar.YEAR)) {
			// In the end year, when it differs from the start year, months run from January up to
			// the end month.
			int mU = calEnd.get(Calendar.MONTH);
			String[] dateArray = new String[mU + 1];
			System.arraycopy(months, 0, dateArray, 0, dateArray.length);

			months = dateArray;

			// Now m must be equal to the highest possible value
			if (m > mU) {
				m = mU;
				calCurrent.add(Calendar.MONTH, m - calCurrent.get(Calendar.MONTH));
				// This records that the month was pulled back to the end month, and is passed to
				// setCurrentItem below.
				monthMovedBackToEnd = true;
			}
		}

		// Build new year adapter
		yearAdapter = new YearAdapter(context, calStart.get(Calendar.YEAR), calEnd.get(Calendar.YEAR), calCurrent.get(Calendar.YEAR) - calStart.get(Calendar.YEAR));
		// Adapters are built after the month corrections, so calCurrent, and with it the day count
		// from getActualMaximum, already holds the corrected month.
		yearWheel.setViewAdapter(yearAdapter);
		yearAdapter.setItemResource(R.layout.wheel_dialog_year_item_layout);
		yearAdapter.setItemTextResource(R.id.year_wheel_item);
		yearWheel.setCurrentItem(y);

		// Build new month adapter
		monthAdapter = new DateArrayAdapter(context, months, m);
		monthWheel.setViewAdapter(monthAdapter);
		monthAdapter.setItemResource(R.layout.wheel_dialog_month_item_layout);
		monthAdapter.setItemTextResource(R.id.month_wheel_item);

		// Build new day adapter
		dayAdapter = new DayAdapter(context, 1, calCurrent.getActualMaximum(Calendar.DAY_OF_MONTH), calCurrent.get(Calendar.DAY_OF_MONTH));
		dayWheel.setViewAdapter(dayAdapter);
		dayAdapter.setItemResource(R.layout.wheel_dialog_day_item_layout);
		dayAdapter.setItemTextResource(R.id.day_wheel_item);
		// DAY_OF_MONTH is 1-based and wheel items are 0-based.
		dayWheel.setCurrentItem(calCurrent.get(Calendar.DAY_OF_MONTH) - 1);

		// Set the month wheel
		monthWheel.setCurrentItem(m, monthMovedBackToEnd);
	}

	/**
	 * Calculate the date and return it to the earlier programmed listener.
	 */
	private void setDate() {
		// Get the day, month and year from the wheels
		int d = dayWheel.getCurrentItem() + 1;
		int m = monthWheel.getCurrentItem();
		int y = calStart.get(Calendar.YEAR) + yearWheel.getCurrentItem();

		// In the starting year the month wheel begins at the start month, so add it back
		if (y == calStart.get(Calendar.YEAR)) {
			// This undoes the start-month shift of the start-year month wheel. For example, item 0
			// with a March start gives 2.
			m += calStart.get(Calendar.MONTH);
		}

		// Null listener check
		if (onDateSetListener != null) {
			// Return the date through the interface with a + 1 at the month value
			onDateSetListener.setDayMonthYear(d, m + 1, y);
		}

		// The dialog is dismissed even when no listener is set; a listener receives the month
		// 1-based.
		dismiss();
	}

	/**
	 * Set the OnDateSetListener implementation.
	 * 
	 * @param listener
	 */
	public void setOnDateSetListener(OnDateSetListener listener) {
		this.onDateSetListener = listener;
	}

	/**
	 * The listener interface for receiving the selected date. It is registered with setOnDateSetListener and invoked when the select button is pressed.
	 */
	public static interface OnDateSetListener {
		/**
		 * Sets the day, year and month
		 * 
		 * @param day
		 * @param month
		 * @param year
		 */
		void setDayMonthYear(int day, int month, int year);
	}

	/**
	 * Update the day adapter.
	 * 
	 * @param yearNumber
	 * @param monthNumber
	 * @param day
	 */
	void updateDays(WheelView yearNumber, WheelView monthNumber, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearNumber.getCurrentItem());
		calendar.set(Calendar.MONTH, monthNumber.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new YearAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));

		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
}
