/*
 * Checks CirclePageIndicator by drawing it into a bitmap with native graphics and reading its dots
 * back from pixels. The pages helper installs a plain adapter with a given page count, sets radius
 * 5 and binds the indicator to the pager; dots measures, lays out and draws the indicator at
 * 200×20. The tests move the current page through either the indicator or the pager, then compare
 * the dot pattern and the page-selection callbacks.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirclePageIndicatorTest {
    /**
     * Built again for each test instance, so every test gets its own activity, pager and
     * indicator.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewPager pager = new ViewPager(activity);
    private final CirclePageIndicator indicator = new CirclePageIndicator(activity);

    private void pages(final int count) {
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        indicator.setRadius(5);
        // Binding happens after the adapter is set, so the indicator sees the final page count.
        indicator.setViewPager(pager);
    }

    /**
     * Draws the indicator on black and reads its middle row: one entry a dot, true for the
     * filled one.
     */
    private String dots() {
        // EXACTLY specs force a 200×20 size whatever the indicator would choose, which makes row
        // 10 its middle row.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        indicator.draw(new Canvas(bitmap));
        List<Boolean> dots = new ArrayList<>();
        int start = -1;
        // The scan runs one step past the last column, where lit is forced false, so a dot
        // touching the right edge is still closed. Each run of non-black pixels counts as one dot.
        // For example, a run from x=90 that ends when x=100 is found dark is tested at its centre
        // pixel, (90+100)/2 = 95.
        for (int x = 0; x <= 200; x++) {
            boolean lit = x < 200 && bitmap.getPixel(x, 10) != Color.BLACK;
            if (lit && start < 0) {
                start = x;
            } else if (!lit && start >= 0) {
                // A dot counts as filled only when its centre pixel is exactly white.
                dots.add(bitmap.getPixel((start + x) / 2, 10) == Color.WHITE);
                start = -1;
            }
        }
        return dots.toString();
    }

    @Test
    public void showsADotAPageAndFillsTheCurrentOne() {
        final List<Integer> selected = new ArrayList<>();
        // The listener is set on the indicator but receives the pager's selections. Both moves
        // below reach it, giving [2, 3]; the starting page 0 is never reported.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pages(4);
        assertEquals("[true, false, false, false]", dots());

        indicator.setCurrentItem(2);
        // Setting the page on the indicator also moves the pager.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[false, false, true, false]", dots());

        pager.setCurrentItem(3);
        assertEquals("[false, false, false, true]", dots());
        assertEquals("[2, 3]", selected.toString());
    }

    @Test
    public void aCircularPagerShowsNoDotsForItsTwoRepeatedPages() {
        // With five pages, a circular indicator draws three dots. Page 0 fills the third dot, like
        // page 3, and page 4 fills the first dot, like page 1.
        indicator.setViewPagerCircular(true);
        pages(5);
        assertEquals("[false, false, true]", dots());
        pager.setCurrentItem(1);
        assertEquals("[true, false, false]", dots());
        pager.setCurrentItem(3);
        assertEquals("[false, false, true]", dots());
        pager.setCurrentItem(4);
        assertEquals("[true, false, false]", dots());
    }
}
