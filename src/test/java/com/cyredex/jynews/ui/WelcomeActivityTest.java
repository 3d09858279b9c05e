/*
 * Robolectric tests of the welcome activity's first and second launch. With a reset stub API, the
 * first launch fills a six-page guide, and the enter button on the last page finishes the welcome
 * screen and opens the main screen on its news tab. A second launch in the same test leaves the
 * pager without an adapter and goes straight to the main screen. Each test starts Frames after
 * resetting the stub and stops it afterwards, so every start has a matching stop.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.cyredex.jynews.Frames;
import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.fragment.NewsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() throws Exception {
        // The stub is reset before Frames starts, so the frames driven in each test run against
        // freshly reset stub data.
        StubApi.reset();
        Frames.start();
    }

    @After
    public void tearDown() throws Exception {
        Frames.stop();
    }

    /**
     * Runs the welcome activity through its full setup lifecycle and returns the instance.
     */
    private WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void aFirstRunShowsTheGuideAndItsLastPageEntersMain() throws Exception {
        WelcomeActivity welcome = launch();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        // The adapter may not be set when setup returns, so the test waits for it before counting
        // pages.
        Frames.waitFor(welcome, () -> guide.getAdapter() != null);
        assertEquals(6, guide.getAdapter().getCount());
        // By the time the guide shows, the welcome image source from the stub is already stored in
        // the global user setting.
        assertEquals("https://api.newsapp.example:5566/static/welcome.png", Global.getCurrentSetting().getUserSetting().getWelcomesrc());
        // Pages 1 to 5 are visited in order, each followed by a Frames.run, so the pager ends on
        // index 5 of 6, the page that carries the enter button.
        for (int page = 1; page < 6; page++) {
            guide.setCurrentItem(page);
            Frames.run(welcome, 400);
        }
        // The click must finish the welcome screen, and the next started intent is replayed to
        // build the main screen.
        welcome.findViewById(R.id.button_welcome_in).performClick();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The main screen opens on the tab tagged 新闻, and the fragment under that tag is a
        // NewsFragment.
        assertEquals("新闻", tabs.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("新闻") instanceof NewsFragment);
    }

    @Test
    public void aSecondRunSkipsTheGuide() throws Exception {
        WelcomeActivity first = launch();
        Frames.waitFor(first, () -> ((ViewPager) first.findViewById(R.id.welcome_pager)).getAdapter() != null);
        // The first launch is allowed to fill its guide before it finishes, and the second launch
        // below then skips it.
        first.finish();

        WelcomeActivity second = launch();
        // The second welcome screen finishes by itself, its pager gets no adapter, and the next
        // activity it starts is the main screen.
        Frames.waitFor(second, () -> second.isFinishing());
        assertNull(((ViewPager) second.findViewById(R.id.welcome_pager)).getAdapter());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
