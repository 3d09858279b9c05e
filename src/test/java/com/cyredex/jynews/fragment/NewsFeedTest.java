/*
 * Drives MainActivity's news tab against the API server that StubApi resets before each test,
 * checking the channel tabs, row layouts, pull-to-refresh and paging, tags, following, tap targets
 * and the offline fallback. Tests reach a channel's list through feed(), which asks the
 * ViewPager's FragmentPagerAdapter for a page's fragment and returns its list once that fragment
 * has a view. openNews and channel wrap this in Frames.waitFor, so the looper runs and the window
 * draws until rows arrive. Frames.start in setUp makes the looper's clock follow real time, so
 * scroll steps and delayed posts run as on a device. The helpers row, titles, at and text then
 * read items and views by position.
 */
package com.cyredex.jynews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.Frames;
import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.NewsSummaryEntity.ItemEntity;
import com.cyredex.jynews.ui.MainActivity;
import com.cyredex.jynews.ui.MyStepActivity;
import com.obrefen.jytvplay.bean.RoomVo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @Before
    public void setUp() throws Exception {
        // Brings the server's tables back to its data file and clears Global's token and account,
        // so each test starts logged out with the same rows.
        StubApi.reset();
        // Without this clock thread SystemClock would not advance between idles, and Frames.run,
        // whose loop ends by uptime, would not return.
        Frames.start();
    }

    @After
    public void tearDown() throws Exception {
        // Joins the clock thread, so it stops advancing the shadow clock once the test is over.
        Frames.stop();
    }

    /** MainActivity as a user opens it: the news tab, its default channel's feed loaded. */
    public static MainActivity openNews(Intent intent) throws Exception {
        // The feed fills from network replies after setup returns, so the activity holds rows only
        // because of the wait below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // feed is checked for null first because it returns null until the page's view exists;
        // waitFor fails the test after 400 rounds of 50 ms of looper time.
        Frames.waitFor(main, () -> feed(main, -1) != null && feed(main, -1).getCount() > 0);
        return main;
    }

    /** The channel's tab tapped, and its feed once it has rows. */
    public static ListView channel(Activity main, int page) throws Exception {
        ((TabLayout) main.findViewById(R.id.news_tablayout)).getTabAt(page).select();
        // Selecting the tab moves the ViewPager, and the page's view may only be made then, so
        // feed(main, page) can be null at first.
        Frames.waitFor(main, () -> feed(main, page) != null && feed(main, page).getCount() > 0);
        return feed(main, page);
    }

    /**
     * Tab labels in tab order; the "" + below turns a null label into the text "null" instead of
     * throwing.
     */
    public static List<String> tabs(Activity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.news_tablayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add("" + tabs.getTabAt(i).getText());
        return names;
    }

    /** The feed list of a channel's page (-1: the selected one), or null while it is not made. */
    static ListView feed(Activity main, int page) {
        // Null is returned both before the adapter is set and before the page's view is made, so
        // callers poll instead of assuming a list.
        ViewPager pager = (ViewPager) main.findViewById(R.id.news_viewpager);
        if (pager.getAdapter() == null) return null;
        // Page -1 means the pager's current item; any other value is used as the page index
        // directly.
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page < 0 ? pager.getCurrentItem() : page).getView();
        return v == null ? null : (ListView) v.findViewById(R.id.newstop_lv);
    }

    /**
     * The step banner and the recommended accounts rows are read through this cast as well; titles
     * tells them apart by their null title.
     */
    static ItemEntity row(ListView lv, int i) {
        return (ItemEntity) lv.getItemAtPosition(i);
    }

    /** The titles of the news rows, the step banner and the recommended accounts rows left out. */
    public static List<String> titles(ListView lv) {
        List<String> t = new ArrayList<>();
        // Rows without a title are skipped, so the result can be shorter than getCount: in the
        // paging test 27 rows give 25 titles.
        for (int i = 0; i < lv.getCount(); i++) if (row(lv, i).getPost_title() != null) t.add(row(lv, i).getPost_title());
        return t;
    }

    @Test
    public void newsTabShowsTheChannelsAndEachRowLayout() throws Exception {
        MainActivity main = openNews(null);
        // The four channel names, in tab order, as the server's data gives them.
        assertEquals(Arrays.asList("要闻", "本地", "社会", "爆料"), tabs(main));
        ListView lv = feed(main, -1);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.news_tablayout)).getSelectedTabPosition());
        // page 1 of 要闻 (20 rows), the step banner on top and the recommended accounts at row 3
        assertEquals(22, lv.getCount());
        // getView is called with no view to reuse, so each check here gets a freshly bound row;
        // the header image marks row 0 as the banner.
        assertTrue(lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_header_news) != null);
        ViewGroup accounts = (ViewGroup) lv.getAdapter().getView(3, null, lv).findViewById(R.id.ll_tuijian);
        // Three recommended accounts in the strip, the first checked by its name.
        assertEquals(3, accounts.getChildCount());
        assertEquals("长江观察", ((TextView) accounts.getChildAt(0).findViewById(R.id.tv_tuijian_item_name)).getText().toString());
        // each post_display in its own layout, showing its title
        List<String> displays = new ArrayList<>(Arrays.asList("small_photo", "multi_photo", "live", "text", "big_photo"));
        // titleViews[d] is the title view id of displays[d]. For the first row of each display its
        // title is checked, and then the slot is set to 0, so later rows of that display are
        // skipped. For example, the first "text" row (d = 3) is read through news_lv7_title, and
        // every later text row is passed over. Rows whose display is not in the list give d = -1
        // and are skipped.
        int[] titleViews = {R.id.news_lv1_title, R.id.news_lv2_title, R.id.news_lv4_title, R.id.news_lv7_title, R.id.news_lv8_title};
        for (int i = 0; i < lv.getCount(); i++) {
            int d = displays.indexOf(row(lv, i).getPost_display());
            if (d >= 0 && titleViews[d] != 0) {
                TextView title = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(titleViews[d]);
                assertEquals(row(lv, i).getPost_title(), title.getText().toString());
                titleViews[d] = 0;
            }
        }
        // All five slots are zero only if each of the five displays occurred at least once in the
        // feed.
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(titleViews));
        // 爆料 draws its rows as videos
        ListView videos = channel(main, 3);
        View video = videos.getAdapter().getView(0, null, videos);
        assertEquals("爆料：暴雨后道路积水", ((JCVideoPlayerStandard) video.findViewById(R.id.layout9_videoView)).titleTextView.getText().toString());
    }

    @Test
    public void pullToRefreshShowsNewNewsAndLoadMorePagesToTheEnd() throws Exception {
        MainActivity main = openNews(null);
        ListView lv = feed(main, 0);
        String fresh = "刚刚发布：长江夜航";
        // The server adds a new post to channel 1 before the pull, so only a refresh can bring it
        // into the list.
        StubApi.get("stub/publish?nav_id=1&post_title=" + URLEncoder.encode(fresh, "UTF-8"));
        // a finger drawn down the top of the list
        Frames.drag(main, (View) lv.getParent(), 100, 30, 100, 400);
        // The drag above goes to the list's parent, the view that takes the pull; the wait runs
        // the looper and draws frames until the new title is listed.
        Frames.waitFor(main, () -> titles(lv).contains(fresh));
        // under the pinned row, above the earlier news
        assertEquals(fresh, titles(lv).get(1));
        // The 22 rows of the first load plus the fresh post.
        assertEquals(23, lv.getCount());
        // to the bottom: page 2 (the last 4 of 24), then nothing more
        Frames.dragToEnd(main, lv);
        // Page 2 adds 4 rows: 23 + 4 = 27.
        Frames.waitFor(main, () -> lv.getCount() == 27);
        // A second trip to the end asks again; the count staying 27 after 500 ms shows that
        // nothing more is appended.
        Frames.dragToEnd(main, lv);
        Frames.run(main, 500);
        assertEquals(27, lv.getCount());
        // 27 rows less the banner and the accounts row: 20 from page 1, 4 from page 2 and the
        // fresh post.
        assertEquals(25, titles(lv).size());
    }

    @Test
    public void aRefreshWithFewerNewRowsThanAPinnedRowsPlaceKeepsEachRowOnce() throws Exception {
        MainActivity main = openNews(null);
        // Channel 2 has no banner, so titles(lv).get(0) below is the first row of the list.
        ListView lv = channel(main, 2); // 社会, whose second row is pinned at place 3
        String fresh = "社会：江边新添一座驿站";
        StubApi.get("stub/publish?nav_id=3&post_title=" + URLEncoder.encode(fresh, "UTF-8"));
        Frames.drag(main, (View) lv.getParent(), 100, 30, 100, 400);
        Frames.waitFor(main, () -> titles(lv).contains(fresh));
        assertEquals(fresh, titles(lv).get(0));
        // Equal total and distinct counts show that no title appears twice after the fresh row
        // pushed the others down.
        assertEquals(4, titles(lv).size());
        assertEquals(4, new HashSet<>(titles(lv)).size());
    }

    /** The position of the post's row in the list. */
    static int at(ListView lv, String postId) {
        for (int i = 0; i < lv.getCount(); i++) if (postId.equals(row(lv, i).getPost_id())) return i;
        throw new AssertionError(postId);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsTheTagsOfItsOwnAttributes() throws Exception {
        ListView lv = feed(openNews(null), 0);
        View row = lv.getAdapter().getView(at(lv, "104"), null, lv);
        assertEquals("独家", text(row, R.id.news_lv7_vis));
        // the same view reused for a text row without attributes
        row = lv.getAdapter().getView(at(lv, "112"), row, lv);
        assertEquals(View.GONE, row.findViewById(R.id.news_lv7_vis).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.news_lv72_vis).getVisibility());
        // an attribute without its colour shows no tag; after an empty first attribute the second shows
        row = lv.getAdapter().getView(at(lv, "113"), null, lv);
        assertEquals("长江沿岸夏季用电高峰电网保供", text(row, R.id.news_lv2_title));
        assertEquals(View.GONE, row.findViewById(R.id.news_lv2_vis).getVisibility());
        row = lv.getAdapter().getView(at(lv, "111"), null, lv);
        assertEquals("原创", text(row, R.id.news_lv12_vis));
        assertTrue(text(row, R.id.news_lv1_source).contains("点 "));
    }

    /**
     * Has no assertion: it passes if handling the late replies on the looper throws nothing.
     */
    @Test
    public void repliesThatLandAfterTheNewsScreenIsClosedAreLeft() throws Exception {
        // the channels asked for, the screen closed before they come
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its channel requests go out before the host
        // is destroyed on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        host.pause().stop().destroy();
        // the next page asked for at the end of the feed, the screen closed before it comes
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Frames.waitFor(main.get(), () -> feed(main.get(), 0) != null && feed(main.get(), 0).getCount() > 0);
        ListView lv = feed(main.get(), 0);
        NewsItemFragment page = (NewsItemFragment) ((FragmentPagerAdapter) ((ViewPager) main.get().findViewById(R.id.news_viewpager)).getAdapter()).getItem(0);
        // Calls the page's scroll listener as the list would at its end: first visible 0, with
        // visible and total both equal to the row count, then the idle state.
        page.onScroll(lv, 0, lv.getCount(), lv.getCount());
        page.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        main.pause().stop().destroy();
        // A null activity skips drawing, since nothing is left to draw; the looper still runs for
        // 1000 ms so the page reply reaches the closed screen.
        Frames.run(null, 1000);
    }

    @Test
    public void followOfARecommendedAccountNeedsALogIn() throws Exception {
        MainActivity main = openNews(null);
        ListView lv = feed(main, 0);
        ViewGroup accounts = (ViewGroup) lv.getAdapter().getView(3, null, lv).findViewById(R.id.ll_tuijian);
        Button follow = (Button) accounts.getChildAt(0).findViewById(R.id.bt_item_tuijian_gerenhao);
        // While logged out the tap only shows the log-in toast; the table check below confirms no
        // follow was written.
        follow.performClick();
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        // The follow record as it appears in the mp_follows table's JSON: user 1 following account
        // 1201.
        String followed = "{\"userid\":\"1\",\"mpid\":\"1201\"}";
        assertFalse(StubApi.table("mp_follows").toString().contains(followed));

        // Login puts the token and account in Global, so the same button now sends the follow to
        // the server.
        StubApi.login("13800000001", "secret1");
        follow.performClick();
        // The label changes only once the reply has been handled, so the table is read after it.
        Frames.waitFor(main, () -> "已关注".equals(follow.getText().toString()));
        assertTrue(StubApi.table("mp_follows").toString().contains(followed));
        // 长江观察 had 1280 followers
        assertTrue(StubApi.table("mps").toString().contains("\"follower_count\":\"1281\""));
    }

    @Test
    public void aTapOpensTheItemsScreenByItsType() throws Exception {
        MainActivity main = openNews(null);
        ListView lv = feed(main, 0);
        List<String> screens = Arrays.asList("normal NewsDetail", "album PhotoNewsDetail", "video VideoDetail", "live VideoDetail",
                "special Topic", "audio AudioDetail", "ask AskDetail", "url Web", "ad NewsDetail");
        for (int i = 0; i < lv.getCount(); i++) {
            ItemEntity item = row(lv, i);
            lv.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // screen its own tap started, or null when the tap started nothing.
            Intent started = shadowOf(main).getNextStartedActivity();
            // Display "10" is the step banner row.
            if ("10".equals(item.getPost_display())) {
                assertEquals(MyStepActivity.class.getName(), started.getComponent().getClassName());
            } else if (item.getPost_type() == null) {
                assertNull("the recommended accounts row opens nothing itself", started);
            } else {
                // Strips the package and a trailing "Activity" from the class name:
                // "a.b.NewsDetailActivity" becomes "NewsDetail", to be paired with a type such as
                // "normal".
                String screen = started.getComponent().getClassName().replaceAll(".*\\.|Activity$", "");
                assertTrue(item.getPost_type() + " " + screen, screens.contains(item.getPost_type() + " " + screen));
                // an advert opens its target, the others themselves
                String id = item.getPost_type().equals("ad") ? item.getTarget() : item.getPost_id();
                assertEquals(id, started.getStringExtra("objectId"));
            }
        }
        // in a channel without the step banner the first row opens its news
        channel(main, 1).performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("NewsDetailActivity 201", started.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + started.getStringExtra("objectId"));
    }

    /** The screen a tap on row i of the list opens (a live room's once its detail has landed): "Class objectId|room". */
    private static String opened(MainActivity main, ListView lv, int i) throws Exception {
        // A live room's screen starts only after its detail reply, so the wait below runs the
        // looper until some start is recorded.
        lv.performItemClick(null, i, i);
        Frames.waitFor(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        RoomVo.Room room = (RoomVo.Room) started.getSerializableExtra("ROOMINFO");
        // The short class name keeps only the text after its last dot; a room's id is used when
        // ROOMINFO is present, otherwise the objectId extra.
        return started.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + (room != null ? room.id : started.getStringExtra("objectId"));
    }

    @Test
    public void theLocalChannelsRowsReachTheQuizGreetingLiveRoomsBookPlayAndQa() throws Exception {
        MainActivity main = openNews(null);
        ListView lv = channel(main, 1);
        List<String> screens = new ArrayList<>();
        // One tap for each row, in row order: 11 rows, 11 entries.
        for (int i = 0; i < lv.getCount(); i++) screens.add(opened(main, lv, i));
        // a visitor is asked to log in for the quiz and the greeting
        assertEquals(Arrays.asList("NewsDetailActivity 201", "NewsDetailActivity 202", "NewsDetailActivity 203", "NewsDetailActivity 204",
                "LoginActivity null", "LoginActivity null", "RecPlayActivityExNew 101", "RecPlayActivityExNew 107",
                "ChapterActivity 1", "PlayActivity 1", "AskDetailActivity 2"), screens);
        // The latest toast is the log-in prompt left by the quiz or greeting row.
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        StubApi.login("13800000001", "secret1");
        // Logged in, rows 4 and 5 open their own screens, which carry no objectId.
        assertEquals("CDMainActivity null", opened(main, lv, 4));
        assertEquals("YearAudioActivity null", opened(main, lv, 5));
    }

    @Test
    public void withTheStandInDownTheChannelsAndNewsOfTheLastRunShow() throws Exception {
        // A first successful open, so the app has something from this run to show later.
        openNews(null).finish();
        // The server stops, so the next open gets no replies.
        StubApi.get("stub/stop");
        Frames.run(null, 500);
        try {
            MainActivity main = openNews(null);
            assertEquals(Arrays.asList("要闻", "本地", "社会", "爆料"), tabs(main));
            assertTrue(titles(feed(main, 0)).contains("长江大保护：沿江岸线生态修复全面提速"));
        } finally {
            // In finally, so the server is restarted and its data reset even when an assertion
            // above fails.
            StubApi.reset();
        }
    }
}
