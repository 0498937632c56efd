package com.prirovo.newsomatic.schoolpro.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account tests share: the server, opening a screen, waiting for the app's background
 * work, the calls the server was asked, and the alert that shows.
 */
abstract class Screens {
    /** The API paths the server answered since the last record(). */
    static final List<String> calls = new ArrayList<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void answerPlainly() {
        StubServer.setRewriter(null);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper while background tasks work, until the condition holds (10 s at most). */
    static void until(Callable<Boolean> done) throws Exception {
        boolean held = done.call();
        for (int i = 0; i < 500 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            held = done.call();
        }
        assertTrue("timed out", held);
    }

    /** Lets the app's background work settle for a second. */
    static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static void record() {
        calls.clear();
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                calls.add(path.substring(path.lastIndexOf('/') + 1));
                return answer;
            }
        });
    }

    /** The server answers every call with status 500 until the next record() or reset. */
    static void failing() {
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                throw new IllegalStateException("server error");
            }
        });
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next activity the app started, taken from the queue; null when it started none. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the app starts an activity; its short class name. */
    static String started(final Activity activity) throws Exception {
        final Intent[] got = new Intent[1];
        until(() -> (got[0] = next(activity)) != null);
        return name(got[0]);
    }

    static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }
}
