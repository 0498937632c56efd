package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;
import android.view.View;

import com.prirovo.newsomatic.schoolpro.ui.WebviewFragment;

/**
 * Shows the news bites page of an edition. HomeActivity hands over the page's whole address in the
 * "url" extra, which the web fragment loads as its own "url" argument.
 */
public class NewsBiteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_bite);
        // On recreation the fragment manager restores the page, so it is only added once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, WebviewFragment.getInstance(getIntent().getExtras())).commit();
        }

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
