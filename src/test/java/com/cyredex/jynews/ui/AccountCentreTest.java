/*
 * Tests the personal centre (AccountActivity) and the screens it opens, namely profile,
 * favourites, history and settings, against the API server, and reads the server's tables through
 * StubApi.table to check what each action wrote. No Frames clock runs here. StubApi.waitFor
 * instead idles the main looper and sleeps 20 ms a round, up to 500 rounds, until a condition
 * holds. setUp resets the server, loads the app setting from the app's storage into Global and
 * clears the signed flag. A screen reached by a click is built from the intent that click started,
 * either through AccountTest.follow or by hand.
 */
package com.cyredex.jynews.ui;

import static android.os.Looper.getMainLooper;
import static com.cyredex.jynews.ui.AccountTest.follow;
import static com.cyredex.jynews.ui.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.CollectResult;
import com.cyredex.jynews.fragment.CollectFragment;
import com.cyredex.jynews.fragment.HisFragment;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.zxing.ZxingWebViewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Retrofit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.ApiServer;

/** The personal centre, the profile, favourites and history, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    @Before
    public void setUp() throws Exception {
        // Also clears Global's token and account, so each test begins as a visitor until it calls
        // login.
        StubApi.reset();
        Global.setCurrentSetting(SettingHelper.getAppSetting(RuntimeEnvironment.getApplication()));
        // Global is set through static calls, so the signed flag is cleared here rather than left
        // as an earlier test set it.
        Global.setIsSigned(0);
    }

    /**
     * Linear search of the table's JSON rows, comparing the field as a string; returns null when
     * no row matches, which the delete checks rely on.
     */
    static JsonObject row(String table, String key, String value) throws Exception {
        for (JsonElement e : StubApi.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Built after any login, so the centre reads the account that login put in Global.
     */
    static AccountActivity centre() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void personalCentreSignsInOnceADayAndOpensEachEntry() throws Exception {
        StubApi.login("13800000001", "secret1");
        AccountActivity centre = centre();
        assertEquals("江小新", ((TextView) centre.findViewById(R.id.account_username)).getText().toString());

        centre.findViewById(R.id.account_signin).performClick();
        // The sign-in reply opens the result screen; the intent is only peeked here so it can be
        // taken next.
        StubApi.waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent signed = shadowOf(centre).getNextStartedActivity();
        assertEquals("今日签到成功", signed.getStringExtra("sign"));
        assertEquals("已签到", ((TextView) centre.findViewById(R.id.account_signin)).getText().toString());
        SignResultActivity list = Robolectric.buildActivity(SignResultActivity.class, signed).setup().get();
        TextView count = (TextView) list.findViewById(R.id.sign_result_count);
        // The result screen loads its count by its own request, hence another wait.
        StubApi.waitFor(() -> count.getText().toString().equals("已累计签到 1 天"));

        // A second sign-in on the same day gets a different message and must not add to the score.
        centre.findViewById(R.id.account_signin).performClick();
        StubApi.waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals("今天您已经签到过了", shadowOf(centre).getNextStartedActivity().getStringExtra("sign"));
        // The user's score as the server holds it after the single counted sign-in.
        assertEquals("125", row("users", "userid", "1").get("score").getAsString());

        // entries[i] must open screens[i]; some screens are shared, for example the head and the
        // name both open AccountInfoActivity.
        int[] entries = {R.id.iv_account_head, R.id.account_username, R.id.account_comment, R.id.account_history,
                R.id.account_collection, R.id.account_point, R.id.account_card, R.id.account_gerenhao, R.id.acount_follow,
                R.id.acount_note, R.id.account_ask, R.id.account_activities, R.id.account_baoliao,
                R.id.account_feedback, R.id.account_setting};
        Class<?>[] screens = {AccountInfoActivity.class, AccountInfoActivity.class, MyCommentActivity.class,
                CollectActivity.class, CollectActivity.class, WebActivity.class, ZxingWebViewActivity.class,
                GeRenHaoRegisterActivity.class, MyFollowActivity.class, NoticeActivity.class, Ask8Activity.class,
                WebActivity.class, BaoLiaoActivity.class, MyAdviceActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            // Each intent is taken as it is read, so every click is checked against its own start
            // only.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void centreOpensWithoutTheNetworkAndMayBeLeftBeforeTheFollowsLand() throws Exception {
        // a token kept from last time, its account not loaded yet, and no network
        StubApi.login("13800000001", "secret1");
        // Only the account is cleared, so the centre has a token but must fetch the account, with
        // the server down.
        Global.setCurrentAccount(null);
        ApiServer.stop();
        AccountActivity offline = centre();
        // Some toast must appear when the request fails; its text is not checked.
        StubApi.waitFor(() -> ShadowToast.getLatestToast() != null);
        offline.findViewById(R.id.account_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        // back at once, before the followed accounts arrive (the stand-in answers while it holds its lock)
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
        ApiServer server = ApiServer.start();
        // While this thread holds the server's lock the server cannot answer, so the activity is
        // finished and destroyed before any reply lands.
        synchronized (server) {
            ActivityController<AccountActivity> left = Robolectric.buildActivity(AccountActivity.class).setup();
            left.get().finish();
            left.pause().stop().destroy();
        }
        // After the lock is released, 50 rounds of sleeping and idling deliver the late replies to
        // the destroyed screen; the test passes if nothing throws.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void profileSavesWhatIsEntered() throws Exception {
        // this user is a man and has no Alipay account, real name or signature yet
        StubApi.login("13800000002", "secret2");
        // The signature is cleared locally, so the profile is shown with a null value.
        Global.getCurrentAccount().setUser_signature(null);
        AccountActivity centre = centre();
        centre.findViewById(R.id.iv_account_head).performClick();
        AccountInfoActivity info = follow(centre, AccountInfoActivity.class);
        assertEquals("", ((TextView) info.findViewById(R.id.account_zfb2)).getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.account_change_sex_image)).getText().toString());

        info.findViewById(R.id.layout_change_name).performClick();
        Intent ask = shadowOf(info).getNextStartedActivity();
        InputActivity input = Robolectric.buildActivity(InputActivity.class, ask).setup().get();
        ((EditText) input.findViewById(R.id.ed_activity_input)).setText("新昵称");
        input.findViewById(R.id.bt_activity_input_sure).performClick();
        // Hands the input screen's result back to the profile screen, as if it had returned, so
        // the profile saves the new name.
        shadowOf(info).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        StubApi.waitFor(() -> row("users", "userid", "2").get("nickname").getAsString().equals("新昵称"));
        JsonObject user = row("users", "userid", "2");
        // Saving the name keeps the other fields as they were: sex "0" (shown as man above) and
        // the empty account and real name.
        assertEquals("0", user.get("sex").getAsString());
        assertEquals("", user.get("aliaccount").getAsString());
        assertEquals("", user.get("truename").getAsString());

        info.findViewById(R.id.layout_change_sex).performClick();
        // Choosing female in the dialog saves sex "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.change_sex_female).performClick();
        StubApi.waitFor(() -> row("users", "userid", "2").get("sex").getAsString().equals("1"));

        // the picture taken is saved as headicon.png; 完成 uploads it and saves its address
        File head = new File(Environment.getExternalStorageDirectory(), "Documents/jynews/headicon.png");
        head.getParentFile().mkdirs();
        // The path is resolved from the working directory, so the test must run from the project
        // root.
        Files.copy(new File("stubs/server/static/avatar.png").toPath(), head.toPath());
        info.findViewById(R.id.layout_change_head).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.change_head_finish).performClick();
        // Waits until the stored avatar points at the upload folder, then fetches that file from
        // the test server.
        StubApi.waitFor(() -> row("users", "userid", "2").get("avatar").getAsString().startsWith("https://api.app-server.example/data/upload/"));
        String avatar = row("users", "userid", "2").get("avatar").getAsString();
        try (InputStream in = new URL(avatar.replace("api.app-server.example", "api.newsapp.example:5566")).openStream()) {
            // The fetched file's byte count must equal the copied picture's.
            assertEquals(head.length(), in.readAllBytes().length);
        }
        // the account API's own avatar upload is a multipart call signed in its address
        Request upload = new Retrofit.Builder().baseUrl(StubApi.BASE).build().create(AccountService.class).uploadAvatarFile("t", "s", "1",
                RequestBody.create(null, "head"), MultipartBody.Part.createFormData("file", head.getName(), RequestBody.create(null, head))).request();
        // The request is only built, not sent; the token, sign and timestamp go into the query
        // string while the file goes in the multipart body.
        assertEquals(StubApi.BASE + "user/uploadavatar?token=t&sign=s&timestamp=1", upload.url().toString());
    }

    @Test
    public void favouritesPageAndDeleteAndHistoryDeletes() throws Exception {
        StubApi.login("13800000001", "secret1");
        AccountActivity centre = centre();
        centre.findViewById(R.id.account_collection).performClick();
        CollectActivity collect = follow(centre, CollectActivity.class);
        ListView favourites = (ListView) collect.fragmentList.get(0).getView().findViewById(R.id.collect_listView);
        // The first page of favourites holds 10 rows.
        StubApi.waitFor(() -> favourites.getCount() == 10);
        assertEquals("江边绿道全线贯通", ((CollectResult.DataBean.ItemBean) favourites.getItemAtPosition(0)).getPost_title());

        AbsListView.OnScrollListener scroll = shadowOf(favourites).getOnScrollListener();
        // The scroll listener is called as at the list's end: first 0, visible 10, total 10, then
        // idle; the next page adds 2 rows.
        scroll.onScroll(favourites, 0, 10, 10);
        scroll.onScrollStateChanged(favourites, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubApi.waitFor(() -> favourites.getCount() == 12);

        collect.findViewById(R.id.collect_edit).performClick();
        assertEquals(View.VISIBLE, collect.findViewById(R.id.toolbar_editor).getVisibility());
        // In edit mode a tap marks a row instead of opening it, as the empty started-activity
        // check shows.
        favourites.performItemClick(null, 0, 0);
        favourites.performItemClick(null, 11, 11);
        assertTrue(shadowOf(collect).peekNextStartedActivity() == null);
        collect.findViewById(R.id.collect_delete).performClick();
        // Deleting the two marked rows leaves 10 both in the list and in the collects table; posts
        // 912 and 901 are the ones removed.
        StubApi.waitFor(() -> favourites.getCount() == 10);
        assertEquals(10, StubApi.table("collects").size());
        assertTrue(row("collects", "post_id", "912") == null && row("collects", "post_id", "901") == null);

        ((ViewPager) collect.findViewById(R.id.collect_viewpager)).setCurrentItem(1);
        ListView history = (ListView) collect.fragmentList.get(1).getView().findViewById(R.id.collect_listView);
        StubApi.waitFor(() -> history.getCount() == 2);
        history.performItemClick(null, 1, 1);
        collect.findViewById(R.id.collect_delete).performClick();
        StubApi.waitFor(() -> history.getCount() == 1);
        // Only the marked row 1 is deleted: post 951 goes and 952 stays.
        assertTrue(row("history", "post_id", "951") == null && row("history", "post_id", "952") != null);
    }

    @Test
    public void favouritesLeftBeforeTheirEmptyListLandsCrashNothing() throws Exception {
        StubApi.login("13800000002", "secret2"); // this user has no favourites
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CollectFragment()).commitNow();
        host.destroy();
        // Real time, not looper time, so the request's reply can arrive on its own thread before
        // the idle below.
        Thread.sleep(500); // the empty list lands meanwhile
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void historyLeftBeforeItsEmptyListComesStaysQuiet() throws Exception {
        StubApi.login("13800001301", "secret1301");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HisFragment()).commitNow();
        host.pause().stop().destroy();
        // 100 rounds of idling and 20 ms sleeps let the empty history reply reach the destroyed
        // fragment.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void settingsHoldFontNightModeWifiHintAndClearTheCache() throws Exception {
        AccountActivity centre = centre();
        centre.findViewById(R.id.account_setting).performClick();
        SettingActivity setting = follow(centre, SettingActivity.class);
        // No one is logged in, so the log-out entry is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.setting_logout).getVisibility());

        // NewsDetailActivity sets the article's text size from this value (1 largest .. 4 smallest)
        setting.findViewById(R.id.setting_font_1).performClick();
        assertEquals(1, SettingHelper.getAppSetting(setting).getUserSetting().getNewsFontSize());
        assertTrue(new File(setting.getFilesDir(), "jynews/appconfig.obj").isFile()); // in the app's own storage

        setting.findViewById(R.id.setting_night).performClick();
        try {
            assertTrue(SettingHelper.getAppSetting(setting).getUserSetting().getIsNightMode());
            // A centre built after the switch must open in night mode.
            AccountActivity night = centre();
            assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            android.content.res.TypedArray a = night.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            // The blue byte of the window background must be below 0x80; for example 0xFF303030
            // gives 0x30, while the white default gives 0xFF and fails.
            assertTrue("dark window background", (a.getColor(0, 0xFFFFFFFF) & 0xFF) < 0x80);
            a.recycle();
        } finally {
            // The default night mode is set by a static call, so it is restored here whether or
            // not the checks above pass.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        setting.findViewById(R.id.setting_wifi).performClick();
        // The Wi-Fi hint is kept in the "wifi_tag" preferences; "1" means on, and "0" is read when
        // the key is absent.
        assertEquals("1", setting.getSharedPreferences("wifi_tag", 0).getString("wifi_msg", "0"));

        File cached = new File(setting.getCacheDir(), "page.html");
        // A one-byte file in the cache directory, which clearing the cache must remove.
        Files.write(cached.toPath(), new byte[]{1});
        setting.findViewById(R.id.setting_clear).performClick();
        waitForToast("缓存已清除");
        assertFalse(cached.exists());
    }
}
