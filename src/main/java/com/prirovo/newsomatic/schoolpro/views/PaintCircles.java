/*
 * Holds one stroke as an ordered list of points and draws it by drawing each point in the order it
 * was added. It goes into a parcel as that list alone.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paint object made of a list of points
 *
 */
public class PaintCircles extends PaintObject {
    private static final long serialVersionUID = 1L;

    private List<Point> points;

    public static final Parcelable.Creator<PaintCircles> CREATOR
            = new Parcelable.Creator<PaintCircles>() {
        public PaintCircles[] newArray(int size) {
            return new PaintCircles[size];
        }

        public PaintCircles createFromParcel(Parcel in) {
            return new PaintCircles(in);
        }
    };


    public PaintCircles() {
        points = new ArrayList<Point>();
    }

    public PaintCircles(Parcel in) {
        // Reads the list with Point's class loader; this must mirror writeToParcel, which writes
        // only the list.
        points = in.readArrayList(Point.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Point p = points.get(i);
            p.draw(canvas, paint);
        }
    }

    public void add(Point point) {
        points.add(point);
    }

    /**
     * Returns the live list, not a copy; DrawView reads its last point and clears it on undo.
     */
    public List<Point> getPoints() {
        return points;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(points);
    }
}
