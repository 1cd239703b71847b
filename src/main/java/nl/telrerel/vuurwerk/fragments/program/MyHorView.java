/*
 * Horizontal scroll view that passes each scroll change to at most one registered listener, after
 * its own scroll handling has run. The listener also receives the view itself, so one listener can
 * tell several of these views apart.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import nl.telrerel.vuurwerk.app.MyLog;

public class MyHorView extends HorizontalScrollView {

	  private static final String LOG_TAG = "MyHorView";

	  // Listener to the users's scroll changes.
	  private IScrollListener mListener = null;

	  public MyHorView(Context context) {
	    super(context);
	  }

	  public MyHorView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }

	  public MyHorView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	  }

	  /**
	   * Sets the scroll-view listener.
	   * 
	   * @param listener the listener
	   */
	  public void setScrollViewListener(IScrollListener listener) {
	    // Holds a single listener, so a later call replaces the earlier one, and passing null
	    // stops forwarding.
	    mListener = listener;
	  }

	  @Override
	  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		MyLog.i(LOG_TAG, "===== onScrollChanged() =====");
	    // The superclass runs first so its own scroll handling is done before the listener hears
	    // of the change.
	    super.onScrollChanged(l, t, oldl, oldt);
	    if(mListener != null) {
	    	MyLog.i(LOG_TAG, "mListener is not null; resending..");
	    	mListener.onScrollChanged(this, l, t, oldl, oldt);
	    }
	  }

	  /**
	   * Observes the scroll state.
	   */
	  public interface IScrollListener {
	    /**
	     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
	     * previous ones.
	     */
	    void onScrollChanged(MyHorView scrollView, int l, int t, int oldl, int oldt);
	  }

	}
