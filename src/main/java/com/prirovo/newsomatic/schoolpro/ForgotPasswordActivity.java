/*
 * Lets the user pick teacher or student before resetting a password. Both buttons open
 * AskPasswordActivity and differ only in the user_type extra, "teacher" or "student".
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

public class ForgotPasswordActivity extends BaseActivity implements APIConstants, View.OnClickListener {
    private SAutoBgButton mForgotTypeTeacher, mForgotTypeStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_container);

        mForgotTypeTeacher = (SAutoBgButton) findViewById(R.id.forgot_type_teacher);
        mForgotTypeStudent = (SAutoBgButton) findViewById(R.id.forgot_type_student);
        mForgotTypeTeacher.setOnClickListener(this);
        mForgotTypeStudent.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        Intent mIntent;
        // Other views fall to the empty default and start nothing. This activity is not finished,
        // so going back returns to the choice.
        switch (view.getId()) {
            case R.id.forgot_type_teacher:
                mIntent = new Intent(ForgotPasswordActivity.this, AskPasswordActivity.class);
                mIntent.putExtra("user_type", "teacher");
                startActivity(mIntent);
                break;
            case R.id.forgot_type_student:
                mIntent = new Intent(ForgotPasswordActivity.this, AskPasswordActivity.class);
                mIntent.putExtra("user_type", "student");
                startActivity(mIntent);
                break;
            default:
        }
    }
}
