/*
 * Shows a cover image with a press indicator laid over it and turns taps into article indices. The
 * view is measured to the cover's 640 by 960 proportions, so the five regions in mTabRects, given
 * in cover coordinates, can be scaled by the view size to find the one tapped. A tap in a region
 * centres the indicator on it for 200 ms, plays a sound and calls the listener with the region's
 * index. Taps are ignored until onLoadingComplete reports a loaded image, so this view must also
 * be given to the image loader as its listener.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;

/**
 * Custom view for process interaction with the story.
 *
 */
public class EditionView extends FrameLayout implements ImageLoadingListener, GestureDetector.OnGestureListener {

    /**
     * Listener notified when one of the article regions is tapped
     */
    public interface OnArticleClickListener {
        /**
         * index is the position of the tapped region in mTabRects, from 0 to 4.
         */
        public void onArticleClick(View v, int index);
    }

    public ImageView mImageView;

    /**
     * Kept INVISIBLE rather than GONE, so it is still laid out and has a size when it is centred
     * on a region.
     */
    private ImageView mImpressionImage;

    /* Tappable regions in the coordinates of a 640x960 image */
    private RectF[] mTabRects = {
            new RectF(0, 175, 640, 485),
            new RectF(0, 488, 326, 672),
            new RectF(332, 488, 640, 672),
            new RectF(0, 677, 326, 867),
            new RectF(332, 677, 640, 867),
    };

    /**
     * The cover's width and height in its own pixels, used for the aspect ratio and the tap scale.
     */
    private RectF mImageSize = new RectF(0, 0, 640, 960);

    private OnArticleClickListener mListener;

    private GestureDetectorCompat mDetector;

    /**
     * Set only when the image loader reports completion; taps are not handled before then.
     */
    private boolean isDrawableSet;
    private boolean isShowPress;

    public EditionView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    public EditionView(Context context, AttributeSet attr) {
        super(context, attr);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    public EditionView(Context context) {
        super(context);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    /**
     * Sets listener for this view
     *
     * @param listener Listener
     */
    public void setOnArticleClickListener(OnArticleClickListener listener) {
        mListener = listener;
    }

    private void init() {
        mImageView = new ImageView(getContext());

        mImpressionImage = new ImageView(getContext());
        mImpressionImage.setImageResource(R.drawable.press_indicator);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, lp);

        LayoutParams l1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mImpressionImage, l1);

        mImpressionImage.setVisibility(INVISIBLE);
    }

    /**
     * Takes the cover's proportions within the room given, so that the regions lie on the cover.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the smaller of the offered width and the width the offered height allows at
        // 2:3; for example, 720 by 1000 gives min(720, 666) = 666 and a height of 666 * 960 / 640
        // = 999.
        int w = Math.min(MeasureSpec.getSize(widthMeasureSpec), (int) (MeasureSpec.getSize(heightMeasureSpec) * mImageSize.right / mImageSize.bottom));
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (w * mImageSize.bottom / mImageSize.right), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bTouched = (event.getAction() == MotionEvent.ACTION_UP);

        if (bTouched) {
            Log.v("ACTION", "On detectedUp");
            if (isShowPress) {
                mImpressionImage.setVisibility(INVISIBLE);
            }
        }

        // Every event goes to the detector; onDown returns true, so the detector claims the down
        // and the view keeps getting the rest of the gesture.
        if (mDetector.onTouchEvent(event)) {
            Log.v("ACTION", "On up");
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.v("ACTION", "On down");
        isShowPress = false;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.v("ACTION", "On onSingleTapUp");
        if (!isDrawableSet) {
            // Returning false leaves the tap unhandled while no image is loaded.
            return false;
        }
        int w = getWidth();
        int h = getHeight();

        // Scale factors from cover to view; a 320 by 480 view gives 0.5 for both, so the first
        // region becomes (0, 87.5, 320, 242.5).
        float k_w = w / mImageSize.right;
        float k_h = h / mImageSize.bottom;

        int x = (int) e.getX();
        int y = (int) e.getY();

        // The first matching region wins; taps in the gaps between regions match none and still
        // return true.
        for (int i = 0; i < mTabRects.length; i++) {
            RectF region = new RectF(mTabRects[i].left * k_w,
                    mTabRects[i].top * k_h,
                    mTabRects[i].right * k_w,
                    mTabRects[i].bottom * k_h);

            if (region.contains(x, y)) {
                FrameLayout.LayoutParams lp = (LayoutParams) mImpressionImage.getLayoutParams();
                // The margins centre the indicator in the region using the indicator's current
                // size.
                lp.leftMargin = (int) region.left + (int) ((region.right - region.left) / 2.0f - mImpressionImage.getWidth() / 2);
                lp.topMargin = (int) (region.top + (int) ((region.bottom - region.top) / 2.0f - mImpressionImage.getHeight() / 2));
                mImpressionImage.setLayoutParams(lp);
                mImpressionImage.setVisibility(VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImpressionImage.setVisibility(INVISIBLE);
                    }
                }, 200);

                SoundManager sm = SoundManager
                        .getInstance(getContext().getApplicationContext());
                sm.playSound(SoundManager.Sounds.ARTICLE_TONE, 1.0f);

                // The listener is called without a null check, so one must be set before taps
                // reach a region.
                mListener.onArticleClick(this, i);
                break;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A scroll or fling hides the indicator and leaves the gesture unhandled.
        mImpressionImage.setVisibility(INVISIBLE);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mImpressionImage.setVisibility(INVISIBLE);
        return false;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only completion enables taps; a failed or cancelled load leaves them off.
        isDrawableSet = true;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
