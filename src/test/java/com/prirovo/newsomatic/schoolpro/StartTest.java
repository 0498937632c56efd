package com.prirovo.newsomatic.schoolpro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void aFreshInstallSyncsAndOpensTheLoginScreen() throws Exception {
        Activity screen = AppStart.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        // the sync ran against the replacement server, which answers unpaid
        assertFalse(PrefrenceUtils.isAppActive());
    }

    /** A later start: the sync account and its setup exist, so the splash waits for the sync. */
    private static void laterStart() {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(GenericAccountService.GetAccount(), null, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setup_complete", true).commit();
    }

    @Test
    public void withALoginTokenTheSyncCompletesTheProgressAndHomeOpens() throws Exception {
        laterStart();
        PrefrenceUtils.saveLoginToken("token-of-ada");
        List<Activity> splash = new ArrayList<Activity>();
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback((activity, stage) -> {
            if (activity instanceof SplashActivity && !splash.contains(activity)) {
                splash.add(activity);
            }
        });

        Activity screen = AppStart.launch();

        assertEquals(HomeActivity.class, screen.getClass());
        assertFalse(PrefrenceUtils.isAppActive());
        // the 30 s timeout, which would have completed the progress instead, never ran out
        assertNull(ShadowToast.getLatestToast());
        // the splash closed behind home, so back leaves the app instead of showing a full bar
        assertEquals(1, splash.size());
        assertTrue(splash.get(0).isFinishing());
    }

    @Test
    public void backingOutOfTheWaitingSplashStopsItsTimeout() throws Exception {
        laterStart();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the splash asks for the sync and starts its 30 s timeout; the user backs out before either ends
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
