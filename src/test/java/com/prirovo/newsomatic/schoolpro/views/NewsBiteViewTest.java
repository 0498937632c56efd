/*
 * Checks NewsBiteView's ticker. setNewsListArr appends each "byte" value from a JSON array to the
 * text, each followed by a gap. The first test drives scrolling frame by frame, advancing the main
 * looper's clock and then calling computeScroll.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.app.Activity;
import android.os.Looper;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NewsBiteViewTest {
    /**
     * Twelve tab characters follow every bite in the ticker's text.
     */
    private static final String GAP = "\t\t\t\t\t\t\t\t\t\t\t\t";

    @Test
    public void theTickerShowsEveryBiteAndScrollsThemInFromTheRightOverAndOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsBiteView ticker = new NewsBiteView(activity);
        activity.setContentView(ticker);
        ticker.setNewsListArr("[{\"byte\":\"Owls can turn their heads.\"},{\"byte\":\"A new bridge opens.\"}]");
        assertEquals("Owls can turn their heads." + GAP + "A new bridge opens." + GAP, ticker.getText().toString());
        // Runs the pending layout, so the view has a width before scrolling starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Each computeScroll() is a frame that draws the ticker.
        ticker.startScroll();
        ticker.computeScroll();
        // The first frame puts the scroll at minus the view's width, with the text just beyond the
        // right edge.
        assertEquals(-ticker.getWidth(), ticker.getScrollX());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ticker.computeScroll();
        // Distance moved since the start; after two more seconds it must be larger.
        int scrolled = ticker.getScrollX() + ticker.getWidth();
        assertTrue(scrolled > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ticker.computeScroll();
        assertTrue(ticker.getScrollX() + ticker.getWidth() > scrolled);

        // Once the text has left at the left edge, it comes in from the right again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ticker.computeScroll();
        ticker.computeScroll();
        assertEquals(-ticker.getWidth(), ticker.getScrollX());
    }

    @Test
    public void laterBitesAreAddedAndABrokenListKeepsWhatItRead() {
        // The activity is never set up, because this test reads only the text and never lays out
        // or draws.
        NewsBiteView ticker = new NewsBiteView(Robolectric.buildActivity(Activity.class).get());
        ticker.setNewsListArr("[{\"byte\":\"One.\"}]");
        ticker.setNewsListArr("[{\"byte\":\"Two.\"},{\"text\":\"no bite\"},{\"byte\":\"Three.\"}]");
        // The second call adds to the text from the first. Reading stops at the element without
        // "byte", so "Three." is left out even though it comes later.
        assertEquals("One." + GAP + "Two." + GAP, ticker.getText().toString());
    }
}
