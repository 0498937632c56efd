package com.prirovo.newsomatic.schoolpro.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.ChatRoomActivity;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.DrawingActivity;
import com.prirovo.newsomatic.schoolpro.MapActivity;
import com.prirovo.newsomatic.schoolpro.OpinionActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.SlideshowActivity;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.WriteToRussActivity;
import com.prirovo.newsomatic.schoolpro.api.RetrieveUser;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class OverlaysTest {
    private String lastVote;

    @Before
    public void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                if (path.endsWith("vote.php")) {
                    lastVote = answer;
                }
                return answer;
            }
        });
    }

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    private static String text(Fragment overlay, int id) {
        return ((TextView) overlay.getView().findViewById(id)).getText().toString().trim();
    }

    private static String bubble() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString() : null;
    }

    @Test
    public void factCitationAndAuthorOverlaysShowTheArticlesOwnTexts() throws Exception {
        DetailActivity reader = loaded(0);

        click(reader, R.id.btn_fact);
        Fragment fact = reader.getSupportFragmentManager().findFragmentByTag("FactFragment");
        assertEquals("The first computer mouse was made of wood.", text(fact, R.id.webview_fact));
        assertEquals("Talk with a friend: what do you know about inventions?", text(fact, R.id.webview_act));
        click(reader, R.id.btn_citation);
        assertTrue(text(reader.getSupportFragmentManager().findFragmentByTag("CitationFragment"), R.id.webview_citation)
                .startsWith("Kid invents a bike light, edition 357"));
        click(reader, R.id.btn_author);
        assertEquals("Kira Sato writes about inventions for young readers.",
                text(reader.getSupportFragmentManager().findFragmentByTag("AuthorFragment"), R.id.webview_author_info));
    }

    @Test
    public void theSlideshowShowsTheArticlesGalleryFromTheServer() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_slide_show);
        Intent intent = started(reader);
        assertEquals(SlideshowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("article_index", 0));
        assertEquals(-1, intent.getIntExtra("edition_index", 0));

        final SlideshowActivity slides = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) slides.findViewById(R.id.slideShowPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        });
        assertEquals("Kid invents a bike light (1/3)", ((TextView) slides.findViewById(R.id.txt_pic)).getText().toString());
    }

    @Test
    public void theVideoButtonOpensTheArticlesMp4() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_video);
        Intent video = started(reader);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://media.example/dynamicv2/content/videos/article1.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());
    }

    @Test
    public void helpBubblesTellOfWhatTheArticleLacks() throws Exception {
        DetailActivity reader = loaded(4);
        click(reader, R.id.btn_video);
        assertEquals(reader.getString(R.string.video_pop_text), bubble());
        click(reader, R.id.btn_slide_show);
        assertEquals(reader.getString(R.string.slide_pop_text), bubble());
        click(reader, R.id.btn_readto_me);
        assertEquals(reader.getString(R.string.read_pop_text), bubble());
        click(reader, R.id.btn_question);
        assertEquals(reader.getString(R.string.ques_pop_text), bubble());
        click(reader, R.id.btn_highlight);
        assertEquals(reader.getString(R.string.highlight_text), bubble());
        // the chat bubble sits left of its button
        PrefrenceUtils.setChatAvailable("1");
        reader = loaded(4);
        shown(reader).getView().findViewById(R.id.chat_btn).performClick();
        assertEquals(reader.getString(R.string.chat_pop_text), bubble());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.arrowRight) != null);
        // offline, the strip says so instead
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        click(reader, R.id.btn_video);
        assertEquals(reader.getString(R.string.network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void askRussWritesToRussOrAsksForTheNameFirst() throws Exception {
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_ask_russ);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent name = started(reader);
        assertEquals(UserActivity.class.getName(), name.getComponent().getClassName());
        assertEquals(2, name.getIntExtra("currentTab", 0));

        PrefrenceUtils.saveUserInfo("Ada", 0);
        click(reader, R.id.btn_ask_russ);
        assertEquals(WriteToRussActivity.class.getName(), started(reader).getComponent().getClassName());
    }

    @Test
    public void drawOpensTheCanvasForThisArticleOrRegistersFirst() throws Exception {
        DetailActivity reader = loaded(2);
        click(reader, R.id.btn_draw);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult register = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(5, register.requestCode);
        assertEquals(UserActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(3, register.intent.getIntExtra("article_index", 0));

        PrefrenceUtils.saveUserInfo("Ada", 0);
        click(reader, R.id.btn_draw);
        Intent draw = started(reader);
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("Edition 357", draw.getStringExtra("edition_id"));
        assertEquals(3, draw.getIntExtra("article_index", 0));
    }

    @Test
    public void aVoteGoesToTheServerAndShowsAsChosen() throws Exception {
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_rate);
        Fragment rate = reader.getSupportFragmentManager().findFragmentByTag("RateFragment");
        final View awesome = rate.getView().findViewById(R.id.btn_awesome);
        awesome.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lastVote != null;
            }
        });
        idle();
        assertTrue(lastVote, lastVote.contains("\"votes\":[0,0,1]"));
        assertEquals(R.drawable.btn_awesome_selected, shadowOf(awesome.getBackground()).getCreatedFromResId());
    }

    @Test
    public void mapAndPollOpenForTheArticle() throws Exception {
        DetailActivity reader = loaded(0);
        shown(reader).getView().findViewById(R.id.map_view).performClick();
        Intent map = started(reader);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(-1, map.getIntExtra("edition_index", 0));
        assertEquals(1, map.getIntExtra("article_index", 0));

        View poll = shown(reader).getView().findViewById(R.id.btn_opinion);
        assertEquals(View.VISIBLE, poll.getVisibility());
        poll.performClick();
        Intent opinion = started(reader);
        assertEquals(OpinionActivity.class.getName(), opinion.getComponent().getClassName());
        assertEquals("https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=357&article=1",
                opinion.getStringExtra("url"));
        assertNotEquals(View.VISIBLE, shown(loaded(1)).getView().findViewById(R.id.btn_opinion).getVisibility());
    }

    @Test
    public void chatOpensForAUserTheServerLetsChat() throws Exception {
        for (String[] user : new String[][] {{"student", "blue-kite", "0"}, {"teacher", "apple-tree", "1"}}) {
            PrefrenceUtils.saveLoginToken(TestSetup.token(user[0], user[1]));
            new RetrieveUser(loaded(0)).execute();
            final String chat = user[2];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return PrefrenceUtils.getChatAvailable().equals(chat);
                }
            });
        }
        DetailActivity reader = loaded(0);
        View chat = shown(reader).getView().findViewById(R.id.chat_btn);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        assertEquals(ChatRoomActivity.class.getName(), started(reader).getComponent().getClassName());
    }
}
