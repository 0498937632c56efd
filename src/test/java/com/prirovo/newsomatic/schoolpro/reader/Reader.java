package com.prirovo.newsomatic.schoolpro.reader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.DetailFragment;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Opens the reader as HomeActivity does and waits for what the app does in the background. */
final class Reader {
    private Reader() {
    }

    /** A tap on cover region `region` (0..4) of an edition, with HomeActivity's extras. */
    static ActivityController<DetailActivity> open(int region, int editionIndex, String editionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("article_index", region).putExtra("edition_index", editionIndex)
                .putExtra("edition_id", editionId).putExtra("edition_date_text", "Aug 17, 2017");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** The current edition's article region+1, once its loading cover has gone. */
    static DetailActivity loaded(int region) throws Exception {
        final DetailActivity reader = open(region, -1, "Edition 357").get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reader.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE;
            }
        });
        return reader;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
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

    static DetailFragment shown(DetailActivity reader) {
        return ((DetailActivity.DetailPagerAdapter) ReflectionHelpers.getField(reader, "mArticlePageAdapter"))
                .getCurrentVisibleFragment();
    }

    /** The page the shown article's WebView last loaded. */
    static String page(DetailActivity reader) {
        WebView view = (WebView) shown(reader).getView().findViewById(R.id.detail_webview);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        idle();
    }

    static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
