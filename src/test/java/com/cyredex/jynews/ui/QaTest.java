/*
 * Drives the question-and-answer screens in Robolectric against the StubApi tables: the topic
 * list, a topic's detail page, the answer screen and the three "mine" lists. Each test starts from
 * the reset store and the account signed in by setUp, taps views, and then checks both the
 * on-screen text and the rows the server kept in StubApi.table. Replies arrive asynchronously, so
 * any assertion that depends on one is preceded by StubApi.waitFor with a condition on a toast or
 * a view. The private helpers open a topic and wait until its body shows, find a fragment's list
 * inside MyAskActivity once its view exists, read TextView text, and test topic_follows for a
 * topic id.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.fragment.MyAnswerFragment;
import com.cyredex.jynews.fragment.MyAskFragment;
import com.cyredex.jynews.fragment.MyFollowFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QaTest {
    @Before
    public void setUp() throws Exception {
        // The reset has to run before the login, so that the login lands in the fresh store; tests
        // that need a guest or a foreign token overwrite Global after this.
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
    }

    @Test
    public void topicsListFollowsAndUnfollows() throws Exception {
        // setup() runs create, start and resume, which sends the list request; rows exist only
        // once the reply is bound, hence the wait on the child count.
        Activity a = Robolectric.buildActivity(Ask8Activity.class).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.listview_ask);
        StubApi.waitFor(() -> lv.getChildCount() > 0);
        View row = lv.getChildAt(0);
        assertEquals("江小新", text(row, R.id.ask_author_name));
        // Seeded topic 1 has no followers and two questions, which the row shows as "0关注 | 2提问".
        assertEquals("0关注 | 2提问", text(row, R.id.ask_item_number));
        assertEquals("本地新闻编辑江小新在线答疑：城市交通、社区生活、政策解读，你问我答。", text(row, R.id.ask_item_title)); // the whole intro, cut only where two lines end

        // Both the like icon and its label toggle the follow. The first tap follows and the second
        // unfollows, and follows() confirms each one against the server table rather than only the
        // toast.
        row.findViewById(R.id.ask_item_like).performClick();
        StubApi.waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("1"));
        row.findViewById(R.id.ask_item_like_text).performClick();
        StubApi.waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!follows("1"));

        // A click at position 0 must open the detail screen for topic "1"; getNextStartedActivity
        // pops the intent that Robolectric recorded.
        lv.performItemClick(row, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("objectId"));
    }

    @Test
    public void topicShowsQuestionsFollowsAsksLikesSharesAndOpensReplies() throws Exception {
        final AskDetailActivity a = detail("1");
        assertEquals("江小新", text(a.getWindow().getDecorView(), R.id.ask_account_name));
        final ListView lv = (ListView) a.findViewById(R.id.ask_listView);
        // Child 0 is the unanswered question and child 1 is the answered one, as the reuse check
        // below relies on.
        View answered = lv.getChildAt(1);
        assertEquals("按计划年底前开通试运营。", text(answered, R.id.answer_content));
        // a row that showed an answer, reused for the unanswered question, shows none
        View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        // GONE proves that binding resets the answer section instead of keeping the stale content
        // of the recycled view.
        assertEquals(View.GONE, reused.findViewById(R.id.layout_answer).getVisibility());

        // On this screen the follow toasts have no "!", unlike the list screen, so the waits match
        // the exact text.
        a.findViewById(R.id.ask_follow_button).performClick();
        StubApi.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("1"));
        a.findViewById(R.id.ask_follow_button).performClick();
        StubApi.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!follows("1"));

        answered.findViewById(R.id.answer_dianzhan).performClick();
        StubApi.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // a reload started by the follow taps may land after the like and bind the row again
        StubApi.waitFor(() -> "6".equals(text(lv.getChildAt(1), R.id.answer_dianzhan_count)));
        // The like is checked on the server too: the post_like of the second answers row must read
        // 6.
        assertEquals("6", StubApi.table("answers").get(1).getAsJsonObject().get("post_like").getAsString());

        // The send button opens the ask dialog. An empty send is refused at once with a toast,
        // which is why the next assertion needs no wait.
        a.findViewById(R.id.ask_send_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.comment_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.text_writecomment)).setText("公交卡在哪里办理？");
        ask.findViewById(R.id.comment_send).performClick();
        StubApi.waitFor(() -> "提问成功，正在等待审核".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray qs = StubApi.table("questions");
        // An accepted question is appended, so it is the last row of the questions table.
        assertEquals("公交卡在哪里办理？", qs.get(qs.size() - 1).getAsJsonObject().get("question").getAsString());

        // The share opens a chooser; its EXTRA_INTENT carries the actual send intent, whose text
        // ends with the topic link.
        a.findViewById(R.id.news_detail_menu_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/portal/news/topic?topic=1"));

        // Clicking an answered question opens ReplyActivity with objectType "5".
        lv.performItemClick(answered, 1, 1);
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("5", reply.getStringExtra("objectType"));
    }

    @Test
    public void answerFromMyAnswersShowsOnTheTopic() throws Exception {
        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class).setup().get();
        ((ViewPager) mine.findViewById(R.id.my_ask_viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds MyAnswerFragment; list() waits until that fragment is attached
        // and its view is inflated.
        final ListView lv = list(mine, MyAnswerFragment.class);
        StubApi.waitFor(() -> lv.getChildCount() == 2);
        // the unanswered question, drawn in the row view of an answered one, still offers 回答
        assertEquals("已回答", text(lv.getChildAt(1), R.id.myanswer_answer));
        // Passing child 1 (answered) as the convertView for position 0 (unanswered) checks that
        // the label goes back to 回答.
        assertEquals("回答", text(lv.getAdapter().getView(0, lv.getChildAt(1), lv), R.id.myanswer_answer));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent started = shadowOf(mine).getNextStartedActivity();
        // Row 0 opens the answer screen for question 4.
        assertEquals("4", started.getStringExtra("questionId"));

        // The activity is built from the very intent the list started, so its extras, including
        // the question text checked next, are the ones the list passed.
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, started).setup().get();
        assertEquals("老小区加装电梯怎么申请？", text(answer.getWindow().getDecorView(), R.id.myanswer_text_ask));
        ((EditText) answer.findViewById(R.id.myanswer_text_answer)).setText("向街道提交业主同意书即可申请。");
        answer.findViewById(R.id.answer_send).performClick();
        StubApi.waitFor(() -> "回答成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful answer finishes the screen.
        assertTrue(answer.isFinishing());

        AskDetailActivity topic = detail("1");
        // After the answer, topic 1 counts 2 questions and 2 answers, and its first row now shows
        // the new answer.
        assertEquals("2提问/2回答", text(topic.getWindow().getDecorView(), R.id.ask_list_head));
        View row = ((ListView) topic.findViewById(R.id.ask_listView)).getChildAt(0);
        assertEquals("向街道提交业主同意书即可申请。", text(row, R.id.answer_content));
    }

    @Test
    public void mineDeletesMyQuestionAndUnfollowsATopic() throws Exception {
        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class).setup().get();
        // MyAskFragment sits on the pager's default page; the signed-in account owns one question.
        final ListView asked = list(mine, MyAskFragment.class);
        StubApi.waitFor(() -> asked.getChildCount() == 1);
        assertEquals("租房合同到期房东不退押金怎么办？", text(asked.getChildAt(0), R.id.myask_content));
        asked.getChildAt(0).findViewById(R.id.myask_delete).performClick();
        StubApi.waitFor(() -> "删除提问成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The row is removed from the adapter locally, and the server table drops from its seeded
        // 4 rows (the count the refusal test checks) to 3.
        assertEquals(0, asked.getAdapter().getCount());
        assertEquals(3, StubApi.table("questions").size());

        ((ViewPager) mine.findViewById(R.id.my_ask_viewpager)).setCurrentItem(2);
        // Page 2 holds MyFollowFragment, which lists the one seeded topic follow.
        final ListView followed = list(mine, MyFollowFragment.class);
        StubApi.waitFor(() -> followed.getChildCount() == 1);
        assertEquals("张律师", text(followed.getChildAt(0), R.id.myask_account_name));
        followed.getChildAt(0).findViewById(R.id.myask_nofollow).performClick();
        StubApi.waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, followed.getAdapter().getCount());
        // After the unfollow the whole topic_follows table is empty, so the seed had only this one
        // row.
        assertEquals(0, StubApi.table("topic_follows").size());
    }

    @Test
    public void shareBeforeTheTopicHasLoadedDoesNothing() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class).putExtra("objectId", "1");
        // Only create() runs, so the topic data has not arrived when share is tapped, and no
        // activity may start.
        AskDetailActivity a = Robolectric.buildActivity(AskDetailActivity.class, i).create().get();
        a.findViewById(R.id.news_detail_menu_share).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Lets the pending load finish within this test before it ends.
        StubApi.waitFor(() -> a.findViewById(R.id.news_body_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myQuestionsAnswersAndFollowsWithALostTokenShowTheirListError() throws Exception {
        // A token the server does not know makes all three list requests fail.
        Global.setToken("signed-in-elsewhere");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The three fragments are added to a bare host and committed at once, and each sends its
        // own request.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyAnswerFragment())
                .add(android.R.id.content, new MyFollowFragment()).add(android.R.id.content, new MyAskFragment()).commitNow();
        // Exactly three toasts are expected. showedToast matches any toast shown so far, so the
        // order in which the replies arrive does not matter.
        StubApi.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("获取回答列表出错") && ShadowToast.showedToast("获取关注列表出错")
                && ShadowToast.showedToast("获取提问列表出错"));
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        // Clearing both the account and the token makes the user a guest for this screen.
        Global.setCurrentAccount(null);
        Global.setToken(null);
        Activity a = Robolectric.buildActivity(Ask8Activity.class).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.listview_ask);
        StubApi.waitFor(() -> lv.getChildCount() > 0);
        // A guest's follow tap goes to the login screen instead of the server.
        lv.getChildAt(0).findViewById(R.id.ask_item_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The "my questions" entry still starts MyAskActivity. When that activity is built, it
        // finishes at once and starts the login screen itself.
        a.findViewById(R.id.layout_ask_myask).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class, started).setup().get();
        assertTrue(mine.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLikeAskOnEndedTopicAndForeignOrRepeatedAnswersAreRefused() throws Exception {
        // A second like on the same answer is refused by the server, and post_like stays at 6, so
        // it is not counted twice.
        final AskDetailActivity a = detail("1");
        View answered = ((ListView) a.findViewById(R.id.ask_listView)).getChildAt(1);
        answered.findViewById(R.id.answer_dianzhan).performClick();
        StubApi.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        answered.findViewById(R.id.answer_dianzhan).performClick();
        StubApi.waitFor(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", StubApi.table("answers").get(1).getAsJsonObject().get("post_like").getAsString());

        AskDetailActivity ended = detail("3");
        // Topic 3 is ended, so the server refuses the question and the questions table keeps its 4
        // rows.
        assertEquals("已结束", text(ended.getWindow().getDecorView(), R.id.ask_list_status));
        ended.findViewById(R.id.ask_send_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.text_writecomment)).setText("还能报名吗？请问");
        ask.findViewById(R.id.comment_send).performClick();
        StubApi.waitFor(() -> "该话题已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, StubApi.table("questions").size());

        // Question 3 of topic 1 already has an answer, and topic 2 does not have this account as
        // its expert; both are refused, and answers keeps its 2 rows.
        answer("1", "3", "已经回答过该问题");
        answer("2", "2", "只有话题专家可以回答");
        assertEquals(2, StubApi.table("answers").size());
    }

    /**
     * Builds AnswerActivity directly from extras. The question text "?" only labels the screen,
     * and the refusal toast must match exactly.
     */
    private static void answer(String topicId, String questionId, final String refusal) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("topicId", topicId).putExtra("questionId", questionId).putExtra("question", "?");
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.myanswer_text_answer)).setText("再回答一次这个问题。");
        a.findViewById(R.id.answer_send).performClick();
        StubApi.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens a topic and returns it only after news_body_view is VISIBLE, which is the sign that
     * the topic has loaded.
     */
    private static AskDetailActivity detail(String topicId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class).putExtra("objectId", topicId);
        final AskDetailActivity a = Robolectric.buildActivity(AskDetailActivity.class, i).setup().get();
        StubApi.waitFor(() -> a.findViewById(R.id.news_body_view).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * The pager creates its fragments after setup, so this waits until the fragment is found and
     * has a view, then returns its list.
     */
    private static ListView list(MyAskActivity a, Class<?> fragment) throws Exception {
        StubApi.waitFor(() -> find(a, fragment) != null && find(a, fragment).getView() != null);
        return (ListView) find(a, fragment).getView().findViewById(R.id.ask_item_listView);
    }

    /**
     * Returns the first attached fragment of the given class, or null if there is none yet.
     */
    private static Fragment find(MyAskActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f;
        }
        return null;
    }

    /**
     * Throws if the id is absent from parent or the view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * True if any row follows the topic, whatever the user id; the rows are not filtered by
     * account.
     */
    private static boolean follows(String topicid) throws Exception {
        for (JsonElement e : StubApi.table("topic_follows")) {
            if (e.getAsJsonObject().get("topicid").getAsString().equals(topicid)) return true;
        }
        return false;
    }
}
