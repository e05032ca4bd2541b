/*
 * Checks Introduction's two-page guide: a tap on the first page leaves it open, a tap on the last
 * page after paging there finishes it, and the skip button finishes it at once.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zenlarix.middleman.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /**
     * Finds a pager child by the drawable resource its bitmap was created from, rather than by
     * child index, and fails the test when none matches.
     */
    private ImageView page(ViewPager pager, int resId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromResId() == resId) {
                return page;
            }
        }
        throw new AssertionError("no page for " + resId);
    }

    @Test
    public void twoPagesAndOnlyTapOnLastPageCloses() throws Exception {
        Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
        // Idles the main looper so the pager has added its page views before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.page_view);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = page(pager, R.drawable.intro0);
        ImageView last = page(pager, R.drawable.intro1);

        first.performClick();
        assertFalse(intro.isFinishing());
        pager.setCurrentItem(1);
        // Idles again so the page change settles before the tap on the last page.
        shadowOf(Looper.getMainLooper()).idle();
        last.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipButtonCloses() throws Exception {
        Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
        intro.findViewById(R.id.skip_button).performClick();
        assertTrue(intro.isFinishing());
    }
}
