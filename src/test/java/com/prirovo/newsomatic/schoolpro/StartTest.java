package com.prirovo.newsomatic.schoolpro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.preference.PreferenceManager;

import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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

    @Test
    public void withALoginTokenTheSyncCompletesTheProgressAndHomeOpens() throws Exception {
        // a later start: the sync account and its setup exist, so the splash waits for the sync
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(GenericAccountService.GetAccount(), null, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setup_complete", true).commit();
        PrefrenceUtils.saveLoginToken("token-of-ada");

        Activity screen = AppStart.launch();

        assertEquals(HomeActivity.class, screen.getClass());
        assertFalse(PrefrenceUtils.isAppActive());
        // the 30 s timeout, which would have completed the progress instead, never ran out
        assertNull(ShadowToast.getLatestToast());
    }
}
