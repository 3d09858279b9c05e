/*
 * Robolectric tests of the live module inside the news app. They cover the live tab's room list
 * and its paging, entering a room from the list or from a news item, the room's chat over a
 * WebSocket, replays that open either a 360° player or the room screen, and hooks that hand login,
 * share and tipping to the app's own screens. setUp resets the stub API and the module's user,
 * then runs the welcome screen so the module receives its hooks. The static helpers open the live
 * tab, follow started intents into new activities, tap rows past the double-click guard, drag the
 * list and gather visible text. Peer joins a room's chat as a second client.
 */
package com.obrefen.jytvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.ui.AdmireActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.LoginActivity;
import com.cyredex.jynews.ui.MainActivity;
import com.cyredex.jynews.ui.WelcomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.obrefen.jytvplay.util.Globals;
import com.obrefen.jytvplay.util.Models;
import com.obrefen.jytvplay.vr.MD360PlayerActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live tab's room list, a live room with its chat, replays, and the host's login, share and tip. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * HTTP origin of the stub, which every stream, replay and room page URL in these tests starts
     * with.
     */
    static final String BASE = "https://api.jytv.example:5566";

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        // A fresh user object, so a login made in an earlier test does not carry into this test's
        // module state.
        Globals.userInfo = new Models.UserInfo();
        // the app's start hands the module its hooks and user
        Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    @Test
    public void liveTabListsRoomsPagesAndEntersOne() throws Exception {
        MainActivity main = liveTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_list);
        TabLayout channels = (TabLayout) main.findViewById(R.id.live_tablayout);
        // The live tab shows three channels, and the first is 直播间.
        assertEquals(3, channels.getTabCount());
        assertEquals("直播间", channels.getTabAt(0).getText().toString());
        View first = list.getChildAt(0);
        // texts ends each TextView's text with a pipe, so the room name and its 直播 label are both
        // found in the first row's joined text.
        assertTrue(texts(first).contains("江城新闻直播间") && texts(first).contains("直播"));

        tap(first);
        RecPlayActivityExNew room = follow(main, RecPlayActivityExNew.class);
        assertEquals("江城新闻直播间", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());

        // dragging to the end asks for page 2, which holds the last three rooms; a second stop at the
        // end before they land asks for nothing more
        drag(list);
        list.stopScroll();
        drag(list);
        list.stopScroll();
        // The 6 rooms of page 1 plus the 3 of page 2 make 9 items.
        StubApi.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // Room 999 is asked for after any page request, so once its toast appears every earlier
        // answer has landed, and the count below is final.
        TvApplication.doEnterDetail(main, 999); // answered after any page asked for before it
        StubApi.waitFor(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The count is still 9, so the second stop at the end did not fetch a third page.
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void liveRoomShowsStreamChatsAndOpensPlayerAndPage() throws Exception {
        // The user is logged in before the room opens, so comments go out directly under the name
        // 江小新.
        StubApi.login("13800000001", "secret1");
        MainActivity main = liveTab();
        RecPlayActivityExNew room = fromNewsItem(main, 101);
        assertEquals("江城新闻直播间", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(BASE + "/static/stream.mp4", shadowOf((VideoView) room.findViewById(R.id.video_view)).getVideoPath());

        // Peer joins room 101 as 路人甲 before anything is sent, so it receives the broadcast of the
        // next comment.
        Peer peer = Peer.enter(101, "路人甲");
        room.findViewById(R.id.btn_send).performClick();
        // An empty comment is refused with this toast and nothing is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.et_comment)).setText("主播好");
        room.findViewById(R.id.btn_send).performClick();
        ListView comments = (ListView) room.findViewById(R.id.lv_comment);
        // One send shows one row in the room's list, reaches the peer with the logged-in name, and
        // stores one row in the stub's chat table.
        StubApi.waitFor(() -> comments.getAdapter().getCount() == 1);
        StubApi.waitFor(() -> peer.got("\"message\":\"主播好\""));
        assertTrue(peer.got("\"name\":\"江小新\""));
        assertEquals(1, StubApi.table("chat").size());

        // Unlike the type 1 join frame in Peer.enter, this type 2 frame carries a message to room
        // 101, which the room must add as a second row.
        peer.send("{\"subject\":{\"name\":\"路人甲\",\"master\":101,\"icon\":\"\"},\"type\":2,\"message\":\"来了\"}");
        StubApi.waitFor(() -> comments.getAdapter().getCount() == 2);
        // The ListView is measured and laid out by hand so that its rows exist as child views for
        // texts to read.
        comments.measure(0, 0);
        comments.layout(0, 0, 480, 800);
        assertTrue(texts(comments).contains("来了") && texts(comments).contains("路人甲"));

        // The full-screen button starts a player on the same stream, and the link button opens the
        // room's web page at /room/page?id=101.
        room.findViewById(R.id.tv_full).performClick();
        FullScreenPlayActivity full = follow(room, FullScreenPlayActivity.class);
        assertEquals(BASE + "/static/stream.mp4", shadowOf((VideoView) full.findViewById(R.id.video_view)).getVideoPath());
        room.findViewById(R.id.tv_link).performClick();
        CommonHtmlContainerActivity page = follow(room, CommonHtmlContainerActivity.class);
        assertEquals(BASE + "/room/page?id=101", page.getIntent().getStringExtra(CommonHtmlContainerActivity.JUMP_URL));
        // Closes the peer's socket so it does not outlive the test.
        peer.close();
    }

    @Test
    public void replaysOpenThe360PlayerOrTheRoomPage() throws Exception {
        MainActivity main = liveTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_list);

        // Row 3 has a replay stream, so it opens MD360PlayerActivity with the replay URL as the
        // intent data.
        tap(list.getChildAt(3)); // 360°回放：长江大桥
        StubApi.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent vr = shadowOf(main).getNextStartedActivity();
        assertEquals(MD360PlayerActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(BASE + "/static/replay104.mp4", vr.getDataString());

        // Row 4 has no replay yet, so it only toasts and starts no activity.
        tap(list.getChildAt(4)); // 360°回放：樱花园, no replay yet
        StubApi.waitFor(() -> "empty url!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Resetting the toast means the next wait can only be met by room 109's own toast, not row
        // 4's.
        ShadowToast.reset();
        TvApplication.doEnterDetail(main, 109); // a 360° replay without streams
        StubApi.waitFor(() -> "empty url!".equals(ShadowToast.getTextOfLatestToast()));

        // Row 2 is a plain replay, which opens the room screen in video mode with its replay URL.
        tap(list.getChildAt(2)); // 回放：春季招聘会
        RecPlayActivityExNew replay = follow(main, RecPlayActivityExNew.class);
        assertTrue(replay.getIntent().getBooleanExtra("ISPLAYVIDEO", false));
        assertEquals(BASE + "/static/replay103.mp4", shadowOf((VideoView) replay.findViewById(R.id.video_view)).getVideoPath());

        // a room the server does not know: its message, and no screen
        TvApplication.doEnterDetail(main, 999);
        StubApi.waitFor(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Room 999 starts nothing and leaves the not-found toast.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginShareAndTipReachTheAppsScreens() throws Exception {
        MainActivity main = liveTab();
        RecPlayActivityExNew room = fromNewsItem(main, 101);

        // a guest's comment asks for the app's login, then goes out under the user's name
        ((EditText) room.findViewById(R.id.et_comment)).setText("我想说");
        room.findViewById(R.id.btn_send).performClick();
        LoginActivity login = follow(room, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // After the login the pending comment is posted with no further click, under the name the
        // stub returns for that account.
        StubApi.waitFor(() -> StubApi.table("chat").size() == 1);
        JsonArray chat = StubApi.table("chat");
        assertEquals("我想说", chat.get(0).getAsJsonObject().get("message").getAsString());
        assertEquals("江小新", chat.get(0).getAsJsonObject().getAsJsonObject("subject").get("name").getAsString());
        // The login also fills the module's user with the logged-in flag and the phone number.
        assertTrue(Globals.userInfo.bLogin);
        assertEquals("13800000001", Globals.userInfo.phone);

        room.findViewById(R.id.tv_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and the share text holds the
        // room's page URL.
        Intent share = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(BASE + "/room/page?id=101"));

        room.findViewById(R.id.tv_pay).performClick();
        Intent tip = shadowOf(room).getNextStartedActivity();
        // Tipping opens the app's AdmireActivity with type live and the room id as its target.
        assertEquals(AdmireActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("live", tip.getStringExtra("admire_type"));
        assertEquals("101", tip.getStringExtra("target"));
    }

    @Test
    public void aLoginSavedBeforeARestartIsTheModulesUser() throws Exception {
        // Logs in through the app's own login screen first, so that a token is saved.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        StubApi.waitFor(login::isFinishing);

        // the app starts again: only the saved token is known
        Global.setCurrentAccount(null);
        Globals.userInfo = new Models.UserInfo();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StubApi.waitFor(() -> Global.getCurrentAccount() != null);
        assertEquals("江小新", Globals.userInfo.userName);

        RecPlayActivityExNew room = fromNewsItem(liveTab(), 101);
        ((EditText) room.findViewById(R.id.et_comment)).setText("又见面了");
        room.findViewById(R.id.btn_send).performClick();
        StubApi.waitFor(() -> StubApi.table("chat").size() == 1);
        // A comment sent now goes out directly under the restored name, without a login screen.
        assertEquals("江小新", StubApi.table("chat").get(0).getAsJsonObject().getAsJsonObject("subject").get("name").getAsString());
    }

    /**
     * The main screen on its live tab (直播, group 5: the news tab's pull-to-refresh never settles under
     * a paused clock), once the first page of rooms has landed.
     */
    static MainActivity liveTab() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("objectId", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StubApi.waitFor(() -> main.findViewById(R.id.rc_list) != null); // the tab's channels are fetched first
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_list);
        // Waits for page 1's 6 rooms and more than four child views, so that rows 0 to 4 exist for
        // the tests that tap them.
        StubApi.waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 4);
        return main;
    }

    /** A news item of type "live" pointing at the room, tapped in the feed. */
    static RecPlayActivityExNew fromNewsItem(Activity from, int id) throws Exception {
        // Only post_id, post_type and target are set, and wiseGoto is expected to open the room
        // named by target.
        NewsSummaryEntity.ItemEntity item = new Gson().fromJson(
                "{\"post_id\":\"1\",\"post_type\":\"live\",\"target\":\"" + id + "\"}", NewsSummaryEntity.ItemEntity.class);
        Jumper.wiseGoto(from, item);
        return follow(from, RecPlayActivityExNew.class);
    }

    /** Taps a row a second after the last tap (the list ignores double taps; the clock restarts each test). */
    static void tap(View row) {
        // The guard is called once and the clock is moved on one second, so the row's click comes
        // a second after the guard's last call.
        Globals.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        // Waits for an intent started from the given activity, checks its target class, and builds
        // that class from the same intent through full setup. Only the next started intent is
        // consumed.
        StubApi.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** A finger dragging the list up and resting before it lets go. */
    static void drag(View v) {
        // Times come from the shadow clock. The finger goes down at y 400, moves to 250 and then
        // 100 over 200 ms, and lifts 1800 ms after the last move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The texts shown in a view and its children. */
    static String texts(View v) {
        // A TextView adds its text and a pipe, a ViewGroup adds its children's texts in order, and
        // any other view adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** A second viewer in the room: a plain chat client. */
    static class Peer extends WebSocketClient {
        /**
         * Frames arrive on the socket's own thread while the test reads them on the main thread,
         * so a copy-on-write list is used.
         */
        final List<String> frames = new CopyOnWriteArrayList<>();

        Peer() throws Exception {
            // The chat server listens on port 5567, next to the HTTP stub's 5566, and the client
            // uses the Draft_17 handshake.
            super(new URI("ws://api.jytv.example:5567/chat"), new Draft_17());
        }

        static Peer enter(int room, String name) throws Exception {
            Peer p = new Peer();
            // connectBlocking returns false when the connection fails, which fails the test here.
            assertTrue(p.connectBlocking());
            // The join frame puts the room and name into the JSON unescaped, so a name must not
            // contain quotes or backslashes.
            p.send("{\"subject\":{\"name\":\"" + name + "\",\"master\":" + room + ",\"icon\":\"\"},\"type\":1}");
            StubApi.waitFor(() -> !p.frames.isEmpty()); // the room's earlier comments
            return p;
        }

        /**
         * True if any frame received so far contains the given text.
         */
        boolean got(String part) {
            for (String f : frames) if (f.contains(part)) return true;
            return false;
        }

        /**
         * Open, close and error callbacks are ignored, since the tests look only at received
         * messages.
         */
        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) { frames.add(m); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }
}
