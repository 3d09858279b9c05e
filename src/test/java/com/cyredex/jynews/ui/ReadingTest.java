/*
 * Exercises the reading screens in Robolectric against StubApi: article detail, photo album,
 * topic, web page, image viewer and reading history. Tests open a screen with an "objectId" extra,
 * wait for a loaded state, then assert text, WebView content and rows in StubApi.table. next()
 * chains navigation: it pops the intent that the previous screen started, checks its target and
 * id, and builds that activity from it. row() finds a stored row by key and value pairs. toast()
 * advances the main looper by 200 ms on each poll, so that toasts posted with a delay get shown.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Reading: articles, photo albums, topics, web pages and the reading history. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Article web links are this prefix plus the post id, for example PORTAL + "801".
     */
    static final String PORTAL = "https://api.newsapp.example/index.php/portal/news/index/id/";

    @Before
    public void setUp() throws Exception {
        // No login here, so every test starts as a guest unless it signs in itself.
        StubApi.reset();
    }

    /** The screen opened for a post, as Jumper.Goto opens it. */
    static <T extends Activity> T open(Class<T> type, String id) {
        // setup() runs through resume, so the load request is sent before this returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("objectId", id)).setup().get();
    }

    static NewsDetailActivity article(String id) throws Exception {
        NewsDetailActivity a = open(NewsDetailActivity.class, id);
        // The test takes a non-null button_like as the sign that the detail has loaded and its
        // buttons are bound.
        StubApi.waitFor(() -> a.button_like != null);
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> type, String id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // A null id skips the extra check, for targets such as WebActivity or CollectActivity.
        if (id != null) assertEquals(id, intent.getStringExtra("objectId"));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    static JsonObject row(String table, String... keyValues) throws Exception {
        for (JsonElement e : StubApi.table(table)) {
            boolean all = true;
            // keyValues alternate key and value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a row lacking a key throws NullPointerException.
            // The &= evaluates every pair, and the first row matching all pairs is returned, or
            // null if none matches.
            for (int i = 0; i < keyValues.length; i += 2) all &= e.getAsJsonObject().get(keyValues[i]).getAsString().equals(keyValues[i + 1]);
            if (all) return e.getAsJsonObject();
        }
        return null;
    }

    /** The share sheet's intent the ShareSDK stand-in started. */
    static Intent shared(Activity a) {
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void toast(String text) throws Exception {
        StubApi.waitFor(() -> {
            // Each poll moves the looper clock 200 ms forward, so delayed toasts appear; then it
            // compares only the latest toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void articleShowsItsBodyInTheSettingsFontWithKeywordsRelatedNewsAdAndShare() throws Exception {
        // The font is chosen before the article opens, and the article applies it: setting_font_2
        // shows the body at TextSize.LARGER.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioGroup) settings.findViewById(R.id.setting_font)).check(R.id.setting_font_2);

        NewsDetailActivity a = article("101");
        assertEquals("长江大保护：沿江岸线生态修复全面提速", text(a, R.id.text_news_detail_tilte));
        assertTrue(text(a, R.id.news_detail_src_info).startsWith("新闻中心 本报记者"));
        WebView body = (WebView) a.findViewById(R.id.text_news_detail_body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>记者从有关部门获悉，相关工作正在有序推进。</p>"));
        assertEquals(WebSettings.TextSize.LARGER, body.getSettings().getTextSize());
        // Robolectric never fires onPageFinished by itself, so it is called by hand; that call is
        // what makes the body view visible.
        shadowOf(body).getWebViewClient().onPageFinished(body, "about:blank"); // as the WebView calls it
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_body_view).getVisibility());
        assertEquals(2, a.listView_Keywords.getAdapter().getCount());
        assertEquals("关注", text(a, R.id.button_follow_mp));
        // Seeded article 101 has 12 likes and two keywords.
        assertEquals("12", text(a, R.id.button_detail_like));
        StubApi.waitFor(() -> a.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        assertEquals("小游戏：2048，好玩停不下来", text(a, R.id.detail_ad_title));

        a.findViewById(R.id.news_detail_share).performClick();
        Intent share = shared(a);
        assertEquals("长江大保护：沿江岸线生态修复全面提速", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/index.php/portal/news/index/id/101"));

        // The four related rows are checked for view reuse: once row 1's thumbnail has loaded, its
        // view is rebound to position 0, post 104 with no images, and must show no drawable.
        assertEquals(4, a.listView_RelatedNews.getCount());
        // a row that showed a thumbnail, reused for 104 (no images), shows none
        ListView related = a.listView_RelatedNews;
        StubApi.waitFor(() -> ((ImageView) related.getChildAt(1).findViewById(R.id.news_lv1_iv)).getDrawable() != null);
        View row = related.getAdapter().getView(0, related.getChildAt(1), related);
        assertNull(((ImageView) row.findViewById(R.id.news_lv1_iv)).getDrawable());
        // A null view is enough for the item click; position 0 opens post 104.
        a.listView_RelatedNews.performItemClick(null, 0, 0);
        next(a, NewsDetailActivity.class, "104");
    }

    @Test
    public void likeCollectAndFollowLogInFirstThenCountAsStoredAndToggle() throws Exception {
        NewsDetailActivity guest = article("101");
        // A guest's like goes to login, carrying objectId 101 so that login can reopen the article
        // afterwards.
        guest.findViewById(R.id.button_detail_like).performClick();
        LoginActivity login = next(guest, LoginActivity.class, "101");
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The login request runs asynchronously, so this waits until login has started its next
        // activity.
        StubApi.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        NewsDetailActivity a = next(login, NewsDetailActivity.class, "101");
        StubApi.waitFor(() -> a.button_like != null);

        // A like goes from 12 to 13; a second like is refused with a toast and the count stays at
        // 13. A dislike likewise goes to 2 and then stays there.
        a.button_like.performClick();
        StubApi.waitFor(() -> text(a, R.id.button_detail_like).equals("13"));
        a.button_like.performClick();
        toast("已经点过赞了");
        assertEquals("13", text(a, R.id.button_detail_like));
        a.button_dislike.performClick();
        StubApi.waitFor(() -> text(a, R.id.button_detail_dislike).equals("2"));
        a.button_dislike.performClick();
        toast("已经踩过了");
        assertEquals("2", text(a, R.id.button_detail_dislike));
        // The dislike is stored in likes as kind "unlike", with type 1, for user 1.
        assertNotNull(row("likes", "objectid", "101", "type", "1", "uid", "1", "kind", "unlike"));
        a.findViewById(R.id.news_detail_docollect).performClick();
        toast("收藏成功");
        assertNotNull(row("collects", "userid", "1", "post_id", "101"));

        // Following the author raises the stored follower_count to 21; unfollowing removes the
        // mp_follows row.
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> text(a, R.id.button_follow_mp).equals("已关注"));
        assertEquals("21", row("mps", "id", "1104").get("follower_count").getAsString());
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> text(a, R.id.button_follow_mp).equals("关注"));
        assertNull(row("mp_follows", "userid", "1", "mpid", "1104"));

        // A fresh open reads the stored state: 13 likes, and iscollect 1 from the earlier collect.
        NewsDetailActivity again = article("101");
        assertEquals("13", text(again, R.id.button_detail_like));
        assertEquals(1, again.currentNewsDetail.getData().getIscollect());
    }

    @Test
    public void aMissingArticleClosesAndALoginWhileReadingSignsTheNextLike() throws Exception {
        // An unknown id makes the screen finish with an error toast.
        NewsDetailActivity missing = open(NewsDetailActivity.class, "999");
        StubApi.waitFor(missing::isFinishing);
        assertEquals("获取新闻信息异常", ShadowToast.getTextOfLatestToast());

        NewsDetailActivity a = article("104");
        // Signing in while the article is already open must still apply to the next like, which is
        // stored for uid 1 without a detour through login.
        StubApi.login("13800000001", "secret1");
        a.button_like.performClick();
        StubApi.waitFor(() -> text(a, R.id.button_detail_like).equals("13"));
        assertNotNull(row("likes", "objectid", "104", "uid", "1", "kind", "like"));
    }

    @Test
    public void backWhileLoadingLeavesAndAnArticleWithOnlyBodyImagesSharesToEachPlatform() throws Exception {
        // Only create() has run, so the article is still loading when back is pressed, and the
        // screen must finish.
        NewsDetailActivity loading = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("objectId", "101")).create().get();
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isFinishing());

        NewsDetailActivity a = article("112");
        for (int id : new int[]{R.id.imageview_share_qq, R.id.imageview_share_weixin, R.id.imageview_share_friend}) {
            // Clearing the toasts makes each check see only the toast from this click.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // the stand-in's platforms refuse
        }
    }

    @Test
    public void albumSwipesWithCaptionsEndsOnRelatedAlbumsAndSavesAnImage() throws Exception {
        PhotoNewsDetailActivity p = open(PhotoNewsDetailActivity.class, "102");
        ViewPager pager = (ViewPager) p.findViewById(R.id.vp_imageList);
        StubApi.waitFor(() -> pager.getAdapter() != null);
        // Captions and the "n/3" counter follow the current page.
        assertEquals("1/3", text(p, R.id.picnew_page));
        assertEquals("清晨的江岸", text(p, R.id.picnew_content));
        pager.setCurrentItem(1);
        assertEquals("2/3", text(p, R.id.picnew_page));
        assertEquals("芦苇随风摇曳", text(p, R.id.picnew_content));

        // Item 3 is the page after the three images, showing related albums; the caption is hidden
        // there.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, p.findViewById(R.id.picnew_content).getVisibility());
        assertEquals("图集：江豚嬉戏", ((TextView) p.viewEnd.findViewById(R.id.photo_1_text)).getText().toString());
        assertEquals("图集：古镇雨巷", ((TextView) p.viewEnd.findViewById(R.id.photo_3_text)).getText().toString());
        // A tap on the end page's background opens no dialog; a tap on the second related album
        // opens album 806.
        p.viewEnd.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        p.viewEnd.findViewById(R.id.photo_2_image).performClick();
        next(p, PhotoNewsDetailActivity.class, "806");

        // The storage permission is granted before the save, and exactly one file must then exist
        // in Pictures/jynews.
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.setCurrentItem(0);
        p.mImageViews[0].performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_savephoto).performClick();
        toast("图片保存成功");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jynews");
        assertEquals(1, saved.list().length);
    }

    @Test
    public void topicHeadsWithItsFirstItemLoadsTheNextPageAndSharesTitleAndLink() throws Exception {
        TopicActivity t = open(TopicActivity.class, "106");
        ListView list = (ListView) t.findViewById(R.id.layout_topic_news_list);
        // The first page holds 20 items, and the topic heads with its first item's title.
        StubApi.waitFor(() -> list.getCount() == 20 && t.currentTopicInfo != null);
        assertEquals("长江大保护：沿江岸线生态修复全面提速", text(t, R.id.topic_title));

        // With first=15, visible=5 and total=20, the last visible item is the last loaded one;
        // going idle then loads the next page, 20 → 23 items.
        t.onScroll(list, 15, 5, 20);
        t.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubApi.waitFor(() -> list.getCount() == 23);
        // Position 20 is the first item of the second page.
        assertEquals("本地：城区新增三座口袋公园", ((NewsSummaryEntity.ItemEntity) list.getItemAtPosition(20)).getPost_title());

        t.findViewById(R.id.news_detail_menu_share).performClick();
        Intent share = shared(t);
        // The share subject is the topic's own name, not its first item's title.
        assertEquals("专题：长江文化节", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/index.php/portal/news/index/id/106"));
    }

    @Test
    public void aMissingAlbumOrTopicSharesNothingAndATopicHeadWithoutImageOrStandInStillLoads() throws Exception {
        PhotoNewsDetailActivity p = open(PhotoNewsDetailActivity.class, "999");
        // A missing album shows an error toast, and share then starts nothing.
        StubApi.waitFor(() -> "获取图片新闻错误".equals(ShadowToast.getTextOfLatestToast()));
        p.findViewById(R.id.news_detail_menu_share).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());

        // Topic 804 has a head without an image and a single item, and its body still becomes
        // visible.
        TopicActivity t = open(TopicActivity.class, "804");
        StubApi.waitFor(() -> ((ListView) t.findViewById(R.id.layout_topic_news_list)).getCount() == 1);
        assertEquals(View.VISIBLE, t.findViewById(R.id.news_body_view).getVisibility());

        // Stops the server and sleeps to let it go down, so the topic load fails. The finally
        // block resets StubApi even when an assertion fails.
        StubApi.get("stub/stop");
        Thread.sleep(500);
        try {
            TopicActivity down = open(TopicActivity.class, "106");
            // The spinner is hidden after the failed load; share must still start nothing.
            StubApi.waitFor(() -> down.findViewById(R.id.rotateloading).getVisibility() == View.GONE);
            down.findViewById(R.id.news_detail_menu_share).performClick();
            assertNull(shadowOf(down).getNextStartedActivity());
        } finally {
            StubApi.reset();
        }
    }

    @Test
    public void webItemsOpenTheirPagesAndAnArticleImageOpensAndSaves() throws Exception {
        StubApi.login("13800000001", "secret1");
        TopicActivity t = open(TopicActivity.class, "106");
        ListView list = (ListView) t.findViewById(R.id.layout_topic_news_list);
        StubApi.waitFor(() -> list.getCount() == 20);
        // Positions 2, 3 and 4 are a rich item, a url item and an advert with a url; the advert's
        // page carries the signed-in token.
        String[] pages = {PORTAL + "801", PORTAL + "110", "https://api.newsapp.example:5566/static/ad.html?token=" + Global.getToken()};
        for (int i = 0; i < 3; i++) { // rich, url, and an advert with a url
            list.performItemClick(null, i + 2, i + 2);
            WebActivity web = next(t, WebActivity.class, null);
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        NewsDetailActivity a = article("804");
        StubApi.waitFor(() -> a.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        // The advert here is a game, and it opens WebActivity for post 802 at its portal link.
        a.findViewById(R.id.layout_ad).performClick(); // the advert of a game
        WebActivity game = next(a, WebActivity.class, "802");
        assertEquals(PORTAL + "802", shadowOf((WebView) game.findViewById(R.id.web_view)).getLastLoadedUrl());

        String image = "https://api.newsapp.example:5566/static/album_1.png";
        WebView body = (WebView) a.findViewById(R.id.text_news_detail_body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("src=\"" + image + "\""));
        ((NewsDetailActivity.JavascriptInterface) shadowOf(body).getJavascriptInterface("imagelistener")).openImage(image);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(image, show.getStringExtra("image_path"));
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, show).setup().get();
        View save = detail.findViewById(R.id.tv_imagedetail_save);
        // The save button gets its listener only after the image has loaded, and saving then shows
        // its toast synchronously.
        StubApi.waitFor(save::hasOnClickListeners);
        save.performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAnArticlePutsItAtTheTopOfTheHistory() throws Exception {
        StubApi.login("13800000001", "secret1");
        article("101");
        article("104");
        article("101");
        // Opening 101, 104 and 101 again leaves four history rows on the server.
        StubApi.waitFor(() -> StubApi.table("history").size() == 4);

        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class).setup().get();
        centre.findViewById(R.id.account_history).performClick();
        CollectActivity history = next(centre, CollectActivity.class, null);
        // Fragment 1 of CollectActivity is the history tab. The reopened 101 is at position 0 and
        // 104 is at position 1.
        ListView list = (ListView) history.fragmentList.get(1).getView().findViewById(R.id.collect_listView);
        StubApi.waitFor(() -> list.getCount() == 4);
        list.performItemClick(null, 1, 1);
        next(history, NewsDetailActivity.class, "104");
        list.performItemClick(null, 0, 0);
        next(history, NewsDetailActivity.class, "101");
    }
}
