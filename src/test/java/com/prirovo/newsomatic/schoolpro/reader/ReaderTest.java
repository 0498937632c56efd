package com.prirovo.newsomatic.schoolpro.reader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ReaderTest {

    @Before
    public void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
    }

    /** Opens the reader as HomeActivity does for a tap on cover region `region` of the current edition. */
    static ActivityController<DetailActivity> open(int region, int editionIndex, String editionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("article_index", region).putExtra("edition_index", editionIndex)
                .putExtra("edition_id", editionId).putExtra("edition_date_text", "Aug 17, 2017");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static String stored(String column, String editionId, int article) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsOMeticContract.Articles.CONTENT_URI,
                new String[] {column}, "Edition_Id=? AND _id = ? ", new String[] {editionId, "" + article}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void theTappedArticleArrivesAndTheLoadingCoverGoes() throws Exception {
        final DetailActivity reader = open(0, -1, "Edition 357").get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reader.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals("Kid invents a bike light", stored("Titre1", "Edition 357", 1));
        assertTrue(stored("Article_Text", "Edition 357", 1).contains("A ten-year-old made a light"));
    }
}
