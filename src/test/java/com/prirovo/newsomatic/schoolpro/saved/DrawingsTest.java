/*
 * Robolectric tests, with native graphics so drawn pixels are real, for DrawingActivity's canvas
 * and the drawings tab of UserActivity. A test opens the screen with open(), draws with touch(),
 * renders the DrawView with picture() and compares pixels, using kept() to round a palette colour
 * as the drawing stores it. With login skipped, a sent drawing becomes a .jpg in
 * FileStorage.LOCATION and the tab lists those files. Logged in, the drawing goes to the server,
 * the tab lists server paths, and served() reads them back. Tests delete the files they make,
 * since that folder is shared between tests.
 */
package com.prirovo.newsomatic.schoolpro.saved;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.GridView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DrawingActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.DrawView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.recordCalls;
import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static com.prirovo.newsomatic.schoolpro.saved.Waits.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawing screen and the "My drawings" tab. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingsTest {
    /**
     * Set by open(); view(), click(), picture() and send() all act on the activity it holds, so
     * open() must run first.
     */
    ActivityController<DrawingActivity> screen;

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    /**
     * An edition id of null and an article of -1 are passed as they stand; the tests use both.
     */
    void open(String editionId, int article) {
        screen = Robolectric.buildActivity(DrawingActivity.class, intent(DrawingActivity.class)
                .putExtra("edition_id", editionId).putExtra("article_index", article)).setup();
        idle();
    }

    DrawView view() {
        return (DrawView) screen.get().findViewById(R.id.drawView);
    }

    void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    /** A finger put down, moved through the points and lifted. */
    void touch(float... xy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Points come as x, y pairs, and at least one pair is needed. For 20, 30, 120, 30 the loop
        // runs i = 0, 2, 4: down at (20, 30), move at (120, 30), then up at the last pair again,
        // since at is capped at length - 2. A single pair 10, 10 gives only down and up at (10,
        // 10).
        for (int i = 0; i < xy.length + 2; i += 2) {
            int at = Math.min(i, xy.length - 2);
            view().dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i == 0 ? 0 : i < xy.length ? 1 : 2], xy[at], xy[at + 1], 0));
        }
    }

    Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
        // Calls onDraw straight onto a fresh ARGB bitmap of the view's size, so the result is what
        // the view draws now, with no window or screenshot involved.
        view().onDraw(new Canvas(b));
        return b;
    }

    /** The colour as the RGB_565 drawing keeps it. */
    int kept(int colorRes) {
        // A 1x1 RGB_565 bitmap keeps 5, 6 and 5 bits per channel, so reading the erased colour
        // back gives the rounded value the drawing's pixels hold, not the exact resource colour.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        b.eraseColor(screen.get().getResources().getColor(colorRes));
        return b.getPixel(0, 0);
    }

    void send() throws Exception {
        click(R.id.btn_send);
        // The send button opens a confirmation dialog; its yes button sends, and the screen
        // finishes when sending is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor("the drawing is sent", () -> screen.get().isFinishing());
    }

    static GridView tab(int drawings) throws Exception {
        // Tab 4 is the drawings tab; the grid fills in the background, so this waits until it
        // holds exactly the expected count, which also lets callers wait for a deletion to show.
        GridView grid = (GridView) Robolectric.buildActivity(UserActivity.class,
                intent(UserActivity.class).putExtra("currentTab", 4)).setup().get().findViewById(R.id.grid);
        waitFor("the grid fills", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == drawings);
        return grid;
    }

    static byte[] served(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app-server.example" + path).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is read a byte at a time while the response is 200; any other code returns
        // null, which lets a test wait for the server to stop serving a deleted drawing.
        for (int b; c.getResponseCode() == 200 && (b = c.getInputStream().read()) >= 0; ) {
            out.write(b);
        }
        return c.getResponseCode() == 200 ? out.toByteArray() : null;
    }

    @Test
    public void aStrokeChangesThePictureWhereItPassesAndIsKeptAsAJpg() throws Exception {
        // Login skipped, so the sent drawing is kept on the device as a .jpg.
        PrefrenceUtils.setSkip(true);
        open("Edition 357", 2);
        click(R.id.btn_brush);
        click(R.id.color_red);
        // A horizontal stroke along y = 30 from x = 20 to x = 120.
        touch(20, 30, 120, 30);

        Bitmap shown = picture();
        // Eight pixels below the line is still red and twenty below is white, so the brush is
        // wider than one pixel.
        assertEquals(kept(R.color.games_draw_red), shown.getPixel(70, 38));
        assertEquals(Color.WHITE, shown.getPixel(70, 50));
        send();
        assertEquals(screen.get().getString(R.string.games_drawing_saved), ShadowToast.getTextOfLatestToast());
        File[] jpgs = new File(FileStorage.LOCATION).listFiles();
        assertTrue(jpgs.length == 1 && jpgs[0].getName().endsWith(".jpg"));
        byte[] jpg = Files.readAllBytes(jpgs[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // JPEG is lossy, so the red is checked by channel ranges and not by exact value.
        assertTrue(Color.red(saved.getPixel(70, 30)) > 150 && Color.green(saved.getPixel(70, 30)) < 90);
        // OR-ing 0x070707 sets the low three bits of each channel, so an off-white such as
        // 0xFFF8F9FA counts as white.
        assertEquals(Color.WHITE, saved.getPixel(150, 30) | 0x070707);
        // Deleted so FileStorage.LOCATION holds no drawing for later tests, which count its files.
        jpgs[0].delete();
    }

    /** Undo takes back the fill and only it, then the stroke; an empty drawing isn't sent. */
    @Test
    public void theBucketFillsTheTouchedRegionAndUndoTakesBackOneOperationAtATime() throws Exception {
        // No edition and no article.
        open(null, -1);
        int h = view().getHeight();
        // A vertical line past both edges at x = 60 splits the canvas into a left and a right
        // region; with no colour chosen it is drawn in black, as the check below shows.
        touch(60, -5, 60, h + 5);
        Bitmap stroke = picture();
        click(R.id.btn_paint_bucket);
        click(R.id.color_blue);
        // A bucket tap at (10, 10) lands in the left region.
        touch(10, 10);

        Bitmap filled = picture();
        assertEquals(kept(R.color.games_draw_blue), filled.getPixel(50, h - 10));
        assertEquals(Color.BLACK, filled.getPixel(60, h / 2));
        // The fill stops at the line, so the right side stays white.
        assertEquals(Color.WHITE, filled.getPixel(70, 10));
        click(R.id.btn_undo);
        // The first undo restores exactly the picture that held only the stroke.
        assertTrue(stroke.sameAs(picture()));
        click(R.id.btn_undo);
        assertFalse(view().isDrawSomething());
        assertEquals(Color.WHITE, picture().getPixel(60, h / 2));
        // With nothing drawn, send shows the empty-drawing toast.
        click(R.id.btn_send);
        assertEquals(screen.get().getString(R.string.games_drawing_empty), ShadowToast.getTextOfLatestToast());
    }

    /** The recreated screen shows the stroke, and one undo empties it. */
    @Test
    public void theDrawingSurvivesTheScreenBeingRecreated() throws Exception {
        open("Edition 357", 1);
        touch(20, 30, 120, 30);
        Bitmap before = picture();
        // recreate replaces the activity inside the controller, so screen.get(), and with it
        // view() and picture(), now reach the new instance.
        screen.recreate();
        idle();
        assertTrue(before.sameAs(picture()));
        click(R.id.btn_undo);
        assertFalse(view().isDrawSomething());
        assertEquals(Color.WHITE, picture().getPixel(70, 30));
    }

    @Test
    public void withLoginSkippedTheDevicesDrawingsShowOldestFirstAndALongPressDeletesOne() throws Exception {
        PrefrenceUtils.setSkip(true);
        File folder = new File(FileStorage.LOCATION);
        folder.mkdirs();
        // Two drawings and a text file; tab(2) shows the text file is not listed.
        File[] files = {new File(folder, "drawing_2.jpg"), new File(folder, "drawing_1.jpg"), new File(folder, "notes.txt")};
        for (File f : files) {
            new FileOutputStream(f).close();
        }
        // drawing_1 gets an old modification time, so it is listed first despite its name.
        files[1].setLastModified(1000000);

        GridView grid = tab(2);
        assertEquals(files[1], grid.getAdapter().getItem(0));
        // Deleting item 0 removes drawing_1's file and leaves drawing_2, which moves up.
        longPressAndConfirm(grid, 0);
        assertTrue(!files[1].exists() && files[0].exists());
        assertEquals(files[0], grid.getAdapter().getItem(0));
        files[0].delete();
        files[2].delete();
    }

    /** A drawing for no article (the newsroom's) goes to the edition's contest call. */
    @Test
    public void loggedInTheServerKeepsListsServesAndDeletesTheDrawings() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        // Names of the API calls made from here on.
        List<String> calls = recordCalls();
        open("Edition 357", 2);
        touch(20, 30, 120, 30);
        send();
        assertEquals(screen.get().getString(R.string.games_drawing_sent), ShadowToast.getTextOfLatestToast());
        String[] kept = new File(FileStorage.LOCATION).list();
        // Logged in, no .jpg is left on the device; list() gives null when the folder does not
        // exist.
        assertTrue(kept == null || kept.length == 0);
        open("Edition 356", -1);
        touch(30, 30, 30, 90);
        send();
        // indexOf gives -1 for an absent call, so the order check also fails if senddraw.php was
        // never made; the article's drawing was sent first, so send_drawing.php must come before
        // senddraw.php.
        assertTrue(calls.toString(), calls.contains("send_drawing.php") && calls.indexOf("send_drawing.php") < calls.indexOf("senddraw.php"));

        GridView grid = tab(2);
        String first = (String) grid.getAdapter().getItem(0);
        String second = (String) grid.getAdapter().getItem(1);
        // The server lists paths beginning with a slash, in the order sent, whose names carry
        // edition and article: 357_2_ and 356_-1_.
        assertTrue(first, first.startsWith("/") && first.contains("357_2_"));
        assertTrue(second, second.contains("356_-1_"));
        byte[] jpg = served(first);
        Bitmap picture = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // A pixel on the stroke differs from one 50 pixels below it, so the stored image holds the
        // drawing.
        assertTrue(picture.getPixel(70, 30) != picture.getPixel(70, 80));

        longPressAndConfirm(grid, 0);
        // The row leaves the grid at once; the server's copy is then polled until its path stops
        // answering 200.
        assertEquals(1, grid.getAdapter().getCount());
        waitFor("the server forgets the drawing", () -> served(first) == null);
        // A fresh tab lists only the drawing that was kept.
        assertEquals(second, tab(1).getAdapter().getItem(0));
    }
}
