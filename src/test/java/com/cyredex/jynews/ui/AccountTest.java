/*
 * Drives the account screens under Robolectric against StubApi: registering with an SMS code,
 * logging in and out, resetting a password, and reacting when the server no longer knows a saved
 * token. Every test starts from StubApi.reset() and from the settings file loaded into Global, so
 * Global's current account and token are the shared state the assertions read. The helpers type
 * into fields, rebuild whichever activity a screen started from its intent, wait for toasts, read
 * the code StubApi recorded for a phone, and build a raw PDU so the app's own SMS receiver fills
 * the code in.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.utils.SettingHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Register, log in and out, reset the password, and a login the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        // Resets StubApi so the seeded users are back and no token or row from an earlier test
        // survives; tests then log in with the seeded phone and password without registering
        // first.
        StubApi.reset();
        Global.setCurrentSetting(SettingHelper.getAppSetting(RuntimeEnvironment.getApplication())); // as WelcomeActivity does: the settings file
    }

    /**
     * Replaces the field's whole text. It throws ClassCastException if the id is not an EditText
     * and NullPointerException if the layout lacks the id.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes the recorded start, so calling follow twice for one start
     * fails. If nothing was started, next is null and the class-name check throws. The activity is
     * built with the same intent, so extras such as "from" reach it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void waitForToast(final String text) throws Exception {
        // ShadowToast.showedToast matches any toast shown so far, not only the latest. Server
        // replies arrive off the main thread, so the check waits instead of asserting at once.
        StubApi.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The code the stand-in "sent" to this phone. */
    static String smsCode(String phone) throws Exception {
        // Returns the code of the first "sms" row whose username equals phone, or null when no row
        // matches.
        for (JsonElement e : StubApi.table("sms")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("username").getAsString().equals(phone)) return row.get("code").getAsString();
        }
        return null;
    }

    /** An SMS-DELIVER PDU (GSM, UCS-2 text) as the radio hands it to SMS_RECEIVED. */
    static byte[] smsPdu(String text) {
        // UCS-2 text is two big-endian bytes per character, so a five-character text gives a
        // 10-byte body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header ends with the body length. ByteArrayOutputStream.write(int) keeps only the
        // low 8 bits, so the text must encode to under 256 bytes, which means fewer than 128
        // characters.
        int[] head = {0x00, 0x04, 0x0B, 0x91, 0x01, 0x68, 0x00, 0x00, 0x00, 0xF0, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00, body.length};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is written one int at a time because values above 0x7F cannot be byte
        // literals without casts; write(int) stores each as one unsigned byte.
        for (int b : head) out.write(b);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void registerWithTheCodeTheSmsBrings() throws Exception {
        // The permission is granted before any screen is built, so the SMS broadcast sent later in
        // this test can reach the receiver.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_SMS");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_regist).performClick();
        RegistActivity regist = follow(login, RegistActivity.class);

        String phone = "13900000009";
        type(regist, R.id.text_phone, phone);
        Button send = (Button) regist.findViewById(R.id.button_send_sms_code);
        send.performClick();
        waitForToast("验证码发送成功");
        // After a successful send, the button stays disabled and shows a countdown whose text ends
        // with the "seconds until you can request again" suffix.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));

        type(regist, R.id.text_password, "pass123");
        type(regist, R.id.text_password2, "pass123");
        // "12345" is not the code StubApi issued, so registering has to fail with the wrong-code
        // toast and leave the account unset.
        type(regist, R.id.text_regcode, "12345");
        regist.findViewById(R.id.button_regist).performClick();
        waitForToast("验证码错误");

        // the SMS arrives and the receiver fills the code in
        String code = smsCode(phone);
        // The PDU array goes under "pdus" and the format under "format", the extras a real
        // SMS_RECEIVED broadcast carries, so the receiver parses it as a real message.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("【新闻】您的验证码是" + code + "，5分钟内有效")})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The field matching the issued code shows that the receiver pulled the digits out of the
        // surrounding message text.
        StubApi.waitFor(() -> code.equals(((EditText) regist.findViewById(R.id.text_regcode)).getText().toString()));

        regist.findViewById(R.id.button_regist).performClick();
        // Success sets Global's current account; the username asserted next must be the registered
        // phone.
        StubApi.waitFor(() -> Global.getCurrentAccount() != null);
        assertEquals(phone, Global.getCurrentAccount().getUsername());
        follow(regist, AccountActivity.class);

        // With the same fields, registering a second time hits the phone-already-registered check.
        regist.findViewById(R.id.button_regist).performClick();
        waitForToast("该手机号已注册");
    }

    @Test
    public void logInKeepsTheLoginAndLogOutClearsIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone stays in the field; only the password is changed before the second attempt.
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        waitForToast("用户名或密码错误");
        assertNull(Global.getCurrentAccount());

        login.findViewById(R.id.login_wechat).performClick();
        // No WeChat app exists under Robolectric, so the WeChat login reports an authorisation
        // failure whose text contains "not available".
        StubApi.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // A successful login finishes the screen with RESULT_OK.
        StubApi.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("江小新", Global.getCurrentAccount().getNickname());
        // the next start reads the token from the settings file
        assertEquals(Global.getToken(), SettingHelper.getAppSetting(RuntimeEnvironment.getApplication()).getToken());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout clears the account, the in-memory token and the saved token, then opens
        // AccountActivity.
        setting.findViewById(R.id.setting_logout).performClick();
        assertNull(Global.getCurrentAccount());
        assertNull(Global.getToken());
        assertNull(SettingHelper.getAppSetting(RuntimeEnvironment.getApplication()).getToken());
        follow(setting, AccountActivity.class);
    }

    @Test
    public void resetPasswordWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_find).performClick();
        FindFinishActivity find = follow(login, FindFinishActivity.class);

        String phone = "13800000001";
        type(find, R.id.text_find_phone, phone);
        find.findViewById(R.id.button_find_send_sms_code).performClick();
        waitForToast("验证码发送成功");
        // A wrong code first, so the reset must be refused before the real code is tried.
        type(find, R.id.text_find_regcode, "12345");
        type(find, R.id.text_password, "newpass1");
        type(find, R.id.text_newpassword, "newpass1");
        find.findViewById(R.id.button_modifypassword).performClick();
        waitForToast("验证码错误");

        type(find, R.id.text_find_regcode, smsCode(phone));
        find.findViewById(R.id.button_modifypassword).performClick();
        waitForToast("密码重置成功");
        assertTrue(find.isFinishing());
        follow(find, LoginActivity.class);
        // After the reset, the old password gets code 1000 and the new one gets code 0.
        assertTrue(StubApi.get("user/login?username=" + phone + "&password=secret1").contains("\"code\":1000"));
        assertTrue(StubApi.get("user/login?username=" + phone + "&password=newpass1").contains("\"code\":0"));
    }

    @Test
    public void favouritesNeedALiveLogin() throws Exception {
        // logged in on an earlier start, then the server forgets the token
        StubApi.login("13800000001", "secret1");
        // Copying the live token into the saved settings makes CollectActivity find it, as if the
        // login had happened on an earlier start.
        Global.getCurrentSetting().setToken(Global.getToken());
        SettingHelper.saveAppSetting(Global.getCurrentSetting());
        StubApi.get("stub/reset");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class).putExtra("page", "collect");
        // The rejected token makes CollectActivity finish, open LoginActivity and clear both the
        // current account and the saved token.
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        StubApi.waitFor(collect::isFinishing);
        follow(collect, LoginActivity.class);
        assertNull(Global.getCurrentAccount());
        assertNull(SettingHelper.getAppSetting(RuntimeEnvironment.getApplication()).getToken());

        // logged out: the login prompt
        collect = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        // The first fragment's view carries the not-logged-in layout.
        View prompt = collect.fragmentList.get(0).getView();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.layout_unlogin).getVisibility());
        prompt.findViewById(R.id.account_login).performClick();
        // A login opened from this prompt marks its origin as "account" in the "from" extra.
        assertEquals("account", follow(collect, LoginActivity.class).getIntent().getStringExtra("from"));
    }
}
