package com.prirovo.newsomatic.schoolpro.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The paint bucket: fills the region around the touched point whose pixels have the touched
 * colour, up to its border. The region is found on the bitmap once, when the object is made, and
 * kept as runs of pixels (row, first, last), so drawing it again paints the same pixels even on a
 * new bitmap.
 */
public class PaintFlood extends PaintObject {
    private static final long serialVersionUID = 1L;

    private int color;
    private int[] spans;

    public static final Parcelable.Creator<PaintFlood> CREATOR = new Parcelable.Creator<PaintFlood>() {
        public PaintFlood[] newArray(int size) {
            return new PaintFlood[size];
        }

        public PaintFlood createFromParcel(Parcel in) {
            return new PaintFlood(in);
        }
    };

    public PaintFlood(Bitmap bmp, int x, int y, int origColor, int newColor) {
        color = newColor;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] done = new boolean[w * h];

        int[] found = new int[3 * 64];
        int nFound = 0;
        int[] seeds = new int[2 * 64];
        int nSeeds = 0;
        seeds[nSeeds++] = x;
        seeds[nSeeds++] = y;
        // Scan-line fill with a stack of seeds: each seed grows into the whole run of its row,
        // and the first pixel of each run of matching pixels above and below becomes a seed.
        while (nSeeds > 0) {
            int sy = seeds[--nSeeds];
            int sx = seeds[--nSeeds];
            int row = sy * w;
            if (done[row + sx] || pixels[row + sx] != origColor) {
                continue;
            }
            int left = sx;
            while (left > 0 && !done[row + left - 1] && pixels[row + left - 1] == origColor) {
                left--;
            }
            int right = sx;
            while (right < w - 1 && !done[row + right + 1] && pixels[row + right + 1] == origColor) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                done[row + i] = true;
            }
            if (nFound + 3 > found.length) {
                found = Arrays.copyOf(found, found.length * 2);
            }
            found[nFound++] = sy;
            found[nFound++] = left;
            found[nFound++] = right;

            for (int ny = sy - 1; ny <= sy + 1; ny += 2) {
                if (ny < 0 || ny >= h) {
                    continue;
                }
                int nrow = ny * w;
                for (int i = left; i <= right; i++) {
                    boolean open = !done[nrow + i] && pixels[nrow + i] == origColor;
                    boolean openBefore = i > left && !done[nrow + i - 1] && pixels[nrow + i - 1] == origColor;
                    if (open && !openBefore) {
                        if (nSeeds + 2 > seeds.length) {
                            seeds = Arrays.copyOf(seeds, seeds.length * 2);
                        }
                        seeds[nSeeds++] = i;
                        seeds[nSeeds++] = ny;
                    }
                }
            }
        }
        spans = Arrays.copyOf(found, nFound);
    }

    private PaintFlood(Parcel in) {
        color = in.readInt();
        spans = in.createIntArray();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < spans.length; i += 3) {
            canvas.drawRect(spans[i + 1], spans[i], spans[i + 2] + 1, spans[i] + 1, paint);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(color);
        out.writeIntArray(spans);
    }
}
