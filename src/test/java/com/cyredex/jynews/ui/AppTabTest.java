/*
 * Drives the App tab (group 7) end to end under Robolectric, with StubApi serving every list,
 * chapter, episode and like the screens ask for. The helpers chain: openAppTab opens MainActivity
 * the way the channel manager does and waits for its pager, page selects a page and waits for its
 * list rows, tap and follow click a row and build whatever activity that click started, and drag
 * fakes a finger swipe. The fields main, chapters and contents carry the screens from one helper
 * to the next. So openBook must come after openAppTab, and readFirstChapter after openBook. Each
 * test then checks one flow: tabs and paging, bookmarks, play episodes, a late reply, or a game
 * link.
 */
package com.cyredex.jynews.ui;

import static android.os.Looper.getMainLooper;
import static com.cyredex.jynews.StubApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.entity.SettingEntity.ChannelsBean.ChannelBean;
import com.cyredex.jynews.fragment.AskFragment;
import com.cyredex.jynews.fragment.BookFragment;
import com.cyredex.jynews.fragment.GameFragment;
import com.cyredex.jynews.fragment.PlayFragment;
import com.cyredex.jynews.utils.ChapterHelper;
import com.cyredex.jynews.widget.ScanView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The App tab (服务): its channel pages, books with chapters and bookmarks, plays with episodes, games. */
@RunWith(RobolectricTestRunner.class)
public class AppTabTest {
    /**
     * Runs before every test because tests count rows in StubApi tables (likes) and read the kept
     * settings, so each starts from the same stub state.
     */
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
    }

    /**
     * The MainActivity built by the latest openAppTab; openBook, the play test and the game test
     * follow the next screen from it.
     */
    private MainActivity main;
    /**
     * Controller of the ChapterActivity from the latest openBook; readFirstChapter starts the
     * reader from it, and every openBook call replaces it.
     */
    private ActivityController<ChapterActivity> chapters;
    /**
     * Contents list (page 0) of the book last opened by openBook; readFirstChapter taps its first
     * row.
     */
    private ListView contents;

    /** Opens the main screen on its 服务 tab (group 7), as the channel manager does; answers the tab's pager once it has pages. */
    private ViewPager openAppTab() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Jumper.channelGoBack(from, "7");
        main = follow(from, MainActivity.class).get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.app_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager;
    }

    /** The list of page i once its first rows have landed. */
    private static ListView page(ViewPager pager, int i, int id) throws Exception {
        pager.setCurrentItem(i, false);
        shadowOf(getMainLooper()).idle();
        final ListView lv = (ListView) ((NewsViewPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(id);
        waitFor(() -> lv.getCount() > 0);
        return lv;
    }

    /**
     * Builds a throwaway row for position i (null convertView) and passes i as both position and
     * id. This fires the list's OnItemClickListener even when row i is not on screen.
     */
    private static void tap(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the Intent the source activity started, so each started
     * screen can be followed once. setup() then takes the built activity through create, start and
     * resume with that same Intent.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup();
    }

    /** A finger drag across a view from (x1, y1) to (x2, y2), then lifted at rest. */
    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x2, y2, 0));
        // Advances the main looper one second so scrolls, page turns and load-more callbacks
        // started by the gesture run before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void appTabShowsItsChannelsAndItsListsLoadTheNextPage() throws Exception {
        ViewPager pager = null;
        for (int open = 0; open < 2; open++) { // the second opening uses the channels kept by the first
            pager = openAppTab();
            NewsViewPagerAdapter adapter = (NewsViewPagerAdapter) pager.getAdapter();
            assertEquals(4, adapter.getCount());
            assertEquals(2, pager.getCurrentItem()); // 书香 is the default channel
            Class<?>[] kinds = {GameFragment.class, PlayFragment.class, BookFragment.class, AskFragment.class};
            String[] titles = {"游戏", "趣玩", "书香", "问答"};
            for (int i = 0; i < 4; i++) {
                assertEquals(titles[i], adapter.getPageTitle(i).toString());
                assertTrue(kinds[i].isInstance(adapter.getItem(i)));
            }
            // The pager only creates pages near the current one, so page 3 is selected and the
            // looper idled before its view is checked.
            pager.setCurrentItem(3, false);
            shadowOf(getMainLooper()).idle();
            assertNotNull(adapter.getItem(3).getView());
        }

        // each list holds 21 rows: a page of 20, then scrolling to its end adds the 21st
        int[] lists = {R.id.listview_game, R.id.listview_play, R.id.listview_book, R.id.listview_ask};
        String[] firsts = {"2048", "小城故事", "江城旧事", "江小新"};
        for (int i = 0; i < 4; i++) {
            final ListView lv = page(pager, i, lists[i]);
            assertEquals(20, lv.getCount());
            // Selecting row 19 brings the end of the first 20 rows into view, so the drag from 10
            // px above the bottom to 10 px below the top scrolls past the end and triggers the
            // next page.
            lv.setSelection(19);
            shadowOf(getMainLooper()).idle();
            drag(lv, 10, lv.getHeight() - 10, 10, 10); // scroll on to the end and let go
            waitFor(() -> lv.getCount() == 21);
            assertEquals(firsts[i], text(lv.getAdapter().getView(0, null, lv), new int[]{R.id.game_item_title, R.id.play_item_title, R.id.book_item_title, R.id.ask_author_name}[i]));
        }
    }

    @Test
    public void anEmptyKeptGroupIsFetchedAgainAndOnlyChannelsWithAPageGetATab() throws Exception {
        // A kept group entry for id 7 with no channel list, as left by an earlier fetch that
        // returned none.
        SettingEntity.ChannelsBean kept = new SettingEntity.ChannelsBean();
        kept.setId("7"); // an earlier fetch kept no channel of the group
        Global.getCurrentSetting().getChannels().add(kept);
        // Opening the tab must fetch the group again: the pager gets 4 pages, the TabLayout 4
        // tabs, and the kept group is refilled to 4 channels.
        assertEquals(4, openAppTab().getAdapter().getCount());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.app_tablayout)).getTabCount());
        List<ChannelBean> channels = Global.getCurrentSetting().findChannels("7").getChannels();
        assertEquals(4, channels.size());

        // a kept channel the tab has no page for, before the default one
        channels.add(1, new Gson().fromJson("{nav_id:'99',name:'活动',isdefault:'0',istop:'1'}", ChannelBean.class));
        ViewPager pager = openAppTab();
        NewsViewPagerAdapter adapter = (NewsViewPagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) assertEquals(new String[]{"游戏", "趣玩", "书香", "问答"}[i], adapter.getPageTitle(i).toString());
        // The check goes by fragment type, not by index: the default 书香 is still selected even
        // though it is now fourth in the channel list but third in the pager.
        assertTrue(adapter.getItem(pager.getCurrentItem()) instanceof BookFragment);
    }

    /** Opens the book of row i: its contents are listed; answers its tabs (contents, bookmarks). */
    private ViewPager openBook(ListView books, int i) throws Exception {
        tap(books, i);
        chapters = follow(main, ChapterActivity.class);
        ViewPager tabs = (ViewPager) chapters.get().findViewById(R.id.chapter_viewpager);
        contents = page(tabs, 0, R.id.chapter_listView);
        return tabs;
    }

    /** Taps the first chapter of the open book; answers the reader's page view once the text is in. */
    private ScanView readFirstChapter() throws Exception {
        tap(contents, 0);
        final ScanView scan = (ScanView) follow(chapters.get(), ReadActivity.class).get().findViewById(R.id.scanview);
        waitFor(() -> scan.getChildCount() > 0);
        return scan;
    }

    /**
     * A long press on the page text opens a dialog whose add-mark button stores the bookmark. The
     * toast confirms it was added.
     */
    private static void markPage(ScanView scan) {
        scan.findViewById(R.id.content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.book_add_mark).performClick();
        assertEquals("加入书签成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookmarkSetWhileReadingShowsUnderItsBookOnlyOpensAtItsPageAndCanBeDeleted() throws Exception {
        ListView books = page(openAppTab(), 2, R.id.listview_book);
        // This only checks that the third book lists its own first chapter; the next openBook
        // replaces chapters and contents.
        openBook(books, 2); // each book lists the chapters it has
        assertEquals("第一章  雨巷深处", text(contents.getChildAt(0), R.id.book_chapter_name));
        ViewPager tabs = openBook(books, 0);
        // Kept because openBook(books, 1) later overwrites chapters, and the first book's screen
        // is needed again for its bookmarks tab.
        ActivityController<ChapterActivity> first = chapters;
        assertEquals(3, contents.getCount());
        assertEquals("第一章  江城的早晨", text(contents.getChildAt(0), R.id.book_chapter_name));
        assertEquals("一百 一千 一千零一", ChapterHelper.ToCH(100) + " " + ChapterHelper.ToCH(1000) + " " + ChapterHelper.ToCH(1001)); // how a later chapter is named

        ScanView scan = readFirstChapter();
        assertTrue(text(scan, R.id.content).startsWith("清晨的江面上"));
        // The index view reads "current/total"; splitting on "/" keeps the total, e.g. "1/7" gives
        // "7", so later checks can expect "2/7".
        String pages = text(scan, R.id.index).split("/")[1];
        // Drags from 20 px inside the right edge to 20 px from the left at y = 100, which turns to
        // the next page.
        drag(scan, scan.getWidth() - 20, 100, 20, 100); // swipe left: the next page
        assertEquals("2/" + pages, text(scan, R.id.index));
        String second = text(scan, R.id.content);
        markPage(scan);

        // a mark in another book, then back on each book's contents: its bookmarks tab lists its own mark only
        ViewPager otherTabs = openBook(books, 1);
        markPage(readFirstChapter());
        // Pausing and resuming the second book's ChapterActivity stands in for coming back from
        // the reader, before its bookmarks tab is read.
        chapters.pause().resume();
        assertEquals(1, page(otherTabs, 1, R.id.chapter_listView).getCount());
        first.pause().resume();
        ListView marks = page(tabs, 1, R.id.chapter_listView);
        assertEquals(1, marks.getCount());

        // Tapping the first book's only mark must open the reader on the marked page: index
        // "2/total" and the same text as the page that was marked.
        tap(marks, 0);
        final ScanView at = (ScanView) follow(first.get(), ReadActivity.class).get().findViewById(R.id.scanview);
        waitFor(() -> at.getChildCount() > 0);
        assertEquals("2/" + pages, text(at, R.id.index));
        assertEquals(second, text(at, R.id.content));

        // Deleting the row empties the bookmarks list at once, with no wait, while the settings
        // still hold the other book's mark.
        marks.getChildAt(0).findViewById(R.id.book_mark_detelte).performClick();
        assertEquals(0, marks.getCount());
        assertEquals(1, Global.getCurrentSetting().getBookMarkList().size()); // the other book's mark stays
        assertTrue(Global.getCurrentSetting().getBookMarkList().get(0).getMarkId().startsWith("2:"));
    }

    @Test
    public void aPlayListsItsEpisodesAndAnEpisodeTakesLikesDislikesAndComments() throws Exception {
        ListView plays = page(openAppTab(), 1, R.id.listview_play);
        tap(plays, 0);
        PlayActivity play = follow(main, PlayActivity.class).get();
        final ListView episodes = (ListView) play.findViewById(R.id.play_videoListView);
        // The play must list exactly 3 episodes before its title is read.
        waitFor(() -> episodes.getCount() == 3);
        assertEquals("初到小城", text(play.getWindow().getDecorView(), R.id.play_video_title)); // the first episode is ready to play

        tap(episodes, 1);
        PlayDetailActivity detail = follow(play, PlayDetailActivity.class).get();
        final View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.text_video_detail_tilte).equals("巷子里的面馆"));
        final ListView related = (ListView) detail.findViewById(R.id.listView_RelatedPlay);
        waitFor(() -> related.getCount() == 3);

        // liking asks a visitor to log in first
        final Button like = (Button) detail.findViewById(R.id.button_detail_like);
        final Button dislike = (Button) detail.findViewById(R.id.button_detail_dislike);
        // A like with no account starts LoginActivity instead of counting. After StubApi.login,
        // the same button succeeds.
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        StubApi.login("13800000001", "secret1");
        like.performClick();
        waitFor(() -> like.getText().toString().equals("1"));
        // A second like from the same account is refused with a toast, and the count stays 1. The
        // dislike still counts, so the likes table ends with 2 rows: one like and one dislike.
        like.performClick();
        waitFor(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        dislike.performClick();
        waitFor(() -> dislike.getText().toString().equals("1"));
        assertEquals(2, StubApi.table("likes").size());

        // The comment prompt opens an edit dialog; sending from it must show the toast that the
        // comment awaits review.
        detail.findViewById(R.id.news_detail_comment_text).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.text_writecomment)).setText("这一集拍得真好看");
        edit.findViewById(R.id.comment_send).performClick();
        waitFor(() -> "评论发布成功，正在等待审核".equals(ShadowToast.getTextOfLatestToast()));

        // opened again, the episode shows the comment and the count
        PlayDetailActivity again = Robolectric.buildActivity(PlayDetailActivity.class, detail.getIntent()).setup().get();
        final ListView comments = (ListView) again.findViewById(R.id.listView_Comments);
        waitFor(() -> comments.getAdapter() != null && comments.getCount() == 1);
        assertEquals("这一集拍得真好看", text(comments.getAdapter().getView(0, null, comments), R.id.comment_content));
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.news_detail_comment_count));
    }

    @Test
    public void aPlayLeftBeforeItsEpisodesLandTakesNoLateReply() throws Exception {
        // The activity is created, so its episode request goes out, and destroyed before the reply
        // can land.
        Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("objectId", "1")).create().destroy();
        // 25 rounds of a 20 ms real-time sleep plus a looper idle (500 ms in all) let a late reply
        // reach the main thread. The null check then requires that no toast was shown for it.
        for (int i = 0; i < 25; i++) { // time for the reply to land
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAGameOpensItsLinkInTheBrowserScreen() throws Exception {
        // Row 1 of the game list must open WebActivity, whose WebView loads the game page with
        // that game's id, read through the shadow's last loaded URL.
        ListView games = page(openAppTab(), 0, R.id.listview_game);
        tap(games, 1);
        WebActivity web = follow(main, WebActivity.class).get();
        assertEquals("https://api.newsapp.example:5566/static/game.html?id=2",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
