/*
 * Robolectric test of the coupon flow for a merchant account. Tapping the account card opens the
 * scan page, which loads only after the requested permissions are granted. Its cookies then carry
 * the device id, a salted MD5 signature and the login token. The page's JavaScript bridge starts
 * an installed scanner for a result. A scanned coupon URL of this site is loaded signed and
 * redeems the coupon in the stub's coupons table, while a URL of another site becomes a browser
 * view intent. The fetch helper reads a page over HTTP so the test can check what the WebView
 * receives.
 */
package com.cyredex.jynews.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.ui.AccountActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.FileHelper;
import com.cyredex.jynews.utils.Md5Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CouponPageTest {
    /**
     * Redeem URL of coupon record 4, handed back as the scanner's result.
     */
    static final String COUPON_4 = "https://api.newsportal.example/index.php/api/coupon/photo/recordid/4";

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        // Logging in as the merchant before the account screen opens is what makes its card
        // visible there.
        StubApi.login("13800000003", "secret3"); // a merchant
    }

    /** The page as the WebView gets it. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token. An empty
            // body has no token, so next throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void merchantScansACustomersCouponAndRedeemsIt() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View card = account.findViewById(R.id.ll_item_acount_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // The card's click starts the web page activity, and its intent is replayed here to build
        // that page.
        ZxingWebViewActivity page = Robolectric.buildActivity(ZxingWebViewActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        // the device id is asked for first; the page opens once it is granted, with the id in its cookies
        ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        // The grant is recorded on the shadow application before the callback runs, so permission
        // checks the page makes inside the callback succeed.
        shadowOf(page.getApplication()).grantPermissions(ask.requestedPermissions);
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        WebView web = page.findViewById(R.id.web);
        String admin = shadowOf(web).getLastLoadedUrl();
        assertTrue(admin.startsWith("https://api.newsportal.example/index.php/api/coupon/admin?sign="));
        String imei = FileHelper.getIMEI(page);
        String cookies = CookieManager.getInstance().getCookie(admin);
        assertTrue(cookies, cookies.contains("device_id=" + imei));
        // The cookie signature is the MD5 of the IMEI followed by the salt string, so changing
        // either side breaks this match.
        assertTrue(cookies.contains("cookieSign=" + Md5Helper.getMD5(imei + "COOKIE_SIGN_SALT")));
        assertTrue(cookies.contains("token=" + Global.getToken()));
        assertTrue(fetch(admin).contains("onclick=\"a2js.showZXing()\""));

        // the page's scan button opens the scanner (installed)
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        // Clearing the earlier started intents makes the next one read the scanner's.
        shadowOf(page).clearNextStartedActivities(); // this page and the permission dialog
        Object bridge = shadowOf(web).getJavascriptInterface("a2js");
        // The bridge method is looked up by name and made accessible, so reflection can call it
        // whatever the bridge class's visibility.
        Method showZXing = bridge.getClass().getMethod("showZXing");
        showZXing.setAccessible(true);
        showZXing.invoke(bridge);
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertTrue(scan.intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));

        // the code read goes back to the page, signed as it is on this site
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", COUPON_4));
        String redeem = shadowOf(web).getLastLoadedUrl();
        // A same-site code is loaded with a sign parameter appended after a question mark.
        assertTrue(redeem.startsWith(COUPON_4 + "?sign="));
        assertTrue(fetch(redeem).contains("&#26680;&#38144;&#25104;&#21151;")); // 核销成功
        // After redemption, the first coupon row in the stub has status 1.
        assertEquals("1", StubApi.table("coupons").get(0).getAsJsonObject().get("status").getAsString());

        // a code of another site opens in the browser, not in this page
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://www.example.org/"));
        // The WebView's last URL stays the redeem page. The other-site code instead becomes an
        // ACTION_VIEW intent with that URL as its data.
        assertEquals(redeem, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/", browser.getAction() + " " + browser.getDataString());
    }
}
