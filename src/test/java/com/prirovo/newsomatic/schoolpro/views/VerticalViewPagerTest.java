/*
 * Checks that a VerticalViewPager stacks its pages top to bottom and moves down a page after
 * either a quick upward swipe or setCurrentItem. A Robolectric activity hosts the pager, fed by an
 * adapter that records each page view by position. Touch events are dispatched by hand, and the
 * main looper and clock are advanced by hand, so the scroll runs with no real frames. Page
 * positions are read from each view's top plus its Y translation and compared against multiples of
 * the pager's height.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VerticalViewPagerTest {

    /** Three plain pages, kept by position. */
    private static class ThreePages extends PagerAdapter {
        final View[] pages = new View[3];

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pages[position] = new FrameLayout(container.getContext());
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pages[position] = null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The item objects are the page views themselves, so identity is what ties a child to
            // its position.
            return view == object;
        }
    }

    private static float screenY(VerticalViewPager pager, View page) {
        // Every checked page must sit at the pager's left edge, within half a pixel, whichever of
        // scrollX or translationX moves it horizontally.
        assertEquals(0f, page.getLeft() - pager.getScrollX() + page.getTranslationX(), 0.5f);
        return page.getTop() + page.getTranslationY();
    }

    private static void touch(VerticalViewPager pager, long time, int action, float y) {
        // Every event uses downTime 0 and the pager's horizontal middle; only the event time and y
        // change, and these give the drag its speed.
        MotionEvent ev = MotionEvent.obtain(0, time, action, pager.getWidth() / 2f, y, 0);
        pager.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pagesDownOnAFlingOrSetCurrentItemAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final VerticalViewPager pager = new VerticalViewPager(activity);
        ThreePages adapter = new ThreePages();
        pager.setAdapter(adapter);
        // The asserts read pages[1] while item 0 shows and pages[2] after item 1; a null page
        // there would throw in screenY.
        pager.setOffscreenPageLimit(1);
        final List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        activity.setContentView(pager);
        // Runs the pending layout so getHeight below is not zero.
        shadowOf(Looper.getMainLooper()).idle();

        int h = pager.getHeight();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0f, screenY(pager, adapter.pages[0]), 0.5f);
        assertEquals(h, screenY(pager, adapter.pages[1]), 0.5f);

        // A quick upward swipe of a third of the height.
        long t = SystemClock.uptimeMillis();
        // With h = 1000, the finger goes 800, 700, 600, 450: 350 px upward in 30 ms.
        touch(pager, t, MotionEvent.ACTION_DOWN, h * 0.8f);
        touch(pager, t + 10, MotionEvent.ACTION_MOVE, h * 0.7f);
        touch(pager, t + 20, MotionEvent.ACTION_MOVE, h * 0.6f);
        touch(pager, t + 30, MotionEvent.ACTION_UP, h * 0.45f);
        // Checked right after the up event, before any scroll frame has run.
        assertEquals(1, pager.getCurrentItem());
        // The frames that would draw the pager run its scroll to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws nothing, so computeScroll is called by hand once the clock is a second
        // ahead; the following idle runs whatever those calls posted.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, screenY(pager, adapter.pages[1]), 0.5f);
        assertEquals(h, screenY(pager, adapter.pages[2]), 0.5f);

        // With no animation the jump needs only one idle, and page 1 ends one height above the
        // top.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0f, screenY(pager, adapter.pages[2]), 0.5f);
        assertEquals(-h, screenY(pager, adapter.pages[1]), 0.5f);
        // The swipe selected 1 and the jump selected 2; the starting item 0 gave no callback.
        assertEquals("[1, 2]", selected.toString());
    }
}
