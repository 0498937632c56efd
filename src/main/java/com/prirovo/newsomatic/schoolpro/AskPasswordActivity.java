/*
 * Lets a user ask for a forgotten-password email. onCreate shows the student or teacher panel
 * chosen by the "user_type" extra. A click on the submit button checks the typed address against
 * the platform email pattern, and a valid address is posted to the server by a background task.
 * The task reads the address from the activity's emailText field and gets back a status string. On
 * the UI thread it then returns to the login screen, shows the inline error text, or raises one of
 * the base class's error dialogs.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.Email;
import com.prirovo.newsomatic.schoolpro.api.EmailAuthHandler;
import com.prirovo.newsomatic.schoolpro.api.EmailResponse;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provide a way to Users to Recover the Forgotten password.
 */
public class AskPasswordActivity extends BaseActivity implements APIConstants,
        View.OnClickListener {

    private SAutoBgButton mEmailSubmitBtn;
    private TextView mErrorTextView;
    private EmailResposeAsync mEmailResposeAsync;
    private String emailText;
    private TextView mForgotEmailText;
    private View mStudentForgotLayout;
    private View mTeacherForgotLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ask_password_container);
        String userType = getIntent().getStringExtra("user_type");

        mStudentForgotLayout = findViewById(R.id.type_student_layout);
        mTeacherForgotLayout = findViewById(R.id.type_teacher_layout);
        mErrorTextView = (TextView)findViewById(R.id.error_text_view);

        // Any value other than "teacher" falls to the student layout; only one of the two panels
        // is made visible.
        if( userType.equals("teacher")) {
            mTeacherForgotLayout.setVisibility(View.VISIBLE);

        } else {
            mStudentForgotLayout.setVisibility(View.VISIBLE);
        }

        mForgotEmailText = (TextView) findViewById(R.id.email_text);

        mEmailSubmitBtn = (SAutoBgButton) findViewById(R.id.btn_email_submit);

        mForgotEmailText.setHint(Html.fromHtml("<font color='#bebebe'><b>E-mail</b></font>"));

        mEmailSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_email_submit) {

            // Kept in a field because the background task reads the address from here rather than
            // from its own parameters.
            emailText = mForgotEmailText.getText().toString();

            if(isValidEmail(emailText)) {
                hideKeyboard();
                sendEmail();
            } else {
                // An address that fails the pattern only reveals the error text; no request is
                // sent.
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final boolean isValidEmail(CharSequence email) {

        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }

    }


    protected void sendEmail() {

            // A new task is built for each submit, since an AsyncTask instance can be executed
            // only once.
            mEmailResposeAsync = new EmailResposeAsync();
            mEmailResposeAsync.execute();
    }

    /**
     * AsyncTask for send email request handling.
     */
    private class EmailResposeAsync extends
            AsyncTask<Email, Void, Boolean> {

        EmailResponse emailResponse;
        Email response = new Email();
        /**
         * 0 means no caught failure, 1 a response-handling error and 2 an I/O error; onPostExecute
         * picks the dialog from this value.
         */
        int exception = 0;

        @Override
        protected Boolean doInBackground(final Email... params) {

            Boolean isSuccess = false;
            APIExecutor executor = new APIExecutor(
                    NewsOMeticApplication.getInstance());
            try {

                Map<String, String> paramsMap = new LinkedHashMap<String, String>();
                paramsMap.put("email", emailText);
                // Posts the single "email" parameter and lets EmailAuthHandler turn the reply into
                // an EmailResponse; only its status string is kept.
                emailResponse = (EmailResponse) executor.executeAndGet(
                        NewsApiTypes.EMAIL_AUTH_URL.url, paramsMap,
                        new EmailAuthHandler(NewsOMeticApplication
                                .getInstance(), NewsApiTypes.EMAIL_AUTH_URL),
                        APIExecutor.RequestType.POST);
                response.status = emailResponse.getEmailStatus().status;
                isSuccess = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception = 1;
            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;
            } finally {
                // The executor is released whether the request succeeded or threw.
                executor.release();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result != null && result) {

                // Compares the exact server status text; a status other than these two leaves the
                // screen unchanged.
                if (response.status.equals("Email sent")) {
                    // The toast uses the base class's static activity reference as its context.
                    Toast.makeText(sActivityInstance, "Email sent successfully.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // CLEAR_TOP removes the activities stacked above an existing LoginActivity
                    // instead of piling a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (response.status.equals("Email not found")) {
                    // Reuses the same error text that is shown for a malformed address.
                    mErrorTextView.setVisibility(View.VISIBLE);
                }
            } else {
                switch (exception) {
                    case 1:
                        ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
                        break;
                    case 2:
                        ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                        break;
                }
            }
        }
    }
    /**
     * Hides the soft keyboard only when some view holds focus, since that view's window token is
     * needed.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
