package com.prirovo.newsomatic.schoolpro.account;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.AskPasswordActivity;
import com.prirovo.newsomatic.schoolpro.ForgotPasswordActivity;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TeacherRegisterationActivity;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class PasswordAndRegisterTest extends Screens {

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
        final AskPasswordActivity ask = askFromLogin(R.id.forgot_type_teacher);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.type_teacher_layout).getVisibility());

        submit(ask, "teacher@school.example");
        Intent[] login = new Intent[1];
        until(() -> (login[0] = next(ask)) != null);

        assertEquals("LoginActivity", name(login[0]));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login[0].getFlags());
        assertEquals("Email sent successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void anUnknownOrMalformedEmailShowsTheError() throws Exception {
        final AskPasswordActivity ask = askFromLogin(R.id.forgot_type_student);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.type_student_layout).getVisibility());
        record();
        submit(ask, "nobody@school.example");
        until(() -> ask.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE);
        assertEquals("[forgot_pass.php]", calls.toString());

        ask.findViewById(R.id.error_text_view).setVisibility(View.GONE);
        submit(ask, "student at school");
        assertEquals(View.VISIBLE, ask.findViewById(R.id.error_text_view).getVisibility());
        settle();
        assertEquals("[forgot_pass.php]", calls.toString());
        assertEquals(null, next(ask));
    }

    @Test
    public void registerOpensItsPageAndClosingReturnsToLoginOrFinishes() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.register_user).performClick();
        Intent register = next(login);
        TeacherRegisterationActivity page = open(TeacherRegisterationActivity.class, register);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://teachers.host.example/users/register", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.img_close).performClick();
        Intent closed = next(page);
        assertEquals("LoginActivity", name(closed));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, closed.getFlags());

        // the teachers' page of a logged-in user just closes
        PrefrenceUtils.saveLoginToken("a-token");
        page = open(TeacherRegisterationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherRegisterationActivity.class).putExtra("url", "https://teachers.media-host.example/teachers?token=a-token"));
        page.findViewById(R.id.img_close).performClick();
        assertEquals(null, next(page));
        assertTrue(page.isFinishing());
    }
}
