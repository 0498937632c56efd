package com.prirovo.newsomatic.schoolpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: `mvn -B -q test -Dtest=AppStart`.
 * Launches the manifest's launcher activity against the replacement server, and plays Android's
 * part and no more: it opens each activity the app starts, and runs each sync the app requests
 * through the app's own sync adapter (ShadowSyncManager). Then it says which screen the app moved
 * to and what that screen shows.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("[AppStart] the app moved to " + screen.getClass().getSimpleName());
        System.out.println("[AppStart] it shows: " + shows(screen));
        assertTrue(screen instanceof LoginActivity || screen instanceof HomeActivity);
    }

    /**
     * Launches the launcher activity and follows the app until it has left it; returns the screen
     * it moved to.
     */
    public static Activity launch() throws Exception {
        ShadowSyncManager.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> current = open(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Class<?> launcher = current.get().getClass();
        System.out.println("[AppStart] launched " + launcher.getSimpleName());
        for (int step = 0; step < 900 && current.get().getClass() == launcher; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            if (ShadowSyncManager.runRequestedSyncs() > 0) {
                System.out.println("[AppStart] the app requested a sync: its sync adapter ran");
            }
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next != null) {
                current.pause().stop();
                current = open(next);
                System.out.println("[AppStart] the app started " + current.get().getClass().getSimpleName());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return current.get();
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts, field hints and buttons that the screen shows. */
    static String shows(Activity screen) {
        List<String> shown = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), shown);
        return shown.toString();
    }

    private static void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            shown.add("field \"" + ((EditText) view).getHint() + "\"");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add("\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
