/*
 * Hosts SlideShowFragment in the container and passes it the launching intent's extras. The
 * fragment is added only on a fresh start, because the fragment manager restores it after
 * recreation.
 */
package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;

import com.prirovo.newsomatic.schoolpro.ui.SlideShowFragment;

public class SlideshowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slideshow);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SlideShowFragment.newInstance(getIntent().getExtras()), "SlideShowFragment")
                    .commit();
        }

    }

}
