package nl.jalsanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;

/**
 * Both constructors register the view as its own scroll listener, so a later setOnScrollListener
 * call from outside replaces the load-more trigger.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private static final String LOG_TAG = "LoarMoreListView";
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	private boolean mIsLoading;
	private View mFooter;
	// The row count at the last load: a load that brought no rows is not asked again while the
	// end stays in view, as it would be on every layout.
	private int mTotalAtLoad = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        if (getAdapter() == null || getAdapter().getCount() == getHeaderViewsCount() + getFooterViewsCount()) {
            MyLog.w(LOG_TAG, "No adapter set or empty adapter");
            return;
        }
		// For example, first 8 and 5 visible give 13; with a total of 13 rows the end is reached
		// and loading starts.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen >= totalItemCount && totalItemCount != mTotalAtLoad && !mIsLoading && null != mOnLoadMoreListener) {
			// Set before calling the listener so further scroll events do not fire again until
			// setLoadingComplete clears it.
			mIsLoading = true;
			mTotalAtLoad = totalItemCount;
            if (mFooter != null) {
                this.addFooterView(mFooter, null, false);
            }
			if (mOnLoadMoreListener != null) {
				mOnLoadMoreListener.onLoadMore();
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void setLoadingView(int resId) {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooter = inflater.inflate(resId, null);
        mFooter.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
		// The footer is added by onScroll when a load starts, and removed when it is complete.
	}

	/**
	 * Must be called after every load, or onLoadMore is never called again.
	 */
	public void setLoadingComplete() {
		mIsLoading = false;
        if (mFooter != null) {
            this.removeFooterView(mFooter);
        }
	}

	/**
	 * Register callback
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

}
