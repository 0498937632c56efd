/*
 * Draws a filled circle whose diameter is the stroke width, at x and y in the stored colour. The
 * parcel holds x, y, colour and width in that order. The protected Parcel constructor reads them
 * back, so FriendlyPoint can read its previous point after them.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The first touch of a stroke: a round dot as wide as the stroke, in the stroke's colour.
 */
public class Point extends PaintObject {
    private static final long serialVersionUID = 1L;

    /**
     * Public so that a FriendlyPoint made next can take its starting point from this one.
     */
    public float x;
    public float y;
    protected int color;
    protected int width;

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        public Point[] newArray(int size) {
            return new Point[size];
        }

        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }
    };

    public Point(float x, float y, int color, int width) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.width = width;
    }

    protected Point(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        color = in.readInt();
        width = in.readInt();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // width is an int, so dividing by 2f keeps an odd width exact: width 5 gives radius 2.5.
        canvas.drawCircle(x, y, width / 2f, paint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeInt(color);
        out.writeInt(width);
    }
}
