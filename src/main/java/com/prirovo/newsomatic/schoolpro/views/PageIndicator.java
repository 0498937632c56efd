package com.prirovo.newsomatic.schoolpro.views;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view the view to bind.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view        the view to bind.
     * @param initialPosition the initial position of the view (when used with a Circle style
     *                        indicator this is essential)
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * <p/>
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * </p>
     *
     * @param item the page to display
     */
    void setCurrentItem(int item);

    /**
     * <p>
     * Set a page change listener which will receive forwarded events.
     * </p>
     *
     * @param listener the listener to forward events to
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>
     * Notify the indicator that the fragment list has changed.
     * </p>
     */
    void notifyDataSetChanged();
}
