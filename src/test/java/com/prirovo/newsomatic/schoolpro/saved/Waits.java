package com.prirovo.newsomatic.schoolpro.saved;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets the app's background tasks and the replies they post to the main looper run. */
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
}
