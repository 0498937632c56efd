/*
 * Robolectric tests of the info screen's tabs. Each test builds an InfoActivity, switches its
 * FragmentTabHost to a tab and drains the main looper before it checks views, the WebView's last
 * loaded asset page, the sound preference or the content tables. The parent-gate tests read the
 * four words shown in txt1 to txt4, map each word to a digit through WORDS and tap the matching
 * key from KEYS. A shift of 0 enters the code that is shown, and a shift of 1 makes every digit
 * wrong. Every check comes after an idle, so work that clicks and tab switches post has already
 * run.
 */
package com.prirovo.newsomatic.schoolpro.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.InfoActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SplashActivity;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InfoTest {
    /**
     * Digit words in order, so a word's index is the digit it names: "three" is at index 3.
     */
    private static final List<String> WORDS = Arrays.asList("zero one two three four five six seven eight nine".split(" "));
    /**
     * Key view ids in the same digit order as WORDS, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine};

    /**
     * setup runs create, start and resume, and the idle after selecting the tab lets the tab's
     * fragment attach before the caller looks up its views.
     */
    private static InfoActivity info(int tab) {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ((FragmentTabHost) info.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
        return info;
    }

    /**
     * Reads the shadow's record of the last URL put into the webview, which is how the tests tell
     * which asset page a tab shows.
     */
    private static String loaded(Activity info) {
        return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Runs the tasks already due on the main looper; without this, work posted by clicks and tab
     * switches would not have run when the assertions read the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the digits that the gate's four words name, each raised by plus. */
    private static void enter(InfoActivity info, int plus) {
        // Slots are read in order, so the digits are tapped in the order shown.
        for (int id : new int[]{R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4}) {
            String word = ((TextView) info.findViewById(id)).getText().toString();
            // The last character of each word is dropped before the lookup, and the modulo wraps
            // past nine. With plus 1, a slot reading "seven" plus one character gives index 7,
            // then (7 + 1) % 10 = 8, which taps KEYS[8]; "nine" would give (9 + 1) % 10 = 0.
            info.findViewById(KEYS[(WORDS.indexOf(word.substring(0, word.length() - 1)) + plus) % 10]).performClick();
        }
    }

    @Test
    public void howToUseShowsItsEightScreensAndUpsetByTheNewsItsPage() {
        // Each call to info builds a separate activity, one per tab.
        assertEquals(8, ((ListView) info(0).findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("file:///android_asset/HTML/20170817_upset.html", loaded(info(1)));
    }

    @Test
    public void theEducatorsPageOpensBehindTheParentGateAndStaysInItsTab() {
        // Tab 2 sits behind the parent gate, and entering the shown words with no shift opens it.
        InfoActivity info = info(2);
        enter(info, 0);
        idle();
        assertEquals("file:///android_asset/HTML/20170817_about.html", loaded(info));
        // The FAQ button swaps the page inside the same webview, so loaded still reads it from
        // this activity.
        info.findViewById(R.id.btn_faq).performClick();
        idle();
        assertEquals("file:///android_asset/HTML/20170817_FAQ.html", loaded(info));

        // another tab shows alone
        ((FragmentTabHost) info.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Once tab 3 is selected, the educators' views are gone from the hierarchy, so btn_faq is
        // null, while the settings tab's sound icon is on screen.
        idle();
        assertNull(info.findViewById(R.id.btn_faq));
        assertTrue(info.findViewById(R.id.imageSound).isShown());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheGateAsksAgain() {
        InfoActivity info = info(2);
        // A shift of one turns every shown digit into a different one, so the gate refuses the
        // code.
        enter(info, 1);

        // the pad is shut while it shakes, then empty and open again
        assertFalse(info.findViewById(R.id.one).isEnabled());
        // Moving the looper clock on by one second runs the delayed work after the shake.
        // btn_about stays absent because the gate never opened.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(info.findViewById(R.id.btn_about));
        assertTrue(info.findViewById(R.id.one).isEnabled());
        for (int slot : new int[]{R.id.no1, R.id.no2, R.id.no3, R.id.no4}) {
            assertEquals("", ((TextView) info.findViewById(slot)).getText().toString());
        }
        // the words now shown are the code
        enter(info, 0);
        idle();
        assertEquals("file:///android_asset/HTML/20170817_about.html", loaded(info));
    }

    @Test
    public void settingsTurnTheSoundOffAndOnAndKeepIt() {
        // Tab 3 is the settings tab, and its content frame is checked for the settings outline
        // background.
        InfoActivity info = info(3);
        assertEquals(R.drawable.outline_settings,
                shadowOf(info.findViewById(R.id.realtabcontent).getBackground()).getCreatedFromResId());
        ImageView sound = (ImageView) info.findViewById(R.id.imageSound);
        assertEquals(R.drawable.icn_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // The tap writes the new state to the preferences at once, so no idle is needed before
        // reading it.
        sound.performClick();
        assertFalse(PrefrenceUtils.isSoundOn());

        // A new activity shows the off icon, read back from the saved preference, which is how the
        // setting is kept across screens.
        ImageView again = (ImageView) info(3).findViewById(R.id.imageSound);
        assertEquals(R.drawable.icn_sound_off, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        assertTrue(PrefrenceUtils.isSoundOn());
    }

    @Test
    public void refreshEmptiesTheTablesAndStartsAgainFromTheSplash() throws Exception {
        // A sync through TestSetup runs before the screen is built, so the empty counts below
        // follow from the refresh and not from a fresh database.
        TestSetup.paidSync();
        InfoActivity info = info(0);
        info.findViewById(R.id.img_refresh).performClick();

        for (Uri table : new Uri[]{NewsOMeticContract.Editions.CONTENT_URI, NewsOMeticContract.Articles.CONTENT_URI,
                NewsOMeticContract.Draw.CONTENT_URI}) {
            // Each table is queried with no selection, so a count of 0 means every row was
            // removed; the URI is the failure message and names the table that failed.
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
            assertEquals(table.toString(), 0, c.getCount());
            c.close();
        }
        Intent splash = shadowOf(info).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts the splash with no older activity left in the
        // task, and the flags must match exactly, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(info.isFinishing());
    }
}
