package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A later touch of a stroke: a line from the stroke's previous point to this one, so that the
 * move events of a finger join up. Only the previous point's position is kept, not the point
 * itself, so a long stroke is no chain of objects.
 */
public class FriendlyPoint extends Point {
    private static final long serialVersionUID = 1L;

    private float prevX;
    private float prevY;

    public static final Parcelable.Creator<FriendlyPoint> CREATOR = new Parcelable.Creator<FriendlyPoint>() {
        public FriendlyPoint[] newArray(int size) {
            return new FriendlyPoint[size];
        }

        public FriendlyPoint createFromParcel(Parcel in) {
            return new FriendlyPoint(in);
        }
    };

    public FriendlyPoint(float x, float y, int color, Point previous, int width) {
        super(x, y, color, width);
        prevX = previous.x;
        prevY = previous.y;
    }

    private FriendlyPoint(Parcel in) {
        super(in);
        prevX = in.readFloat();
        prevY = in.readFloat();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawLine(prevX, prevY, x, y, paint);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(prevX);
        out.writeFloat(prevY);
    }
}
