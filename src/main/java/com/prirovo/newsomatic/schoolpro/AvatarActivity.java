/*
 * Hosts the avatar-creation screen: it adds AvatarFragment once, reports a screen view to the
 * analytics tracker, and on finish tells its caller whether a user name has been saved, returning
 * its own launch intent as the result data.
 */
package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prirovo.newsomatic.schoolpro.ui.AvatarFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

public class AvatarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_layout);
        trackAvatar();

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AvatarFragment.getInstance(null), "AvatarFragment")
                    .commit();
        }

    }

    @Override
    public void finish() {

        // The result has to be set before super.finish() for the caller to receive it.
        if (PrefrenceUtils.getUserName() != null) {
            setResult(RESULT_OK, getIntent());
        } else {
            setResult(RESULT_CANCELED, getIntent());
        }

        super.finish();
    }

    public void trackAvatar() {
        // Get tracker.
        Tracker t = ((NewsOMeticApplication) getApplication()).getTracker(
                NewsOMeticApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        // Where path is a String representing the screen name.
        t.setScreenName(getString(R.string.create_user));

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
