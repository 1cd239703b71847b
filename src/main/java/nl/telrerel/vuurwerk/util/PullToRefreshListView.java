/*
 * Follows each touch from its down event to its up event to detect a downward pull from the top of
 * the list, and keeps one header row in step with the refresh state. Every change to that state,
 * to the empty-list text or to the adapter goes through showHeader, which decides what the header
 * shows.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import nl.jalsanix.widget.LoadMoreListView;
import nl.telrerel.vuurwerk.R;

/**
 * A list with a header that shows while the list is refreshed. Pulling the list down from its top
 * and letting go (or onRefresh()) starts a refresh; the owner ends it with onRefreshComplete().
 * While nothing is refreshed the header shows only on an empty list, with the empty list text.
 */
public class PullToRefreshListView extends LoadMoreListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;

	private View mHeaderProgress;
	private TextView mHeaderText;
	private String mEmptyListHeader;
	private boolean mRefreshing;
	// Where a touch that began with the top row in view went down; -1 for other touches.
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflated with the list as parent but not attached, so the layout params fit a list row;
		// addHeaderView then adds it as a row that can't be selected.
		View header = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderProgress = header.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		addHeaderView(header, null, false);
		// With no adapter and no empty text yet, this hides both the progress and the text.
		showHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the refreshing header and asks the listener to refresh.
	 */
	public void onRefresh() {
		mRefreshing = true;
		showHeader();
		// Scrolls back to the first row so the header with the progress is in view.
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Must be called when a refresh has finished, or the header keeps showing it.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		showHeader();
	}

	/**
	 * The text the header shows while the list has no rows.
	 */
	public void setEmptyListHeader(String text) {
		mEmptyListHeader = text;
		showHeader();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The new adapter may or may not be empty, which decides whether the empty text shows.
		showHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The list counts as at its top when the first row is in view and not scrolled partly
			// above the edge; an empty list is always at its top.
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mDownY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// A pull of a quarter of the list's height or more refreshes.
			if (mDownY >= 0 && !mRefreshing && ev.getY() - mDownY > getHeight() / 4) {
				// For an 800 px tall list the finger must travel more than 200 px down. A pull
				// that started away from the top, or during a refresh, does nothing.
				onRefresh();
			}
			mDownY = -1;
			break;
		}
		// The list still gets every event, so its own scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void showHeader() {
		ListAdapter adapter = getAdapter();
		// getAdapter returns the wrapper that also counts header and footer rows, so the list is
		// empty when its count is no more than those rows.
		boolean empty = adapter == null || adapter.getCount() == getHeaderViewsCount() + getFooterViewsCount();
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		if (mRefreshing) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing);
		} else {
			mHeaderText.setText(empty && mEmptyListHeader != null ? mEmptyListHeader : "");
		}
		// The text view is hidden whenever there is no text to show.
		mHeaderText.setVisibility(mHeaderText.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}
}
