/*
 * Hosts a WebviewFragment built from the launching intent's extras, adding it only on a fresh
 * start so a restored fragment is not added twice. The close button sends a user who has no login
 * token and came to the teacher sign-up page to LoginActivity. In every other case it simply
 * finishes.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.ui.WebviewFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

public class TeacherRegisterationActivity extends BaseActivity implements APIConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_registeration);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, WebviewFragment.getInstance(getIntent().getExtras())).commit();
        }

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = getIntent().getStringExtra("url");
                if (PrefrenceUtils.getLoginToken() == null && "https://teachers.host.example/users/register".equals(url)) {
                    Intent i = new Intent(sActivityInstance, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This path does not call finish. CLEAR_TOP removes the activities above an
                    // existing LoginActivity in the task.
                    startActivity(i);
                } else {
                    finish();
                }

            }
        });
    }

}
