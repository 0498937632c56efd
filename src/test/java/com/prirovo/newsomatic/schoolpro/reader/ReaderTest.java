/*
 * Robolectric tests that open DetailActivity through the Reader helpers, each starting from the
 * editions a paid sync leaves, with sound off and every API answer recorded in Reader.served. Most
 * tests call loaded(), which waits until the loading cover is gone and the recorded answers stop
 * growing. They then check the WebView's page, the row stored in the Articles provider, pager
 * positions or the next started activity. Several tests change a stored row through the content
 * resolver between two loads to see what a second reader shows or keeps. The recording rewriter is
 * static on the stub server, so it is removed after each test.
 */
package com.prirovo.newsomatic.schoolpro.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.SlideshowActivity;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ReaderTest {

    @Before
    public void paid() throws Exception {
        // Qualified with the class name because an unqualified paid() here would resolve to this
        // instance method and call itself.
        Reader.paid();
    }

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    @Test
    public void theTappedArticleShowsItsTitleTextCaptionAndImages() throws Exception {
        // Region 0 is article 1 of the current edition, Edition 357.
        DetailActivity reader = loaded(0);

        String page = page(reader);
        assertTrue(page.contains("Kid invents a bike light") && page.contains("A ten-year-old made a light"));
        // The caption button shows the article's title after a "Photo: " prefix.
        assertEquals("Photo: Kid invents a bike light",
                ((Button) shown(reader).getView().findViewById(R.id.caption_text_btn)).getText().toString());
        // The main image is kept as a bare file name, not a URL.
        assertEquals("article1_main.png", shown(reader).getArticle().articleImageUrl);
    }

    @Test
    public void aStoredArticleWithNoTitleShowsItsText() throws Exception {
        // The first load stores article 1, so the update below has a row to change.
        loaded(0);
        ContentValues untitled = new ContentValues();
        untitled.putNull("Titre1");
        RuntimeEnvironment.getApplication().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI,
                untitled, "Edition_Id=? AND _id = ? ", new String[] {"Edition 357", "1"});

        DetailActivity reader = loaded(0);

        // The title is gone from the stored row, yet the article's text still reaches the page.
        assertTrue(page(reader).contains("A ten-year-old made a light"));
    }

    @Test
    public void swipingPastEitherEndWrapsAroundAndStartsInEnglish() throws Exception {
        DetailActivity reader = loaded(4);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.detail_viewpager);
        // Region 4 opens article 5, the last of the five.
        assertEquals(5, shown(reader).getArticle().articleId);

        // Spanish on and English off beforehand, so the assertion below shows the wrap switching
        // back to English.
        PrefrenceUtils.setSpanish(true);
        PrefrenceUtils.setEnglish(false);
        // Item 6 lies past article 5 and the pager moves to item 1, article 1, so items 1 to 5
        // hold articles 1 to 5 and items 0 and 6 only turn the swipe around.
        pager.setCurrentItem(6);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, shown(reader).getArticle().articleId);
        assertTrue(PrefrenceUtils.isEnglish() && !PrefrenceUtils.isSpanish());

        // Item 0, before article 1, lands on item 5, article 5.
        pager.setCurrentItem(0);
        idle();
        assertEquals(5, pager.getCurrentItem());
        assertTrue(page(reader).contains("Backpack with a fridge"));
    }

    @Test
    public void theArrowsPageThroughTheThreeButtonPages() throws Exception {
        DetailActivity reader = loaded(0);
        ViewPager strip = (ViewPager) reader.findViewById(R.id.button_viewpager);
        // Two clicks of next reach index 2, the last of the three pages, where next is disabled;
        // one previous enables it again.
        assertEquals(3, strip.getAdapter().getCount());
        click(reader, R.id.btn_next);
        click(reader, R.id.btn_next);
        assertEquals(2, strip.getCurrentItem());
        assertFalse(reader.findViewById(R.id.btn_next).isEnabled());
        click(reader, R.id.btn_previous);
        assertEquals(1, strip.getCurrentItem());
        assertTrue(reader.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void offlineTheStoredArticleShows() throws Exception {
        loaded(1);
        // Cleared so only answers to the second, offline load are counted.
        served.clear();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);

        DetailActivity again = loaded(1);

        assertTrue(page(again).contains("Shoes that charge phones"));
        // served() matches a call name followed by a space, so "texte.php" does not also match
        // "textepast.php"; the message lists whatever was answered.
        assertFalse(served.toString(), served("texte.php") || served("article2.php"));
    }

    @Test
    public void aPastEditionIsFetchedByItsIndex() throws Exception {
        // Edition index 0 with Edition 356 opens a past edition, and region 2 is its article 3;
        // with no loading wait here, the test waits for the stored title instead.
        open(2, 0, "Edition 356");
        waitFor(() -> "Forest school opens".equals(stored("Titre1", "Edition 356", 3)));
        // The past edition comes through the ...past.php calls, not the current edition's.
        assertTrue(served("textepast.php") && served("article3past.php"));
    }

    @Test
    public void anExpiredTokenTakesTheReaderBackToLogin() throws Exception {
        DetailActivity reader = loaded(0);
        // the slideshow opens over the reader and is closed
        click(reader, R.id.btn_slide_show);
        // The calls follow the order Android gives one activity covering another and then closing:
        // the reader pauses, the slideshow starts and pauses, the reader resumes, then the
        // slideshow stops and is destroyed.
        controller.pause();
        ActivityController<SlideshowActivity> slides = Robolectric.buildActivity(SlideshowActivity.class, started(reader)).setup();
        slides.pause();
        controller.resume();
        slides.stop().destroy();

        // Set after the reader has loaded, so the next request the print button makes is the one
        // carrying the unissued token.
        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        click(reader, R.id.btn_print);
        backToLogin(reader);
        // a reader opened with it fails on the article's own fetch the same way
        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        backToLogin(open(3, -1, "Edition 357"));
    }

    private static void backToLogin(DetailActivity reader) throws Exception {
        // Waits until the stored token is cleared, then idles so the alert dialog is showing
        // before its positive button is clicked.
        waitFor(() -> PrefrenceUtils.getLoginToken() == null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = started(reader);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared whole, so LoginActivity must be started with reorder-to-front and
        // no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, login.getFlags());
    }

    @Test
    public void answeredQuestionsStayAnsweredWhenTheArticleIsFetchedAgain() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        loaded(0);
        // The first load stores questions_available as "1" for article 1.
        assertEquals("1", stored("questions_available", "Edition 357", 1));
        ContentValues answered = new ContentValues();
        answered.put("questions_available", "2");
        // The row is marked answered ("2") and its update_timestamp replaced with a string that is
        // not a timestamp; the reload must still fetch article1.php, as asserted below, yet keep
        // the "2".
        answered.put("update_timestamp", "an older edition");
        RuntimeEnvironment.getApplication().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI,
                answered, "Edition_Id=? AND _id = ? ", new String[] {"Edition 357", "1"});
        served.clear();

        loaded(0);

        assertTrue(served("article1.php"));
        assertEquals("2", stored("questions_available", "Edition 357", 1));
    }

    @Test
    public void highlightedTextStaysInTheStoredArticle() throws Exception {
        DetailActivity reader = loaded(0);
        WebView view = (WebView) shown(reader).getView().findViewById(R.id.detail_webview);
        // its scripts load from the assets
        assertEquals("file:///android_asset/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        // The selection script's tag is part of the stored article text, so text saved back from
        // the page keeps it.
        assertTrue(stored("Article_Text", "Edition 357", 1)
                .contains("<script src=\"file:///android_asset/android.selection.js\"></script>"));

        // what android.selection.js hands back
        String marked = page(reader).replace("A ten-year-old", "<span class=\"highlight\">A ten-year-old</span>");
        // The page's JavaScript interface is looked up by the name it is registered under, and its
        // highlighted method is called as the page's script would call it.
        Object bridge = shadowOf(view).getJavascriptInterface("TextSelection");
        Method highlighted = bridge.getClass().getMethod("highlighted", String.class);
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        highlighted.setAccessible(true);
        highlighted.invoke(bridge, marked);
        idle();

        // The stored text is replaced whole by the marked page, and a freshly loaded reader shows
        // the highlight span.
        assertEquals(marked, stored("Article_Text", "Edition 357", 1));
        assertTrue(page(loaded(0)).contains("<span class=\"highlight\">A ten-year-old</span>"));
    }
}
