/*
 * Checks the start path: the Application class Robolectric created from the manifest, the visible
 * guide pager on the launcher, and that the enter button on its last page starts MainActivity.
 * Robolectric only records that start, so the test builds the activity from the recorded intent.
 */
package com.Valrerel.Carry_O;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.Valrerel.Carry_O.Activity.LaunchActivity;
import com.Valrerel.Carry_O.Activity.MainActivity;
import com.Valrerel.Carry_O.Expand.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program starts: the Application from the manifest, the launcher with its guide, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsGuideThenMainActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationEx);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs the work posted to the paused main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) launch.findViewById(R.id.activity_launch_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        launch.findViewById(R.id.activity_launch_enter).performClick();

        // Robolectric records the started intent instead of launching it; null here means the
        // click started nothing.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // False means MainActivity did not finish itself while being created and resumed.
        assertFalse(main.isFinishing());
    }
}
