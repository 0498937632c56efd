/*
 * Shows a loading bar while the app's background sync runs, then opens the home or login screen.
 * onPostCreate posts a delayed message whose handler registers a receiver for two local broadcasts
 * and starts the sync, with a 30-second countdown as a fallback. SyncReceiver forwards an
 * edition-download broadcast for edition 0 as a half-full bar, and a sync-finished broadcast to
 * onSyncDone, which loads the tag-line image and fills the bar whatever the outcome.
 * animateProgressBar shrinks a mask over the bar; once the mask reaches 100 percent it sets
 * mIsLoaded and launches the next screen.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SyncUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity implements APIConstants {
    private String TAG = "SplashActivity";
    private View mLoadingMaskView;
    private ImageView mLoadingImageView;
    private CountDownTimer mLoadingCountDown;
    private ImageView mTagLineImageView;
    /**
     * Set when a full-bar animation ends. animateProgressBar checks it and starts no new animation
     * once it is true.
     */
    private Boolean mIsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mLoadingMaskView = findViewById(R.id.splashscreen_loading_mask);
        mLoadingImageView = (ImageView) findViewById(R.id.splashscreen_loading_image);

        TextView loadingLabel = (TextView) findViewById(R.id.splash_loading_label);
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/montserrat_semibold.ttf");
        loadingLabel.setTypeface(typeface);
    }

    private void animateProgressBar(float percent) {
        if (!mIsLoaded) {
            // Pivoting at the right edge makes the mask shrink toward its right side, uncovering
            // the bar from the left.
            mLoadingMaskView.setPivotX(mLoadingMaskView.getWidth());

            class PercentTask implements Runnable {
                float mPercent;

                public PercentTask(float percent) {
                    this.mPercent = percent;
                }

                public void run() {
                    if (mPercent >= 100) {
                        mIsLoaded = true;
                        launchNextActivity();
                    }
                }
            }

            // The scale is 1 - percent/100, so 50 gives 0.5 and 100 gives 0. The task runs when
            // the 500 ms animation ends, and only a percent of 100 or more launches the next
            // screen.
            mLoadingMaskView.animate().scaleX(1 - percent * 0.01f).setDuration(500).withEndAction(
                    new PercentTask(percent));
        }
    }

    /**
     * Only edition id 0 moves the bar. The receiver passes -1 when the broadcast has no
     * edition_id.
     */
    public void onEditionSyncDone(Integer editionId) {
        if (editionId == 0) {
            animateProgressBar(50f);
        }
    }

    /**
     * Called for the sync-finished broadcast: tag_line is its image_url extra and sync is its
     * sync_status extra, which is false when absent.
     */
    public void onSyncDone(String tag_line, boolean sync) {
        if (sync) {
            DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).build();
            // The image is only loaded into the loader's memory and disk cache, and no view shows
            // it. Failure, completion and cancellation all cancel the countdown and fill the bar.
            ImageLoader.getInstance().loadImage("https://app.example/dynamicv2/content" + File.separator + tag_line, mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (mLoadingCountDown != null) {
                        mLoadingCountDown.cancel();
                    }
                    animateProgressBar(100f);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mLoadingCountDown != null) {
                        mLoadingCountDown.cancel();
                    }
                    animateProgressBar(100f);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (mLoadingCountDown != null) {
                        mLoadingCountDown.cancel();
                    }
                    animateProgressBar(100f);
                }
            });
        } else {
            // A failed sync leaves the bar where it is and shows the network alert instead.
            ExceptionAlert(getString(R.string.network_error),
                    getString(R.string.low_network_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any other button leaves the splash open.
                            if(which==DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    });
        }
    }

    private void launchNextActivity() {
        Log.d("Splash", "Launch activity");

        // A non-empty saved login token leads straight to HomeActivity. Otherwise LoginActivity
        // opens with the push-up transition.
        if (PrefrenceUtils.getLoginToken()!= null && PrefrenceUtils.getLoginToken().length()>0 ) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.push_up_in,R.anim.stay);
        }
        // The splash removes itself, so back does not return to it.
        finish();
    }

    /**
     * Handles the message posted from onPostCreate, so receiver registration and the sync start
     * run after creation has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IntentFilter mStatusIntentFilter = new IntentFilter(
                    "com.prirovo.newsometic.onsyncfinished");
            IntentFilter mFilter = new IntentFilter("com.prirovo.newsometic.ondownloadeditionfinished");
            // One receiver serves both actions, and onDestroy undoes the registration.
            mReceiver = new SyncReceiver(SplashActivity.this);
            LocalBroadcastManager.getInstance(
                    sActivityInstance.getApplicationContext()).registerReceiver(
                    mReceiver, mStatusIntentFilter);
            LocalBroadcastManager.getInstance(
                    sActivityInstance.getApplicationContext()).registerReceiver(
                    mReceiver, mFilter);
            // Offline with no earlier completed sync: any button on this alert closes the splash,
            // but the steps below still run.
            if (!Utils.isConnectingToInternet(sActivityInstance.getApplicationContext()) && !PrefrenceUtils.isSyncDone()) {
                ExceptionAlert(
                        getString(R.string.network_error),
                        getString(R.string.low_network_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

            // A false result is followed by a refresh and the timeout. A true result fills the bar
            // at once without waiting for any broadcast.
            if (!SyncUtils.CreateSyncAccount(sActivityInstance
                    .getApplicationContext())) {
                SyncUtils.TriggerRefresh();
                if (mLoadingCountDown == null) {
                    // Give up waiting for the sync after 30 seconds
                    mLoadingCountDown = new CountDownTimer(30000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // On timeout the bar fills, which launches the next screen, and a
                            // network-error toast is shown.
                            animateProgressBar(100f);
                            Toast.makeText(getApplicationContext(),
                                    R.string.splashscreen_network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }.start();
                }
            }else{
                animateProgressBar(100f);
            }
        }
    };
    private SyncReceiver mReceiver;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Static and holding only a weak reference, so a pending broadcast does not keep the activity
     * alive. Broadcasts that arrive after the activity has been collected are dropped.
     */
    private static class SyncReceiver extends BroadcastReceiver {
        private WeakReference<SplashActivity> weakReference;

        public SyncReceiver(SplashActivity context) {
            weakReference = new WeakReference<SplashActivity>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (weakReference.get() != null &&
                    "com.prirovo.newsometic.ondownloadeditionfinished".equals(intent.getAction())) {
                weakReference.get().onEditionSyncDone(intent.getIntExtra("edition_id", -1));
            } else if (weakReference.get() != null &&
                    "com.prirovo.newsometic.onsyncfinished".equals(intent.getAction())) {
                String tag_line = intent.getStringExtra("image_url");
                boolean isValid = intent.getBooleanExtra("sync_status", false);
                weakReference.get().onSyncDone(tag_line, isValid);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and cancels the countdown, so neither one calls back into this
        // finished activity.
        LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext())
                .unregisterReceiver(mReceiver);
        mReceiver = null;
        if (mLoadingCountDown != null) {
            mLoadingCountDown.cancel();
        }
    }

    private void preloadEditions() {
    }
}
