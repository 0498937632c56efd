package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.R;

/**
 * A help bubble with a text, shown under the view it explains with an arrow up to it (over the
 * view, arrow down, when there is no room below). A tap anywhere closes it.
 */
public class ChromeHelpPopup {

    protected final View mView;
    protected final PopupWindow mWindow;

    public ChromeHelpPopup(Context context, String text) {
        this(context, text, R.layout.popup);
    }

    protected ChromeHelpPopup(Context context, String text, int layout) {
        mView = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) mView.findViewById(R.id.text)).setText(text);
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without a background the window takes no touch from outside.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View screen = anchor.getRootView();
        View up = mView.findViewById(R.id.arrow_up);
        View down = mView.findViewById(R.id.arrow_down);
        // Measured with the up arrow; the down arrow has the same size.
        up.setVisibility(View.VISIBLE);
        down.setVisibility(View.GONE);
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        int arrowWidth = up.getMeasuredWidth();

        boolean below = location[1] + anchor.getHeight() + height <= screen.getHeight();
        View arrow = below ? up : down;
        up.setVisibility(below ? View.VISIBLE : View.GONE);
        down.setVisibility(below ? View.GONE : View.VISIBLE);

        int centerX = location[0] + anchor.getWidth() / 2;
        int x = Math.max(0, Math.min(centerX - width / 2, screen.getWidth() - width));
        ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin = centerX - x - arrowWidth / 2;
        int y = below ? location[1] + anchor.getHeight() : location[1] - height;
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
