package com.prirovo.newsomatic.schoolpro.views;

/**
 * Adapter of the pages of a {@link VerticalViewPager}. The pager is support-v4's ViewPager turned
 * on its side, so its pages come from support-v4's adapter, which this is.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
