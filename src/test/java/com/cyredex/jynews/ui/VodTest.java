/*
 * Tests the video and audio screens under Robolectric against StubApi. It covers MainActivity's
 * programme tabs, VideoDetailActivity and AudioDetailActivity with their follow, like, comment,
 * collect and share actions, AnchorShowFragment's live list, programme fragments on a bare
 * FragmentActivity, and the greeting recorder reached from an ad. setUp resets StubApi before each
 * test, and tearDown releases the JC video players so none carries over. Replies are awaited with
 * StubApi.waitFor, while playback progress and sleep timers advance by idling the paused main
 * looper through idle(). Server effects are checked by counting table rows with rows(), and
 * navigation with assertOpened, which consumes the next started intent.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.adapter.AuthorShowAdapter;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.fragment.AnchorShowFragment;
import com.cyredex.jynews.fragment.VodAudioItemFragment;
import com.cyredex.jynews.fragment.VodVideoItemFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obrefen.jytvplay.bean.RoomVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class VodTest {
    /**
     * Prefix of the media URLs the items are expected to carry; tests register ShadowMediaPlayer
     * info for MEDIA plus a file name so the fake player knows each length.
     */
    static final String MEDIA = "https://api.newsapp.example:5566/static/media/";

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
    }

    @After
    public void tearDown() {
        JCVideoPlayer.releaseAllVideos();
    }

    @Test
    public void videoTabPlaysTheProgrammesFirstItemAndListsAudioProgrammes() throws Exception {
        // The video tab layout fills asynchronously, so the test waits for its four tabs before
        // reading the first tab's label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("objectId", "6")).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.video_tablayout);
        StubApi.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("新闻视频", tabs.getTabAt(0).getText());
        final ListView lv = (ListView) main.findViewById(R.id.vod_videoListView);
        StubApi.waitFor(() -> lv.getCount() == 3);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) main.findViewById(R.id.vod_item_videoView);
        // The inline player is loaded with the programme's first item, 1601, and the header shows
        // that item's title and source.
        assertEquals(MEDIA + "1601.mp4", player.url);
        assertEquals("江阴新闻眼：长江大桥夜景亮灯", text(main, R.id.vod_video_title));
        assertEquals("江阴新闻眼", text(main, R.id.vod_video_name));
        main.findViewById(R.id.vod_video_updown).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.vod_video_info).getVisibility());
        // Clicking position 1 opens the second item, 1602, in VideoDetailActivity instead of
        // playing it inline.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertOpened(main, VideoDetailActivity.class, "1602");

        // The audio ListView exists only after tab 2 is selected, so the wait checks for the view
        // before reading its count.
        tabs.getTabAt(2).select();
        StubApi.waitFor(() -> main.findViewById(R.id.vod_audioListView) != null
                && ((ListView) main.findViewById(R.id.vod_audioListView)).getCount() == 3);
        ListView audio = (ListView) main.findViewById(R.id.vod_audioListView);
        assertEquals("江阴之声：早间新闻", text(audio.getChildAt(0), R.id.news_lv1_title));
        audio.performItemClick(audio.getChildAt(0), 0, 0);
        assertOpened(main, AudioDetailActivity.class, "1801");
    }

    @Test
    public void videoPlaysLikesFollowsCommentsCollectsAndShares() throws Exception {
        StubApi.login("13800000001", "secret1");
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("objectId", "1601")).setup().get();
        // The body view turning visible marks the moment the detail reply has been applied.
        StubApi.waitFor(() -> a.findViewById(R.id.news_body_view).getVisibility() == View.VISIBLE);
        assertEquals("江阴新闻眼：长江大桥夜景亮灯", text(a, R.id.text_video_detail_tilte));
        assertEquals(MEDIA + "1601.mp4", a.videoView.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, a.videoView.currentState);

        // Follow toggles: the first tap adds a row for mp 1103 and the second removes it, both
        // checked through the mp_follows table.
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> "关注资讯号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("mp_follows", "mpid", "1103"));
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> "取消关注资讯号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("mp_follows", "mpid", "1103"));

        a.button_like.performClick();
        // The shown like count is polled until it reads 13, and the likes table then holds one row
        // for 1601.
        StubApi.waitFor(() -> a.button_like.getText().toString().trim().equals("13"));
        assertEquals(1, rows("likes", "objectid", "1601"));
        a.button_dislike.performClick();
        StubApi.waitFor(() -> "抱歉,我们会减少此类信息的推荐".equals(ShadowToast.getTextOfLatestToast()));
        // A dislike goes into the same likes table, marked with kind unlike.
        assertEquals(1, rows("likes", "kind", "unlike"));

        a.findViewById(R.id.news_detail_comment_text).performClick();
        // The comment box is a dialog; getLatestDialog returns it so its EditText and send button
        // can be used.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.text_writecomment)).setText("夜景真漂亮，值得一看");
        box.findViewById(R.id.comment_send).performClick();
        StubApi.waitFor(() -> "评论发布成功，正在等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("comments", "content", "夜景真漂亮，值得一看"));

        a.findViewById(R.id.news_detail_docollect).performClick();
        StubApi.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("collects", "post_id", "1601"));

        // ShadowToast.reset before each click makes the check see only that click's toast, which
        // must be 分享失败 for all three platform icons.
        for (int id : new int[]{R.id.imageview_share_qq, R.id.imageview_share_weixin, R.id.imageview_share_friend}) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        }
        // These three controls start a chooser; the share intent sits inside EXTRA_INTENT, and its
        // text ends with the item's portal path.
        for (int id : new int[]{R.id.imageview_share_more, R.id.news_detail_menu_share, R.id.news_detail_share}) {
            a.findViewById(id).performClick();
            Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/portal/news/index/id/1601"));
        }

        ListView related = (ListView) a.findViewById(R.id.listView_RelatedNews);
        assertEquals(2, related.getCount());
        related.performItemClick(related.getChildAt(0), 0, 0);
        assertOpened(a, VideoDetailActivity.class, "1602");
    }

    @Test
    public void audioPlaysWithMovingTimesSeeksListsSleepsAndLikesCommentsCollectsShares() throws Exception {
        StubApi.login("13800000001", "secret1");
        // 7200000 ms is the registered length, which the screen formats as 120:00; registering it
        // before the build lets the player prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "1801.mp3"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        AudioDetailActivity a = Robolectric.buildActivity(AudioDetailActivity.class,
                new Intent().putExtra("objectId", "1801")).setup().get();
        StubApi.waitFor(() -> a.mMediaPlayer.isPlaying() && a.adapter != null);
        assertEquals("120:00", text(a, R.id.audio_duration));
        // Idling 3.5 s moves playback past 2000 ms, and the position label must equal formatTime
        // of the seek bar's progress.
        idle(Duration.ofMillis(3500));
        int at = a.seekBar.getProgress();
        assertTrue(at > 2000);
        assertEquals(a.formatTime(at), text(a, R.id.audio_position));
        // audio_next jumps ahead by at least 20 s: from a mark near 3500 the progress must reach
        // 23500 or more, and audio_back must then bring it below 8500.
        a.findViewById(R.id.audio_next).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(a.seekBar.getProgress() >= at + 20000);
        a.findViewById(R.id.audio_back).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(a.seekBar.getProgress() < at + 5000);

        // Picking the 30 minute timer stops playback at its end: it is still playing after 29
        // minutes and stopped after one more.
        a.findViewById(R.id.audio_timer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_timer_30).performClick();
        idle(Duration.ofMinutes(29));
        assertTrue(a.mMediaPlayer.isPlaying());
        idle(Duration.ofMinutes(1));
        assertFalse(a.mMediaPlayer.isPlaying());

        a.button_like.performClick();
        StubApi.waitFor(() -> a.button_like.getText().toString().equals("5"));
        assertEquals(1, rows("likes", "objectid", "1801"));
        a.findViewById(R.id.news_detail_comment_text).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.text_writecomment)).setText("早间新闻很及时");
        box.findViewById(R.id.comment_send).performClick();
        // Here the comment is awaited through its row rather than through a toast.
        StubApi.waitFor(() -> rows("comments", "objectid", "1801") == 1);
        a.findViewById(R.id.news_detail_docollect).performClick();
        StubApi.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("collects", "post_id", "1801"));
        a.findViewById(R.id.news_detail_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/portal/news/index/id/1801"));

        // The programme list dialog shows three items; picking the second opens 1802 and finishes
        // the current screen.
        a.findViewById(R.id.audio_list).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_listView);
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertOpened(a, AudioDetailActivity.class, "1802");
        assertTrue(a.isFinishing());
    }

    @Test
    public void programmeListTappedBeforeItHasLandedShowsOnceItHas() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "1901.mp3"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        // Only create() is run, so the later lifecycle steps are left out while the loop below
        // runs queued tasks one at a time.
        AudioDetailActivity a = Robolectric.buildActivity(AudioDetailActivity.class,
                new Intent().putExtra("objectId", "1901")).create().get();
        // the programme lands and asks for its list, whose reply comes in a later task
        for (int i = 0; i < 500 && a.seekBar == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // While the list reply is still unhandled, tapping the list opens no dialog at all.
        a.findViewById(R.id.audio_list).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        StubApi.waitFor(() -> a.adapter != null && a.listView_Comments != null); // no reply lands after the test
        // Once adapter and listView_Comments are set, the same tap opens the dialog with this
        // programme's two items.
        a.findViewById(R.id.audio_list).performClick();
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_listView)).getCount());
    }

    @Test
    public void activityLiveListsItsItemsAndOpensEachAsALiveItem() throws Exception {
        // the live tab's page of nav 51 (the tab itself also builds the nav-9 feed, whose pull-to-refresh
        // animation never ends on a paused test looper)
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist and its request has
        // begun before the wait.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AnchorShowFragment()).commitNow();
        StubApi.waitFor(() -> ((ListView) main.findViewById(R.id.lv_author_show)).getCount() == 2);
        ListView lv = (ListView) main.findViewById(R.id.lv_author_show);
        View row = lv.getChildAt(1); // newest first: the replay of 04-20 is second
        assertEquals("江阴体育", text(row, R.id.tv_author_item_name));
        assertEquals("1200参与", text(row, R.id.tv_author_item_num));
        assertEquals("回看", text(row, R.id.bt_zbx_item));
        // a finger's tap on the row's 回看 button opens the item as the rest of the row does
        View button = row.findViewById(R.id.bt_zbx_item);
        int[] at = new int[2], list = new int[2];
        button.getLocationInWindow(at);
        lv.getLocationInWindow(list);
        // The tap point is the button's centre in the ListView's own coordinates: window location
        // minus the list's, plus half the size. For example, a button at 300,150 in a list at
        // 0,100 with size 80x40 gives x 340 and y 70.
        float x = at[0] - list[0] + button.getWidth() / 2f, y = at[1] - list[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later are sent through the list, not performClick on the button,
        // so the test follows the path a real finger takes.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(Duration.ofSeconds(1));
        assertOpened(main, VideoDetailActivity.class, "5101");
        // the live one enters its room
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        StubApi.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The live item starts a screen whose ROOMINFO extra is a RoomVo.Room with id 106; peek
        // waits for it without consuming it.
        assertEquals(106, ((RoomVo.Room) shadowOf(main).getNextStartedActivity().getSerializableExtra("ROOMINFO")).id);
        // the 回看 row reused for an item without a status shows the layout's label
        NewsSummaryEntity.ItemEntity plain = new Gson().fromJson("{\"post_images\": [{\"url\": \"\"}]}", NewsSummaryEntity.ItemEntity.class);
        View reused = new AuthorShowAdapter(main, new ArrayList<>(Collections.singletonList(plain))).getView(0, row, lv);
        assertEquals("进入直播", text(reused, R.id.bt_zbx_item));
    }

    @Test
    public void aProgrammeWithoutInfoOrImagesShowsItsFirstItem() throws Exception {
        // The stub/publish request is made before the fragment is added, so the nav 77 programme
        // it names is the one the fragment shows.
        StubApi.get("stub/publish?nav_id=77&post_title=" + URLEncoder.encode("无封面的节目", "UTF-8"));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, programme(new VodVideoItemFragment(), "77")).commitNow();
        StubApi.waitFor(() -> "无封面的节目".equals(text(main, R.id.vod_video_title)));
    }

    @Test
    public void anAudioProgrammeLeftBeforeItsReplyComesStaysQuiet() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, programme(new VodAudioItemFragment(), "18")).commitNow();
        // The host is paused, stopped and destroyed right after the fragment is added, so the
        // programme's reply lands after the fragment is gone.
        host.pause().stop().destroy();
        // There is no assertion: the test passes if about two seconds of looper runs (100 rounds
        // of 20 ms) throw nothing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the same fragment with a nav_id argument; it must be called before the fragment is
     * committed.
     */
    private static Fragment programme(Fragment page, String navId) {
        Bundle args = new Bundle();
        args.putString("nav_id", navId);
        page.setArguments(args);
        return page;
    }

    @Test
    public void greetingFromTheAdRecordsPlaysBackAndUploads() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsSummaryEntity.ItemEntity ad = new Gson().fromJson(
                "{\"post_type\": \"ad\", \"jump_type\": \"audioyear\", \"target\": \"2025\"}", NewsSummaryEntity.ItemEntity.class);
        // With an empty token the ad jump shows 请先登陆 and opens LoginActivity instead of its
        // target.
        Global.setToken("");
        Jumper.wiseGoto(feed, ad);
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        StubApi.login("13800000001", "secret1");
        // After login the same audioyear ad opens YearAudioActivity, and that intent is reused to
        // build the screen.
        Jumper.wiseGoto(feed, ad);
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(YearAudioActivity.class.getName(), next.getComponent().getClassName());

        // RECORD_AUDIO is granted before the build so the record button starts recording without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        YearAudioActivity a = Robolectric.buildActivity(YearAudioActivity.class, next).setup().get();
        a.findViewById(R.id.year_audio_record).performClick();
        assertEquals("正在录音…", text(a, R.id.year_audio_state));
        byte[] voice = "新年快乐".getBytes("UTF-8");
        Files.write(a.audioFile.toPath(), voice); // what the microphone gave the recorder
        // A second tap on record stops it and moves the state text on.
        a.findViewById(R.id.year_audio_record).performClick();
        assertEquals("录音完成，可试听或上传", text(a, R.id.year_audio_state));

        // The recorded file is registered with a 2000 ms length so the player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.audioFile.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        a.findViewById(R.id.year_audio_play).performClick();
        assertTrue(a.player.isPlaying());

        a.findViewById(R.id.year_audio_upload).performClick();
        StubApi.waitFor(() -> "上传成功，感谢您的祝福".equals(text(a, R.id.year_audio_state)));
        // Reading back the uploaded path must return exactly the bytes written, so the file went
        // up unchanged.
        try (InputStream in = new URL("https://api.newsapp.example:5566/data/upload/0_upload").openStream()) {
            assertEquals("新年快乐", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aVideoWithoutPostImagesShowsAndSharesToEachPlatform() throws Exception {
        // Item 502 has no post_images; the screen must still show, and each platform share icon
        // answers with 分享失败.
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("objectId", "502")).setup().get();
        StubApi.waitFor(() -> a.findViewById(R.id.news_body_view).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.imageview_share_qq, R.id.imageview_share_weixin, R.id.imageview_share_friend}) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFollowDoneOnAnotherScreenLetsTheNextTapUnfollow() throws Exception {
        StubApi.login("13800000001", "secret1");
        Intent item = new Intent().putExtra("objectId", "1601");
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, item).setup().get();
        // Two screens of one item: the follow made on other leaves a's button stale, so a's first
        // tap ends on 已关注 and only its second tap unfollows.
        VideoDetailActivity other = Robolectric.buildActivity(VideoDetailActivity.class, item).setup().get();
        StubApi.waitFor(() -> a.buttonFollow != null && other.buttonFollow != null);
        other.buttonFollow.performClick();
        StubApi.waitFor(() -> "关注资讯号成功".equals(ShadowToast.getTextOfLatestToast()));
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> a.buttonFollow.getText().toString().equals("已关注"));
        a.buttonFollow.performClick();
        StubApi.waitFor(() -> "取消关注资讯号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("mp_follows", "mpid", "1103"));
    }

    @Test
    public void aPlayingVideoPausesWhileTheScreenIsAwayAndPlaysOnWhenBack() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "1602.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("objectId", "1602")).setup();
        VideoDetailActivity a = c.get();
        StubApi.waitFor(() -> a.videoView != null && a.videoView.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING);
        // Calling the surface listener by hand with a 640x360 texture lets the player move from
        // PREPARING to PLAYING.
        JCMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360); // as the shown view calls it
        StubApi.waitFor(() -> a.videoView.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        // Pausing the activity must pause the shared media player; resuming must restart it and
        // restore the PLAYING state.
        c.pause();
        assertFalse(JCMediaManager.instance().mediaPlayer.isPlaying());
        c.resume();
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, a.videoView.currentState);
    }

    @Test
    public void videoActionsNeedLoginAndAreRefusedTwiceShortCommentsAndUnknownItems() throws Exception {
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("objectId", "1602")).setup().get();
        StubApi.waitFor(() -> a.button_like != null);
        // While logged out, a like opens LoginActivity with from set to videodetail.
        a.button_like.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("videodetail", login.getStringExtra("from"));

        StubApi.login("13800000001", "secret1");
        for (int i = 0; i < 2; i++) a.button_like.performClick(); // two calls at once: either reply may land last
        // showedToast looks through all shown toasts, so the refusal is found whichever reply
        // landed last, and the table still holds one like.
        StubApi.waitFor(() -> ShadowToast.showedToast("已经点过赞了"));
        assertEquals(1, rows("likes", "objectid", "1602"));
        for (int i = 0; i < 2; i++) a.findViewById(R.id.news_detail_docollect).performClick();
        StubApi.waitFor(() -> ShadowToast.showedToast("已经收藏过了"));
        assertEquals(1, rows("collects", "post_id", "1602"));
        a.findViewById(R.id.news_detail_comment_text).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.text_writecomment)).setText("好看");
        // A two character comment is refused on the spot with a toast, and nothing reaches the
        // comments table.
        box.findViewById(R.id.comment_send).performClick();
        assertEquals("评论不能少于五个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("comments", "objectid", "1602"));

        // The unknown id 999 ends with the 文章不存在 toast and the activity finishing itself.
        VideoDetailActivity gone = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("objectId", "999")).setup().get();
        StubApi.waitFor(() -> gone.isFinishing());
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioPausesPlaysOnFromThereReplaysAndATimerCanBeCancelled() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "1901.mp3"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        AudioDetailActivity a = Robolectric.buildActivity(AudioDetailActivity.class,
                new Intent().putExtra("objectId", "1901")).setup().get();
        StubApi.waitFor(() -> a.mMediaPlayer.isPlaying());
        // After 5 s of idling, a pause leaves the position at 5000 ms or more.
        idle(Duration.ofSeconds(5));
        a.findViewById(R.id.audio_play).performClick();
        assertFalse(a.mMediaPlayer.isPlaying());
        int paused = a.mMediaPlayer.getCurrentPosition();
        assertTrue(paused >= 5000);
        idle(Duration.ofSeconds(3));
        a.findViewById(R.id.audio_play).performClick();
        // Idling for zero runs the tasks already due, so the resumed player's state is applied
        // before the checks.
        idle(Duration.ZERO);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertTrue(a.mMediaPlayer.getCurrentPosition() >= paused);
        a.findViewById(R.id.audio_play).performClick();
        // Pausing and then reporting a user drag to 0 makes the next play start near the
        // beginning, so 2 s later the position is below the earlier pause.
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.seekBar, 0, true);
        a.findViewById(R.id.audio_play).performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(a.mMediaPlayer.isPlaying() && a.mMediaPlayer.getCurrentPosition() < paused);

        // A 30 minute timer set and then turned off is cancelled: playback survives 31 minutes and
        // stops only once about 121 minutes have run, past the 120 minute length.
        a.findViewById(R.id.audio_timer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_timer_30).performClick();
        a.findViewById(R.id.audio_timer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_timer_off).performClick();
        idle(Duration.ofMinutes(31));
        assertTrue(a.mMediaPlayer.isPlaying());
        idle(Duration.ofMinutes(90));
        assertFalse(a.mMediaPlayer.isPlaying());
        // Playing after the end starts again from the beginning, so 2 s later the position is
        // under 5000 ms.
        a.findViewById(R.id.audio_play).performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(a.mMediaPlayer.isPlaying() && a.mMediaPlayer.getCurrentPosition() < 5000);
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task due within that time,
     * which drives playback progress and timers.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The rows of a table of the stand-in whose field has the value. */
    static int rows(String table, String key, String value) throws Exception {
        int n = 0;
        for (JsonElement e : StubApi.table(table)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) n++;
        }
        return n;
    }

    static String text(Activity a, int id) {
        // Searching from the decor view reaches any view in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next screen
     * opened; if nothing was started, reading its component throws.
     */
    static void assertOpened(Activity from, Class<?> screen, String id) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("objectId"));
    }
}
