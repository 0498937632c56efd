package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google sign-in button (Google sign-in can't be had here): an empty view.
 */
public class SignInButton extends FrameLayout {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
