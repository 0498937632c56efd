/*
 * Robolectric tests for the saved-articles tab of UserActivity and for reading one saved copy in
 * SavedArticleActivity. Logged in, saved articles live on the server: saveOnServer calls the save
 * API through the app's own executor, and one test uses the reader's save button. With login
 * skipped, a saved article is a row in the SavedArticles provider plus image files on external
 * storage, both written by saveOnDevice. tab() opens the list and waits for its progress bar to
 * go; row() and tap() read a row's text and the extras its tap starts. read() opens the saved
 * article screen and returns its fragment, and overlay() returns the fragment a button puts over
 * it. Each tab() or read() replaces the activity kept in the fields.
 */
package com.prirovo.newsomatic.schoolpro.saved;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.ui.SavedArticleFragment;
import com.prirovo.newsomatic.schoolpro.ui.SavedThumbImageFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.recordCalls;
import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static com.prirovo.newsomatic.schoolpro.saved.Waits.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved articles tab, and a saved article read in SavedArticleActivity. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class SavedArticlesTest {
    /**
     * Set by tab(); each call builds a new UserActivity and replaces both user and list.
     */
    UserActivity user;
    ListView list;
    /**
     * Set by read(); overlay() and prepared() act on it.
     */
    SavedArticleActivity screen;

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    void tab() throws Exception {
        // Tab 3 is the saved articles tab.
        user = Robolectric.buildActivity(UserActivity.class, intent(UserActivity.class).putExtra("currentTab", 3)).setup().get();
        list = (ListView) user.findViewById(R.id.listview);
        waitFor("the list has loaded", () -> user.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    String row(int i) throws Exception {
        View row = list.getAdapter().getView(i, null, list);
        TextView title = (TextView) row.findViewById(R.id.edition_heading);
        // A row first shows a title beginning with "Article " and gets the real one later, so this
        // waits for it to change.
        waitFor("the title arrives", () -> !title.getText().toString().startsWith("Article "));
        return title.getText() + " | " + ((TextView) row.findViewById(R.id.edition_no)).getText();
    }

    /** A tap on row i: the saved article screen it starts, by its extras. */
    String tap(int i) throws Exception {
        // A null view, with position and id both i.
        list.performItemClick(null, i, i);
        waitFor("the saved article opens", () -> shadowOf(user).peekNextStartedActivity() != null);
        Intent s = shadowOf(user).getNextStartedActivity();
        assertEquals(SavedArticleActivity.class.getName(), s.getComponent().getClassName());
        // Missing int extras read as 9, and missing strings print as null, as the device case
        // shows.
        return s.getIntExtra("article_index", 9) + " " + s.getIntExtra("edition_index", 9) + " "
                + s.getStringExtra("edition_id") + " " + s.getStringExtra("image_1") + " " + s.getStringExtra("image_2");
    }

    static void saveOnServer(String token, int edition, int article) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("edition", "" + edition);
        params.put("article", "" + article);
        // The save carries the test's token, so the article is on the server before the list
        // loads.
        new APIExecutor(RuntimeEnvironment.getApplication()).execute("/files/send_saved_article.php", params);
    }

    /** The row and files the reader's save leaves on the device; the files. */
    static File[] saveOnDevice(File storage, int edition, int article, int index) throws Exception {
        File folder = new File(storage, "Android/data/com.prirovo.newsomatic.schoolpro/Newsomatic");
        // For edition 357 and article 2 the files are the thumbnail 357_2.png and
        // images/e357a2_main.png, _back.png and _author.png.
        String name = "images/e" + edition + "a" + article;
        File[] files = {new File(folder, edition + "_" + article + ".png"), new File(folder, name + "_main.png"),
                new File(folder, name + "_back.png"), new File(folder, name + "_author.png")};
        for (File f : files) {
            f.getParentFile().mkdirs();
            // Each file is a copy of one real image, so every one can be decoded.
            Files.copy(new File(StubServer.DATA, "media/dynamicv2/content/article2_main.png").toPath(), f.toPath());
        }
        // Column names and values in alternating pairs; editiondate is Aug (edition - 340), so 357
        // gives Aug 17 and 355 gives Aug 15, as the row assertions expect.
        String[] values = {"Edition_Id", "Edition " + edition, "Titre1", "Saved " + name, "Caption11", "Its caption",
                "Article_Text", "<html><head></head><body><p>Text of " + name + "</p></body></html>",
                "article_fact", "A fact", "Citation", "A citation", "Bio1", "A bio", "author_info", name + "_author.png",
                "poll_activated", "true", "poll_url", "https://poll.example/" + edition, "Article_Image_Url", name + "_main.png",
                "Article_Image_Backg_Url", name + "_back.png", "thumb_image_url", files[0].getPath(),
                "timestamp", "1502949600000", "questions_available", "0", "editiondate", "Aug " + (edition - 340) + ", 2017"};
        ContentValues v = new ContentValues();
        // _id is the article number, and Edition_Index the edition's place as the test passes it,
        // -1 or 1.
        v.put("_id", article);
        v.put("Edition_Index", index);
        for (int i = 0; i < values.length; i += 2) {
            v.put(values[i], values[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, v);
        return files;
    }

    SavedArticleFragment read(int article, int index, String edition, String images) throws Exception {
        Intent i = intent(SavedArticleActivity.class).putExtra("article_index", article).putExtra("edition_index", index)
                .putExtra("edition_id", edition);
        // With null, the image extras are left out, as for a device copy; with "article4" they
        // become article4_back.png and article4_main.png.
        if (images != null) {
            i.putExtra("image_1", images + "_back.png").putExtra("image_2", images + "_main.png");
        }
        screen = Robolectric.buildActivity(SavedArticleActivity.class, i).setup().get();
        waitFor("the article is shown", () -> screen.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE);
        return (SavedArticleFragment) screen.getSupportFragmentManager().findFragmentByTag("SavedArticleFragment");
    }

    static String page(SavedArticleFragment shown) {
        return shadowOf((WebView) shown.getView().findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
    }

    Fragment overlay(int id) {
        screen.findViewById(id).performClick();
        // The click commits the overlay fragment; executing pending transactions puts it in the
        // container before it is looked up.
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.overlays_container);
    }

    /** Waits until the read-to-me task has prepared the sound and handed it on. */
    void prepared() throws Exception {
        // The task is read through its private field; FINISHED is set once its onPostExecute has
        // run.
        waitFor("the sound is prepared", () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(screen, "mPlayerAsync"))
                .getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The list opens each saved article from its edition's place counted from the newest. */
    @Test
    public void theReadersSaveIsKeptAndTheListOpensEachFromItsEditionsPlace() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        String token = TestSetup.token("teacher", "apple-tree");
        PrefrenceUtils.saveLoginToken(token);
        // With 357 as the newest edition, 357's place is -1, 356's is 0 and 355's is 1.
        PrefrenceUtils.setEditionLast(357);
        // The reader's save leaves files on the device, so the write permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // article_index 1 and edition_index -1 open article 2 of the current edition.
        DetailActivity reader = Robolectric.buildActivity(DetailActivity.class, intent(DetailActivity.class)
                .putExtra("article_index", 1).putExtra("edition_index", -1).putExtra("edition_id", "Edition 357")).setup().get();
        waitFor("the article is shown", () -> reader.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE);
        reader.findViewById(R.id.btn_save).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // The save shows a dialog, and the save counts as done once it closes.
        waitFor("the save is done", () -> !saving.isShowing());
        saveOnServer(token, 356, 1);
        saveOnServer(token, 355, 4);

        tab();
        // The reader's save and the two server saves make three rows, newest edition first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Shoes that charge phones | Aug 17, 2017", row(0));
        // For server rows the tap passes article - 1 and the place 357 - edition - 1: article 2 of
        // 357 gives 1 and -1, article 1 of 356 gives 0 and 0, and article 4 of 355 gives 3 and 1.
        assertEquals("1 -1 Edition 357 article2_back.png article2_main.png", tap(0));
        assertEquals("0 0 Edition 356 article1_back.png article1_main.png", tap(1));
        assertEquals("3 1 Edition 355 article4_back.png article4_main.png", tap(2));
    }

    /** A long press deletes that article and only it; an empty or failed list offers retry. */
    @Test
    public void aLongPressDeletesOnTheServerAndAnEmptyOrFailedListOffersRetry() throws Exception {
        String token = TestSetup.token("student", "blue-kite");
        PrefrenceUtils.saveLoginToken(token);
        saveOnServer(token, 357, 5);
        saveOnServer(token, 356, 1);
        saveOnServer(token, 355, 4);
        tab();
        // Recorded after the list has loaded, so only the deletes are counted.
        List<String> calls = recordCalls();
        // Row 1 is edition 356's article; the row leaves the list at once, while the delete call
        // is waited for.
        longPressAndConfirm(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        waitFor("the delete", () -> calls.contains("del_saved_article.php"));
        tab();
        // The rows left are 357's article 5 and 355's article 4.
        assertEquals("Backpack with a fridge | Aug 17, 2017", row(0));
        assertEquals("Robot cleans the ocean | Aug 15, 2017", row(1));
        longPressAndConfirm(list, 0);
        longPressAndConfirm(list, 0);
        // Three deletes reached the server: the first one and these two.
        waitFor("the deletes", () -> Collections.frequency(calls, "del_saved_article.php") == 3);

        tab();
        // An empty list shows the retry layout.
        assertEquals(View.VISIBLE, user.findViewById(R.id.retry_layout).getVisibility());
        saveOnServer(token, 356, 2);
        // After one more save, retry reloads the list with that single row.
        user.findViewById(R.id.retry_button).performClick();
        waitFor("the retry", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // With a token the server never issued, the load fails and retry shows again.
        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        tab();
        assertEquals(View.VISIBLE, user.findViewById(R.id.retry_layout).getVisibility());
    }

    /** Login skipped: a long press deletes the article's row and files, and no other's. */
    @Test
    public void withLoginSkippedTheDevicesRowsShowOpenAndDeleteWithTheirFiles() throws Exception {
        PrefrenceUtils.setSkip(true);
        // the list keeps the storage it found first (a static field), as the app does per process
        File storage = ReflectionHelpers.getStaticField(SavedThumbImageFragment.class, "FilePath");
        // Edition 357 is stored with place -1 and 355 with place 1.
        File[] first = saveOnDevice(storage, 357, 2, -1);
        File[] second = saveOnDevice(storage, 355, 4, 1);
        tab();
        assertEquals("Saved images/e357a2 | Aug 17, 2017", row(0));
        // For device rows the tap passes the stored _id unchanged (4, not 3), the stored place,
        // and no image extras.
        assertEquals("4 1 Edition 355 null null", tap(1));

        // The long press removes 357's row, and a reopened list shows only 355's.
        longPressAndConfirm(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        tab();
        assertEquals(1, list.getCount());
        assertEquals("Saved images/e355a4 | Aug 15, 2017", row(0));
        // All four of the deleted article's files are gone, and all four of the other's remain.
        for (int i = 0; i < 4; i++) {
            assertFalse(first[i].getName(), first[i].exists());
            assertTrue(second[i].getName(), second[i].exists());
        }
    }

    /** removeQuestionFragment takes away the question fragment and leaves the article. */
    @Test
    public void aSavedCopyShowsPageImageCaptionAndOverlaysOffline() throws Exception {
        PrefrenceUtils.setSkip(true);
        PrefrenceUtils.saveUserInfo("Ada", 0);
        saveOnDevice(Environment.getExternalStorageDirectory(), 357, 2, -1);
        List<String> calls = recordCalls();
        SavedArticleFragment shown = read(2, -1, "Edition 357", null);

        // Both the stored title and the stored text are on the page.
        assertTrue(page(shown).contains("Saved images/e357a2") && page(shown).contains("Text of images/e357a2"));
        // The caption is the stored Caption11 as it stands, with no prefix.
        assertEquals("Its caption", ((TextView) shown.getView().findViewById(R.id.caption_text_btn)).getText().toString());
        // the main image's view, as the layout names it
        ImageView image = (ImageView) shown.getView().findViewById(R.id.detail_backg_img);
        waitFor("the main image shows", () -> image.getDrawable() != null);
        // The fact, citation and author overlays get the row's values as arguments; the author
        // photo keeps its relative name.
        assertEquals("A fact", overlay(R.id.btn_fact).getArguments().getString("savetext"));
        assertEquals("A citation", overlay(R.id.btn_citation).getArguments().getString("savetext"));
        assertEquals("images/e357a2_author.png", overlay(R.id.btn_author).getArguments().getString("savephoto"));
        shown.getView().findViewById(R.id.btn_opinion).performClick();
        // The opinion button starts a screen with the row's poll_url.
        assertEquals("https://poll.example/357", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        overlay(R.id.btn_draw);
        // The draw button starts the drawing screen for the same article, 2.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("article_index", 0));
        // No API call was made while showing and using the device copy.
        assertTrue(calls.toString(), calls.isEmpty());

        // A child fragment tagged QuesFragment is added and committed at once, so
        // removeQuestionFragment has one to take away.
        shown.getChildFragmentManager().beginTransaction().add(new Fragment(), "QuesFragment").commit();
        shown.getChildFragmentManager().executePendingTransactions();
        shown.removeQuestionFragment();
        shown.getChildFragmentManager().executePendingTransactions();
        assertNull(shown.getChildFragmentManager().findFragmentByTag("QuesFragment"));
        // Only the child fragment went; the article fragment is still added.
        assertTrue(shown.isAdded());
    }

    /** The question button says there are none for saved articles. */
    @Test
    public void aServerSavedArticleIsFetchedFromItsEditionsPlace() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        List<String> calls = recordCalls();
        // Article index 3 and place 1 are what the list passes for article 4 of edition 355; the
        // past-edition calls asserted next show how that place is fetched.
        SavedArticleFragment shown = read(3, 1, "Edition 355", "article4");

        assertTrue(calls.toString(), calls.contains("textepast.php") && calls.contains("article4past.php"));
        assertTrue(page(shown).contains("Robot cleans the ocean"));
        // The image name matches the one passed as image_2.
        assertEquals("article4_main.png", shown.getArticle().articleImageUrl);
        // the article has questions, but the saved copy offers none
        assertTrue(screen.findViewById(R.id.btn_question).isEnabled());
        screen.findViewById(R.id.btn_question).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("No Questions for saved articles.", ((TextView) popup.findViewById(R.id.text)).getText().toString());
    }

    /** Read to me: a pause tapped while the sound prepares holds; play, pause, play there plays it. */
    @Test
    public void readToMeFollowsTheLastTapWhileTheSoundPrepares() throws Exception {
        // Every media source reports 3000 ms of sound and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        read(0, 0, "Edition 356", "article1");
        // The screen's own player, read through its private field, is the one whose state is
        // checked.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        // as a device does: a call in the wrong state throws or reports an error
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View readToMe = screen.findViewById(R.id.btn_readto_me);
        // Play, then pause, both before the sound is prepared: the second tap wins, so nothing
        // plays once preparing ends, and a third tap then plays.
        readToMe.performClick();
        readToMe.performClick();
        prepared();
        assertFalse(player.isPlaying());
        readToMe.performClick();
        assertTrue(player.isPlaying());

        // Stops the first playback so the next three taps start from silence; in play, pause, play
        // the last tap, play, is the one in force.
        screen.stopAudioPlayback();
        readToMe.performClick();
        readToMe.performClick();
        readToMe.performClick();
        prepared();
        assertTrue(player.isPlaying());
    }

    /** A saved copy without a title shows its text; one fetched in Spanish shows the Spanish text. */
    @Test
    public void theTextShowsWithoutATitleAndInTheChosenLanguage() throws Exception {
        PrefrenceUtils.setSkip(true);
        saveOnDevice(Environment.getExternalStorageDirectory(), 357, 2, -1);
        ContentValues untitled = new ContentValues();
        untitled.putNull("Titre1");
        // Clears the title of the device row for article 2.
        RuntimeEnvironment.getApplication().getContentResolver().update(NewsOMeticContract.SavedArticles.CONTENT_URI,
                untitled, "_id=?", new String[] {"2"});
        assertTrue(page(read(2, -1, "Edition 357", null)).contains("Text of images/e357a2"));

        // The second read fetches from the stub server, with login no longer skipped and Spanish
        // chosen instead of English before the screen opens.
        StubServer.start();
        PrefrenceUtils.setSkip(false);
        PrefrenceUtils.setEnglish(false);
        PrefrenceUtils.setSpanish(true);
        SavedArticleFragment shown = read(0, 0, "Edition 356", "article1");
        // Polled because read() waits only for the loading cover, not for the Spanish page.
        waitFor("the Spanish text shows", () -> page(shown).contains("Noticias:"));
    }
}
