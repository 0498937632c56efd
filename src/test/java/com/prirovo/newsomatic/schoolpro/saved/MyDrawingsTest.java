package com.prirovo.newsomatic.schoolpro.saved;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.GridView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "My drawings" tab: the user's drawings from the device or the server, and their delete.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDrawingsTest {

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    /** The grid of the "My drawings" tab, once it shows the given number of drawings. */
    static GridView openTab(final int drawings) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("currentTab", 4);
        final GridView grid = (GridView) Robolectric.buildActivity(UserActivity.class, intent).setup().get()
                .findViewById(R.id.grid);
        Waits.until("the grid shows " + drawings + " drawings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == drawings;
            }
        });
        return grid;
    }

    /** A long press on a drawing, confirmed. */
    static void delete(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int get(String path, ByteArrayOutputStream body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app-server.example" + path).openConnection();
        if (c.getResponseCode() == 200) {
            InputStream in = c.getInputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        return c.getResponseCode();
    }

    @Test
    public void withLoginSkippedTheDevicesDrawingsShowOldestFirstAndALongPressDeletesOne() throws Exception {
        PrefrenceUtils.setSkip(true);
        File folder = new File(FileStorage.LOCATION);
        folder.mkdirs();
        File older = new File(folder, "drawing_1.jpg");
        File newer = new File(folder, "drawing_2.jpg");
        new FileOutputStream(newer).close();
        new FileOutputStream(older).close();
        older.setLastModified(1000000);
        File notes = new File(folder, "notes.txt");
        new FileOutputStream(notes).close();

        GridView grid = openTab(2);
        assertEquals(older, grid.getAdapter().getItem(0));
        delete(grid, 0);
        assertTrue(!older.exists() && newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        newer.delete();
        notes.delete();
    }

    /**
     * Logged in, a drawing goes to the server for the user with its edition and article (the
     * newsroom's, for no article, to the edition's contest); the tab lists what the server keeps
     * and serves, and a long press makes the server forget one.
     */
    @Test
    public void loggedInTheDrawingsSentGoToTheServerWhichListsServesAndDeletesThem() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        final List<String> calls = new ArrayList<String>();
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                calls.add(path.substring(path.lastIndexOf('/') + 1));
                return answer;
            }
        });
        DrawTest draw = new DrawTest();
        draw.open("Edition 357", 2);
        draw.touch(20, 30, 120, 30);
        draw.send();
        assertEquals(draw.controller.get().getString(R.string.games_drawing_sent), ShadowToast.getTextOfLatestToast());
        String[] kept = new File(FileStorage.LOCATION).list();
        assertTrue(kept == null || kept.length == 0);
        draw.open("Edition 356", -1);
        draw.touch(30, 30, 30, 90);
        draw.send();

        StubServer.setRewriter(null);
        calls.retainAll(Arrays.asList("send_drawing.php", "senddraw.php"));
        assertEquals("[send_drawing.php, senddraw.php]", calls.toString());

        GridView grid = openTab(2);
        String first = (String) grid.getAdapter().getItem(0);
        String second = (String) grid.getAdapter().getItem(1);
        assertTrue(first, first.startsWith("/") && first.contains("357_2_"));
        assertTrue(second, second.contains("356_-1_"));
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        assertEquals(200, get(first, jpg));
        Bitmap served = BitmapFactory.decodeByteArray(jpg.toByteArray(), 0, jpg.size());
        assertNotNull(served);
        assertTrue(served.getPixel(70, 30) != served.getPixel(70, 80));

        delete(grid, 0);
        assertEquals(1, grid.getAdapter().getCount());
        Waits.until("the server forgets the drawing", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get(first, new ByteArrayOutputStream()) == 404;
            }
        });
        assertEquals(second, openTab(1).getAdapter().getItem(0));
    }
}
