package com.prirovo.newsomatic.schoolpro.views;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The user's round picture that the screens show. A tap opens the profile through the listener; a
 * long press picks the badge up and drags it, with the badge itself as the drag's local state, to
 * the screen's drop zone, which moves it there.
 */
public class ProfileView extends CircularImageView implements View.OnClickListener, View.OnLongClickListener {

    public interface OnProfileClickListener {
        void onProfileClick(View view);
    }

    private OnProfileClickListener mListener;

    public ProfileView(Context context) {
        super(context);
        init();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setOnProfileClickListener(OnProfileClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onProfileClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return startDrag(ClipData.newPlainText("profile", ""), new DragShadowBuilder(this), this, 0);
    }
}
