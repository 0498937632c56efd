/*
 * Robolectric tests of the Home screen, a vertical pager with one page per stored edition (the
 * current one first) plus buttons that open other screens for that page's edition. Helpers build
 * Home, wait for the edition covers to replace their placeholders, find a page by the edition
 * tagged on its cover, and click a view while asserting which screen the click started. setEdition
 * rewrites columns of a stored edition through the content provider after a paid sync and before
 * Home is built, so the pages show the changed data. StoppingSoundPool is a shadow that records
 * the stream ids passed to stop, which the sound test reads back.
 */
package com.prirovo.newsomatic.schoolpro.home;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppStart;
import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.GameActivity;
import com.prirovo.newsomatic.schoolpro.HomeActivity;
import com.prirovo.newsomatic.schoolpro.InfoActivity;
import com.prirovo.newsomatic.schoolpro.NewsBiteActivity;
import com.prirovo.newsomatic.schoolpro.NewsRoomActivity;
import com.prirovo.newsomatic.schoolpro.OpinionActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TeacherRegisterationActivity;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.model.Edition;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;
import com.prirovo.newsomatic.schoolpro.utils.DateUtils;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.views.EditionView;
import com.prirovo.newsomatic.schoolpro.views.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class HomeTest {

    static HomeActivity home() {
        // Builds Home without waiting for covers, for tests that only read buttons.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Home, once its covers have loaded. */
    static HomeActivity paidHome() throws Exception {
        HomeActivity home = home();
        // Each round idles the main looper 100 ms in virtual time and then sleeps 20 ms in real
        // time, so loading on other threads can progress; after 100 rounds it returns even if
        // covers are still missing.
        for (int i = 0; i < 100 && placeholders(home) > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return home;
    }

    /** Pages showing the placeholder, not a cover. */
    static int placeholders(Activity home) {
        VerticalViewPager pager = (VerticalViewPager) home.findViewById(R.id.verticalviewpager);
        // A pager with no children counts as one placeholder, so paidHome keeps waiting until
        // pages exist instead of reading zero as loaded.
        int n = pager.getChildCount() == 0 ? 1 : 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            EditionView cover = (EditionView) pager.getChildAt(i).findViewById(R.id.home_center_img);
            // A cover counts as a placeholder while its image was created from
            // R.drawable.place_holder.
            n += shadowOf(cover.mImageView.getDrawable()).getCreatedFromResId() == R.drawable.place_holder ? 1 : 0;
        }
        return n;
    }

    /** Position p: the current edition (-1) first, then past ones 0..9. */
    static View page(Activity home, int p) {
        // Position p maps to editionIndex p - 1: p 0 finds the current edition (-1), p 1 finds
        // index 0 (Edition 356). Returns null when no child page holds that edition.
        VerticalViewPager pager = (VerticalViewPager) home.findViewById(R.id.verticalviewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Edition edition = (Edition) pager.getChildAt(i).findViewById(R.id.home_center_img).getTag();
            if (edition != null && edition.editionIndex == p - 1) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The intent a click started, for that screen. */
    static Intent click(Activity activity, View view, Class<?> screen) {
        view.performClick();
        // Idling lets a start that the click posted to the main looper run before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Sets columns of a stored edition: name, value, ... */
    private static void setEdition(String id, String... columns) {
        ContentValues values = new ContentValues();
        // Columns come in name/value pairs, for example ("poll_activated", ""); an odd count runs
        // past the end of the array.
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        // Updates the row whose _id is the given id, such as "Edition 356".
        RuntimeEnvironment.getApplication().getContentResolver().update(NewsOMeticContract.Editions.CONTENT_URI,
                values, "_id=?", new String[]{id});
    }

    @Test
    public void unpaidHomeAsksToSubscribeAtTheStoreUrlTheServerGaveAndShowsOneEmptyPage() throws Exception {
        // a later start with a login token (StartTest): the splash syncs, then opens Home
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(GenericAccountService.GetAccount(), null, null);
        // Marks set-up as done, so the start goes to Home instead of first-time set-up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setup_complete", true).commit();
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        HomeActivity home = (HomeActivity) AppStart.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The unpaid Home shows the subscribe dialog; its positive button opens the store URL with
        // ACTION_VIEW.
        assertEquals(home.getString(R.string.app_active_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/apps/details?id=com.prirovo.newsomatic.schoolpro", store.getDataString());

        VerticalViewPager pager = (VerticalViewPager) home.findViewById(R.id.verticalviewpager);
        // Without paid editions there is one page, and its cover has no edition tag.
        assertEquals(1, pager.getAdapter().getCount());
        assertNull(pager.getChildAt(0).findViewById(R.id.home_center_img).getTag());
    }

    @Test
    public void paidHomeHasAPagePerEditionCurrentFirstAndACoverRegionOpensItsArticle() throws Exception {
        TestSetup.paidSync();
        HomeActivity home = paidHome();

        // Eleven pages: the current edition plus ten past ones.
        assertEquals(11, ((VerticalViewPager) home.findViewById(R.id.verticalviewpager)).getAdapter().getCount());
        assertEquals(0, placeholders(home));
        // the current edition's page carries today's date, each past one its number and date
        assertEquals(DateUtils.formatEditionDate(System.currentTimeMillis()), text(page(home, 0), R.id.home_edition_text));
        assertTrue(text(page(home, 0), R.id.home_footer_text).startsWith("Inventions news for Edition 357.\t"));
        for (int p = 1; p < 11; p++) {
            // p runs from 1 to 10, so it counts down from "Edition 356, Aug 16, 2017" to "Edition
            // 347, Aug 7, 2017".
            assertEquals("Edition " + (357 - p) + ", Aug " + (17 - p) + ", 2017", text(page(home, p), R.id.home_edition_text));
            assertTrue(text(page(home, p), R.id.home_footer_text).contains("news for edition " + (357 - p) + "."));
        }

        // region 2 of page 1's cover
        EditionView cover = (EditionView) page(home, 1).findViewById(R.id.home_center_img);
        // Region 2 is located on a 640 by 960 cover, so the point is scaled to the laid-out size:
        // x is 486/640 of the width and y is 580/960 of the height.
        float x = 486f / 640 * cover.getWidth();
        float y = 580f / 960 * cover.getHeight();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The -9 defaults expose a missing extra; page 1 gives edition_index 0 and the "Edition
        // 356" id and date.
        assertEquals(2, detail.getIntExtra("article_index", -9));
        assertEquals(0, detail.getIntExtra("edition_index", -9));
        assertEquals("Edition 356", detail.getStringExtra("edition_id"));
        assertEquals("Aug 16, 2017", detail.getStringExtra("edition_date_text"));
    }

    @Test
    public void theHomeButtonsOpenTheirScreensForThePagesEdition() throws Exception {
        TestSetup.paidSync();
        HomeActivity home = paidHome();
        View past = page(home, 1);

        for (Class<?> screen : new Class<?>[]{GameActivity.class, NewsRoomActivity.class}) {
            Intent intent = click(home, past.findViewById(screen == GameActivity.class ? R.id.home_games_img
                    : R.id.home_newsroom_img), screen);
            // Games and Newsroom both get the past page's index 0, its id and its pager position
            // 1.
            assertEquals(0, intent.getIntExtra("edition", -9));
            assertEquals("Edition 356", intent.getStringExtra("edition_id"));
            assertEquals(1, intent.getIntExtra("pos", -9));
        }
        click(home, past.findViewById(R.id.home_info_img), InfoActivity.class);
        // the poll that the data turns on for edition 356, its question and choices
        String poll = click(home, past.findViewById(R.id.btn_opinion), OpinionActivity.class).getStringExtra("url");
        assertEquals("https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=356", poll);
        String question = TestSetup.page(poll, null);
        // TestSetup.page results begin with the HTTP status, as the "200 " and "401 " prefixes
        // show.
        assertTrue(question, question.startsWith("200 ") && question.contains("<p>Would you plant a tree at your school?</p>")
                && question.contains("value=\"2\">Maybe one day</label>"));

        String base = "https://api.media-host.example/dynamicv2/content/files/";
        String current = click(home, page(home, 0).findViewById(R.id.btn_newsbite), NewsBiteActivity.class).getStringExtra("url");
        // The current edition's news bites use edition=current; a past page uses thumbnewspast.php
        // with its index, here 0.
        assertEquals(base + "thumbnews.php?device=android_tablet&edition=current", current);
        assertTrue(TestSetup.page(current, null).contains("<li>Inventions news for Edition 357.</li>"));
        Intent bites = click(home, past.findViewById(R.id.btn_newsbite), NewsBiteActivity.class);
        assertEquals(base + "thumbnewspast.php?device=android_tablet&edition=0", bites.getStringExtra("url"));
        NewsBiteActivity screen = Robolectric.buildActivity(NewsBiteActivity.class, bites).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The news bite screen loads the "url" extra it was given.
        assertEquals(bites.getStringExtra("url"), shown);
        assertTrue(TestSetup.page(shown, null).contains("<li>Forests news for edition 356.</li>"));
    }

    @Test
    public void theTeachersButtonShowsOnlyForALoggedInTeacherAndOpensTheirPageWithTheToken() throws Exception {
        PrefrenceUtils.setTeacher(true);
        // The teacher flag alone, with no login token saved, does not show the button.
        assertEquals(View.GONE, home().findViewById(R.id.home_teachers_btn).getVisibility());
        PrefrenceUtils.setTeacher(false);
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        // A student token without the teacher flag does not show it either; both together below
        // do.
        assertEquals(View.GONE, home().findViewById(R.id.home_teachers_btn).getVisibility());

        String token = TestSetup.token("teacher", "apple-tree");
        PrefrenceUtils.saveLoginToken(token);
        PrefrenceUtils.setTeacher(true);
        HomeActivity teacher = home();
        View button = teacher.findViewById(R.id.home_teachers_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        String url = click(teacher, button, TeacherRegisterationActivity.class).getStringExtra("url");
        assertEquals("https://teachers.media-host.example/teachers?token=" + token, url);
        // the page of the token's teacher; a token the server never issued is refused
        assertEquals("200 <html><body><h1>Ms Rivera</h1><p>Class: grades 5-6</p></body></html>", TestSetup.page(url, null));
        // Replacing the token with one the server never issued gets a 401.
        assertTrue(TestSetup.page(url.replace(token, "made-up"), null).startsWith("401 "));
    }

    @Test
    public void editionTitlesAndTheNewsBiteAndPollFlags() throws Exception {
        TestSetup.paidSync();
        // 357: poll off; 356: no date, no news bites at all, poll on; 355: news bites off, poll cleared;
        // 354: poll of unknown state
        setEdition("Edition 356", "editiondate", "", "newsBiteStr", null, "isNewsBiteAvail", null);
        setEdition("Edition 355", "isNewsBiteAvail", "NON", "poll_activated", "");
        setEdition("Edition 354", "poll_activated", null);
        HomeActivity home = paidHome();

        // without a date the title takes the date of the edition's time
        assertEquals("Edition 356, Aug 16, 2017", text(page(home, 1), R.id.home_edition_text));
        // With newsBiteStr null, the footer is empty.
        assertEquals("", text(page(home, 1), R.id.home_footer_text));
        // Indexed by page: p 0 is 357, with bites visible and poll off; p 1 is 356, with no bites
        // and poll on; p 2 is 355, with bites "NON" and poll "", both hidden; p 3 is 354, with a
        // null poll that stays gone and bites visible.
        int[] bites = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        int[] polls = {View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int p = 0; p < 4; p++) {
            assertEquals(bites[p], page(home, p).findViewById(R.id.btn_newsbite).getVisibility());
            assertEquals(polls[p], page(home, p).findViewById(R.id.btn_opinion).getVisibility());
        }
    }

    /** Robolectric's sound pool, keeping the streams stopped. */
    @Implements(SoundPool.class)
    public static class StoppingSoundPool extends ShadowSoundPool {
        /**
         * Static, so the test reads the recorded ids through the class without reaching the shadow
         * instance.
         */
        static final List<Integer> stopped = new ArrayList<Integer>();

        @Implementation
        protected void stop(int streamId) {
            // Records the id instead of stopping anything.
            stopped.add(streamId);
        }
    }

    @Test
    @Config(shadows = StoppingSoundPool.class)
    public void theLogoSoundPlaysOnlyWithSoundOnAndStoppingStopsIt() throws Exception {
        // SoundManager is a shared instance, so it is cleaned up first to keep earlier tests'
        // state from carrying over.
        SoundManager.getInstance(RuntimeEnvironment.getApplication()).cleanup();
        View header = home().findViewById(R.id.home_header_layout);
        SoundManager sounds = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        // mSoundPool is private, so reflection reaches the pool and its shadow.
        Field pools = SoundManager.class.getDeclaredField("mSoundPool");
        pools.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) pools.get(sounds));

        // tapping the header shows the other logo and plays its sound
        header.performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.efx1));
        int stream = sounds.playSound(SoundManager.Sounds.NEWSOMETIC_LOGO, 1.0f);
        // Both stopSound(stream) and stopSound() stop the stream just played, so its id is
        // recorded twice.
        sounds.stopSound(stream);
        sounds.stopSound();
        assertEquals("[" + stream + ", " + stream + "]", StoppingSoundPool.stopped.toString());

        pool.clearPlayed();
        // With sound off, two taps try both logos and neither plays a sound; clearPlayed first
        // drops the earlier play.
        PrefrenceUtils.setSoundOn(false);
        header.performClick();
        header.performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.efx1));
    }
}
