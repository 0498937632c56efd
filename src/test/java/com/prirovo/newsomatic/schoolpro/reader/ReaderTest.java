package com.prirovo.newsomatic.schoolpro.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.BTWebView;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ReaderTest {
    private final List<String> asked = new ArrayList<String>();

    @Before
    public void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                asked.add(path.substring(path.lastIndexOf('/') + 1));
                return answer;
            }
        });
    }

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    @Test
    public void theTappedArticleShowsItsTitleTextCaptionAndImages() throws Exception {
        DetailActivity reader = loaded(0);

        assertEquals("Kid invents a bike light", stored("Titre1", "Edition 357", 1));
        String page = page(reader);
        assertTrue(page.contains("Kid invents a bike light") && page.contains("A ten-year-old made a light"));
        assertEquals("Photo: Kid invents a bike light",
                ((Button) shown(reader).getView().findViewById(R.id.caption_text_btn)).getText().toString());
        assertEquals("images/article1_main.png", shown(reader).getArticle().articleImageUrl);
    }

    @Test
    public void swipingPastEitherEndWrapsAroundAndStartsInEnglish() throws Exception {
        DetailActivity reader = loaded(4);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.detail_viewpager);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(5, shown(reader).getArticle().articleId);

        PrefrenceUtils.setSpanish(true);
        PrefrenceUtils.setEnglish(false);
        pager.setCurrentItem(6);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, shown(reader).getArticle().articleId);
        assertTrue(PrefrenceUtils.isEnglish());
        assertFalse(PrefrenceUtils.isSpanish());

        pager.setCurrentItem(0);
        idle();
        assertEquals(5, pager.getCurrentItem());
        assertTrue(page(reader).contains("Backpack with a fridge"));
    }

    @Test
    public void offlineTheStoredArticleShows() throws Exception {
        loaded(1);
        // the five articles and their translations arrive
        for (int n = -1; n != asked.size(); idle()) {
            n = asked.size();
        }
        asked.clear();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);

        DetailActivity again = loaded(1);

        assertTrue(page(again).contains("Shoes that charge phones"));
        assertFalse(asked.toString(), asked.contains("texte.php") || asked.contains("article2.php"));
    }

    @Test
    public void aPastEditionIsFetchedByItsIndex() throws Exception {
        final DetailActivity reader = open(2, 0, "Edition 356").get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Forest school opens".equals(stored("Titre1", "Edition 356", 3));
            }
        });
        assertTrue(asked.contains("textepast.php") && asked.contains("article3past.php"));
    }

    @Test
    public void anExpiredTokenTakesTheReaderBackToLogin() throws Exception {
        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        final DetailActivity reader = open(0, -1, "Edition 357").get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertNull(PrefrenceUtils.getLoginToken());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent login = started(reader);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, login.getFlags());
    }

    @Test
    public void answeredQuestionsStayAnsweredWhenTheArticleIsFetchedAgain() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        loaded(0);
        assertEquals("1", stored("questions_available", "Edition 357", 1));
        ContentValues answered = new ContentValues();
        answered.put("questions_available", "2");
        answered.put("update_timestamp", "an older edition");
        RuntimeEnvironment.getApplication().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI,
                answered, "Edition_Id=? AND _id = ? ", new String[] {"Edition 357", "1"});
        asked.clear();

        loaded(0);

        assertTrue(asked.contains("article1.php"));
        assertEquals("2", stored("questions_available", "Edition 357", 1));
    }

    @Test
    public void highlightedTextStaysInTheStoredArticle() throws Exception {
        DetailActivity reader = loaded(0);
        BTWebView view = (BTWebView) shown(reader).getView().findViewById(R.id.detail_webview);
        // the page's scripts come from the app's assets, which a page needs a file base to load
        assertEquals("file:///android_asset/", shadowOf((WebView) view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(stored("Article_Text", "Edition 357", 1)
                .contains("<script src=\"file:///android_asset/android.selection.js\"></script>"));

        // what android.selection.js hands back after marking a selection
        String marked = page(reader).replace("A ten-year-old", "<span class=\"highlight\">A ten-year-old</span>");
        Object bridge = shadowOf((WebView) view).getJavascriptInterface("TextSelection");
        Method highlighted = bridge.getClass().getMethod("highlighted", String.class);
        highlighted.setAccessible(true);
        highlighted.invoke(bridge, marked);
        idle();

        assertEquals(marked, stored("Article_Text", "Edition 357", 1));
        DetailActivity again = loaded(0);
        assertTrue(page(again).contains("<span class=\"highlight\">A ten-year-old</span>"));
    }
}
