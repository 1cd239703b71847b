/*
 * Turns array elements into wheel item views, showing each with String.valueOf in a text view of
 * an inflated layout. getItem and getEmptyItem share itemView, so empty slots have the same size
 * and look as real items. Both the layout and the text id have to be set before the wheel asks for
 * views.
 */
package nl.telrerel.vuurwerk.util.wheel_widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item shows its value's text in the TextView
 * setItemTextResource names, inside the layout setItemResource names.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	protected Context context;
	private T[] items;
	private int itemResource;
	private int itemTextResource;
	private DataSetObservable observers = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The layout each item is inflated from. */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/** The id of the TextView in the item layout that shows the value. */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/**
	 * Styles an item's text; subclasses override it to keep the item layout's own style.
	 */
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= items.length) {
			// An index outside the array gives no view; the wheel asks here only for indexes
			// within it and uses getEmptyItem for the rest.
			return null;
		}
		// String.valueOf shows a null element as the text null.
		return itemView(String.valueOf(items[index]), convertView, parent);
	}

	/** An empty item (above the first and below the last) has the items' layout with no text. */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return itemView("", convertView, parent);
	}

	private View itemView(String text, View convertView, ViewGroup parent) {
		// A given convertView is filled again instead of inflating a new one. Inflating with the
		// parent but not attaching gives the view layout params, which the wheel then keeps.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
		TextView textView = (TextView) view.findViewById(itemTextResource);
		textView.setText(text);
		configureTextView(textView);
		return view;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
