/*
 * Checks the tip-off form reached from the account screen. Title, content and phone are typed in,
 * a photo comes from a picker or a camera, and the position from the network location provider. A
 * successful send stores one row in StubApi's "broke" table. PickedPhoto supplies the picker's
 * result Intent, checks the stored file name and acts as the media store for the camera case. A
 * separate test sends bad input and checks that each case is refused with its toast and nothing is
 * stored.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BaoLiaoActivityTest {
    /**
     * Tests assert the exact size of the broke table (1 after a send, 0 after refusals), so the
     * stub is reset each time.
     */
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
    }

    /**
     * Clicks the account screen's tip-off row and builds BaoLiaoActivity from the Intent that
     * click started, as a user would reach it.
     */
    private static BaoLiaoActivity open() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_baoliao).performClick();
        return Robolectric.buildActivity(BaoLiaoActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    /**
     * All three fields are overwritten on each call, so one validation case's text never carries
     * into the next.
     */
    private static void fill(Activity a, String title, String content, String phone) {
        ((EditText) a.findViewById(R.id.baoliao_title)).setText(title);
        ((EditText) a.findViewById(R.id.baoliao_content)).setText(content);
        ((EditText) a.findViewById(R.id.baoliao_phone)).setText(phone);
    }

    @Test
    public void tipOffWithPhotoAndLocationIsStored() throws Exception {
        // With coarse location granted, the network provider enabled and a last known fix at 31.92
        // / 120.28, the sent row must carry those values as the strings "31.92" and "120.28".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.92);
        here.setLongitude(120.28);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        BaoLiaoActivity baoliao = open();
        fill(baoliao, "澄江路积水严重", "今天早上澄江路口积水没过脚踝，车辆难行。", "13900000002");
        // The add-photo row opens a dialog. Its "selected" choice starts a picker for a result,
        // and feeding back PickedPhoto's Intent starts the upload. One urlMap entry marks the
        // upload as done.
        baoliao.findViewById(R.id.layout_baoliao_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baoliao_photo_selected).performClick();
        Intent picker = shadowOf(baoliao).getNextStartedActivityForResult().intent;
        shadowOf(baoliao).receiveResult(picker, Activity.RESULT_OK, PickedPhoto.create(baoliao, "water.png"));
        StubApi.waitFor(() -> baoliao.urlMap.size() == 1);
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());

        baoliao.findViewById(R.id.baoliao_send).performClick();
        // A successful send finishes the activity, so isFinishing is the signal that the reply has
        // been handled and the toast can be read.
        StubApi.waitFor(baoliao::isFinishing);
        assertEquals("爆料成功，请等待小编审核", ShadowToast.getTextOfLatestToast());

        JsonArray rows = StubApi.table("broke");
        assertEquals(1, rows.size());
        JsonObject tip = rows.get(0).getAsJsonObject();
        assertEquals("澄江路积水严重", tip.get("title").getAsString());
        assertEquals("今天早上澄江路口积水没过脚踝，车辆难行。", tip.get("content").getAsString());
        assertEquals("13900000002", tip.get("mobile").getAsString());
        assertEquals("31.92", tip.get("lat").getAsString());
        assertEquals("120.28", tip.get("lng").getAsString());
        JsonArray attach = tip.getAsJsonArray("attach");
        assertEquals(1, attach.size());
        assertTrue(PickedPhoto.servedBack(attach.get(0).getAsJsonObject().get("file").getAsString()));
    }

    @Test
    public void aSmallPhotoTheCameraSavedToItsFileIsAdded() throws Exception {
        // The CAMERA grant and a ResolveInfo for ACTION_IMAGE_CAPTURE let the capture Intent
        // resolve to an activity. The public Pictures directory is created so the activity can
        // place its photo file there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // a media store that takes the file's row (the app targets SDK 28)
        Robolectric.setupContentProvider(PickedPhoto.class, MediaStore.AUTHORITY);

        BaoLiaoActivity baoliao = open();
        baoliao.findViewById(R.id.layout_baoliao_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baoliao_photo).performClick();
        Intent capture = shadowOf(baoliao).getNextStartedActivityForResult().intent;
        // the camera writes a 40x30 picture to the file it was given and hands back an Intent without a Uri
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", baoliao.photoFile);
        shadowOf(baoliao).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The first image slot becomes visible synchronously on the result, while the upload
        // finishes later, hence the wait.
        assertEquals(View.VISIBLE, baoliao.findViewById(R.id.layout_baoliao_image1).getVisibility());
        StubApi.waitFor(() -> baoliao.urlMap.size() == 1);
    }

    @Test
    public void theLocationRowTappedAgainKeepsOneListenerAndClosingDropsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<BaoLiaoActivity> screen = Robolectric.buildActivity(BaoLiaoActivity.class).setup();
        // Three taps on the location row must leave one registered network listener, not three.
        for (int i = 0; i < 3; i++) screen.get().findViewById(R.id.layout_baoliao_location).performClick();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // finish() comes before pause, stop and destroy so the screen closes as on a real exit.
        // After that, no listener may remain on the network provider.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void titleContentAndPhoneAreCheckedBeforeSending() throws Exception {
        BaoLiaoActivity baoliao = open();
        // Each case is title, content, phone and the expected toast: a 2-character title under the
        // 5-character minimum, 2-character content, an empty phone, and a 10-digit phone against
        // the 11-digit rule.
        String[][] cases = {
            {"积水", "今天早上澄江路口积水。", "13900000002", "标题不能少于5个字"},
            {"澄江路积水严重", "积水", "13900000002", "爆料内容不能少于5个字"},
            {"澄江路积水严重", "今天早上澄江路口积水。", "", "手机号不能为空"},
            {"澄江路积水严重", "今天早上澄江路口积水。", "1390000000", "手机号必须为11位数字"},
        };
        for (String[] c : cases) {
            fill(baoliao, c[0], c[1], c[2]);
            baoliao.findViewById(R.id.baoliao_send).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, StubApi.table("broke").size());
    }
}
