/*
 * A TextView subclass with no behaviour of its own: its one constructor hands the context and XML
 * attributes to TextView.
 */
package nl.jalsanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the artist list rows are made of.
 */
public class BetterTextView extends TextView {

	public BetterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
