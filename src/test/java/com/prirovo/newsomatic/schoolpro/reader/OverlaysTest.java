/*
 * Robolectric tests of the article reader's overlay buttons, run against a stub server with a
 * shadow sync manager. Each test opens a DetailActivity through the statically imported Reader
 * helpers, taps a button and checks the overlay's text, the started Intent, the media player, the
 * stored data or what the server received. Before each test the reader is put in the paid state,
 * every media source gets a 3000 ms duration and storage writing is granted. After each test the
 * server's rewriter is cleared. The rotation tests hold a server call on a latch until the
 * activity is recreated and only then let it fail, to check results that arrive after the screen
 * was rebuilt.
 */
package com.prirovo.newsomatic.schoolpro.reader;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.prirovo.newsomatic.schoolpro.*;
import com.prirovo.newsomatic.schoolpro.api.*;
import com.prirovo.newsomatic.schoolpro.dialogs.QuestionDialogFragment;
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
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class OverlaysTest {
    /**
     * Base address from which the expected video and sound URLs are built.
     */
    private static final String MEDIA = "https://media.example/dynamicv2/content/";

    @Before
    public void paid() throws Exception {
        Reader.paid();
        // MediaInfo(3000, 0) gives each source a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The save flow needs this permission to write files; one test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void plain() {
        // Removes any rewriter a test installed, so a failure injected by one test never reaches
        // the next, and later tests get the server's plain answers.
        StubServer.setRewriter(null);
    }

    private static void confirm() throws Exception {
        // Taps the positive button of the newest alert dialog, then drains the looper so the work
        // that the click posts runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a language in its overlay; the page then shows `text`. */
    private static void choose(DetailActivity reader, int button, String text) throws Exception {
        // The language switch completes asynchronously, so the helper waits for the page text
        // rather than checking it at once.
        click(reader, R.id.btn_language);
        click(reader, button);
        waitFor(() -> page(reader).contains(text));
    }

    /** The server fails each {@code call} once the returned latch is opened after a rotation, and then sets {@code failed[0]}. */
    private static CountDownLatch failsOnceRotated(String call, boolean[] failed) {
        // Every matching request waits on this latch until the test counts it down, so the failure
        // lands only after the activity was recreated.
        CountDownLatch rotated = new CountDownLatch(1);
        StubServer.setRewriter((path, answer) -> {
            // Only paths that end in the given call fail; every other request gets its normal
            // answer.
            if (path.endsWith("/" + call)) {
                try {
                    rotated.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the interruption is not lost, and the call
                    // still fails.
                    Thread.currentThread().interrupt();
                }
                // The flag is set before the throw, so a test waiting on it knows the failing path
                // was reached.
                failed[0] = true;
                throw new IllegalStateException("the server fails");
            }
            return answer;
        });
        return rotated;
    }

    private static MediaPlayer playing(DetailActivity reader) throws Exception {
        // Reads the activity's private mediaPlayer field by reflection and waits until it reports
        // playing, because playback starts asynchronously.
        MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        waitFor(player::isPlaying);
        return player;
    }

    /**
     * Counts every row in the saved-articles table and closes the cursor.
     */
    private static int saved() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void factCitationAndAuthorOverlaysShowTheArticlesOwnTexts() throws Exception {
        // loaded takes a zero-based index, while the intents below carry a one-based
        // article_index: loaded(0) becomes article_index 1.
        DetailActivity reader = loaded(0);
        FragmentManager overlays = reader.getSupportFragmentManager();
        // Each overlay is a fragment found by its tag, and text reads the content of one of that
        // fragment's views.
        click(reader, R.id.btn_fact);
        assertEquals("The first computer mouse was made of wood.", text(overlays.findFragmentByTag("FactFragment"), R.id.webview_fact));
        assertEquals("Talk with a friend: what do you know about inventions?",
                text(overlays.findFragmentByTag("FactFragment"), R.id.webview_act));
        click(reader, R.id.btn_citation);
        // Only the start is compared: the citation begins with the title and the edition number.
        assertTrue(text(overlays.findFragmentByTag("CitationFragment"), R.id.webview_citation)
                .startsWith("Kid invents a bike light, edition 357"));
        click(reader, R.id.btn_author);
        assertEquals("Kira Sato writes about inventions for young readers.",
                text(overlays.findFragmentByTag("AuthorFragment"), R.id.webview_author_info));
    }

    @Test
    public void theSlideshowShowsTheArticlesGalleryFromTheServer() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_slide_show);
        // started returns the next Intent the reader launched.
        Intent intent = started(reader);
        assertEquals(SlideshowActivity.class.getName(), intent.getComponent().getClassName());
        // loaded(0) is passed on as article_index 1.
        assertEquals(1, intent.getIntExtra("article_index", 0));

        SlideshowActivity slides = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) slides.findViewById(R.id.slideShowPager);
        // The gallery arrives from the server later, so the test waits for the adapter to exist
        // and hold three pictures. The caption then shows the position over the total, 1/3.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Kid invents a bike light (1/3)", ((TextView) slides.findViewById(R.id.txt_pic)).getText().toString());
    }

    @Test
    public void aFailedSlideshowFetchKeepsTheStoredGallery() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_slide_show);
        Intent intent = started(reader);
        ActivityController<SlideshowActivity> first = Robolectric.buildActivity(SlideshowActivity.class, intent).setup();
        // Waits until the first slideshow has stored the gallery for edition 357, article 1, and
        // keeps that value to compare after the failed fetch.
        waitFor(() -> stored("article_slideshow", "Edition 357", 1) != null);
        String gallery = stored("article_slideshow", "Edition 357", 1);
        // The first activity is torn down fully before the second one is built from the same
        // intent.
        first.pause().stop().destroy();

        // From here on, every slideshow fetch fails.
        StubServer.setRewriter((path, answer) -> {
            if (path.endsWith("/slidetest.php")) {
                throw new IllegalStateException("the server fails");
            }
            return answer;
        });
        SlideshowActivity slides = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
        // The alert appears only after the failed request; the idle then lets the dialog finish
        // showing before its title is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        idle();
        assertEquals(slides.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The stored gallery is unchanged and the pager still holds three pictures, so the failure
        // kept the earlier data.
        assertEquals(gallery, stored("article_slideshow", "Edition 357", 1));
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.slideShowPager)).getAdapter().getCount());
    }

    @Test
    public void aSlideshowFetchThatFailsAfterARotationAlertsOnTheRotatedScreen() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_slide_show);
        // The fetch started by setup waits on the latch; recreate simulates the rotation, and
        // counting down only then releases the failure.
        CountDownLatch rotated = failsOnceRotated("slidetest.php", new boolean[1]);
        ActivityController<SlideshowActivity> slides = Robolectric.buildActivity(SlideshowActivity.class, started(reader)).setup();
        slides.recreate();
        rotated.countDown();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The title is compared with the error string read from the recreated activity.
        assertEquals(slides.get().getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theVideoButtonOpensTheArticlesMp4() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_video);
        Intent video = started(reader);
        // An ACTION_VIEW intent with a data URI and the mp4 type hands the video to another app.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(MEDIA + "videos/article1.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());
    }

    @Test
    public void helpBubblesTellOfWhatTheArticleLacks() throws Exception {
        // Article index 4 lacks the media these buttons need, so each tap shows a help bubble,
        // checked in order against the matching string.
        DetailActivity reader = loaded(4);
        int[] buttons = {R.id.btn_video, R.id.btn_slide_show, R.id.btn_readto_me, R.id.btn_question, R.id.btn_highlight};
        int[] texts = {R.string.video_pop_text, R.string.slide_pop_text, R.string.read_pop_text, R.string.ques_pop_text,
                R.string.highlight_text};
        for (int i = 0; i < buttons.length; i++) {
            click(reader, buttons[i]);
            assertEquals(reader.getString(texts[i]), bubble());
        }
        // the chat bubble sits left of its button
        PrefrenceUtils.setChatAvailable("1");
        // A new reader is loaded so that the chat setting just saved is read.
        reader = loaded(4);
        shown(reader).getView().findViewById(R.id.chat_btn).performClick();
        assertEquals(reader.getString(R.string.chat_pop_text), bubble());
        // The popup's content view must contain arrowRight, which is the arrow of a bubble that
        // sits on the button's left.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.arrowRight));
        // offline, the strip says so instead
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        // With the default network marked inactive, the video tap shows a network error alert
        // instead of a bubble.
        click(reader, R.id.btn_video);
        assertEquals(reader.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theLanguageOverlayOffersTheArticlesLanguagesAndSwitchesItsText() throws Exception {
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_language);
        // Article index 1 has a second language but no third, so the third button is hidden yet
        // keeps its space (INVISIBLE, not GONE).
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_second_language).getVisibility());
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.btn_third_language).getVisibility());
        click(reader, R.id.btn_second_language);
        // Both the page and the photo caption switch to the chosen language.
        waitFor(() -> page(reader).contains("Noticias: Shoes that charge phones"));
        assertEquals("Foto del art\u00edculo: Shoes that charge phones",
                ((TextView) shown(reader).getView().findViewById(R.id.caption_text_btn)).getText().toString());
    }

    @Test
    public void readToMePlaysAndPausesTheArticlesSound() throws Exception {
        DetailActivity reader = loaded(0);
        // The first tap starts playback, the second pauses the same player and the third resumes
        // it.
        click(reader, R.id.btn_readto_me);
        MediaPlayer player = playing(reader);
        assertEquals(DataSource.toDataSource(MEDIA + "sounds/article1_en.mp3"), shadowOf(player).getDataSource());
        click(reader, R.id.btn_readto_me);
        assertFalse(player.isPlaying());
        click(reader, R.id.btn_readto_me);
        assertTrue(player.isPlaying());
    }

    @Test
    public void readToMePlaysOnTheTapAfterItsStreamFailedToPrepare() throws Exception {
        int[] failures = {1};
        // The provider returns null once, so the first source gets no media info and its
        // preparation fails; after failures[0]-- reaches 0, each later source gets a 3000 ms
        // MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> failures[0]-- > 0 ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_readto_me);
        // Waits for the reader's preparation task to finish before checking that nothing plays.
        waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(reader, "mPlayerAsync")).getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(reader, "mediaPlayer")).isPlaying());

        // The next tap tries the same sound URL again and now plays.
        click(reader, R.id.btn_readto_me);
        assertEquals(DataSource.toDataSource(MEDIA + "sounds/article1_en.mp3"), shadowOf(playing(reader)).getDataSource());
    }

    /** A pause tapped while the sound prepares keeps it silent; a play tapped again plays it once ready. */
    @Test
    public void readToMeFollowsTheLastTapWhileTheSoundPrepares() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        DetailActivity reader = loaded(0);
        MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        // EMULATE makes calls in a wrong player state act like a real player rather than raise an
        // exception in the test, so taps made before preparation ends are allowed.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View readToMe = reader.findViewById(R.id.btn_readto_me);
        // Play, then pause, both before preparation finishes: the last tap counts, so the player
        // stays silent once ready.
        readToMe.performClick();
        readToMe.performClick();
        waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(reader, "mPlayerAsync")).getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(player.isPlaying());

        // Stops the sound to start again; three taps end on play (play, pause, play), so playback
        // starts once the sound is ready.
        reader.stopAudioPlayback();
        readToMe.performClick();
        readToMe.performClick();
        readToMe.performClick();
        playing(reader);
    }

    @Test
    public void theSoundAndTextFollowTheChosenLanguageWhereTheArticleHasIt() throws Exception {
        DetailActivity reader = loaded(0);
        // Each pair holds a sound-file language code and text that the page in that language
        // contains.
        String[][] expected = {{"en", "A ten-year-old"}, {"es", "Noticias:"}, {"fr", "Nouvelles:"}, {"ar", "\u0623\u062e\u0628\u0627\u0631:"}};
        int[] buttons = {R.id.btn_first_language, R.id.btn_second_language, R.id.btn_third_language, R.id.btn_fourth_language};
        for (int i = 0; i < 4; i++) {
            // The audio URL is built from the article number and the chosen language code, so the
            // second language gives article1_es.mp3.
            choose(reader, buttons[i], expected[i][1]);
            assertEquals(MEDIA + "sounds/article1_" + expected[i][0] + ".mp3", shown(reader).getAudioUrl());
        }

        // article 4: French text, French sound only
        reader = loaded(3);
        // Article index 3 has sound only in French, so with the default language the tap plays
        // nothing.
        click(reader, R.id.btn_readto_me);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(reader, "mediaPlayer")).isPlaying());
        choose(reader, R.id.btn_third_language, "Nouvelles: Glasses that translate");
        click(reader, R.id.btn_readto_me);
        assertEquals(DataSource.toDataSource(MEDIA + "sounds/article4_fr.mp3"), shadowOf(playing(reader)).getDataSource());

        // no Spanish: English stays
        PrefrenceUtils.setFrench(false);
        PrefrenceUtils.setSpanish(true);
        shown(reader).getUpdateData();
        idle();
        assertTrue(page(reader).contains("Glasses show subtitles"));
    }

    @Test
    public void askRussWritesToRussOrAsksForTheNameFirst() throws Exception {
        DetailActivity reader = loaded(0);
        // With no saved name, the tap asks first, and confirming opens the user screen on tab 2.
        click(reader, R.id.btn_ask_russ);
        confirm();
        Intent name = started(reader);
        assertEquals(UserActivity.class.getName(), name.getComponent().getClassName());
        assertEquals(2, name.getIntExtra("currentTab", 0));

        // Once a name is saved, the same tap goes straight to the writing screen without asking.
        PrefrenceUtils.saveUserInfo("Ada", 0);
        click(reader, R.id.btn_ask_russ);
        assertEquals(WriteToRussActivity.class.getName(), started(reader).getComponent().getClassName());
    }

    @Test
    public void drawOpensTheCanvasForThisArticleOrRegistersFirst() throws Exception {
        // Article index 2 is passed on as article_index 3.
        DetailActivity reader = loaded(2);
        click(reader, R.id.btn_draw);
        confirm();
        // Registration is started for a result, with request code 5, and carries the article
        // index.
        ShadowActivity.IntentForResult register = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(5, register.requestCode);
        assertEquals(AvatarActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(3, register.intent.getIntExtra("article_index", 0));

        PrefrenceUtils.saveUserInfo("Ada", 0);
        click(reader, R.id.btn_draw);
        Intent draw = started(reader);
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        // These extras tie the drawing to its edition and article.
        assertEquals("Edition 357", draw.getStringExtra("edition_id"));
        assertEquals(3, draw.getIntExtra("article_index", 0));
    }

    @Test
    public void answersGoToTheServerAndTheGradedViewFollows() throws Exception {
        // Logs in a student so the answers can be sent and later read back from the user record on
        // the stub server.
        String token = TestSetup.token("student", "blue-kite");
        PrefrenceUtils.saveLoginToken(token);
        DetailActivity reader = loaded(0);
        // questions_available reads "1" once this article's questions are stored, and "2" after
        // the answers were sent.
        waitFor(() -> "1".equals(stored("questions_available", "Edition 357", 1)));
        click(reader, R.id.btn_question);
        Fragment questions = shown(reader).getChildFragmentManager().findFragmentByTag("QuesFragment");
        ListView list = (ListView) questions.getView().findViewById(R.id.listview);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; the question
        // rows come from the wrapped adapter, and the count of 4 includes the headers.
        waitFor(() -> list.getAdapter().getCount() == 4);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // Done with a question unanswered: the dialog
        View done = questions.getView().findViewById(R.id.done);
        // With nothing answered, Done opens the question dialog instead of sending.
        done.performClick();
        idle();
        assertTrue(questions.getChildFragmentManager().findFragmentByTag("questiondialog") instanceof QuestionDialogFragment);
        // a wrong choice, no answer to the descriptive question, a written one
        rows.getView(0, null, list).findViewById(R.id.radio1).performClick();
        ((EditText) rows.getView(2, null, list).findViewById(R.id.editText)).setText("A bike light");
        // Sending now reaches the server, and waiting for "2" shows that the result was stored.
        done.performClick();
        waitFor(() -> "2".equals(stored("questions_available", "Edition 357", 1)));
        idle();

        // Reads the user back from the stub server with the same token, to see what it saved.
        HtmlResponse user = (HtmlResponse) new APIExecutor(reader).executeAndGet("/files/user.php",
                Collections.singletonMap("token", token), new HtmlHandler(reader, APIConstants.NewsApiTypes.USER_INFO),
                APIExecutor.RequestType.GET);
        // Each question id maps to the chosen option id, an empty string for the unanswered
        // question, or the written text; the whole reply is the failure message.
        assertTrue(user.html, user.html.contains("\"answers\":{\"35711\":\"357111\",\"35712\":\"\",\"35713\":\"A bike light\"}"));
        // graded: wrong pick red, right answer green, all locked
        rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row views are built again from the adapter so that they show the graded state.
        View graded = rows.getView(0, null, list);
        RadioButton picked = (RadioButton) graded.findViewById(R.id.radio1);
        RadioButton right = (RadioButton) graded.findViewById(R.id.radio2);
        assertEquals(reader.getResources().getColor(R.color.color_red), picked.getCurrentTextColor());
        assertEquals(reader.getResources().getColor(R.color.color_green), right.getCurrentTextColor());
        // After sending, both choices and the Done button are disabled.
        assertFalse(picked.isEnabled() || right.isEnabled() || done.isEnabled());
        click(reader, R.id.btn_question);
        // Tapping the question button again now shows the bubble saying the answers were sent.
        assertEquals(reader.getString(R.string.ques_pop_sent_text), bubble());
    }

    @Test
    public void answersThatFailToSendAfterARotationLeaveTheReaderRunning() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        DetailActivity reader = loaded(0);
        waitFor(() -> "1".equals(stored("questions_available", "Edition 357", 1)));
        click(reader, R.id.btn_question);
        Fragment questions = shown(reader).getChildFragmentManager().findFragmentByTag("QuesFragment");
        ListView list = (ListView) questions.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 4);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        rows.getView(0, null, list).findViewById(R.id.radio1).performClick();
        ((EditText) rows.getView(2, null, list).findViewById(R.id.editText)).setText("A bike light");
        boolean[] failed = {false};
        // The answer request waits until the reader is recreated, then fails and sets failed[0].
        CountDownLatch rotated = failsOnceRotated("answer.php", failed);
        questions.getView().findViewById(R.id.done).performClick();
        controller.recreate();
        rotated.countDown();

        // Waits for the failure, then drains the looper twice so work posted during the first pass
        // also runs.
        waitFor(() -> failed[0]);
        idle();
        idle();
        // questions_available stays "1", so answers that failed to send are not marked as sent.
        assertEquals("1", stored("questions_available", "Edition 357", 1));
    }

    @Test
    public void aVoteGoesToTheServerAndShowsAsChosen() throws Exception {
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_rate);
        View awesome = reader.findViewById(R.id.btn_awesome);
        awesome.performClick();
        // served records each call the stub server answered, with its reply; waiting for vote.php
        // means the vote reached the server.
        waitFor(() -> served("vote.php"));
        idle();
        // votes [0,0,1] shows one vote counted in the last of three slots, after a tap on the
        // awesome button.
        assertTrue(served.toString(), served.contains("vote.php {\"status\":\"ok\",\"votes\":[0,0,1]}"));
        // The tapped button keeps its selected background.
        assertEquals(R.drawable.btn_awesome_selected, shadowOf(awesome.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aVoteThatFailsAfterARotationLeavesTheReaderRunning() throws Exception {
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_rate);
        Fragment rate = reader.getSupportFragmentManager().findFragmentByTag("RateFragment");
        CountDownLatch rotated = failsOnceRotated("vote.php", new boolean[1]);
        reader.findViewById(R.id.btn_awesome).performClick();
        controller.recreate();
        rotated.countDown();

        // The rate task is read from the fragment instance held before the rotation, because that
        // instance started it.
        AsyncTask<?, ?, ?> vote = ReflectionHelpers.getField(rate, "mRateResposeAsync");
        waitFor(() -> vote.getStatus() == AsyncTask.Status.FINISHED);
        idle();
        // The recreated activity still has the rate overlay, so the late failure did not close it.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("RateFragment"));
    }

    @Test
    public void aRefusedStoragePermissionIsNotAskedForAgainAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_save);
        // The save tap requests storage permission with request code 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);

        // A denial is delivered by hand. Afterwards the last request is the same object, so no new
        // request was made, and nothing was saved.
        reader.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertSame(asked, shadowOf(reader).getLastRequestedPermission());
        assertEquals(0, saved());
    }

    @Test
    public void withLoginSkippedSaveKeepsTheArticleOnTheDeviceUpToFifteen() throws Exception {
        // With login skipped, saving keeps the article in the local table and writes its images to
        // external storage.
        PrefrenceUtils.setSkip(true);
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_save);
        waitFor(() -> saved() == 1);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                new String[] {"Titre1", "Article_Text", "thumb_image_url"}, null, null, null);
        c.moveToFirst();
        assertEquals("Shoes that charge phones", c.getString(0));
        // Only the file name is compared, because the thumbnail is stored as a local path ending
        // in 357_2.png.
        assertEquals("357_2.png", new File(c.getString(2)).getName());
        c.close();
        for (String image : new String[] {"author_357.png", "article2_main.png"}) {
            // Images go under Android/data/<package>/Newsomatic on external storage; waitFor is
            // given the image name, so a timeout says which file is missing.
            File file = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                    + reader.getPackageName() + "/Newsomatic/" + image);
            waitFor(image, file::isFile);
        }

        // Adds 13 filler rows, making 14 with the one saved; saving article index 0 brings the
        // total to 15, the limit.
        for (int i = 1; i <= 13; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", 1);
            row.put("Edition_Index", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, row);
        }
        reader = loaded(0);
        click(reader, R.id.btn_save);
        waitFor(() -> saved() == 15);
        // A third save at 15 rows shows the limit dialog, and the count stays at 15.
        reader = loaded(2);
        click(reader, R.id.btn_save);
        assertEquals(reader.getString(R.string.save_limit_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.saved_limit_text)).getText().toString());
        assertEquals(15, saved());
    }

    @Test
    public void printSendsTheServersPrintFormOfTheChosenLanguageToThePrintService() throws Exception {
        DetailActivity reader = loaded(1);
        // The second language is chosen first, so the print form comes in that language.
        choose(reader, R.id.btn_second_language, "Noticias:");
        click(reader, R.id.btn_print);
        // The reader sets up mWebView for printing once the server's print form has arrived.
        waitFor(() -> ReflectionHelpers.getField(reader, "mWebView") != null);
        // served shows that the request body carried the translated text.
        assertTrue(served.toString(), served.toString().contains("\"body\":\"Noticias: Shoes that charge phones\""));
        WebView page = ReflectionHelpers.getField(reader, "mWebView");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Noticias: Shoes that charge phones"));
        // the page has loaded, as a WebView says: the print job is made from it
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // Calling onPageFinished by hand makes the print job from the page, and the reader then
        // sets its mWebView field back to null.
        assertNull(ReflectionHelpers.getField(reader, "mWebView"));
    }

    @Test
    public void mapAndPollOpenForTheArticle() throws Exception {
        DetailActivity reader = loaded(0);
        shown(reader).getView().findViewById(R.id.map_view).performClick();
        Intent map = started(reader);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // For article index 0 the reader passes edition_index -1 and article_index 1.
        assertEquals(-1, map.getIntExtra("edition_index", 0));
        assertEquals(1, map.getIntExtra("article_index", 0));
        WebView web = (WebView) Robolectric.buildActivity(MapActivity.class, map).setup().get().findViewById(R.id.webview);
        // TestSetup.page fetches a URL; with null it only reads the page, and with a form string
        // such as "choice=2" it also sends that form.
        assertTrue(TestSetup.page(shadowOf(web).getLastLoadedUrl(), null).contains("<h1>Map: Kid invents a bike light</h1>"));

        View poll = shown(reader).getView().findViewById(R.id.btn_opinion);
        assertEquals(View.VISIBLE, poll.getVisibility());
        poll.performClick();
        Intent opinion = started(reader);
        assertEquals(OpinionActivity.class.getName(), opinion.getComponent().getClassName());
        String url = opinion.getStringExtra("url");
        // The poll URL carries edition 357 and article 1 as query parameters.
        assertTrue(url.endsWith("/files/poll.php?edition=357&article=1"));
        assertTrue(TestSetup.page(url, null).contains("<h1>Kid invents a bike light</h1><p>What do you think of this story?</p>"));
        // a choice sent from the page is counted, and the page shows the counts
        String counted = TestSetup.page(url, "choice=2");
        assertTrue(counted, counted.contains("<p>Great news: 0</p><p>I am not sure: 1</p><p>Sad news: 0</p>"));
        // Article index 1 has no poll, so its poll button is not visible.
        assertNotEquals(View.VISIBLE, shown(loaded(1)).getView().findViewById(R.id.btn_opinion).getVisibility());
    }

    @Test
    public void chatOpensForAUserTheServerLetsChat() throws Exception {
        // Each row holds the login for TestSetup.token and the chat flag the server is expected to
        // give: "0" for the student and "1" for the teacher.
        for (String[] user : new String[][] {{"student", "blue-kite", "0"}, {"teacher", "apple-tree", "1"}}) {
            PrefrenceUtils.saveLoginToken(TestSetup.token(user[0], user[1]));
            // RetrieveUser fetches the user and stores the chat flag; the loop waits until the
            // flag matches before it moves on to the next user.
            new RetrieveUser(loaded(0)).execute();
            waitFor(() -> PrefrenceUtils.getChatAvailable().equals(user[2]));
        }
        // After the loop the teacher is logged in with chat allowed, so a newly loaded reader
        // shows the chat button.
        DetailActivity reader = loaded(0);
        View chat = shown(reader).getView().findViewById(R.id.chat_btn);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        assertEquals(ChatRoomActivity.class.getName(), started(reader).getComponent().getClassName());
    }
}
