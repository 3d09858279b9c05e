/*
 * Robolectric tests of the update check that runs when the main screen opens. When the stub's
 * release is newer than the installed version, an alert offers it. Its positive button queues one
 * DownloadManager request for the release APK and shows a toast. When the installed version code
 * is set to 17, the check only toasts that the app is current and shows no dialog. Each test
 * starts from a reset stub API.
 */
package com.cyredex.jynews.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
    }

    /** The main screen, opened but not laid out: a laid-out news list's pull-to-refresh re-posts its
     *  scroll check forever here, as the clock stands still while the looper idles. */
    private static MainActivity openMain() {
        // Runs create, start, postCreate and resume but never makes the activity visible, so no
        // layout pass starts that endless refresh check.
        return Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
    }

    @Test
    public void newerReleaseIsOfferedAndDownloaded() throws Exception {
        MainActivity main = openMain();
        // The dialog appears only after the asynchronous check answers, so the test waits for it
        // instead of reading it at once.
        StubApi.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("新增直播回看"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as the download request and
        // the toast, before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request apk = downloads.getRequest(0);
        assertEquals("https://api.newsapp.example:5566/static/jynews-4.1.15.apk", shadowOf(apk).getUri().toString());
        assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionIsCurrent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Version code 17 is written into the package info before the screen opens, so the check
        // compares against it, and the test expects it to match the stub's release.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 17;
        openMain();
        StubApi.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
