/*
 * Helpers the account tests share: they start the stub server once per class and clear any answer
 * rewriter after each test. Tests open activities through Robolectric, run the main looper with
 * settle or TestSetup.waitFor, and read back alerts, started intents and the API calls the server
 * answered. calls is static and lives across tests, and record replaces it with a new list.
 */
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
import java.util.concurrent.TimeUnit;

import com.prirovo.newsomatic.schoolpro.TestSetup;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share. */
abstract class Screens {
    /**
     * Static, so it outlives each test; record swaps in the list the server fills, and a test may
     * also fill it directly.
     */
    static List<String> calls = new ArrayList<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Clears recording or failing answers after each test so they do not carry into the next one.
     */
    @After
    public void answerPlainly() {
        StubServer.setRewriter(null);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so it returns a screen already
        // on show.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Each round runs 50 ms of looper time and sleeps 20 ms for background threads: 25 rounds are
     * 1.25 s of looper time and 0.5 s of real time.
     */
    static void settle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** From now on calls lists the API calls the server answers. */
    static void record() throws Exception {
        calls = TestSetup.recordCalls();
    }

    /** From now on the server answers every API call with status 500. */
    static void failing() {
        StubServer.setRewriter((path, answer) -> {
            throw new IllegalStateException("server error");
        });
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert exists or the latest one is dismissed, so a dismissed alert does not
        // satisfy a wait.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Takes the next activity the app started from the queue. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the app starts an activity; checks its name and flags. */
    static Intent started(Activity from, String name, int flags) throws Exception {
        // peek waits without taking the intent from the queue; next then takes it, so a later call
        // sees the following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = next(from);
        assertEquals(name, name(next));
        // The flags must match exactly, so any extra flag fails.
        assertEquals(flags, next.getFlags());
        return next;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String name(Intent intent) {
        // The short class name starts with a dot for classes in the app's package, e.g.
        // ".LoginActivity", and the dot is dropped.
        return intent.getComponent().getShortClassName().substring(1);
    }
}
