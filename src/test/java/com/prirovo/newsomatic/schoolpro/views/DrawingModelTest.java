/*
 * Replays how a drawing is built: each object is drawn onto the bitmap as it is pushed and kept in
 * order in a list. The test draws a black vertical stroke across the full height, fills each side
 * with its own colour, refills one region, and checks that replaying the list onto a fresh bitmap
 * gives identical pixels.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawing model as DrawView uses it: a white background, strokes and paint-bucket fills drawn
 * in order on one RGB_565 bitmap with one shared paint.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingModelTest {
    private static final int W = 60;
    private static final int H = 40;

    private final Paint paint = new Paint();
    private final List<PaintObject> stack = new ArrayList<>();
    /**
     * Pure black, white, blue, green and yellow have every channel at 0 or full, so they survive
     * RGB_565 storage exactly and can be compared with equality.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
    private final Canvas canvas = new Canvas(bitmap);

    public DrawingModelTest() {
        paint.setAntiAlias(true);
        // The full-size white background is the first object, so a replay onto a new bitmap starts
        // from the same pixels.
        push(new PaintRect(W, H));
    }

    private void push(PaintObject object) {
        object.draw(canvas, paint);
        stack.add(object);
    }

    /** A stroke through the given points, made as DrawView makes it from touch events. */
    private PaintCircles stroke(int color, int width, float... xy) {
        PaintCircles stroke = new PaintCircles();
        stroke.add(new Point(xy[0], xy[1], color, width));
        for (int i = 2; i < xy.length; i += 2) {
            List<Point> points = stroke.getPoints();
            stroke.add(new FriendlyPoint(xy[i], xy[i + 1], color, points.get(points.size() - 1), width));
        }
        push(stroke);
        return stroke;
    }

    private void flood(int x, int y, int color) {
        // The colour to replace is read from the current bitmap before the fill is pushed, so the
        // fill takes over the connected region of that colour.
        push(new PaintFlood(bitmap, x, y, bitmap.getPixel(x, y), color));
    }

    private void assertReplayGivesTheSameBitmap() {
        Bitmap again = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(again);
        for (PaintObject object : stack) {
            object.draw(c, paint);
        }
        assertTrue(again.sameAs(bitmap));
    }

    @Test
    public void aFillReachesTheBitmapsEdgesAndRefillsAFilledRegionWhole() {
        // Running from y=-5 to H+5 at x=20 with width 4, the stroke crosses every row and splits
        // the bitmap in two. Columns 17 and 23, three pixels either side of the stroke, must be
        // filled solid.
        stroke(Color.BLACK, 4, 20, -5, 20, H + 5);
        flood(0, 0, Color.BLUE);
        flood(W - 1, H - 1, Color.GREEN);
        for (int y = 0; y < H; y++) {
            assertEquals(Color.BLUE, bitmap.getPixel(0, y));
            assertEquals(Color.BLUE, bitmap.getPixel(17, y));
            assertEquals(Color.BLACK, bitmap.getPixel(20, y));
            assertEquals(Color.GREEN, bitmap.getPixel(23, y));
            assertEquals(Color.GREEN, bitmap.getPixel(W - 1, y));
        }

        // The same colour again changes nothing; another colour takes the whole filled region.
        Bitmap before = bitmap.copy(Bitmap.Config.RGB_565, false);
        // Filling with the colour a region already has must leave every pixel unchanged.
        flood(5, 5, Color.BLUE);
        assertTrue(before.sameAs(bitmap));
        // Yellow must replace exactly the pixels that were blue, leaving the black stroke and the
        // green side as they were.
        flood(5, 5, Color.YELLOW);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int was = before.getPixel(x, y);
                assertEquals(was == Color.BLUE ? Color.YELLOW : was, bitmap.getPixel(x, y));
            }
        }
        // Passes only if each recorded object, drawn in order onto a fresh canvas, reproduces what
        // it drew the first time.
        assertReplayGivesTheSameBitmap();
    }
}
