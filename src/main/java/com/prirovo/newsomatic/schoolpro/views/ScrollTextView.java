package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line ticker: after startScroll() the text runs in from the right edge, out at the left
 * edge, and starts again.
 */
public class ScrollTextView extends TextView {

    /** Pixels the text moves in a second. */
    private static final int SPEED = 80;

    private Scroller mScroller;

    public ScrollTextView(Context context) {
        super(context);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    public void startScroll() {
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mScroller);
        runOnce();
    }

    /**
     * One run from the right edge until the text's end has left the view. Before the first layout
     * the view has no width and the text no line yet: the run then waits for the next draw.
     */
    private void runOnce() {
        Layout layout = getLayout();
        int textWidth = layout == null ? 0 : (int) Math.ceil(layout.getLineWidth(0));
        int distance = getWidth() + textWidth;
        if (getWidth() == 0 || distance <= 0) {
            return;
        }
        mScroller.startScroll(-getWidth(), 0, distance, 0, distance * 1000 / SPEED);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller != null && mScroller.isFinished()) {
            runOnce();
        }
    }
}
