/*
 * Every setter stores its value and rebuilds all dots, so the settings may come in any order. No
 * dots show until a drawable is set.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page; the active one is shown selected.
 */
public class PageIndicator extends LinearLayout {

	private Drawable dot;
	private int count;
	private int active;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setDotCount(int count) {
		this.count = count;
		update();
	}

	public void setActiveDot(int active) {
		this.active = active;
		update();
	}

	public void setDotDrawable(Drawable dot) {
		this.dot = dot;
		update();
	}

	private void update() {
		removeAllViews();
		if (dot == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(getContext());
			// Each dot gets its own mutated copy of the drawable, so the selected state of one dot
			// doesn't carry over to the others.
			view.setImageDrawable(dot.getConstantState().newDrawable().mutate());
			view.setPadding(4, 4, 4, 4);
			// An active index outside 0 to count minus 1 leaves every dot unselected.
			view.setSelected(i == active);
			addView(view);
		}
	}
}
