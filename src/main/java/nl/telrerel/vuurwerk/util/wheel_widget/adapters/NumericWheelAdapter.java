/*
 * Builds the array of values once, in the constructor, and hands it to ArrayWheelAdapter.
 */
package nl.telrerel.vuurwerk.util.wheel_widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers from minValue up to maxValue, both included.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, range(minValue, maxValue));
	}

	private static Integer[] range(int minValue, int maxValue) {
		// range(1, 12) gives 12 values, 1 to 12; a maximum below the minimum gives none.
		Integer[] values = new Integer[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < values.length; i++) {
			values[i] = minValue + i;
		}
		return values;
	}
}
