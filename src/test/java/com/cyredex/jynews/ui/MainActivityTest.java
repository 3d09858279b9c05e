/*
 * Checks that the channel-page back jump reopens the main screen on its group's tab. The test asks
 * Jumper.channelGoBack to leave a bare activity, builds the MainActivity it started from that same
 * intent, and expects the third tab to be current and to hold a VodFragment.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.cyredex.jynews.fragment.VodFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void channelGoBackReopensMainOnThatGroupsTab() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Jumper.channelGoBack(from, "6");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Runs the work the activity posted during setup, since the tab choice is not in place
        // until those queued messages have run.
        shadowOf(Looper.getMainLooper()).idle();
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(2, host.getCurrentTab());
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        assertTrue(shown instanceof VodFragment);
    }
}
