package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down. The pager lays its pages out side by side as usual; each
 * page is moved back under the pager and down by its own offset, and the touch events reach the
 * pager with x and y swapped, so a vertical drag or fling turns the page.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private final ViewPager.PageTransformer mTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(-position * page.getWidth());
            page.setTranslationY(position * page.getHeight());
        }
    };

    private void init() {
        setPageTransformer(false, mTransformer);
        // The edge glow would show at the sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * ViewPager moves its pages only while it scrolls; pages added since are moved here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; width > 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!((LayoutParams) child.getLayoutParams()).isDecor) {
                mTransformer.transformPage(child, (child.getLeft() - getScrollX()) / (float) width);
            }
        }
    }

    /**
     * Maps the event's point from the pager's height onto its width and back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The pages get the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
