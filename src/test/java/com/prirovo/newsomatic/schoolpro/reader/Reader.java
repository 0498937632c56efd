package com.prirovo.newsomatic.schoolpro.reader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.DetailFragment;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Opens the reader as HomeActivity does and waits for what the app does in the background. */
final class Reader {
    /** The server's API answers: the call's name, a space, the answer. */
    static final List<String> served = new CopyOnWriteArrayList<String>();
    /** The reader open() opened last. */
    static ActivityController<DetailActivity> controller;

    private Reader() {
    }

    /** The editions a paid sync leaves, sounds off, and the server's answers recorded. */
    static void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        served.clear();
        StubServer.setRewriter((path, answer) -> {
            served.add(path.substring(path.lastIndexOf('/') + 1) + " " + answer);
            return answer;
        });
    }

    static boolean served(String call) {
        for (String answer : served) {
            if (answer.startsWith(call + " ")) {
                return true;
            }
        }
        return false;
    }

    /** A tap on cover region `region` (0..4) of an edition, with HomeActivity's extras. */
    static DetailActivity open(int region, int editionIndex, String editionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("article_index", region).putExtra("edition_index", editionIndex)
                .putExtra("edition_id", editionId).putExtra("edition_date_text", "Aug 17, 2017");
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The current edition's article region+1, once its loading cover has gone and the server has
     * answered every article and translation the reader asked for.
     */
    static DetailActivity loaded(int region) throws Exception {
        DetailActivity reader = open(region, -1, "Edition 357");
        waitFor(() -> reader.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE);
        for (int n = -1; n != served.size(); idle()) {
            n = served.size();
        }
        return reader;
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static String stored(String column, String editionId, int article) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract.Articles.CONTENT_URI,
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

    static String text(Fragment overlay, int id) {
        return ((TextView) overlay.getView().findViewById(id)).getText().toString().trim();
    }

    /** The text of the help bubble showing, or null. */
    static String bubble() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString() : null;
    }

    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        idle();
    }

    static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
