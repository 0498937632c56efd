/*
 * Places the help bubble to the left of its anchor, centred on the anchor vertically but kept on
 * screen, and moves the right-pointing arrow so it stays level with the anchor's centre.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.prirovo.newsomatic.schoolpro.R;

/**
 * The help bubble for a view at the screen's right edge: shown left of the view, with an arrow
 * right to it.
 */
public class ChromeHelpPopLeft extends ChromeHelpPopup {

    public ChromeHelpPopLeft(Context context, String text) {
        super(context, text, R.layout.popup_left);
    }

    @Override
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View screen = anchor.getRootView();
        View arrow = mView.findViewById(R.id.arrowRight);
        // The bubble is measured unbounded, so its natural width and height are known before it is
        // placed.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();

        int centerY = location[1] + anchor.getHeight() / 2;
        // y is clamped to the range 0 to screen height minus bubble height. For example, an anchor
        // centred at 50 with a 200 px bubble gives y = 0, and the arrow's top margin of 50 − 0 −
        // arrowHeight/2 keeps the arrow at the anchor.
        int y = Math.max(0, Math.min(centerY - height / 2, screen.getHeight() - height));
        ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).topMargin = centerY - y - arrow.getMeasuredHeight() / 2;
        // x is the anchor's left edge minus the bubble width, which puts the bubble's right edge
        // at the anchor's left edge.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width, y);
    }
}
