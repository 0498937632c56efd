/*
 * Runs the app's SyncAdapter against a stub server that is started once for the whole class, then
 * checks the rows stored through the content provider and the local broadcasts the sync sends. An
 * optional rewriter edits the server's answers for one test, and the method run after each test
 * removes it, so every test starts from the unedited answers. The sync helper registers a receiver
 * that appends to a list, runs onPerformSync on the test thread, and then drains the main looper
 * so queued broadcasts reach that list before any assertion.
 */
package com.prirovo.newsomatic.schoolpro.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SyncAdapterTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test; the paid
     * test clears it itself between its two syncs.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void unpaid() {
        StubServer.setRewriter(null);
    }

    /** Runs the app's sync adapter as the sync manager would and delivers its broadcasts. */
    private void sync() {
        Context context = RuntimeEnvironment.getApplication();
        // Only these two actions are collected: the end of the whole sync and the end of each
        // edition's download.
        IntentFilter filter = new IntentFilter("com.prirovo.newsometic.onsyncfinished");
        filter.addAction("com.prirovo.newsometic.ondownloadeditionfinished");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The call runs synchronously here, so everything it stores is visible as soon as it
        // returns.
        new SyncAdapter(context, true).onPerformSync(GenericAccountService.GetAccount(), new Bundle(),
                NewsOMeticContract.CONTENT_AUTHORITY, null, new SyncResult());
        // LocalBroadcastManager hands sent intents to receivers through a main-thread handler, so
        // without this idle the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dump(android.net.Uri uri) {
        // Rows are ordered by _id so that two dumps of the same table compare equal line by line;
        // each column's text is followed by '|', with one line per row.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append('|');
            }
            sb.append('\n');
        }
        c.close();
        return sb.toString();
    }

    private static int count(android.net.Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void unpaidSyncStoresNothingAndTurnsTheAppInactive() {
        // The stub's unchanged answer leaves the app inactive: no editions are stored, and exactly
        // one sync-finished broadcast arrives, still reporting success and carrying a cover image
        // path.
        sync();

        assertFalse(PrefrenceUtils.isAppActive());
        assertEquals("https://store.example/apps/details?id=com.prirovo.newsomatic.schoolpro", PrefrenceUtils.getAppUrl());
        assertEquals(0, count(NewsOMeticContract.Editions.CONTENT_URI));
        assertEquals(1, broadcasts.size());
        assertEquals("com.prirovo.newsometic.onsyncfinished", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getBooleanExtra("sync_status", false));
        assertEquals("images/cover_357.png", broadcasts.get(0).getStringExtra("image_url"));
    }

    @Test
    public void paidSyncStoresEveryEditionOnceAndKeepsItOnTheNextSync() {
        // Turns the activation field on in every answer, so the sync takes the path that downloads
        // and stores editions.
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                return answer.replace("\"appactive\":\"NON\"", "\"appactive\":\"OUI\"");
            }
        });
        sync();

        assertTrue(PrefrenceUtils.isAppActive());
        // The edition whose index_pos is -1 is the current one; its _id column holds the edition's
        // title text.
        Cursor current = RuntimeEnvironment.getApplication().getContentResolver().query(
                NewsOMeticContract.Editions.CONTENT_URI, null, "index_pos=?", new String[]{"-1"}, null);
        assertTrue(current.moveToFirst());
        assertEquals("Edition 357", current.getString(current.getColumnIndex("_id")));
        current.close();
        // Eleven editions, 55 articles and 110 drawing rows: five and ten times the number of
        // editions.
        assertEquals(11, count(NewsOMeticContract.Editions.CONTENT_URI));
        assertEquals(55, count(NewsOMeticContract.Articles.CONTENT_URI));
        assertEquals(110, count(NewsOMeticContract.Draw.CONTENT_URI));
        // Ten download-finished broadcasts come first, carrying edition ids 0 to 9 in order, and
        // the sync-finished broadcast comes last at index 10.
        assertEquals(11, broadcasts.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i, broadcasts.get(i).getIntExtra("edition_id", -1));
        }
        assertTrue(broadcasts.get(10).getBooleanExtra("sync_status", false));

        // The tables are snapshotted before a second sync; identical dumps afterwards show that
        // the repeated sync neither duplicates nor changes any stored row.
        String editions = dump(NewsOMeticContract.Editions.CONTENT_URI);
        String articles = dump(NewsOMeticContract.Articles.CONTENT_URI);
        broadcasts.clear();
        sync();
        assertEquals(editions, dump(NewsOMeticContract.Editions.CONTENT_URI));
        assertEquals(articles, dump(NewsOMeticContract.Articles.CONTENT_URI));
        // Only the last broadcast is checked, because the test does not assert how many arrive
        // during the second sync.
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("sync_status", false));
    }
}
