package nl.telrerel.vuurwerk.util.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Implementations receive the pager's page events through this interface and forward them to the
 * listener given to setOnPageChangeListener, so that listener need not be registered on the pager
 * itself.
 */
public interface PageIndicatorForNews extends ViewPager.OnPageChangeListener
{
   /**
    * Bind the indicator to a ViewPager.
    *
    * @param view
    */
   public void setViewPager(ViewPager view);

   /**
    * Bind the indicator to a ViewPager.
    *
    * @param view
    * @param initialPosition
    */
   public void setViewPager(ViewPager view, int initialPosition);

   /**
    * <p>Set the current page of both the ViewPager and indicator.</p>
    *
    * <p>This <strong>must</strong> be used if you need to set the page before
    * the views are drawn on screen (e.g., default start page).</p>
    *
    * @param item
    */
   public void setCurrentItem(int item);

   /**
    * Set a page change listener which will receive forwarded events.
    *
    * @param listener
    */
   public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

   /**
    * Notify the indicator that the fragment list has changed.
    */
   public void notifyDataSetChanged();
}
