/*
 * Exercises personal accounts end to end against the local API server, through the real activities
 * and fragments. Tests log in, click through the screens, follow each started intent into the next
 * activity with follow, and wait with StubApi.waitFor for asynchronous loads. Outcomes are checked
 * against the server's tables through row. The application form shares fillApplication and
 * pickPicture, the latter backed by the Pictures provider. Publishing and editing go through
 * preview.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.fragment.MpItemFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.ApiServer;


/** Personal accounts (个人号): the tab's feed, browsing and following, applying, publishing. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAccountTest {
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
    }

    /** The row of a stand-in table whose key has the value, or null. */
    private static JsonObject row(String table, String key, String value) throws Exception {
        // Linear scan returning the first match, compared as strings, so numeric ids are passed as
        // text.
        for (JsonElement e : StubApi.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Takes the next started intent off the activity's shadow, so repeated calls walk forward
     * through the starts. It checks the target class, then builds that activity from the same
     * intent so its extras arrive.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * User 13800000001 has no personal account, so the tab offers to apply instead of to publish.
     */
    @Test
    public void mpTabPagesTheFeedAndSendsAUserWithoutAnAccountToApply() throws Exception {
        StubApi.login("13800000001", "secret1");
        MpItemFragment feed = mpTab();
        // The first page holds 20 posts.
        StubApi.waitFor(() -> feed.adapter.getCount() == 20);
        assertEquals("校园开放日", feed.adapter.getItem(0).getPost_title());

        // the list comes to rest with its last row shown (the fragment is the list's scroll listener)
        ListView lv = (ListView) feed.getView().findViewById(R.id.newstop_lv);
        // First visible 15 plus 5 visible out of 20 puts the last row, index 19, on screen.
        feed.onScroll(lv, 15, 5, 20);
        feed.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Coming to rest there loads the next page, which adds 3 posts for 23 in all.
        StubApi.waitFor(() -> feed.adapter.getCount() == 23);
        assertEquals("我的第一篇文章", feed.adapter.getItem(22).getPost_title());

        TextView header = (TextView) feed.getView().findViewById(R.id.tv_gerenhao_fabiao);
        // Without an account, the header asks the user to become a personal account and the
        // my-follow entry stays hidden.
        assertEquals("成为个人号", header.getText().toString());
        assertEquals(View.GONE, feed.getView().findViewById(R.id.tv_my_follow).getVisibility());
        header.performClick();
        assertEquals(GeRenHaoRegisterActivity.class.getName(), shadowOf(feed.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browseAccountsAndFollowChangesTheCountTheServerHolds() throws Exception {
        StubApi.login("13800000001", "secret1");
        AllFollowActivity all = Robolectric.buildActivity(AllFollowActivity.class).setup().get();
        ListView accounts = (ListView) all.findViewById(R.id.listView_all_mp);
        // The first page of accounts holds 10.
        StubApi.waitFor(() -> accounts.getAdapter() != null && accounts.getCount() == 10);
        // the list comes to rest at its end: the next page
        accounts.setSelection(9);
        StubApi.waitFor(() -> accounts.getLastVisiblePosition() == 9);
        // The listener is read from AbsListView's private field, so the test can call it directly
        // once the selection has settled.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(accounts, "mOnScrollListener");
        scroll.onScrollStateChanged(accounts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the list to every account on the server.
        StubApi.waitFor(() -> accounts.getCount() == StubApi.table("mps").size());

        // Passing the row's view and position 2 as both position and id sends the click through
        // the list's item listener as a tap would.
        accounts.performItemClick(accounts.getAdapter().getView(2, null, accounts), 2, 2);
        MpInfoActivity info = follow(all, MpInfoActivity.class);
        assertEquals("江阴老街", ((TextView) info.findViewById(R.id.mp_name)).getText().toString());
        assertEquals("老街巷里的故事", ((TextView) info.findViewById(R.id.mp_intro)).getText().toString());
        // The fans count shown before following matches the server's follower_count of 8.
        assertEquals("8", ((TextView) info.findViewById(R.id.mp_fans_count)).getText().toString());
        StubApi.waitFor(() -> info.adapter.getCount() == 2);
        assertEquals("老街上的手艺人", info.adapter.getItem(0).getPost_title());

        TextView button = (TextView) info.findViewById(R.id.button_follow_mp);
        button.performClick();
        StubApi.waitFor(() -> button.getText().toString().equals("已关注"));
        // Following raises the server's count from 8 to 9.
        assertEquals("9", row("mps", "id", "1103").get("follower_count").getAsString());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        LinearLayout gallery = (LinearLayout) account.findViewById(R.id.id_gallery);
        // The account screen's gallery shows this user's 3 followed accounts, the one just
        // followed included.
        StubApi.waitFor(() -> gallery.getChildCount() == 3);
        account.findViewById(R.id.acount_follow).performClick();
        MyFollowActivity mine = follow(account, MyFollowActivity.class);
        // The newly followed account is third in the follow list.
        assertEquals("江阴老街", mine.adapter.getItem(2).getMpname());
        // an account's intro shows as written, even when it starts with a date
        View row = mine.adapter.getView(1, null, (ListView) mine.findViewById(R.id.listView_mpList));
        assertEquals("2018-05-01 起每周推荐周末去哪儿玩", ((TextView) row.findViewById(R.id.mp_myfollow_intro)).getText().toString());

        // opened from my follows it shows as followed, and a tap unfollows
        ((ListView) mine.findViewById(R.id.listView_mpList)).performItemClick(null, 2, 2);
        TextView followed = (TextView) follow(mine, MpInfoActivity.class).findViewById(R.id.button_follow_mp);
        assertEquals("已关注", followed.getText().toString());
        followed.performClick();
        StubApi.waitFor(() -> followed.getText().toString().equals("关注"));
        assertEquals("8", row("mps", "id", "1103").get("follower_count").getAsString());
        // Unfollowing brings the count back to 8 and removes this user's follow row, leaving 2.
        assertEquals(2, StubApi.table("mp_follows").size());
    }

    @Test
    public void aPageTheNetworkFailedToBringIsAskedForAgain() throws Exception {
        // With the server down, the first page request fails.
        ApiServer.stop();
        AllFollowActivity all = Robolectric.buildActivity(AllFollowActivity.class).setup().get();
        ListView accounts = (ListView) all.findViewById(R.id.listView_all_mp);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(accounts, "mOnScrollListener");
        // Lets the failed call come back and leaves the list empty.
        settle();
        // the network is back: the empty list at rest asks for the first page
        StubApi.reset();
        scroll.onScrollStateChanged(accounts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubApi.waitFor(() -> accounts.getAdapter() != null && accounts.getCount() == 10);

        accounts.setSelection(9);
        StubApi.waitFor(() -> accounts.getLastVisiblePosition() == 9);
        // The second page fails the same way and must be requested again on the next rest.
        ApiServer.stop();
        scroll.onScrollStateChanged(accounts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        StubApi.reset();
        scroll.onScrollStateChanged(accounts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubApi.waitFor(() -> accounts.getCount() == StubApi.table("mps").size());
    }

    /** Idles the main looper for a while: a failed call lands, with nothing to show for it. */
    private static void settle() throws InterruptedException {
        // About 500 ms in 25 steps of 20 ms, idling between sleeps so callbacks posted from
        // request threads run.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stands in for the media store: a picked picture's row names a file on disk. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by pickPicture before the provider is registered; query reads it on every call.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or arguments, returns one row whose _data column holds
            // the file path, which the form reads to find the picture.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{file.getAbsolutePath()});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Fills every text field, with both password fields equal, but leaves the SMS code and the
     * picture empty for each test to supply.
     */
    private static GeRenHaoRegisterActivity fillApplication() throws Exception {
        GeRenHaoRegisterActivity form = Robolectric.buildActivity(GeRenHaoRegisterActivity.class).setup().get();
        type(form, R.id.ed_gerenhao_register_gzh_name, "江小新说");
        type(form, R.id.ed_gerenhao_register_gzh_detail, "身边的小事");
        type(form, R.id.ed_gerenhao_register_yyz_name, "江小新");
        type(form, R.id.ed_gerenhao_register_sfz, "320281199001010011");
        type(form, R.id.ed_gerenhao_register_zfb, "jxx@example.com");
        type(form, R.id.ed_gerenhao_register_phone, "13800000001");
        type(form, R.id.ed_gerenhao_register_password, "secret12");
        type(form, R.id.ed_gerenhao_register_password2, "secret12");
        return form;
    }

    private static void pickPicture(GeRenHaoRegisterActivity form) throws Exception {
        // Copies a real PNG into a temp file so the form has decodable bytes to upload.
        Pictures.file = File.createTempFile("head", ".png");
        Files.write(Pictures.file.toPath(), Files.readAllBytes(new File("stubs/server/static/mp_avatar.png").toPath()));
        // Registers the provider under the authority the returned uri uses below.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        form.findViewById(R.id.rv_gerenhao_register).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the picker as the gallery would: RESULT_OK with a content uri the provider
        // resolves to the temp file.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        // The picture is uploaded as soon as it is picked; this toast marks that the upload has
        // finished.
        StubApi.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void applyWithTheSmsCodeAndAPicture() throws Exception {
        StubApi.login("13800000001", "secret1");
        GeRenHaoRegisterActivity form = fillApplication();
        // Asks the server to send a code by SMS for the phone number on the form.
        form.findViewById(R.id.bt_gerenhao_register_get_yzm).performClick();
        StubApi.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read back from the server's sms table for that number.
        type(form, R.id.ed_gerenhao_register_yzm, row("sms", "username", "13800000001").get("code").getAsString());
        pickPicture(form);

        form.findViewById(R.id.bt_gerenhao_register_commit).performClick();
        // The form closes itself once the server accepts the application.
        StubApi.waitFor(() -> form.isFinishing());
        assertEquals("注册成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // The new account is created with id 1.
        JsonObject mp = row("mps", "id", "1");
        assertEquals("江小新说", mp.get("mpname").getAsString());
        assertEquals("身边的小事", mp.get("intro").getAsString());
        // The avatar is stored as a URL under the server's upload path.
        assertTrue(mp.get("avatar").getAsString().matches("https://api.newsapp.example/data/upload/.*"));
        // The applying user is now flagged as a personal account.
        assertEquals(1, row("users", "userid", "1").get("ismp").getAsInt());
    }

    @Test
    public void applicationRefusesMissingFieldsAndAWrongCode() throws Exception {
        StubApi.login("13800000001", "secret1");
        GeRenHaoRegisterActivity form = fillApplication();
        type(form, R.id.ed_gerenhao_register_password2, "other12");
        form.findViewById(R.id.bt_gerenhao_register_commit).performClick();
        // The checks run in a fixed order: passwords, then picture, then code. The first three
        // toast at once, with no request made, so no wait is needed.
        assertEquals("请确认两次密码输入一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_gerenhao_register_password2, "secret12");
        form.findViewById(R.id.bt_gerenhao_register_commit).performClick();
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        pickPicture(form);
        form.findViewById(R.id.bt_gerenhao_register_commit).performClick();
        assertEquals("请输入输入验证码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_gerenhao_register_yzm, "000000");
        form.findViewById(R.id.bt_gerenhao_register_commit).performClick();
        // A wrong code is refused only by the server, so this toast is awaited.
        StubApi.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused application creates no account.
        assertNull(row("mps", "id", "1"));
    }

    /**
     * The 个人号 tab's fragment as the tab shows it. Robolectric's clock stands still while the looper
     * idles, so the pull header's scrolls are given no time to take.
     */
    private static MpItemFragment mpTab() {
        // A plain FragmentActivity hosts the fragment directly, with no tabs around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MpItemFragment feed = new MpItemFragment();
        // commitNow attaches the fragment at once, so its view exists on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        PtrFrameLayout pull = (PtrFrameLayout) feed.getView().findViewById(R.id.news_refresh);
        // Zero close durations let the pull header return to rest without waiting for clock time.
        pull.setDurationToClose(0);
        pull.setDurationToCloseHeader(0);
        return feed;
    }

    private static void preview(FaBiaoActivity write) throws Exception {
        // Publishing goes through the preview screen; its send button submits the post.
        write.findViewById(R.id.fabiao_preview).performClick();
        GerenhaoPreviewActivity preview = follow(write, GerenhaoPreviewActivity.class);
        preview.findViewById(R.id.fabiao_yulan_send).performClick();
        StubApi.waitFor(() -> preview.isFinishing());
        assertEquals("发表成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishAPostThatShowsInTheAccountsPosts() throws Exception {
        // User 13800001301 already owns a personal account with one post.
        StubApi.login("13800001301", "secret1301");
        MpItemFragment feed = mpTab();
        TextView publish = (TextView) feed.getView().findViewById(R.id.tv_gerenhao_fabiao);
        // With an account, the header offers to publish.
        assertEquals("发表", publish.getText().toString());
        publish.performClick();
        FaBiaoActivity write = follow(feed.getActivity(), FaBiaoActivity.class);
        TextView tip = (TextView) write.findViewById(R.id.fabiao_tip);
        // The notice text loads asynchronously and must arrive before the form is used.
        StubApi.waitFor(() -> tip.getText().toString().startsWith("发表须知"));
        type(write, R.id.fabiao_title, "江小号的新文章");
        type(write, R.id.fabiao_content, "新文章的正文");
        preview(write);
        // The new post gets id 5102, the next after the account's existing post.
        assertEquals("5102", row("mp_posts", "post_title", "江小号的新文章").get("id").getAsString());

        // For an account owner, this entry opens the user's own account page.
        feed.getView().findViewById(R.id.tv_my_follow).performClick();
        MpInfoActivity mine = follow(feed.getActivity(), MpInfoActivity.class);
        assertEquals("江小号", ((TextView) mine.findViewById(R.id.mp_name)).getText().toString());
        // The account now lists 2 posts, with the new one first.
        StubApi.waitFor(() -> mine.adapter.getCount() == 2);
        assertEquals("江小号的新文章", mine.adapter.getItem(0).getPost_title());
    }

    @Test
    public void myAccountsPostIsEditedInPlaceThenDeleted() throws Exception {
        StubApi.login("13800001301", "secret1301");
        MpItemFragment feed = mpTab();
        feed.getView().findViewById(R.id.tv_my_follow).performClick();
        MpInfoActivity mine = follow(feed.getActivity(), MpInfoActivity.class);
        ListView posts = (ListView) mine.findViewById(R.id.listView_mpNewsList);
        StubApi.waitFor(() -> mine.adapter.getCount() == 1);

        // Tapping the owner's own post opens it in the editor rather than for reading.
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        FaBiaoActivity edit = follow(mine, FaBiaoActivity.class);
        EditText title = (EditText) edit.findViewById(R.id.fabiao_title);
        // The editor loads the post asynchronously, so the existing title is awaited first.
        StubApi.waitFor(() -> title.getText().toString().equals("我的第一篇文章"));
        title.setText("改过的第一篇");
        preview(edit);
        // The table keeps 23 rows and post 5101 carries the new title, so the edit changed the
        // post in place.
        assertEquals(23, StubApi.table("mp_posts").size());
        assertEquals("改过的第一篇", row("mp_posts", "id", "5101").get("post_title").getAsString());

        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        FaBiaoActivity again = follow(mine, FaBiaoActivity.class);
        // Deleting asks for confirmation; the positive button confirms it.
        again.findViewById(R.id.fabiao_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubApi.waitFor(() -> again.isFinishing());
        assertNull(row("mp_posts", "id", "5101"));
        // The account page started the editor for a result; delivering this result code makes it
        // reload, and the list then empties.
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 1111, null);
        StubApi.waitFor(() -> mine.adapter.getCount() == 0);
    }
}
