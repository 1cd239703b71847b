/*
 * Keeps only visibleItems child views, rebuilt around currentItem at the next measure, and shows
 * motion between items through the view's vertical scroll offset, which stays within half an item
 * of zero. Dragging changes currentItem each time the offset passes half an item, and shifts the
 * offset by a whole item to match. On release, select picks the item the fling would reach and
 * slides the offset back to zero with a ValueAnimator. Change listeners hear every change of
 * currentItem; scroll listeners hear the start of a drag and the end of the settle that follows
 * it.
 */
package nl.telrerel.vuurwerk.util.wheel_widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.util.wheel_widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: shows visibleItems items of its adapter with the current one in the middle,
 * on a band. Dragged or flung by touch it settles on an item.
 */
public class WheelView extends LinearLayout {

	/** How long a settle or an animated change slides, in ms. */
	private static final int SLIDE_DURATION = 300;
	/** A fling travels as far as its speed carries it in this many seconds. */
	private static final float FLING_TIME = 0.25f;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem;
	// The shown items are rebuilt at the next measure, after the adapter has its item layout.
	private boolean itemsChanged;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint bandPaint = new Paint();
	/**
	 * Set by the first move of a drag and cleared only by finishScrolling, so started and finished
	 * calls come in pairs.
	 */
	private boolean scrolling;
	private float lastY;
	private VelocityTracker velocityTracker;
	/**
	 * The slide that is running, if any; a new settle or a new touch cancels it first.
	 */
	private ValueAnimator slide;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		bandPaint.setColor(getResources().getColor(R.color.listHeading));
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateItems();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// The new adapter may hold fewer items than the last one.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Makes index (kept within the items) the current item; animated, the wheel slides there. */
	public void setCurrentItem(int index, boolean animated) {
		// Without items there is nothing to select, and the call is ignored.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			select(index, animated);
		}
	}

	private void select(int index, boolean animated) {
		// An index past either end lands on the first or the last item.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// The slide starts where the wheel shows the old position.
		int from = getScrollY() - (index - currentItem) * itemHeight();
		// With items 50 px high, the wheel scrolled 20 px and the new index two items further,
		// from is 20 - 100 = -80. After the rebuild, the offset -80 shows the old item in the
		// middle again, and the slide runs from there to 0.
		if (index != currentItem) {
			changeItem(index);
		}
		stopSlide();
		// Without animation, or when the wheel already rests on the item, the offset is reset at
		// once and scrolling ends.
		if (animated && from != 0) {
			slide = ValueAnimator.ofInt(from, 0).setDuration(SLIDE_DURATION);
			slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					scrollTo(0, (Integer) animation.getAnimatedValue());
				}
			});
			slide.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					// A slide that stopSlide cancelled has been replaced and finishes nothing.
					if (slide == animation) {
						slide = null;
						finishScrolling();
					}
				}
			});
			slide.start();
		} else {
			scrollTo(0, 0);
			finishScrolling();
		}
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidateItems();
		// Listeners are called on a copy of the list, so one of them may add or remove listeners
		// while it is being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void stopSlide() {
		if (slide != null) {
			ValueAnimator running = slide;
			slide = null;
			// slide is cleared before cancel because cancel reports the end to the listener, which
			// must then see a different animator and skip finishScrolling.
			running.cancel();
		}
	}

	private void finishScrolling() {
		// Only a drag sets scrolling, so a settle after setCurrentItem alone tells no scroll
		// listener.
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private int itemHeight() {
		// The inner height is shared equally by the visible items, for example 250 px over 5 items
		// gives 50. The result is at least 1, so divisions by it stay defined before layout.
		return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, visibleItems));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without items the wheel takes no touches.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopSlide();
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps the parent, such as a scrolling container, from taking over the gesture
				// once the wheel has it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			// A finger moving up 10 px gives dy 10 and moves the items up.
			drag(Math.round(lastY - event.getY()));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			// Where the fling would leave the offset after FLING_TIME: resting at 10 px with an
			// upward fling of 800 px/s (velocity -800), distance is 10 + 200 = 210, which over 50
			// px items rounds to 4 items further.
			float distance = getScrollY() - velocityTracker.getYVelocity() * FLING_TIME;
			velocityTracker.recycle();
			velocityTracker = null;
			if (scrolling) {
				// Only a drag settles; a touch without a move, such as a tap, selects nothing and
				// leaves the offset as it is.
				select(currentItem + Math.round(distance / itemHeight()), true);
			}
			break;
		}
		return true;
	}

	/** Moves the items by dy pixels (up when positive), passing to the next item at each half item. */
	private void drag(int dy) {
		int h = itemHeight();
		int offset = getScrollY() + dy;
		int last = viewAdapter.getItemsCount() - 1;
		// With 50 px items, an offset of 30 is past 25, so the next item becomes current and the
		// offset turns to -20, which shows the same place. At the last item the loop stops, and
		// the offset keeps growing until the clamp below.
		while (offset > h / 2 && currentItem < last) {
			offset -= h;
			changeItem(currentItem + 1);
		}
		while (offset < -h / 2 && currentItem > 0) {
			offset += h;
			changeItem(currentItem - 1);
		}
		// No further than half an item past the first or the last item.
		scrollTo(0, Math.max(-h / 2, Math.min(offset, h / 2)));
	}

	private void invalidateItems() {
		itemsChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemsChanged && viewAdapter != null) {
			itemsChanged = false;
			removeAllViewsInLayout();
			// The current item takes the middle slot: with 5 visible items and item 0 current, the
			// slots run from -2 to 2, and the two above item 0 get empty items.
			int first = currentItem - visibleItems / 2;
			for (int i = first; i < first + visibleItems; i++) {
				View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
				// addViewInLayout adds a child without requesting another layout, as this runs
				// while measuring; items without layout params get the default ones.
				addViewInLayout(item, -1, item.getLayoutParams() != null ? item.getLayoutParams() : generateDefaultLayoutParams(), true);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The band behind the middle slot stays in place while the items scroll.
		int top = getScrollY() + getPaddingTop() + visibleItems / 2 * itemHeight();
		// The canvas is already shifted by the scroll offset, so adding getScrollY keeps the band
		// over the middle slot on screen. With 50 px items and 5 visible, it spans 100 to 150 px
		// below the top padding.
		canvas.drawRect(0, top, getWidth(), top + itemHeight(), bandPaint);
	}
}
