/*
 * Implements a finger-drawing surface that keeps every drawing operation as a PaintObject on a
 * stack and paints each one into an off-screen bitmap as it happens. Touches start a stroke (a
 * PaintCircles of points), extend it, or apply a flood fill, and the chosen tool sets the colour
 * and width used. Index 0 of the stack holds a background object, created once layout gives the
 * view a size. Undo pops the top and sets a flag so the next onDraw replays the whole stack into
 * the bitmap. Saved state keeps the tool settings in the parcel and hands the stack over through
 * the application object.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.ui.DrawingFragment;

import java.util.Stack;

/**
 * Screen with template for drawing.
 */
public class DrawView extends SurfaceView implements View.OnTouchListener {

    /**
     * Default widths that setDrawingObject gives wid_mode for each tool; changeWidth can override
     * them until the tool changes again.
     */
    private static final int PENCIL_WIDTH = 7;
    private static final int BRUSH_WIDTH = 20;
    private static final int MARKER_WIDTH = 15;
    private static final int ERASOR_WIDTH = 30;

    public enum DrawingObject { ERASOR, PAINT_BUCKET, PENCIL, BRUSH, MARKER }

    /**
     * Every operation in drawing order; index 0 is the background and is never popped, so a size
     * above 1 means something was drawn.
     */
    private Stack<PaintObject> drawingStack = new Stack<PaintObject>();

    private View undoButton;


    private DrawingFragment drawingFragment;

    private Canvas mCanvas;
    private Paint paint = new Paint();

    /**
     * The stroke that ACTION_MOVE extends; right after ACTION_DOWN it is also the top of the
     * stack.
     */
    private PaintCircles paintCircles;

    /*
     * Values for remember current width and color. Selected color is object-independent, but width may
     * be different
     * for each object
     */
    private int col_mode;
    /**
     * col_mode is what new points are drawn with, while selectedColor is what the user picked;
     * they differ while the eraser is active, because col_mode is then white.
     */
    private int selectedColor;
    private int wid_mode;

    /**
     * True after undo or restore, so the next onDraw replays the stack; any touch event sets it
     * back to false.
     */
    private boolean isFullDraw;

    /* Objects definitions */
    private DrawingObject mDrawingObject = DrawingObject.PENCIL;

    /* Bitmap for touchable areas */
    private Bitmap mDrawingBitmap;

    /* Constructors */
    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DrawView(Context context) {
        super(context);

        init();
    }

    private void init() {
        col_mode = Color.BLACK;
        selectedColor = col_mode;
        wid_mode = PENCIL_WIDTH;

        setFocusable(true);
        setFocusableInTouchMode(true);

        this.setOnTouchListener(this);

        paint.setAntiAlias(true);

        setDrawingCacheEnabled(false);

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but creates the bitmap only once, sized to the view at
                // that moment; RGB_565 has no alpha channel.
                if (mDrawingBitmap == null) {
                    mDrawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                    mCanvas = new Canvas(mDrawingBitmap);

                    /* Draw initial (empty) background (for fill operation) */
                    PaintRect pr = new PaintRect(getWidth(), getHeight());
                    pr.draw(mCanvas, paint);

                    // The background goes at index 0, in place of a restored stack's own, so it is
                    // replayed first. undoDrawingOperation and isDrawSomething rely on index 0
                    // being the background.
                    if (drawingStack.size() == 0) {
                        drawingStack.add(pr);
                    } else {
                        drawingStack.set(0, pr);
                    }
                }
            }
        });
    }

    public void setDrawingFragment(DrawingFragment drawingFragment) {
        this.drawingFragment = drawingFragment;
    }

    public void forceRedraw(Point p) {
        // Invalidates a 200-by-200 square centred on the point; for example, a point at (50, 80)
        // gives the rectangle (-50, -20, 150, 180).
        invalidate(new Rect((int) p.x - 100, (int) p.y - 100, (int) p.x + 100, (int) p.y + 100));
    }

    public void changeWidth(int val) {
        wid_mode = val;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In the replay branch each object is drawn into the bitmap in stack order, so later
        // operations cover earlier ones, and the bitmap is copied to the screen after each object;
        // otherwise the bitmap already holds everything and is only copied.
        if (isFullDraw == true) {
            /* Draw from the scratch */

            /* Redraw all from the stack */
            int size = drawingStack.size();
            for (int i = 0; i < size; i++) {
                PaintObject c = drawingStack.get(i);
                c.draw(mCanvas, paint);
                canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
            }
        } else {
            canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent touchEvent) {
        if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves count only while a stroke with at least one point exists; a fresh PaintCircles
            // after restore, or one emptied by undo, has none, so moves are ignored until the next
            // ACTION_DOWN.
            if (paintCircles != null && paintCircles.getPoints().size() > 0) {
                if (mDrawingObject != DrawingObject.PAINT_BUCKET) {
                    // Each new point is built with the stroke's last point, drawn straight into
                    // the bitmap and added to the stroke, which is already on the stack.
                    FriendlyPoint point = new FriendlyPoint(touchEvent.getX(), touchEvent.getY(),
                            col_mode, paintCircles.getPoints().get(paintCircles.getPoints().size() - 1), wid_mode);
                    point.draw(mCanvas, paint);
                    paintCircles.add(point);
                    forceRedraw(point);
                }
            }
        } else if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (undoButton != null) {
                undoButton.setEnabled(true);
            }

            // The stroke is pushed on ACTION_DOWN before any move, so a single tap is one undoable
            // step; the paint bucket does nothing on down and fills on ACTION_UP instead.
            if (mDrawingObject != DrawingObject.PAINT_BUCKET) {
                paintCircles = new PaintCircles();
                Point point = new Point(touchEvent.getX(), touchEvent.getY(), col_mode, wid_mode);
                point.draw(mCanvas, paint);
                paintCircles.add(point);
                drawingStack.add(paintCircles);
                forceRedraw(point);
            }
        } else if (touchEvent.getAction() == MotionEvent.ACTION_UP &&
                mDrawingObject == DrawingObject.PAINT_BUCKET) {
            int x = (int) touchEvent.getX();
            int y = (int) touchEvent.getY();

            /* The finger may be released outside of the bitmap */
            if (x >= 0 && y >= 0 && x < mDrawingBitmap.getWidth() && y < mDrawingBitmap.getHeight()) {
                // The colour to be replaced by selectedColor is read from the bitmap, so it
                // reflects everything drawn so far.
                int origColor = mDrawingBitmap.getPixel(x, y);

                PaintFlood pf = new PaintFlood(mDrawingBitmap, x, y,
                        origColor, selectedColor);
                pf.draw(mCanvas, paint);
                // The fill is pushed like a stroke, so one undo removes it.
                drawingStack.add(pf);

                invalidate();
            }
        }

        // Reset after every event, including events that draw nothing.
        isFullDraw = false;

        return true;
    }

    public void setDrawingColor(int color) {
        selectedColor = color;

        /* Update color */
        if (mDrawingObject == DrawingObject.PENCIL ||
                mDrawingObject == DrawingObject.MARKER ||
                mDrawingObject == DrawingObject.BRUSH) {
            // The eraser and the paint bucket keep their col_mode here; the bucket reads
            // selectedColor itself when it fills.
            col_mode = selectedColor;
        }
    }

    public void setDrawingObject(DrawingObject object) {
        mDrawingObject = object;

        /* Set standard parameters */
        col_mode = selectedColor;
        // col_mode is first reset to the selected colour and is overridden only for the eraser;
        // the paint bucket keeps the previous wid_mode.
        if (mDrawingObject == DrawingObject.PENCIL) {
            wid_mode = PENCIL_WIDTH;
        } else if (mDrawingObject == DrawingObject.BRUSH) {
            wid_mode = BRUSH_WIDTH;
        } else if (mDrawingObject == DrawingObject.MARKER) {
            wid_mode = MARKER_WIDTH;
        } else if (mDrawingObject == DrawingObject.ERASOR) {
            col_mode = Color.WHITE;
            wid_mode = ERASOR_WIDTH;
        }
    }

    public boolean undoDrawingOperation() {
        /*
         * Remove last path (or objects set) from the stack, redraw all.
         *
         * NOTE: The background rect is added 1st. So it is never "undoable" operation
         */
        if (drawingStack.size() > 1) {
            isFullDraw = true;

            // Emptying the undone stroke stops a move still in progress from adding points to an
            // object that is no longer on the stack.
            if (paintCircles != null && drawingStack.peek() == paintCircles) {
                paintCircles.getPoints().clear();
            }

            drawingStack.pop();

            // The redraw replays the remaining stack over the current bitmap, starting with the
            // background at index 0.
            invalidate();
            return true;
        } else {
            if (undoButton != null) {
                // With only the background left, this always disables the button.
                undoButton.setEnabled(drawingStack.size() > 1);
            }
        }

        return false;
    }

    public boolean isDrawSomething() {
        return drawingStack.size() > 1;
    }

    public void setUndoButton(View undoButton) {
        this.undoButton = undoButton;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mDrawingBitmap.recycle();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The live stack is passed by reference; drawingFragment is kept in SavedState but never
        // written to the parcel.
        return new SavedState(superState, drawingFragment, drawingStack, col_mode, wid_mode, selectedColor, isFullDraw, mDrawingObject);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        drawingStack = ss.drawingStack == null ? new Stack<PaintObject>() : ss.drawingStack;
        col_mode = ss.col_mode;
        wid_mode = ss.wid_mode;
        selectedColor = ss.selectedColor;
        // Forced true whatever was saved, so the first onDraw after restore replays the whole
        // stack into the bitmap, whose layout listener puts a fresh background at index 0.
        isFullDraw = true;
        mDrawingObject = ss.mDrawingObject;

        paintCircles = new PaintCircles();
    }

    /**
     * Carries the tool settings through the parcel as ints, while the stack travels through the
     * application object instead of the parcel.
     */
    protected static class SavedState extends BaseSavedState {

        private Stack<PaintObject> drawingStack = null;
        private int col_mode;
        private int wid_mode;
        private int selectedColor;
        private boolean isFullDraw;
        private DrawingObject mDrawingObject = DrawingObject.PENCIL;

        private DrawingFragment drawingFragment;

        public SavedState(Parcelable superState, DrawingFragment drawingFragment, Stack<PaintObject> drawingStack, int col_mode, int wid_mode, int selectedColor, boolean isFullDraw, DrawingObject drawingObject) {
            super(superState);
            this.drawingStack = drawingStack;
            this.col_mode = col_mode;
            this.wid_mode = wid_mode;
            this.selectedColor = selectedColor;
            this.isFullDraw = isFullDraw;
            this.mDrawingObject = drawingObject;
            this.drawingFragment = drawingFragment;
        }

        private SavedState(Parcel in) {
            super(in);

            /* The drawing stack is kept in the application, not in the parcel */
            this.drawingStack = NewsOMeticApplication.getInstance().getDrawingStack();
            if (this.drawingStack == null) {
                this.drawingStack = new Stack<PaintObject>();
            }
            // The slot is cleared once read, so a second read from a parcel gets a new empty stack
            // instead of the same objects.
            NewsOMeticApplication.getInstance().setDrawingStack(null);
            this.col_mode = in.readInt();
            this.wid_mode = in.readInt();
            this.selectedColor = in.readInt();
            this.isFullDraw = in.readInt() == 1;
            // The tool is stored by ordinal, so reordering DrawingObject changes which tool a
            // saved state restores.
            this.mDrawingObject = DrawingObject.values()[in.readInt()];
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The order of the writes must match the reads in the Parcel constructor.
            NewsOMeticApplication.getInstance().setDrawingStack(this.drawingStack);
            out.writeInt(col_mode);
            out.writeInt(wid_mode);
            out.writeInt(selectedColor);
            out.writeInt(isFullDraw ? 1 : 0);
            out.writeInt(mDrawingObject.ordinal());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
