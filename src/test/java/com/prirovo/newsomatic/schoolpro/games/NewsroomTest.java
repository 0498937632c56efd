/*
 * Robolectric tests that walk the newsroom screens the way a user would. Each test builds Home
 * after a paid sync, clicks its newsroom button and opens the started intent, then checks the
 * loaded web pages, the extras passed on and what the stub server holds afterwards. fromHome,
 * click and open chain together: click returns the next started intent, and open checks that
 * intent's target class before building that activity and idling the main looper. Tests that post
 * to the server need StubServer running, so the failure test stops it and restarts it in a finally
 * block.
 */
package com.prirovo.newsomatic.schoolpro.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.ChatRoomActivity;
import com.prirovo.newsomatic.schoolpro.DrawingActivity;
import com.prirovo.newsomatic.schoolpro.HomeActivity;
import com.prirovo.newsomatic.schoolpro.MessageBoardActivity;
import com.prirovo.newsomatic.schoolpro.NewsRoomActivity;
import com.prirovo.newsomatic.schoolpro.OpinionActivity;
import com.prirovo.newsomatic.schoolpro.PicOfDayActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.WriteToRussActivity;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class NewsroomTest {

    /**
     * Runs before each test; the saved user name "Ada" is what the board later shows as the author
     * of a question.
     */
    @Before
    public void paidEditions() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.saveUserInfo("Ada", 0);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails here when a click started a different screen, rather than building the wrong
        // activity from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work posted to the main looper run for 200 ms of virtual time, so views are filled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** The activity that a click on the view starts. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity hands back the queued intent and removes it, so each call sees
        // only what this click started, or null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first page's button of the home screen, as a paid sync leaves the editions. */
    static Intent fromHome(final int button) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fills its pages after it is built, so the button may not exist yet; this waits
        // until findViewById finds it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(button) != null;
            }
        });
        return click(home, button);
    }

    private static String board() throws Exception {
        // The board page as the stub server now serves it, which lets a test see what a sent
        // question added.
        return TestSetup.page("https://api.schoolpaper.example/dynamicv2/content/files/askruss.php?device=android_tablet", null);
    }

    @Test
    public void theNewsroomShowsTheBoardAndThePictureOfTheDayAndOpensItsScreens() throws Exception {
        final NewsRoomActivity newsroom = open(NewsRoomActivity.class, fromHome(R.id.home_newsroom_img));

        String board = shadowOf((WebView) newsroom.findViewById(R.id.message)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was actually loaded.
        assertTrue(board, board.startsWith("https://api.schoolpaper.example/dynamicv2/content/files/askruss.php?device="));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the winning drawing in place of the layout's placeholder
                return shadowOf(((ImageView) newsroom.findViewById(R.id.image)).getDrawable()).getCreatedFromResId()
                        != R.drawable.place_holder;
            }
        });
        assertEquals("Draw a inventions picture", ((TextView) newsroom.findViewById(R.id.txt_pic)).getText().toString());

        // "Edition 357" is the current edition a paid sync stores.
        Intent messages = click(newsroom, R.id.TapButton);
        assertEquals("Edition 357", messages.getStringExtra("edition_id"));
        WebView full = (WebView) open(MessageBoardActivity.class, messages).findViewById(R.id.messageBoard);
        // The full board loads the same URL as the newsroom's preview.
        assertEquals(board, shadowOf(full).getLastLoadedUrl());
        // The default 0 differs from the expected -1, so a missing extra fails instead of passing.
        assertEquals(-1, click(newsroom, R.id.picturerel).getIntExtra("edition", 0));
        assertEquals(WriteToRussActivity.class.getName(), click(newsroom, R.id.tap_russ).getComponent().getClassName());
        Intent draw = click(newsroom, R.id.draw_img);
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("Edition 357", draw.getStringExtra("edition_id"));
    }

    /**
     * Home, then Newsroom, then the tap_russ button, ending on the write-to-Russ screen.
     */
    private WriteToRussActivity writeToRuss() throws Exception {
        return open(WriteToRussActivity.class, click(open(NewsRoomActivity.class, fromHome(R.id.home_newsroom_img)),
                R.id.tap_russ));
    }

    /**
     * The latest dialog counts as the "sent" confirmation only while it shows and holds the
     * imageview, which tells it apart from a progress dialog or an error alert.
     */
    private static boolean sentDialogShows() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.imageview) != null;
    }

    @Test
    public void aQuestionToRussReachesTheServerWhichShowsItOnTheBoard() throws Exception {
        final WriteToRussActivity russ = writeToRuss();
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) russ.findViewById(R.id.textboxeditext)).setText("   ");
        // Text of only spaces must send nothing.
        russ.findViewById(R.id.btnsend).performClick();
        // no progress dialog: nothing was sent
        assertSame(before, ShadowDialog.getLatestDialog());

        ((EditText) russ.findViewById(R.id.textboxeditext)).setText("Do fish sleep?");
        russ.findViewById(R.id.btnsend).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sentDialogShows();
            }
        });
        // The author is the name saved in the set-up method.
        assertTrue(board().contains("<b>Ada:</b> Do fish sleep?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview).performClick();
        // Tapping the confirmation's image closes the screen.
        assertTrue(russ.isFinishing());
    }

    @Test
    public void aQuestionThatCannotBeSentShowsTheErrorAndNoSentDialog() throws Exception {
        final WriteToRussActivity russ = writeToRuss();
        ((EditText) russ.findViewById(R.id.textboxeditext)).setText("Is anyone there?");
        // With the server down, the send fails; the finally block restarts it so later tests have
        // a server even if waiting here fails.
        StubServer.stop();
        try {
            russ.findViewById(R.id.btnsend).performClick();
            // The dialog opened by the click is the progress dialog; the wait ends once it closes.
            final Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !progress.isShowing();
                }
            });
        } finally {
            StubServer.start();
        }
        // the network error, and no "sent" after it
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(sentDialogShows());
        assertFalse(russ.isFinishing());
    }

    @Test
    public void thePictureOfTheDayPagesCircularlyThroughTheEditionsDrawings() throws Exception {
        // The controller is kept, not just the activity, so the test can later pause, stop and
        // destroy the screen.
        ActivityController<PicOfDayActivity> screen = Robolectric.buildActivity(PicOfDayActivity.class,
                click(open(NewsRoomActivity.class, fromHome(R.id.home_newsroom_img)), R.id.picturerel)).setup();
        final PicOfDayActivity pictures = screen.get();
        final ViewPager pager = (ViewPager) pictures.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // the ten draws a sync stores, between the two wrap-around pages
        assertEquals(12, pager.getAdapter().getCount());
        // Item 1 is the first real drawing; items 0 and 11 are the wrap-around copies.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Draw a inventions picture", ((TextView) pictures.findViewById(R.id.txt_pic)).getText().toString());
        assertNotNull(pictures.findViewById(R.id.indicator));

        // Moving to copy 0 jumps to 10, the last real page, and copy 11 jumps to 1: with 12 pages,
        // the real ones are 1 to 10.
        pager.setCurrentItem(0, false);
        assertEquals(10, pager.getCurrentItem());
        pager.setCurrentItem(11, false);
        assertEquals(1, pager.getCurrentItem());

        // closing the screen lets go of its sound player
        MediaPlayer player = ReflectionHelpers.getField(pictures, "mp");
        screen.pause().stop().destroy();
        // END is the MediaPlayer state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aChatMessageReachesTheServerAndClearsTheField() throws Exception {
        String token = TestSetup.token("teacher", "apple-tree");
        PrefrenceUtils.saveLoginToken(token);
        final ChatRoomActivity chat = open(ChatRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatRoomActivity.class));
        String page = shadowOf((WebView) chat.findViewById(R.id.webview)).getLastLoadedUrl();
        // The chat page URL carries the login token.
        assertTrue(page, page.startsWith("https://api.kidsnews.example/dynamicv2/content/files/chat.php?token=" + token + "&device="));
        // Post stays disabled while the field is empty, is enabled once there is text, and is
        // disabled again after a send clears it.
        assertFalse(chat.findViewById(R.id.post).isEnabled());

        final EditText field = (EditText) chat.findViewById(R.id.chatEdit);
        field.setText("Hello class");
        assertTrue(chat.findViewById(R.id.post).isEnabled());
        chat.findViewById(R.id.post).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field.getText().length() == 0;
            }
        });
        assertFalse(chat.findViewById(R.id.post).isEnabled());
        // The server shows the message under the name of the token's user, here "teacher".
        assertTrue(TestSetup.page(page, null).contains("<b>teacher:</b> Hello class"));
    }

    @Test
    public void theOpinionPollShowsThePageOfItsUrl() throws Exception {
        String url = "https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=356";
        Activity poll = open(OpinionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OpinionActivity.class).putExtra("url", url));
        // The poll screen loads the "url" extra unchanged.
        assertEquals(url, shadowOf((WebView) poll.findViewById(R.id.webview)).getLastLoadedUrl());
        poll.findViewById(R.id.img_close).performClick();
        assertTrue(poll.isFinishing());
    }
}
