/*
 * Draws one outlined, translucent dot per page, centred in the view's padded area, plus a solid
 * dot over the current page's slot. setViewPager registers this view as the pager's page-change
 * listener and reads the pager's current item. After that, onPageSelected keeps mCurrentPage in
 * step and passes each callback on to the listener set with setOnPageChangeListener. setViewPager
 * must be called before setCurrentItem. In circular mode, the page count and position are mapped
 * so the two repeated pages share dots with the pages they copy.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page, with the current page's dot filled. It listens to
 * the pager and hands each page change on to its own listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Radius and outline width in dp; init converts them to pixels using the screen density.
     */
    private static final float RADIUS_DP = 3;
    private static final float STROKE_WIDTH_DP = 1;

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; setRadius also takes pixels, not dp.
     */
    private float mRadius;

    private ViewPager mViewPager;
    /**
     * Only this listener receives the pager's callbacks, forwarded from this view.
     */
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private boolean mCircular;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Unselected dots are half-transparent white with a light grey outline drawn over them.
        mPaintPageFill.setColor(0x80FFFFFF);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(STROKE_WIDTH_DP * density);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setStrokeColor(int color) {
        mPaintStroke.setColor(color);
        invalidate();
    }

    /**
     * requestLayout is needed because onMeasure derives the view's size from the radius.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    /**
     * For a pager whose first and last pages repeat its last and first real pages, so that it
     * can go round: the two extra pages get no dot, and each shows the dot of the page it
     * repeats.
     */
    public void setViewPagerCircular(boolean circular) {
        mCircular = circular;
        invalidate();
    }

    /**
     * No pager or no adapter means no dots. Circular mode drops the two repeated pages, and
     * Math.max keeps the count at 0 for a pager with fewer than two pages.
     */
    private int getDotCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return mCircular ? Math.max(0, adapter.getCount() - 2) : adapter.getCount();
    }

    /**
     * Circular example with 5 real pages (7 pager pages): page 0 shows dot 4, pages 1 to 5 show
     * dots 0 to 4, and page 6 shows dot 0.
     */
    private int getCurrentDot(int count) {
        if (!mCircular) {
            return mCurrentPage;
        }
        if (mCurrentPage == 0) {
            return count - 1;
        }
        if (mCurrentPage > count) {
            return 0;
        }
        return mCurrentPage - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        // Dots are 2r wide with gaps of r, so their centres are 3r apart. For example, r = 6 px
        // and 4 dots give a row 3·18 + 12 = 66 px wide.
        float step = 3 * mRadius;
        float rowWidth = (count - 1) * step + 2 * mRadius;
        // Centre of the first dot: the row's left edge, after centring the row in the padded
        // width, plus one radius.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPageFill);
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
        }
        // The opaque filled dot is drawn last, so it covers both the fill and the outline of its
        // slot.
        canvas.drawCircle(left + getCurrentDot(count) * step, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Uses the same row width as onDraw plus one stroke width for the outlines; resolveSize
        // then fits the size to the parent's measure spec.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, (count - 1) * 3 * mRadius + 2 * mRadius)
                + mPaintStroke.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Replaces any page-change listener already set on the pager with this view.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // mCurrentPage is also set here rather than left to onPageSelected; this throws if
        // setViewPager has not been called.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Call this after the adapter's page count changes, so the size and dots are computed again.
     */
    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the raw pager position; getCurrentDot maps it for circular mode at draw time.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
