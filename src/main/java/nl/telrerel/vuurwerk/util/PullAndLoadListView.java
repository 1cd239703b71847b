/*
 * Adds a load-more footer to the pull-to-refresh list. Both constructors set the footer layout,
 * and onLoadMoreComplete passes the end of a load on to the base list.
 */
package nl.telrerel.vuurwerk.util;

import android.content.Context;
import android.util.AttributeSet;

import nl.telrerel.vuurwerk.R;

/**
 * A pull-to-refresh list that also loads more rows when its end comes into view (see
 * LoadMoreListView), with a footer that shows while they load.
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public PullAndLoadListView(Context context) {
		super(context);
		setLoadingView(R.layout.load_more_footer);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoadingView(R.layout.load_more_footer);
	}

	/**
	 * Must be called when a load has finished, or no more rows are asked for.
	 */
	public void onLoadMoreComplete() {
		setLoadingComplete();
	}
}
