/*
 * Fills the rectangle from the origin to the stored width and height with white. The size goes
 * through a Parcel as two ints, width first and then height.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The white background of a drawing, the first object on DrawView's stack.
 */
public class PaintRect extends PaintObject {
    private static final long serialVersionUID = 1L;

    private int width;
    private int height;

    public static final Parcelable.Creator<PaintRect> CREATOR = new Parcelable.Creator<PaintRect>() {
        public PaintRect[] newArray(int size) {
            return new PaintRect[size];
        }

        public PaintRect createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read is the width, in the
            // same order writeToParcel writes them.
            return new PaintRect(in.readInt(), in.readInt());
        }
    };

    /**
     * The size is stored, not read from the canvas, so every redraw covers the same area.
     */
    public PaintRect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(width);
        out.writeInt(height);
    }
}
