/*
 * Tests commenting, replying, liking and notices against StubApi, logged in by setUp.
 * CommentActivity lists an object's comments, ReplyActivity opens on one comment or answer with
 * its replies, and MyCommentActivity and NoticeActivity list the account's own items. Some steps
 * call InteractiveService directly through Retrofit at StubApi.BASE, signed with the current token
 * and a timestamp from Md5Helper. The helpers wait for a list to reach a row count (comments),
 * type and send in the comment dialog and wait for the toast (send), read the newest row of a stub
 * table (last), and read a visible row's text (text). Checks run on stub table rows as well as on
 * screen text.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.fragment.NoteFragment;
import com.cyredex.jynews.service.InteractiveService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * Each test starts logged in as the first account; some switch accounts or log out midway.
     */
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
    }

    @Test
    public void commentOnAnArticleAndOnAnAnswer() throws Exception {
        // Article 101, type 1, opens with 2 comments. An empty send and a 2-character send are
        // both refused, leaving the comments table at its 7 rows.
        CommentActivity a = comments("101", "1", 2);
        a.findViewById(R.id.news_detail_comment_all_text).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.comment_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        send(box, "好文", "评论不能少于五个字符");
        assertEquals(7, StubApi.table("comments").size());
        send(box, "岸线修复后江景更美了", "发布成功");
        JsonObject c = last("comments");
        assertEquals("101", c.get("objectid").getAsString());
        assertEquals("1", c.get("type").getAsString());
        // Reopened, the article lists 3 comments with the new one at row 0.
        assertEquals("岸线修复后江景更美了", text(comments("101", "1", 3).findViewById(R.id.listView_Comments), 0, R.id.comment_content));

        // Question 1 lists two answers. Tapping the second opens ReplyActivity with its 2
        // comments, so the empty notice is hidden. Liking the answer raises its count to 6.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class).putExtra("objectId", "1");
        AskDetailActivity topic = Robolectric.buildActivity(AskDetailActivity.class, i).setup().get();
        final ListView answers = (ListView) topic.findViewById(R.id.ask_listView);
        StubApi.waitFor(() -> answers.getChildCount() == 2);
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(topic).getNextStartedActivity()).setup().get();
        final ListView answerComments = (ListView) reply.findViewById(R.id.listview_all_reply);
        StubApi.waitFor(() -> answerComments.getChildCount() == 2);
        assertEquals(View.GONE, reply.findViewById(R.id.reply_all_nothing_show).getVisibility());
        reply.findViewById(R.id.answer_dianzhan).performClick();
        StubApi.waitFor(() -> "6".equals(((TextView) reply.findViewById(R.id.answer_dianzhan_count)).getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        reply.findViewById(R.id.news_detail_comment_all_text).performClick();
        send(ShadowDialog.getLatestDialog(), "什么时候能坐上地铁？", "评论发布成功，正在等待审核");
        // A comment on the answer is stored with the answer's id (3) as objectid and type 5.
        assertEquals("3", last("comments").get("objectid").getAsString());
        assertEquals("5", last("comments").get("type").getAsString());
        answerComments.getChildAt(0).findViewById(R.id.comment_reply_button).performClick();
        send(ShadowDialog.getLatestDialog(), "优惠请留意通知", "评论发布成功，正在等待审核");
        JsonObject r = last("comments");
        // Replying to a row stores the answer as objectid and parentid, type 5 and the row
        // author's uid as to_uid. The reply text gets "//@nickname:" and the original text
        // appended.
        assertEquals("3 3 5 1 优惠请留意通知//@市民小王:试运营期间票价有优惠吗？", r.get("objectid").getAsString() + " " + r.get("parentid").getAsString()
                + " " + r.get("type").getAsString() + " " + r.get("to_uid").getAsString() + " " + r.get("content").getAsString());
        // With no account, the reply button starts another screen. Retargeting that Intent to
        // ReplyActivity replays a return after login with the same extras, which must show the
        // same answer.
        Global.setCurrentAccount(null);
        answerComments.getChildAt(0).findViewById(R.id.comment_reply_button).performClick();
        ReplyActivity afterLogin = Robolectric.buildActivity(ReplyActivity.class, shadowOf(reply).getNextStartedActivity().setClass(reply, ReplyActivity.class)).setup().get();
        assertEquals("按计划年底前开通试运营。", ((TextView) afterLogin.findViewById(R.id.answer_content)).getText().toString());
        Activity again = Robolectric.buildActivity(AskDetailActivity.class, i).setup().get();
        final ListView reloaded = (ListView) again.findViewById(R.id.ask_listView);
        StubApi.waitFor(() -> reloaded.getChildCount() == 2);
        // The answer had 2 comments and this test posted 2 more, so its row now reads 4 replies.
        assertTrue(text(reloaded, 1, R.id.answer_comments).endsWith(" 4条回复>>"));
    }

    @Test
    public void repliesAreListedLikedAndAnswered() throws Exception {
        CommentActivity a = comments("101", "1", 2);
        ListView lv = (ListView) a.findViewById(R.id.listView_Comments);
        // Row 1 of the article shows its first reply inline; its reply button opens ReplyActivity
        // on that comment, with 3 rows in both the all and hot lists.
        assertEquals("同去同去，早上人少。", text(lv, 1, R.id.comment_reply_content_1));
        lv.getChildAt(1).findViewById(R.id.comment_reply_button).performClick();
        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        final ListView all = (ListView) reply.findViewById(R.id.listview_all_reply);
        final ListView hot = (ListView) reply.findViewById(R.id.listview_hot_reply);
        StubApi.waitFor(() -> all.getChildCount() == 3 && hot.getChildCount() == 3);
        assertEquals("听说还要建观景台。", text(all, 0, R.id.comment_content));
        assertEquals("晚上的灯光也很好看。", text(hot, 0, R.id.comment_content));

        // Liking the opened comment raises it to 3 on screen and in table row 0. Liking a reply
        // shows 2 on that row only (row 2 stays 0), and a repeat like is refused with table row 4
        // staying at 2.
        reply.findViewById(R.id.comment_admire_image).performClick();
        StubApi.waitFor(() -> "3".equals(((TextView) reply.findViewById(R.id.comment_admire_count)).getText().toString()));
        assertEquals("3", StubApi.table("comments").get(0).getAsJsonObject().get("post_like").getAsString());
        all.getChildAt(0).findViewById(R.id.comment_admire_count).performClick();
        StubApi.waitFor(() -> "2".equals(text(all, 0, R.id.comment_admire_count)));
        assertEquals("0", text(all, 2, R.id.comment_admire_count));
        all.getChildAt(0).findViewById(R.id.comment_admire_image).performClick();
        StubApi.waitFor(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", StubApi.table("comments").get(4).getAsJsonObject().get("post_like").getAsString());

        reply.findViewById(R.id.news_detail_comment_all_text).performClick();
        send(ShadowDialog.getLatestDialog(), "我也想去看看", "评论发布成功，正在等待审核");
        JsonObject c = last("comments");
        // A comment on the opened comment stores objectid 1, parentid 1, type 6 and to_uid 2.
        // Replying to a reply adds the "//@name:" quote but keeps objectid 1.
        assertEquals("1 1 6 2", c.get("objectid").getAsString() + " " + c.get("parentid").getAsString() + " "
                + c.get("type").getAsString() + " " + c.get("to_uid").getAsString());
        all.getChildAt(0).findViewById(R.id.comment_reply_button).performClick();
        send(ShadowDialog.getLatestDialog(), "在哪一段建？", "评论发布成功，正在等待审核");
        assertEquals("在哪一段建？//@江边人:听说还要建观景台。", last("comments").get("content").getAsString());
        assertEquals("1", last("comments").get("objectid").getAsString());
    }

    @Test
    public void recycledRowsActOnTheirOwnItem() throws Exception {
        ListView lv = (ListView) comments("101", "1", 2).findViewById(R.id.listView_Comments);
        // Binds item 1 into row 0's view, as list recycling does. The like must go to item 1's
        // comment (objectid 1), so the click listener has to follow the rebind, not the first
        // binding.
        View row = lv.getAdapter().getView(1, lv.getChildAt(0), lv);
        row.findViewById(R.id.comment_admire_image).performClick();
        StubApi.waitFor(() -> StubApi.table("likes").size() == 1);
        assertEquals("1", StubApi.table("likes").get(0).getAsJsonObject().get("objectid").getAsString());

        CommentActivity a = comments("101", "1", 2);
        ((ListView) a.findViewById(R.id.listView_Comments)).getChildAt(1).findViewById(R.id.comment_reply_button).performClick();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        final ListView all = (ListView) reply.findViewById(R.id.listview_all_reply);
        StubApi.waitFor(() -> all.getChildCount() == 3);
        // The same rebind in the reply list: item 2 in row 0's view must like comment 3.
        row = all.getAdapter().getView(2, all.getChildAt(0), all);
        row.findViewById(R.id.comment_admire_count).performClick();
        StubApi.waitFor(() -> StubApi.table("likes").size() == 2);
        assertEquals("3", StubApi.table("likes").get(1).getAsJsonObject().get("objectid").getAsString());
    }

    @Test
    public void recycledRowsShowTheirOwnReplies() throws Exception {
        ListView lv = (ListView) comments("101", "1", 2).findViewById(R.id.listView_Comments);
        // Rebinding a row that showed 3 replies to a comment with none must hide the whole reply
        // block, not leave the old replies visible.
        View row = lv.getAdapter().getView(0, lv.getChildAt(1), lv); // 3 replies shown, now a comment with none
        assertEquals(View.GONE, row.findViewById(R.id.comment_reply_list).getVisibility());

        // Only the scalars converter is set, so the call is made with plain string values. The two
        // comments are posted synchronously with execute() on the test thread before the list is
        // reloaded.
        InteractiveService service = new Retrofit.Builder().baseUrl(StubApi.BASE)
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(InteractiveService.class);
        String token = Global.getToken(), ts = com.cyredex.jynews.utils.Md5Helper.getTimeStamp();
        String sign = com.cyredex.jynews.utils.Md5Helper.getSignedString(token, ts);
        service.postDoComment("1", "2", "2", "6", "我也常去那里走走", token, sign, ts).execute();
        service.postDoComment("2", "1", "1", "6", "早上去人最少", token, sign, ts).execute();
        lv = (ListView) comments("101", "1", 2).findViewById(R.id.listView_Comments);
        row = lv.getAdapter().getView(1, lv.getChildAt(0), lv); // 1 reply shown, now 3 of 4
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_reply_3).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_reply_more).getVisibility());
    }

    @Test
    public void myCommentsNeedALogin() throws Exception {
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        final ListView lv = (ListView) mine.findViewById(R.id.mycomment_listView);
        // The account's 2 comments list each text with the title of the item commented on.
        StubApi.waitFor(() -> lv.getChildCount() == 2);
        assertEquals("同去同去，早上人少。", text(lv, 0, R.id.mycomment_content));
        assertEquals("江小华：沿江步道修好了，周末带孩子去走走。", text(lv, 0, R.id.mycomment_tilte));
        assertEquals("生态修复要长期坚持。", text(lv, 1, R.id.mycomment_content));

        // Both the account and the token are cleared; opening the screen again must go straight to
        // LoginActivity.
        Global.setCurrentAccount(null);
        Global.setToken(null);
        mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likesOfMyCommentAndSystemNoticesAreListedCountedReadAndDeleted() throws Exception {
        // The second account likes the first account's comment. That like then shows up in the
        // first account's NoticeActivity together with one system notice.
        StubApi.login("13800000002", "secret2");
        ListView lv = (ListView) comments("101", "1", 2).findViewById(R.id.listView_Comments);
        lv.getChildAt(0).findViewById(R.id.comment_admire_image).performClick();
        StubApi.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(lv, 0, R.id.comment_admire_count)); // the liked row, not the last one bound

        StubApi.login("13800000001", "secret1");
        Activity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        final ListView likes = (ListView) n.findViewById(R.id.upvote_listView);
        final ListView notes = (ListView) n.findViewById(R.id.note_listView);
        StubApi.waitFor(() -> likes.getChildCount() == 1 && notes.getChildCount() == 1);
        assertEquals("江小华", text(likes, 0, R.id.upvote_nickname));
        assertEquals("赞了你的评论：生态修复要长期坚持。", text(likes, 0, R.id.upvote_content));
        assertEquals("欢迎使用新闻客户端，完善个人资料可获得积分。", text(notes, 0, R.id.note_content));

        // Gson is added after scalars, so string bodies still come back raw and the unread counts
        // can be checked as text.
        InteractiveService service = new Retrofit.Builder().baseUrl(StubApi.BASE)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(InteractiveService.class);
        String token = Global.getToken(), ts = com.cyredex.jynews.utils.Md5Helper.getTimeStamp();
        // The unread count is 1 before and 0 after postSetNoRead. After postDelNotice, a fresh
        // NoticeActivity hides its likes list and one notice row is left in the table.
        assertTrue(service.getNoReadCount("2", token).execute().body().contains("\"data\":1"));
        service.postSetNoRead("2", token).execute();
        assertTrue(service.getNoReadCount("2", token).execute().body().contains("\"data\":0"));
        service.postDelNotice("2", token, com.cyredex.jynews.utils.Md5Helper.getSignedString(token, ts), ts).execute();
        n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        final View empty = n.findViewById(R.id.upvote_listView);
        StubApi.waitFor(() -> empty.getVisibility() == View.GONE);
        assertEquals(1, StubApi.table("notices").size());
    }

    @Test
    public void noticesLeftBeforeAFailedRequestEndsStayQuiet() throws Exception {
        StubApi.login("13800000001", "secret1");
        // Calls the stub's stop path and waits 500 ms before the fragment's request. The finally
        // block resets the stub even if the body throws.
        StubApi.get("stub/stop");
        Thread.sleep(500);
        try {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            // commitNow attaches NoteFragment at once, so its request starts before the host is
            // paused, stopped and destroyed.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoteFragment()).commitNow();
            host.pause().stop().destroy();
            // 100 rounds of idle plus a 20 ms sleep (about 2 s) let the failed request's callback
            // reach the main thread. The test passes when that callback throws nothing on the gone
            // screen.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            StubApi.reset();
        }
    }

    /**
     * Waits on the adapter's count rather than the child count, so rows beyond the screen are
     * included. rows must equal the object's comment count at that moment.
     */
    private static CommentActivity comments(String objectId, String type, final int rows) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("objectId", objectId).putExtra("objectType", type);
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.listView_Comments);
        StubApi.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return a;
    }

    /**
     * Passes only when this exact toast appears; a different toast makes the wait fail.
     */
    private static void send(Dialog box, String content, final String toast) throws Exception {
        ShadowToast.reset(); // an earlier send's toast is not this one's
        ((EditText) box.findViewById(R.id.text_writecomment)).setText(content);
        box.findViewById(R.id.comment_send).performClick();
        StubApi.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The newest row, since each send appends its comment at the end of the stub table.
     */
    private static JsonObject last(String table) throws Exception {
        JsonArray rows = StubApi.table(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /**
     * getChildAt counts visible rows from the first one on screen, so row must be laid out and on
     * screen.
     */
    private static String text(View list, int row, int id) {
        return ((TextView) ((ListView) list).getChildAt(row).findViewById(id)).getText().toString();
    }
}
