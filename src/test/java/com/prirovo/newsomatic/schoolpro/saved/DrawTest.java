package com.prirovo.newsomatic.schoolpro.saved;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DrawingActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawing screen: tools and colours, strokes, the paint bucket, undo, and send.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
    static final int RED = 0xFFC62828;

    ActivityController<DrawingActivity> controller;

    DrawingActivity open(String editionId, int article) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class)
                .putExtra("edition_id", editionId).putExtra("article_index", article);
        controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    DrawView view() {
        return (DrawView) controller.get().findViewById(R.id.drawView);
    }

    void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    /** A finger put down, moved through the points and lifted. */
    void touch(float... xy) {
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** The picture as the screen shows it. */
    Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
        view().onDraw(new Canvas(b));
        return b;
    }

    /** The colour as the RGB_565 drawing keeps it. */
    static int kept(int color) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        b.eraseColor(color);
        return b.getPixel(0, 0);
    }

    /** Sends the drawing and waits until the screen has closed. */
    void send() throws Exception {
        click(R.id.btn_send);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Waits.until("the drawing is sent and the screen closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
    }

    /** A red brush stroke changes the picture where it passes; sent, the .jpg keeps it. */
    @Test
    public void aStrokeIsDrawnWhereItPassesAndSentAsAJpgWhenLoginWasSkipped() throws Exception {
        PrefrenceUtils.setSkip(true);
        open("Edition 357", 2);
        click(R.id.btn_brush);
        click(R.id.color_red);
        touch(20, 30, 120, 30);

        Bitmap shown = picture();
        assertEquals(kept(RED), shown.getPixel(70, 30));
        assertEquals(kept(RED), shown.getPixel(70, 38));
        assertEquals(Color.WHITE, shown.getPixel(70, 50));
        assertEquals(Color.WHITE, shown.getPixel(150, 30));

        send();
        assertEquals(controller.get().getString(R.string.games_drawing_saved), ShadowToast.getTextOfLatestToast());
        File[] jpgs = new File(FileStorage.LOCATION).listFiles();
        assertEquals(1, jpgs.length);
        assertTrue(jpgs[0].getName().endsWith(".jpg"));
        byte[] jpg = Files.readAllBytes(jpgs[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(shown.getWidth(), saved.getWidth());
        assertTrue(Color.red(saved.getPixel(70, 30)) > 150 && Color.green(saved.getPixel(70, 30)) < 90);
        assertEquals(Color.WHITE, saved.getPixel(150, 30) | 0x070707);
        jpgs[0].delete();
    }

    /**
     * The bucket fills the touched region up to the stroke; undo takes back the fill and only it,
     * then the stroke, and an empty drawing can't be sent.
     */
    @Test
    public void theBucketFillsTheTouchedRegionAndUndoTakesBackOneOperationAtATime() throws Exception {
        open(null, -1);
        int h = view().getHeight();
        touch(60, -5, 60, h + 5);
        Bitmap stroke = picture();
        click(R.id.btn_paint_bucket);
        click(R.id.color_blue);
        touch(10, 10);

        Bitmap filled = picture();
        int blue = kept(controller.get().getResources().getColor(R.color.games_draw_blue));
        assertEquals(blue, filled.getPixel(10, h - 10));
        assertEquals(blue, filled.getPixel(50, 10));
        assertEquals(Color.BLACK, filled.getPixel(60, h / 2));
        assertEquals(Color.WHITE, filled.getPixel(70, 10));

        click(R.id.btn_undo);
        assertTrue(stroke.sameAs(picture()));
        click(R.id.btn_undo);
        assertFalse(view().isDrawSomething());
        assertEquals(Color.WHITE, picture().getPixel(60, h / 2));

        click(R.id.btn_send);
        assertEquals(controller.get().getString(R.string.games_drawing_empty), ShadowToast.getTextOfLatestToast());
    }

    /** The stack outlives the view: the recreated screen shows the stroke, and one undo empties it. */
    @Test
    public void theDrawingSurvivesTheScreenBeingRecreated() throws Exception {
        open("Edition 357", 1);
        touch(20, 30, 120, 30);
        Bitmap before = picture();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before.sameAs(picture()));
        assertNotEquals(Color.WHITE, picture().getPixel(70, 30));

        click(R.id.btn_undo);
        assertFalse(view().isDrawSomething());
        assertEquals(Color.WHITE, picture().getPixel(70, 30));
    }
}
