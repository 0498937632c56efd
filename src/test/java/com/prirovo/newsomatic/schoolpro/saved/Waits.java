package com.prirovo.newsomatic.schoolpro.saved;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets the app's background tasks and their replies run; common steps of the tests. */
final class Waits {
    private Waits() {
    }

    static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static void longPressAndConfirm(AdapterView<?> view, int position) {
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The calls the server answers from now on, by file name. */
    static List<String> recordCalls() throws Exception {
        StubServer.start();
        final List<String> calls = new ArrayList<String>();
        StubServer.setRewriter((path, answer) -> {
            calls.add(path.substring(path.lastIndexOf('/') + 1));
            return answer;
        });
        return calls;
    }
}
