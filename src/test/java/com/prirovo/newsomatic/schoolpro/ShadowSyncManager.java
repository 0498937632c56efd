package com.prirovo.newsomatic.schoolpro;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;
import com.prirovo.newsomatic.schoolpro.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Android's sync manager, as far as the app needs it here: Robolectric records the syncs the app
 * requests; this answers whether one is still pending, and runs each requested sync through the
 * app's own SyncService, as the system does. Use with @Config(shadows = ShadowSyncManager.class).
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {
    /** The sync status Robolectric keeps for the app's account (new in each test), and how many of its requests ran. */
    private static Status seen;
    private static int run;

    private static Status status() {
        Status status = getStatus(GenericAccountService.GetAccount(), NewsOMeticContract.CONTENT_AUTHORITY);
        if (status != seen) {
            seen = status;
            run = 0;
        }
        return status;
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = status();
        return status != null && status.syncRequests > run;
    }

    /**
     * A new process: its sync service makes its adapter again, for the new application.
     */
    public static void newProcess() throws ReflectiveOperationException {
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }

    /**
     * Runs, one after the other, the syncs the app requested since the last call; returns how many.
     */
    public static int runRequestedSyncs() throws Exception {
        Status status = status();
        int started = 0;
        for (; status != null && run < status.syncRequests; run++, started++) {
            runSync(status.syncExtras);
        }
        return started;
    }

    /**
     * Binds the app's sync service and starts a sync through its adapter's binder, as the system,
     * then waits for the adapter to report the sync finished.
     */
    private static void runSync(Bundle extras) throws Exception {
        SyncService service = Robolectric.setupService(SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch finished = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.countDown();
                }
            }, NewsOMeticContract.CONTENT_AUTHORITY, GenericAccountService.GetAccount(),
                    extras == null ? new Bundle() : extras);
        } finally {
            ShadowBinder.reset();
        }
        if (!finished.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the sync did not finish");
        }
    }
}
