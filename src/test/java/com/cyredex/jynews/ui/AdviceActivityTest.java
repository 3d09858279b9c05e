/*
 * Tests the feedback screens against StubApi's "advice" table: MyAdviceActivity lists the user's
 * feedback with the editors' replies and loads a common-questions page in a WebView, and
 * AdviceActivity writes new feedback with an optional photo chosen through a dialog. setUp logs in
 * the seeded user, whose two rows are in the table from the start. The first test goes from
 * AccountActivity through the list to sending text with an uploaded photo, then checks the stored
 * row and that the new row is listed. The other tests cover a camera returning no picture, text
 * that is too short, and a token the server no longer knows.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
    }

    private static String text(ListView list, int row, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the read text
        // belongs only to that row.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static MyAdviceActivity openHelp(AccountActivity account) {
        // Opening through AccountActivity's click tests the intent it actually starts.
        account.findViewById(R.id.account_feedback).performClick();
        return Robolectric.buildActivity(MyAdviceActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedbackWithPhotoIsSentAndListedWithTheReplies() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        MyAdviceActivity help = openHelp(account);

        // my feedback, newest first, with the editors' reply
        final ListView list = help.findViewById(R.id.myadvice_listView);
        // Both seeded rows load, newest first, so row 1 is the older one that has a reply.
        StubApi.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("视频频道有时加载很慢，希望改进。", text(list, 1, R.id.advice_content));
        assertEquals("感谢反馈，我们已优化视频加载速度。", text(list, 1, R.id.advice_answer));
        // a row without a reply, drawn in the row view that showed one, shows none
        View answered = list.getAdapter().getView(1, null, list);
        // Reusing the answered row's view for row 0 checks that the adapter clears the reply text
        // instead of leaving the old one.
        assertEquals("", ((TextView) list.getAdapter().getView(0, answered, list).findViewById(R.id.advice_answer)).getText().toString());

        // the common questions page
        String faq = shadowOf((WebView) help.findViewById(R.id.commonq_webview)).getLastLoadedUrl();
        // Fetches the URL the WebView last loaded, which must answer 200 with an HTML content
        // type.
        HttpURLConnection page = (HttpURLConnection) new URL(faq).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));

        help.findViewById(R.id.my_advice_write).performClick();
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        advice.findViewById(R.id.advice_button).performClick();
        // The gallery choice starts an ACTION_PICK request for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.baoliao_photo_selected).performClick();
        Intent picker = shadowOf(advice).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(advice).receiveResult(picker, Activity.RESULT_OK, PickedPhoto.create(advice, "advice.png"));
        assertEquals(View.VISIBLE, advice.findViewById(R.id.layout_baoliao_image1).getVisibility());
        // The photo upload finishes off the main thread; one entry in urlMap means its URL has
        // come back.
        StubApi.waitFor(() -> advice.urlMap.size() == 1);

        ((EditText) advice.findViewById(R.id.advice_content)).setText("评论区加载不出来");
        advice.findViewById(R.id.advice_send).performClick();
        StubApi.waitFor(advice::isFinishing);
        assertEquals("反馈成功，请等待小编审核", ShadowToast.getTextOfLatestToast());

        JsonArray rows = StubApi.table("advice");
        JsonObject sent = rows.get(rows.size() - 1).getAsJsonObject();
        // The new row belongs to user id "1", the logged-in seeded user.
        assertEquals("1", sent.get("userid").getAsString());
        String content = sent.get("content").getAsString();
        // The photo URL is appended to the text as [{file:"…"}].
        assertTrue(content, content.startsWith("评论区加载不出来[{file:\"https://"));
        // The text between the first and last double quote is the uploaded URL.
        assertTrue(PickedPhoto.servedBack(content.substring(content.indexOf('"') + 1, content.lastIndexOf('"'))));

        // shown in my feedback the next time
        MyAdviceActivity again = openHelp(account);
        final ListView newList = again.findViewById(R.id.myadvice_listView);
        // A third row appears, and as the newest it is row 0.
        StubApi.waitFor(() -> newList.getAdapter().getCount() == 3);
        assertEquals(content, text(newList, 0, R.id.advice_content));
    }

    @Test
    public void aCameraThatHandsBackNoPictureAddsNone() throws Exception {
        // With CAMERA granted, the camera choice starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        advice.findViewById(R.id.advice_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baoliao_photo).performClick();
        Intent camera = shadowOf(advice).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A RESULT_OK with an empty intent carries no picture, so the image slot stays hidden.
        shadowOf(advice).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, advice.findViewById(R.id.layout_baoliao_image1).getVisibility());
    }

    @Test
    public void shortTextIsRefusedAndALostTokenLeadsToLogin() throws Exception {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) advice.findViewById(R.id.advice_content)).setText("不好用");
        advice.findViewById(R.id.advice_send).performClick();
        // "不好用" has 3 characters, below the 5-character minimum, so nothing is posted and the
        // table still has 2 rows.
        assertEquals("输入内容不能少于5个字", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StubApi.table("advice").size());

        // A token the server does not know makes MyAdviceActivity finish, open LoginActivity and
        // show the lost-login toast.
        Global.setToken("signed-in-elsewhere");
        MyAdviceActivity help = Robolectric.buildActivity(MyAdviceActivity.class).setup().get();
        StubApi.waitFor(help::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录信息丢失，请检查是否在其他终端上登录", ShadowToast.getTextOfLatestToast());

        // left before the reply comes
        Global.setToken("signed-in-elsewhere");
        // Destroyed before the reply arrives; the loop then runs the main looper for about 2 s
        // (100 × 20 ms), so a late reply is handled after destroy and the test fails only if that
        // throws.
        Robolectric.buildActivity(MyAdviceActivity.class).setup().pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
