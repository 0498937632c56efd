package com.prirovo.newsomatic.schoolpro.saved;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DrawingActivity;
import com.prirovo.newsomatic.schoolpro.OpinionActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.ui.SavedArticleFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A saved article read in SavedArticleActivity: its page, images, caption and overlays.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ReadSavedTest {
    final List<String> asked = new ArrayList<String>();
    SavedArticleActivity screen;

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    /** Opens the screen with the extras the saved articles list gives, once its loading cover has gone. */
    SavedArticleFragment open(Intent extras) throws Exception {
        StubServer.start();
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                asked.add(path.substring(path.lastIndexOf('/') + 1));
                return answer;
            }
        });
        screen = Robolectric.buildActivity(SavedArticleActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), SavedArticleActivity.class)).setup().get();
        Waits.until("the article is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE;
            }
        });
        return (SavedArticleFragment) screen.getSupportFragmentManager().findFragmentByTag("SavedArticleFragment");
    }

    String page(SavedArticleFragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a button of the bottom pager; the overlay fragment it shows, if any. */
    Fragment tap(int id) {
        screen.findViewById(id).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.overlays_container);
    }

    @Test
    public void aSavedCopyShowsItsPageImagesCaptionAndOverlaysWithoutAskingTheServer() throws Exception {
        PrefrenceUtils.setSkip(true);
        PrefrenceUtils.saveUserInfo("Ada", 0);
        File[] files = SavedArticlesTest.saveOnDevice(Environment.getExternalStorageDirectory(), 357, 2, -1);
        Files.copy(new File(StubServer.DATA, "media/dynamicv2/content/images/article2_main.png").toPath(),
                files[1].toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final SavedArticleFragment shown = open(new Intent().putExtra("article_index", 2)
                .putExtra("edition_index", -1).putExtra("edition_id", "Edition 357"));

        assertTrue(page(shown).contains("Saved story e357a2") && page(shown).contains("Saved text of e357a2"));
        assertEquals("Its caption", ((Button) shown.getView().findViewById(R.id.caption_text_btn)).getText().toString());
        Waits.until("the main image shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the main image's view, as the layout names it
                return ((ImageView) shown.getView().findViewById(R.id.detail_backg_img)).getDrawable() != null;
            }
        });
        assertEquals("<p>A saved fact</p>", tap(R.id.btn_fact).getArguments().getString("savetext"));
        assertEquals("A saved citation", tap(R.id.btn_citation).getArguments().getString("savetext"));
        Fragment author = tap(R.id.btn_author);
        assertEquals("A saved bio", author.getArguments().getString("savetext"));
        assertEquals("images/e357a2_author.png", author.getArguments().getString("savephoto"));

        shown.getView().findViewById(R.id.btn_opinion).performClick();
        Intent poll = shadowOf(screen).getNextStartedActivity();
        assertEquals(OpinionActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals("https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=357", poll.getStringExtra("url"));
        tap(R.id.btn_draw);
        Intent draw = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(2, draw.getIntExtra("article_index", 0));
        assertEquals("Edition 357", draw.getStringExtra("edition_id"));

        assertTrue(asked.toString(), asked.isEmpty());
    }

    /**
     * Saved on the server, the article is fetched from its edition's place, its images from the
     * content server; its question button says there are none for saved articles.
     */
    @Test
    public void aServerSavedArticleIsFetchedFromItsEditionsPlace() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        SavedArticleFragment shown = open(new Intent().putExtra("article_index", 3).putExtra("edition_index", 1)
                .putExtra("edition_id", "Edition 355").putExtra("image_1", "images/article4_back.png")
                .putExtra("image_2", "images/article4_main.png"));

        assertTrue(asked.toString(), asked.contains("textepast.php") && asked.contains("article4past.php"));
        assertTrue(page(shown).contains("Robot cleans the ocean"));
        assertEquals("images/article4_main.png", shown.getArticle().articleImageUrl);
        assertEquals(4, shown.getArticle().articleId);

        // the article has questions, but the saved copy offers none
        assertTrue(screen.findViewById(R.id.btn_question).isEnabled());
        tap(R.id.btn_question);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("No Questions for saved articles.",
                ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString());
    }

    /** removeQuestionFragment takes away the question fragment and leaves the article. */
    @Test
    public void removingTheQuestionFragmentLeavesTheArticle() throws Exception {
        PrefrenceUtils.setSkip(true);
        SavedArticlesTest.saveOnDevice(Environment.getExternalStorageDirectory(), 357, 2, -1);
        SavedArticleFragment shown = open(new Intent().putExtra("article_index", 2)
                .putExtra("edition_index", -1).putExtra("edition_id", "Edition 357"));
        shown.getChildFragmentManager().beginTransaction().add(new Fragment(), "QuesFragment").commit();
        shown.getChildFragmentManager().executePendingTransactions();

        shown.removeQuestionFragment();
        shown.getChildFragmentManager().executePendingTransactions();
        assertNull(shown.getChildFragmentManager().findFragmentByTag("QuesFragment"));
        assertTrue(shown.isAdded());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("SavedArticleFragment"));
        assertFalse(shown.isRemoving());
    }
}
