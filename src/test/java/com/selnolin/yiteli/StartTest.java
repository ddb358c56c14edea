/*
 * Robolectric tests of the launch: SplishActivity waits, then opens either the guide pager or the
 * main screen, depending on what was saved before. start() builds the splash screen and runs the
 * main looper until the splash starts its next activity. It then checks that the splash finished
 * and that at least 2000 ms passed on Robolectric's clock. The tests cover a first and a second
 * start, a saved guide flag next to an older saved version, and the guide's page dots.
 */
package com.selnolin.yiteli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.selnolin.yiteli.util.PreferencesUtils;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startBackend() throws Exception {
        // A fresh backend before each test; none of these tests needs a login.
        Backend.start();
    }

    /** Starts the program and returns the screen it opens after its wait (2 s of Robolectric's clock). */
    static Intent start() {
        long start = SystemClock.uptimeMillis();
        Activity splish = Robolectric.buildActivity(SplishActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda keeps the intent in a one-element array, since a lambda cannot assign a local
        // variable.
        Screens.waitFor(() -> (next[0] = shadowOf(splish).getNextStartedActivity()) != null);
        assertTrue(splish.isFinishing());
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        return next[0];
    }

    @Test
    public void aFirstStartShowsTheGuideWhoseLastPageOpensTheMainScreenAndASecondStartGoesThere() {
        Intent guide = start();
        assertEquals(Splish_PagerActivity.class.getName(), guide.getComponent().getClassName());
        Activity pager = Robolectric.buildActivity(Splish_PagerActivity.class, guide).setup().get();
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        pager.findViewById(R.id.item_03).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());

        // A second start in the same test now goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void anUpdateShowsTheGuideAgain() {
        // A saved guide flag with a saved version of 0.9.5 still leads to the guide.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "splish", "1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "Version", "0.9.5");
        assertEquals(Splish_PagerActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void theGuideMarksThePageShown() {
        Activity guide = Robolectric.buildActivity(Splish_PagerActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(1);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.indicator);
        for (int i = 0; i < 3; i++) {
            // Only dot 1 uses lb_01; dots 0 and 2 use lb_02.
            assertEquals(i == 1 ? R.drawable.lb_01 : R.drawable.lb_02,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }
}
