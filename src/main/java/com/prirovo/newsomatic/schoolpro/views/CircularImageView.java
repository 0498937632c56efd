/*
 * Draws the image clipped to a circle centred in the view, then strokes a ring along that circle's
 * edge. The ring's paint is set up once in the constructors and recoloured by setBorderColor.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to the largest circle the view holds, inside a ring whose colour the screens set
 * (white by default).
 */
public class CircularImageView extends ImageView {

    /**
     * Ring width in dp. init multiplies it by the screen density, so at density 2 the ring is 6 px
     * wide.
     */
    private static final int BORDER_WIDTH_DP = 3;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();

    public CircularImageView(Context context) {
        super(context);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float border = mBorderPaint.getStrokeWidth();
        // The stroke is centred on the path, so taking half of it from the radius keeps the ring
        // inside the view: a 100x80 view at density 2 gives radius 40 - 3 = 37.
        float radius = Math.min(cx, cy) - border / 2;

        // The path is reused on every draw, so it is reset before the circle for the current size
        // is added.
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is undone before the ring is drawn, otherwise the outer half of the stroke
        // would be cut off.
        int saved = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);

        canvas.drawCircle(cx, cy, radius, mBorderPaint);
    }
}
