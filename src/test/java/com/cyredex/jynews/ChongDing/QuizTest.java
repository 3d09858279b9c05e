package com.cyredex.jynews.ChongDing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.ui.Jumper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The live quiz against the API stand-in: the hub, a round played from its pushes, cash out. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private CDActivity cd;
    private IntentForResult shown;

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
    }

    @Test
    public void hubShowsRoundAndPlayerAndOpensRulesRanksInviteAndCode() throws Exception {
        CDMainActivity hub = hub();
        assertEquals("¥ 10000 奖金", text(hub, R.id.tv_cd_main_money_num));
        assertEquals("¥ 12.50", text(hub, R.id.tv_cd_main_yue_num));
        assertEquals("1", text(hub, R.id.tv_cd_main_lives));
        assertEquals("3", text(hub, R.id.tv_cd_main_rank_num));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_cd_main_state_start).getVisibility());
        open(hub, R.id.ll_cd_main_shuoming, CDShuomingActivity.class);
        hub.findViewById(R.id.bt_cd_main_friends).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(hub).getNextStartedActivity().getAction());
        assertEquals("JY1001", text(open(hub, R.id.tv_cd_main_getmore, CDInviteFriendsActivity.class), R.id.cd_invite_code));

        CDRankActivity rank = open(hub, R.id.bt_cd_main_rank, CDRankActivity.class);
        StubApi.waitFor(() -> text(rank, R.id.tv_cd_rank_head1).equals("冲顶达人"));
        assertEquals("3", text(rank, R.id.tv_cd_rank_myrank1));
        assertEquals("62.50", text(rank, R.id.tv_cd_rank_myrank));
        rank.findViewById(R.id.bt_cd_rank_total).performClick();
        StubApi.waitFor(() -> text(rank, R.id.tv_cd_rank_head1).equals("答题王"));
        assertEquals("5", text(rank, R.id.tv_cd_rank_myrank1));

        CDInputCodeActivity input = open(hub, R.id.iv_cd_main_input, CDInputCodeActivity.class);
        input.findViewById(R.id.bt_cd_mian_input_ok).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        for (String code : new String[]{"JY9999", "JY2001"}) {
            ((EditText) input.findViewById(R.id.ed_cd_main_input)).setText(code);
            input.findViewById(R.id.bt_cd_mian_input_ok).performClick();
            String told = code.equals("JY2001") ? "邀请成功" : "邀请码不存在";
            StubApi.waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(input.isFinishing());
        assertEquals(2, player("1").get("lifevalue").getAsInt());
        assertEquals(1, StubApi.table("win_invites").size());
    }

    @Test
    public void hubButtonsTappedBeforeTheRoundHasLoadedWaitForIt() throws Exception {
        CDMainActivity hub = Robolectric.buildActivity(CDMainActivity.class).create().get();
        assertNull(hub.data);
        for (int id : new int[]{R.id.bt_cd_main_watch, R.id.bt_cd_main_rank, R.id.rl_cd_main_tixian, R.id.tv_cd_main_getmore, R.id.bt_cd_main_friends}) {
            hub.findViewById(id).performClick();
        }
        assertNull(shadowOf(hub).getNextStartedActivity());
        StubApi.waitFor(() -> hub.data != null);
        hub.findViewById(R.id.bt_cd_main_rank).performClick();
        assertEquals(CDRankActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roundIsPlayedFromItsPushesToTheWinnersShares() throws Exception {
        enter(hub());
        assertEquals("1280", text(cd, R.id.tv_cd_main_num));
        for (int n = 1; n <= 12; n++) {
            QuestionActivity q = question("question", n);
            assertEquals(seeded("1", n).get("question").getAsString(), text(q, R.id.tv_cd_pop_question_title));
            assertEquals("人数：1280", text(q, R.id.tv_question_total_num));
            assertEquals(View.VISIBLE, q.findViewById(R.id.pb_question_time).getVisibility());
            tap(q, seeded("1", n).get("answer").getAsString());
            final int answered = n;
            StubApi.waitFor(() -> mine().size() == answered);
            close(q);
            assertEquals(View.INVISIBLE, q.findViewById(R.id.pb_question_time).getVisibility());
            close(question("result", n));
        }
        assertTrue(cd.winPop.isShowing());
        assertEquals("获得5000.00奖金", text(cd.winPop.getContentView(), R.id.tv_cd_success_num));

        push("type=winner");
        CDWinnerActivity winners = Robolectric.buildActivity(CDWinnerActivity.class, shadowOf(cd).getNextStartedActivity()).setup().get();
        assertEquals("本场奖金 ¥10000，共2人获奖", text(winners, R.id.cd_winner_money));
        ListView list = winners.findViewById(R.id.cd_winner_list);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 0 ? "江小新" : "答题王", text(row, R.id.tv_item_cd_rank_list_name));
            assertEquals("¥5000.00", text(row, R.id.tv_item_cd_rank_list_num));
        }
        push("type=end");
        assertTrue(cd.isFinishing());
        assertEquals("5012.50", player("1").get("winbalance").getAsString());
    }

    @Test
    public void timeoutSendsOneAnswerReviveCardSavesWrongAnswerOutsNextRoundStartsIn() throws Exception {
        enter(hub());
        close(question("question", 1));
        StubApi.waitFor(() -> CDActivity.isFuhuo);
        Thread.sleep(500); // any further answer of this question would land meanwhile
        StubApi.waitFor(() -> true);
        assertFalse(CDActivity.isOut);
        assertEquals(1, mine().size());
        assertEquals("", mine().get(0).get("answer").getAsString());
        assertEquals(0, player("1").get("lifevalue").getAsInt());
        close(question("result", 1));
        assertTrue(cd.fuhuoPop.isShowing());

        QuestionActivity q = question("question", 2);
        tap(q, "三个");
        StubApi.waitFor(() -> CDActivity.isOut);
        close(q);
        close(question("result", 2));
        assertTrue(cd.outPop.isShowing());
        assertEquals("人数：1280", text(cd.outPop.getContentView(), R.id.tv_pop_out_total_num));
        q = question("question", 3);
        assertEquals(View.VISIBLE, q.findViewById(R.id.bt_pop_question_out).getVisibility());
        close(q);
        push("type=end");
        assertTrue(cd.isFinishing());

        enter(hub());
        q = question("question", 1);
        assertEquals(View.GONE, q.findViewById(R.id.bt_pop_question_out).getVisibility());
        tap(q, "24小时");
        StubApi.waitFor(() -> mine().size() == 3);
        close(q);
        close(question("result", 1));
        assertNull(cd.outPop);
        assertFalse(CDActivity.isOut);
        assertEquals(1, mine().get(2).get("answerstatus").getAsInt());
    }

    @Test
    public void cashOutSendsNameAlipayAccountAndIdCard() throws Exception {
        CDMainActivity hub = hub();
        CDTiXianActivity cash = open(hub, R.id.rl_cd_main_tixian, CDTiXianActivity.class);
        assertEquals("¥ 12.50", text(cash, R.id.tv_cd_tixian_num));
        cash.findViewById(R.id.bt_cd_tixian_commit).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.ed_cd_tixian_admin)).setText("110101199001011234");
        cash.findViewById(R.id.bt_cd_tixian_commit).performClick();
        StubApi.waitFor(() -> "请填写真实姓名".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) cash.findViewById(R.id.ed_cd_tixian_name)).setText("江小新");
        ((EditText) cash.findViewById(R.id.ed_cd_tixian_alipay)).setText("jxx@example.com");
        cash.findViewById(R.id.bt_cd_tixian_commit).performClick();
        StubApi.waitFor(cash::isFinishing);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        JsonObject row = StubApi.table("win_cash").get(0).getAsJsonObject();
        assertEquals("江小新 jxx@example.com 110101199001011234 12.50", row.get("truename").getAsString() + " "
                + row.get("aliaccount").getAsString() + " " + row.get("idcard").getAsString() + " " + row.get("amount").getAsString());
        assertEquals("0.00", player("1").get("winbalance").getAsString());
        assertEquals("jxx@example.com", StubApi.table("users").get(0).getAsJsonObject().get("aliaccount").getAsString());

        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, shadowOf(cash).getResultCode(), null);
        assertEquals("¥ 0.0", text(hub, R.id.tv_cd_main_yue_num));
    }

    /** The hub, reached from an ad of jump type win3. */
    private static CDMainActivity hub() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        Jumper.wiseGoto(feed, new Gson().fromJson("{'post_type':'ad','target':'win','jump_type':'win3'}", NewsSummaryEntity.ItemEntity.class));
        CDMainActivity hub = Robolectric.buildActivity(CDMainActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        StubApi.waitFor(() -> hub.data != null);
        StubApi.waitFor(() -> true);
        return hub;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Enters the live screen from the hub. Robolectric keeps no task list and reads no sound file: it is told the
     * live screen is on top, as the system would, and that each sound lasts a second.
     */
    private void enter(CDMainActivity hub) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        cd = open(hub, R.id.bt_cd_main_watch, CDActivity.class);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(cd, CDActivity.class);
        shadowOf((ActivityManager) cd.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /** A push of the round, as the stand-in builds it, handed to the app's MiPush receiver. */
    private void push(String query) throws Exception {
        String url = "stub/win/push?winid=" + cd.person_data.getData().getWininfo().getWinid() + "&" + query;
        String json = new JsonParser().parse(StubApi.get(url)).getAsJsonObject().get("data").toString();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_CONTENT, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The question window a question or result push opens. */
    private QuestionActivity question(String type, int num) throws Exception {
        push("type=" + type + "&num=" + num);
        shown = shadowOf(cd).getNextStartedActivityForResult();
        shadowOf(cd).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, shown.intent).setup().get();
    }

    /** Lets the window's time run out and hands its outcome back to the live screen. */
    private void close(QuestionActivity q) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(q.isFinishing());
        shadowOf(cd).receiveResult(shown.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
    }

    private static void tap(QuestionActivity q, String option) {
        ViewGroup options = q.findViewById(R.id.ll_pop_question);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text(options.getChildAt(i), R.id.tv_question_content).equals(option)) {
                options.getChildAt(i).findViewById(R.id.rl_question_item).performClick();
            }
        }
    }

    private static JsonObject seeded(String winid, int num) throws Exception {
        return find("win_questions", "quesid", winid + String.format("%02d", num));
    }

    private static JsonObject player(String userid) throws Exception {
        return find("win_players", "userid", userid);
    }

    private static JsonObject find(String table, String key, String value) throws Exception {
        for (JsonElement e : StubApi.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The logged-in user's answers the stand-in holds. */
    private static List<JsonObject> mine() throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StubApi.table("win_answers")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals("1")) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
