package com.prirovo.newsomatic.schoolpro.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.prirovo.newsomatic.schoolpro.AppStart;
import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class LoginTest extends Screens {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void aKnownTeacherLogsInFromTheStartAndGetsWhatTheServerHolds() throws Exception {
        Method launch = AppStart.class.getDeclaredMethod("launch");
        launch.setAccessible(true);
        Activity login = (Activity) launch.invoke(null);
        assertEquals(LoginActivity.class, login.getClass());
        // the Google sign-in code ran on its stand-in: no dialog
        assertNull(ShadowDialog.getLatestDialog());
        final String[] broadcast = new String[1];
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent.getStringExtra("login_status");
            }
        }, new IntentFilter("com.prirovo.newsometic.onloginfinished"));

        logIn(login, "teacher", "apple-tree");
        assertEquals("HomeActivity", started(login));

        assertTrue(PrefrenceUtils.getLoginToken().length() > 0);
        assertEquals(PrefrenceUtils.getLoginToken(), broadcast[0]);
        assertEquals("teacher", PreferenceManager.getDefaultSharedPreferences(login).getString("login_user_name", null));
        assertTrue(PrefrenceUtils.getTeacher());
        assertEquals("1", PrefrenceUtils.getChatAvailable());
        assertEquals("56", PrefrenceUtils.getGrade());
        assertEquals("Ms Rivera", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.dog, PrefrenceUtils.getUserPicId());
        assertTrue(PrefrenceUtils.isCurrentProfileViewFromRes());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheLoginAlert() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        record();
        logIn(login, "student", "");
        assertEquals(text(R.string.login_alert), alert());
        assertTrue(calls.isEmpty());

        logIn(login, "student", "red-kite");
        until(() -> alert() != null && calls.size() == 2);
        assertEquals(text(R.string.login_alert), alert());
        assertEquals("[login.php, user.php]", calls.toString());
        assertNull(PrefrenceUtils.getLoginToken());
    }

    @Test
    public void aServerErrorOrNoNetworkShowsItsAlert() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        failing();
        logIn(login, "student", "blue-kite");
        until(() -> alert() != null);
        assertEquals(text(R.string.parsing_error), alert());
        ShadowDialog.getLatestDialog().dismiss();

        StubServer.stop();
        try {
            logIn(login, "student", "blue-kite");
            until(() -> alert() != null);
        } finally {
            StubServer.start();
        }
        assertEquals(text(R.string.low_network_error), alert());
        assertNull(PrefrenceUtils.getLoginToken());
    }

    @Test
    public void skipTurnsSkipModeOnAndOpensHome() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_skip_text).performClick();
        assertTrue(PrefrenceUtils.isSkipped());
        assertEquals("HomeActivity", name(next(login)));
        assertTrue(login.isFinishing());
    }
}
