/*
 * Reapplies the background's look each time the background is set or the button's drawable state
 * changes, so the one image follows pressed and enabled.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose one background image shows its states: darker while pressed, faded while
 * disabled.
 */
public class SAutoBgButton extends Button {

    /**
     * Semi-transparent black drawn only over the image's painted pixels, since SRC_ATOP keeps the
     * image's own alpha. A shaped button therefore darkens without a dark box around it.
     */
    private static final PorterDuffColorFilter PRESSED = new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
    /**
     * Alpha out of 255 while disabled, about 40 percent.
     */
    private static final int DISABLED_ALPHA = 100;

    public SAutoBgButton(Context context) {
        super(context);
    }

    public SAutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        showState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        showState();
    }

    private void showState() {
        Drawable background = getBackground();
        if (background == null) {
            return;
        }
        // The image is shared with every other view that shows it until it is mutated.
        background.mutate();
        if (isPressed()) {
            background.setColorFilter(PRESSED);
        } else {
            background.clearColorFilter();
        }
        // Alpha is set on every call, so a button that is enabled again goes back to fully opaque.
        background.setAlpha(isEnabled() ? 255 : DISABLED_ALPHA);
    }
}
