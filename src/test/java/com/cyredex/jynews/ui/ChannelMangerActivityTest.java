/*
 * Tests the channel manager opened from the news tab, and how hidden channels shape the main
 * screen's tab pagers. The NewsFeedTest helpers open the news screen, read its tab names and read
 * one channel's article titles. Frames is started before and stopped after each test, and StubApi
 * is reset so every test sees the same channels. The first test hides a channel in edit mode and
 * checks the reopened tabs. The second seeds hidden live and video channels through shared
 * preferences and checks which pages remain.
 */
package com.cyredex.jynews.ui;

import static com.cyredex.jynews.fragment.NewsFeedTest.channel;
import static com.cyredex.jynews.fragment.NewsFeedTest.openNews;
import static com.cyredex.jynews.fragment.NewsFeedTest.tabs;
import static com.cyredex.jynews.fragment.NewsFeedTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.cyredex.jynews.Frames;
import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.SettingEntity.ChannelsBean.ChannelBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelMangerActivityTest {
    /**
     * Frames.start here is paired with Frames.stop in tearDown, so each test gets its own Frames
     * session.
     */
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        Frames.start();
    }

    @After
    public void tearDown() throws Exception {
        Frames.stop();
    }

    @Test
    public void aHiddenChannelLeavesTheTabsAndEachTabKeepsItsOwnNews() throws Exception {
        // The add-module button must finish the news screen and start the channel manager with
        // group "4".
        MainActivity main = openNews(null);
        main.findViewById(R.id.news_addmodule_iv).performClick();
        assertTrue(main.isFinishing());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("4", open.getStringExtra("objectId"));
        ChannelMangerActivity channels = Robolectric.buildActivity(ChannelMangerActivity.class, open).setup().get();
        GridView shown = (GridView) channels.findViewById(R.id.channel_grid);
        GridView hidden = (GridView) channels.findViewById(R.id.channel_hidden_grid);
        Frames.waitFor(channels, () -> shown.getAdapter() != null);
        assertEquals(4, shown.getCount());

        // in edit mode a tap hides 本地
        channels.findViewById(R.id.channel_edit_button).performClick();
        // Position 1 is 本地. In edit mode the tap moves it from the shown grid (4 to 3) to the head
        // of the hidden grid; the null view is enough for performItemClick.
        shown.performItemClick(null, 1, 1);
        assertEquals(3, shown.getCount());
        assertEquals("本地", ((ChannelBean) hidden.getItemAtPosition(0)).getName());
        // Going back starts MainActivity again; openNews builds it from that Intent, so the tabs
        // reflect the hidden channel.
        channels.findViewById(R.id.channel_back).performClick();

        MainActivity again = openNews(shadowOf(channels).getNextStartedActivity());
        assertEquals(Arrays.asList("要闻", "社会", "爆料"), tabs(again));
        // Every title on tab 1 starting with "社会：" and on tab 2 with "爆料：" shows that each
        // remaining tab loads its own channel's news after the shift.
        for (String title : titles(channel(again, 1))) assertTrue(title, title.startsWith("社会："));
        for (String title : titles(channel(again, 2))) assertTrue(title, title.startsWith("爆料："));
    }

    /** The pages of the main screen's tab for group 5 or 6, once they are made. */
    private static NewsViewPagerAdapter pages(String group, int pager) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("objectId", group)).setup().get();
        ViewPager pages = (ViewPager) main.findViewById(pager);
        Frames.waitFor(main, () -> pages.getAdapter() != null);
        return (NewsViewPagerAdapter) pages.getAdapter();
    }

    @Test
    public void aHiddenLiveOrVideoChannelTakesItsPageAlong() throws Exception {
        // as the channel manager keeps them
        RuntimeEnvironment.getApplication().getSharedPreferences("channels_f5", 0).edit().putString("data", "活动直播").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("channels_f6", 0).edit().putString("data", "纪录片").commit();
        NewsViewPagerAdapter live = pages("5", R.id.live_viewpager);
        assertEquals(2, live.getCount());
        assertEquals("电视", live.getPageTitle(1));
        assertEquals("9", live.getItem(1).getArguments().getString("nav_id"));
        NewsViewPagerAdapter vod = pages("6", R.id.video_viewpager);
        assertEquals(3, vod.getCount());
        assertEquals("广播", vod.getPageTitle(1));
        assertEquals("18", vod.getItem(1).getArguments().getString("nav_id"));
    }
}
