package com.pagesuite.flowtext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for PageSuite's FlowTextView, which no package registry serves: a view that wraps and
 * draws the text it is given, as a TextView does. The original also flows its text around child
 * views; the app gives it none. Only the members the app calls.
 */
public class FlowTextView extends TextView {

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
