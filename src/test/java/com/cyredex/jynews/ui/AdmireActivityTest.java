/*
 * Tests AdmireActivity, the tip and top-up page that JyThirdApi.callPayPages opens, against
 * StubApi's "users" and "orders" tables. Each test logs in, or leaves the user logged out, opens
 * the page from the intent callPayPages started, taps tip or top-up controls, then waits for the
 * shown balance and compares it with the balance the server holds and with the order rows. The
 * seeded user starts at 50 coins. Payment results come through the real entry points: Alipay's
 * PayTask, which one test replaces with PaidPayTask, and a WeChat PayResp handed to
 * WXPayEntryActivity.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrefen.jytvplay.JyThirdApi;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class AdmireActivityTest {
    @Before
    public void setUp() throws Exception {
        // A fresh StubApi per test makes order(0) and order(1) refer to this test's orders only.
        StubApi.reset();
    }

    /** The pay page the live-TV module opens from its room screen. */
    private static Intent payPage(String room) {
        // A plain Activity hosts the call, so whatever callPayPages starts is captured as that
        // host's next started activity.
        Activity tv = Robolectric.buildActivity(Activity.class).setup().get();
        new JyThirdApi().callPayPages(tv, room, "live");
        // Returns null if callPayPages started nothing; open would then build AdmireActivity
        // without the room.
        return shadowOf(tv).getNextStartedActivity();
    }

    private static AdmireActivity open(String room) {
        return Robolectric.buildActivity(AdmireActivity.class, payPage(room)).setup().get();
    }

    /**
     * The label holds the balance as plain digits, such as "50".
     */
    private static String shown(AdmireActivity a) {
        return ((TextView) a.findViewById(R.id.text_admire_balance)).getText().toString();
    }

    private static String held() throws Exception {
        // Reads the first "users" row, so it only reflects the logged-in user while that user is
        // the first row.
        return StubApi.table("users").get(0).getAsJsonObject().get("balance").getAsString();
    }

    private static JsonObject order(int i) throws Exception {
        // Rows are indexed in insertion order; an index past the last row throws
        // IndexOutOfBoundsException.
        return StubApi.table("orders").get(i).getAsJsonObject();
    }

    private static void tip(AdmireActivity a, int button) {
        // Picks the amount first; the confirm click then sends the tip for that amount.
        a.findViewById(button).performClick();
        a.findViewById(R.id.button_pay_ok).performClick();
    }

    /** Opens the top-up sheet, picks the way to pay and the amount, and asks for the order. */
    private static Dialog topUp(AdmireActivity a, int payWith, int amount) {
        a.findViewById(R.id.button_pay_inmoney).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(payWith).performClick();
        // An amount of 0 skips choosing, which leaves whatever the sheet already shows as chosen.
        if (amount != 0) sheet.findViewById(amount).performClick();
        sheet.findViewById(R.id.button_admire_recharge_ok).performClick();
        return sheet;
    }

    @Test
    public void tipLowersTheBalanceTheServerHolds() throws Exception {
        StubApi.login("13800000001", "secret1");
        AdmireActivity admire = open("room7");
        // The seeded 50 coins minus the ten-coin tip gives 40, both on screen and in the "users"
        // row.
        assertEquals("50", shown(admire));
        tip(admire, R.id.button_admire_ten);
        StubApi.waitFor(() -> shown(admire).equals("40"));
        assertEquals("40", held());
        assertEquals("room7", order(0).get("target").getAsString());
        // A successful tip also shows the popup window.
        assertTrue(admire.mPopupWindow.isShowing());
    }

    @Test
    public void refusedTipsLeaveTheShownBalance() throws Exception {
        StubApi.login("13800000001", "secret1");
        // The first login's token is kept as the other phone's; the second login gives this page
        // its own token for the same account.
        String otherPhone = Global.getToken();
        StubApi.login("13800000001", "secret1");
        AdmireActivity admire = open("room7");

        tip(admire, R.id.button_admire_nini);
        // The refusal is asserted without waiting, so the page itself compares the tip with the 50
        // it shows, without asking the server.
        assertEquals("金币余额不够,请充值", ShadowToast.getTextOfLatestToast());

        // 45 coins spent from the other phone: the server refuses what this screen still allows
        String ts = Md5Helper.getTimeStamp();
        // Spends 45 coins with the other token through AccountService directly, signed with
        // Md5Helper and a fresh timestamp, which leaves 50 − 45 = 5 on the server.
        new Retrofit.Builder().baseUrl(StubApi.BASE).addConverterFactory(GsonConverterFactory.create()).build()
                .create(AccountService.class)
                .postDoBalance(-45, "live", "room8", otherPhone, Md5Helper.getSignedString(otherPhone, ts), ts).execute();
        tip(admire, R.id.button_admire_ten);
        // The count of 2 tells the server's refusal apart from the identical toast shown earlier.
        StubApi.waitFor(() -> "金币余额不够,请充值".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        // The page keeps showing 50 after the refusal, while the server holds 5.
        assertEquals("50", shown(admire));
        assertEquals("5", held());
    }

    @Test
    public void unpaidTopUpsCreditNothing() throws Exception {
        StubApi.login("13800000001", "secret1");
        // The controller is kept so the page can be paused and resumed once the WeChat result
        // arrives.
        ActivityController<AdmireActivity> page = Robolectric.buildActivity(AdmireActivity.class, payPage("room7")).setup();
        AdmireActivity admire = page.get();

        // Alipay here always answers unpaid
        Dialog sheet = topUp(admire, R.id.button_admire_pay_alipay, R.id.button_admire_pay_6);
        // The sheet closes once Alipay answers, and the order is recorded as alipay with total_fee
        // 6.
        StubApi.waitFor(() -> !sheet.isShowing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals("alipay", order(0).get("pay").getAsString());
        assertEquals(6, order(0).get("total_fee").getAsInt());

        // no WeChat app here: the order is made, the pay request goes nowhere; a cancel comes back through WXPayEntryActivity
        Dialog wechat = topUp(admire, R.id.button_admire_pay_weixin, R.id.button_admire_pay_30);
        // The chosen amount is drawn in white.
        assertEquals(Color.WHITE, ((TextView) wechat.findViewById(R.id.button_admire_pay_30)).getCurrentTextColor());
        // The WeChat order is created off the main thread, so the test waits for the second row.
        StubApi.waitFor(() -> StubApi.table("orders").size() == 2);
        assertEquals("weixin", order(1).get("pay").getAsString());
        assertEquals(30, order(1).get("total_fee").getAsInt());
        PayResp cancelled = new PayResp();
        // -2 is the WeChat SDK's user-cancel error code.
        cancelled.errCode = -2;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(cancelled);
        // Pausing and resuming lets the page pick up the cancel, which closes the sheet and shows
        // the cancel toast.
        page.pause().resume();
        assertFalse(wechat.isShowing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        // Neither order is marked paid, so both balances stay at 50.
        assertEquals("unpaid", order(0).get("status").getAsString());
        assertEquals("unpaid", order(1).get("status").getAsString());
        assertEquals("50", shown(admire));
        assertEquals("50", held());
    }

    /** Test only: Alipay's service pays the order and, as it does, tells the server at the order's notify_url. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Pulls out_trade_no, total_amount and notify_url from the decoded order string. When a
         * pattern does not match, replaceAll returns the whole string, and the URL built from it
         * fails.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
            String order = URLDecoder.decode(orderInfo, "UTF-8");
            String no = order.replaceAll(".*\"out_trade_no\":\"(\\d+)\".*", "$1");
            String amount = order.replaceAll(".*\"total_amount\":\"([\\d.]+)\".*", "$1");
            String notify = order.replaceAll(".*notify_url=([^&]+).*", "$1");
            // Opening the stream sends the GET and the body is discarded; an HTTP error throws out
            // of payV2.
            new URL(notify + "?trade_status=TRADE_SUCCESS&out_trade_no=" + no + "&total_amount=" + amount).openStream().close();
            // "9000" is Alipay's paid result status.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidTopUpIsCreditedAndTheNextAsksForTheAmountShown() throws Exception {
        StubApi.login("13800000001", "secret1");
        AdmireActivity admire = open("room7");
        topUp(admire, R.id.button_admire_pay_alipay, R.id.button_admire_pay_6);
        // 50 plus the 6 paid gives 56.
        StubApi.waitFor(() -> shown(admire).equals("56"));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals("56", held());

        // the sheet opens again with 1元 shown as chosen
        topUp(admire, R.id.button_admire_pay_alipay, 0);
        // The second top-up takes the 1 shown as chosen: 56 + 1 = 57, and that order is marked
        // paid.
        StubApi.waitFor(() -> shown(admire).equals("57"));
        assertEquals(1, order(1).get("total_fee").getAsInt());
        assertEquals("paid", order(1).get("status").getAsString());
        assertEquals("57", held());
    }

    @Test
    public void loggedOutLogsInAndComesBackToTheSameRoom() throws Exception {
        ActivityController<AdmireActivity> first = Robolectric.buildActivity(AdmireActivity.class, payPage("room9")).setup();
        // Without a login, the page finishes at once and starts LoginActivity.
        assertTrue(first.get().isFinishing());
        Intent login = shadowOf(first.get()).getNextStartedActivity();
        // LoginActivity is built from the intent the page started, so it knows where to return.
        LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginPage.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) loginPage.findViewById(R.id.login_password)).setText("secret1");
        loginPage.findViewById(R.id.login_button).performClick();
        StubApi.waitFor(loginPage::isFinishing);

        // After login, the next activity is AdmireActivity again, carrying the same room.
        Intent back = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(AdmireActivity.class.getName(), back.getComponent().getClassName());
        AdmireActivity admire = Robolectric.buildActivity(AdmireActivity.class, back).setup().get();
        tip(admire, R.id.button_admire_five);
        // 50 − 5 = 45, and the order keeps room9 as its target and the "live" type passed to
        // callPayPages.
        StubApi.waitFor(() -> shown(admire).equals("45"));
        assertEquals("room9", order(0).get("target").getAsString());
        assertEquals("live", order(0).get("type").getAsString());
    }
}
