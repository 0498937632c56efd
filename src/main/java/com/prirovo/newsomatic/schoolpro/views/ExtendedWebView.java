/*
 * Adds a vertical scroll check to WebView that says whether the page can move further up or down.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canScrollVertical(int direction) {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // A range of 0 means the content fits, so neither direction scrolls; a negative direction
        // asks about scrolling up, and the downward check leaves one pixel of slack.
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
