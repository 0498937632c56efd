/*
 * Shared steps for the Robolectric tests: drain queued main-looper work, build an intent for a
 * screen class, and long-press a list item and then accept the dialog it opens.
 */
package com.prirovo.newsomatic.schoolpro.saved;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Lets the app's background tasks and their replies run; common steps of the tests. */
final class Waits {
    private Waits() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static void longPressAndConfirm(AdapterView<?> view, int position) {
        // The listener is called directly, with no item view and with the position also passed as
        // the row id; the most recent alert dialog must therefore be the one this long press
        // opened.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the confirmed action finish before the caller checks its
        // result.
        idle();
    }
}
