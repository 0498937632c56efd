/*
 * Drives the login screen and the screens it opens against the stub server, checking what the app
 * stores, shows and starts. A login is typed in and tapped through logIn; the test then waits for
 * the next activity or alert with the Screens helpers, since the server call runs off the main
 * thread. Other tests cover the failure alerts, skip mode, the forgot-password chain from login
 * through ForgotPasswordActivity to AskPasswordActivity, and the registration page, which is
 * fetched over HTTP because the web view draws nothing. The server is started once for the class,
 * and any rewriter a test sets is cleared after it.
 */
package com.prirovo.newsomatic.schoolpro.account;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppStart;
import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.AskPasswordActivity;
import com.prirovo.newsomatic.schoolpro.ForgotPasswordActivity;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TeacherRegisterationActivity;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test here runs with ShadowSyncManager installed in place of the platform class.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class LoginTest extends Screens {

    /**
     * Only fills the two fields and taps the button; anything the app does off the main thread
     * afterwards must be waited for by the caller.
     */
    private static void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void aKnownTeacherLogsInFromTheStartAndGetsWhatTheServerHolds() throws Exception {
        // The cast fails if the app's first screen is not the login screen.
        LoginActivity login = (LoginActivity) AppStart.launch();
        // the Google sign-in code ran on its stand-in: no dialog
        assertNull(ShadowDialog.getLatestDialog());
        // calls is shared through Screens and may still hold another test's entries; here it
        // collects the broadcast's login_status instead of API calls.
        calls.clear();
        // Registered before the login is tapped, so a broadcast sent while the login completes is
        // not missed.
        LocalBroadcastManager.getInstance(login).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                calls.add(intent.getStringExtra("login_status"));
            }
        }, new IntentFilter("com.prirovo.newsometic.onloginfinished"));

        logIn(login, "teacher", "apple-tree");
        // Home must be started with NEW_TASK and CLEAR_TASK together, so the login screen does not
        // stay behind it.
        started(login, "HomeActivity", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Exactly one broadcast arrived, and its status is the token the app saved, e.g. "[abc]"
        // for a saved token "abc".
        assertEquals("[" + PrefrenceUtils.getLoginToken() + "]", calls.toString());
        // The remaining checks are the profile fields the server holds for this account, stored as
        // the login finishes.
        assertEquals("teacher", PreferenceManager.getDefaultSharedPreferences(login).getString("login_user_name", null));
        assertTrue(PrefrenceUtils.getTeacher());
        assertEquals("1", PrefrenceUtils.getChatAvailable());
        assertEquals("56", PrefrenceUtils.getGrade());
        assertEquals("Ms Rivera", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.dog, PrefrenceUtils.getUserPicId());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheLoginAlert() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // record swaps in a fresh list before the empty password is tried, so its emptiness proves
        // no request left the device.
        record();
        logIn(login, "student", "");
        // Checked right after the click with no waiting, so the empty-field alert is raised
        // synchronously.
        assertEquals(text(R.string.login_alert), alert());
        assertTrue(calls.isEmpty());

        logIn(login, "student", "red-kite");
        // The wrong password reaches the server; the test waits until the alert shows and two
        // answered calls are recorded.
        waitFor(() -> alert() != null && calls.size() == 2);
        assertEquals(text(R.string.login_alert), alert());
    }

    @Test
    public void aServerErrorOrNoNetworkShowsItsAlert() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Every API answer now throws inside the server, which the app reports with the
        // parsing-error alert.
        failing();
        logIn(login, "student", "blue-kite");
        waitFor(() -> alert() != null);
        assertEquals(text(R.string.parsing_error), alert());
        // Dismissed so that alert() returns null again and the next wait only ends on a new alert.
        ShadowDialog.getLatestDialog().dismiss();

        // With no server listening the request fails to connect, which gives the low-network alert
        // instead.
        StubServer.stop();
        try {
            logIn(login, "student", "blue-kite");
            waitFor(() -> alert() != null);
        } finally {
            // Restarted in finally because the server is only started once per class, so later
            // tests need it running even if this wait fails.
            StubServer.start();
        }
        assertEquals(text(R.string.low_network_error), alert());
    }

    @Test
    public void whenTheProfileFetchAfterTheLoginFailsItsAlertShowsAndWhatTheLoginSetStays() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        AtomicInteger profiles = new AtomicInteger();
        // the profile the login screen fetches first comes; the one fetched before home opens fails
        StubServer.setRewriter((path, answer) -> {
            // Counts only profile fetches: the first passes and the second, e.g. profiles reaching
            // 2, throws.
            if (path.endsWith("/user.php") && profiles.incrementAndGet() == 2) {
                throw new IllegalStateException("server error");
            }
            return answer;
        });
        logIn(login, "teacher", "apple-tree");
        waitFor(() -> alert() != null);
        assertEquals(text(R.string.parsing_error), alert());
        // No activity was queued, so home never opened after the failing fetch.
        assertNull(next(login));
        // These values came from the first, successful profile fetch and are not undone by the
        // failed one.
        assertTrue(PrefrenceUtils.getTeacher());
        assertEquals("1", PrefrenceUtils.getChatAvailable());
    }

    @Test
    public void skipTurnsSkipModeOnAndOpensHome() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_skip_text).performClick();
        assertTrue(PrefrenceUtils.isSkipped());
        // Flags 0: the skip path starts home with no task flags, and the login screen finishes
        // itself instead.
        started(login, "HomeActivity", 0);
        assertTrue(login.isFinishing());
    }

    /**
     * Walks login, forgot password and the request screen, building each screen from the intent
     * the previous one started; next consumes each intent, and typeButton picks the teacher or
     * student path.
     */
    private static AskPasswordActivity askFromLogin(int typeButton) {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.forgot_container).performClick();
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, next(login));
        forgot.findViewById(typeButton).performClick();
        return open(AskPasswordActivity.class, next(forgot));
    }

    private static void submit(AskPasswordActivity ask, String email) {
        ((TextView) ask.findViewById(R.id.email_text)).setText(email);
        ask.findViewById(R.id.btn_email_submit).performClick();
    }

    @Test
    public void aKnownTeachersEmailGetsTheSentMessageAndReturnsToLogin() throws Exception {
        AskPasswordActivity ask = askFromLogin(R.id.forgot_type_teacher);
        submit(ask, "teacher@school.example");
        // A sent email returns to login with CLEAR_TOP and finishes the request screen.
        started(ask, "LoginActivity", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("Email sent successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void anUnknownOrMalformedEmailShowsTheError() throws Exception {
        AskPasswordActivity ask = askFromLogin(R.id.forgot_type_student);
        // Recording starts here so the navigation before it does not count.
        record();
        submit(ask, "nobody@school.example");
        // An unknown address is rejected by the server, so the error appears only after the call
        // returns.
        waitFor(() -> ask.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE);

        // Hidden again so the next assertion shows the malformed address made it visible anew.
        ask.findViewById(R.id.error_text_view).setVisibility(View.GONE);
        submit(ask, "student at school");
        // Checked without waiting: a malformed address is refused on the device.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.error_text_view).getVisibility());
        // About 1.25 s of looper time lets any late request arrive before the list is checked.
        settle(25);
        // Only the unknown address reached the server; the malformed one sent nothing.
        assertEquals("[forgot_pass.php]", calls.toString());
        assertNull(next(ask));
    }

    @Test
    public void registerOpensItsPageAndClosingItReturnsToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.register_user).performClick();
        TeacherRegisterationActivity page = open(TeacherRegisterationActivity.class, next(login));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Robolectric records the url the web view was told to load, though it renders nothing.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://teachers.host.example/users/register", url);
        // A GET with no form returns the registration form itself.
        assertTrue(TestSetup.page(url, null).contains("<input name=\"username\">"));
        // the form's post makes an account the app's login accepts, the name trimmed as the app sends it;
        // the name is then taken
        String form = "username=+Mr+Okafor+&password=oak+%26+ash&email=okafor%40school.example";
        assertTrue(TestSetup.page(url, form).startsWith("200 <html><body><p>Welcome, Mr Okafor"));
        // A non-empty token means the app's login call accepts the new account with the trimmed
        // name.
        assertFalse(TestSetup.token("Mr Okafor", "oak & ash").isEmpty());
        // Same name with another password: the server answers 409 rather than creating a second
        // account.
        assertTrue(TestSetup.page(url, form.replace("oak", "elm")).startsWith("409 <html><body><p>The user name Mr Okafor is taken"));
        // The second password yields an empty token, so the first account kept its password.
        assertTrue(TestSetup.token("Mr Okafor", "elm & ash").isEmpty());

        page.findViewById(R.id.img_close).performClick();
        // Closing the page goes back to login with CLEAR_TOP.
        started(page, "LoginActivity", Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
