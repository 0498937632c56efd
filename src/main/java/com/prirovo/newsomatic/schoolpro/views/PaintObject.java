package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One step of a drawing. DrawView keeps the steps on a stack and draws them again in order to
 * undo, so drawing a step twice must give the same pixels.
 */
public abstract class PaintObject implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void draw(Canvas canvas, Paint paint);
}
