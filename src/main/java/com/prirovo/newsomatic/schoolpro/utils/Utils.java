package com.prirovo.newsomatic.schoolpro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import java.util.Calendar;

public class Utils {

    /**
     * True if any network reports CONNECTED. A null service or a null network array gives false.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Resizes Bitmap base on max_size(width)
     * 
     * @param bm
     * @param max_size
     * @return resizedBitmap
     */

    public static Bitmap getResizedBitmap(Bitmap bm, int max_size) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // max_size always fixes the width, and the height follows the ratio. For example, 800x400
        // at 200 gives 200x100, but 400x800 at 200 gives 200x400.
        float ratio = (float) width / (float) height;
        int newWidth = max_size;
        int newHeight = max_size;
        if (ratio > 0) {
            newHeight = (int) (newWidth / ratio);
        } else {
            newWidth = (int) (newHeight * ratio);
        }

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Fits the resized bitmap inside customized Width and height using center
     * crop technique
     * 
     * @param source
     * @param newHeight
     * @param newWidth
     * @return
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // The larger scale makes the image cover the target, and the overflow is cropped. For
        // example, 400x200 into 100x100 gives x 0.25, y 0.5, so scale 0.5 and 200x100.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Centers the overflow. In the example above, left = (100 - 200) / 2 = -50, so 50 px is
        // cut from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        // will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our
        // new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Method to caluculate age from dob
     * 
     * @return
     */
    public static String getAge() {

        // Age is in whole years, one less before this year's birthday. A date of birth in
        // a later year gives a negative value, which is clamped to 1.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.setTimeInMillis(PrefrenceUtils.getUserDOB());
        // calculate the age
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        if (age < 0) {
            age = 1;
        }
        return age + "";
    }

    /**
     * Cache to load image into the memory cache
     * 
     * @param ctx
     * @return
     */
    public static LruCache<String, Bitmap> getLruCache(Context ctx) {

        // Get the memory class of this device, approx. per-app memory limit
        final int memClass = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        // Use 1/2th of the available memory for this memory cache
        final int cacheSize = 1024 * 1024 * memClass / 2;

        LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String k, Bitmap v) {
                System.out.println("bitmap.getByteCount():::::::::::::::::" + v.getByteCount());

                // Must be in the same unit as cacheSize, which is bytes.
                return v.getByteCount();
            }
        };

        return mImageCache;
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static int displayWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static float displayHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
