/*
 * Lays its child out at the child's own size and moves the view's scroll position by the distance
 * a finger travels between touch events. It animates scrolls through a Scroller that computeScroll
 * advances on each frame. Every scroll, dragged or animated, goes through scrollTo, which clamps
 * it to the child's size.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A container that scrolls its one child both ways: dragged by touch, or to a point with
 * smoothScrollTo. The child is measured unbounded, so it may be wider and taller than the view.
 */
public class TwoDScrollView extends FrameLayout {

	private final Scroller scroller;
	private float lastX, lastY;

	public TwoDScrollView(Context context) {
		this(context, null);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		child.measure(unbounded(lp.width), unbounded(lp.height));
	}

	private static int unbounded(int size) {
		// A fixed size is kept exactly; MATCH_PARENT and WRAP_CONTENT, both negative, let the
		// child take whatever size it asks for.
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving 30 px left scrolls 30 px right, so the content follows the finger.
			scrollTo(getScrollX() + (int) (lastX - event.getX()), getScrollY() + (int) (lastY - event.getY()));
			break;
		}
		// Updated on every event, down included, so the first move is measured from where the
		// touch began.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	public void smoothScrollTo(int x, int y) {
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Each frame asks for the next until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	/**
	 * Keeps the child's edges within the view.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// A child 1000 px wide in a 480 px view without padding allows x from 0 to 520. A
			// child narrower than the view gives a negative upper bound, and x stays 0.
			x = Math.max(0, Math.min(x, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight())));
			y = Math.max(0, Math.min(y, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom())));
		}
		super.scrollTo(x, y);
	}
}
