/*
 * Robolectric tests of the page analytics that start with the live module. Showing, pausing and
 * stopping a room screen produces one page event that names the room activity, posted to the
 * stub's collected logs as an app_log batch. With no active network the event is kept in the
 * CacheUtils cache, and it is sent once a connectivity broadcast follows the network's return.
 * setUp clears the uploader's static singleton by reflection before running the welcome screen, so
 * each test's application builds its own uploader.
 */
package com.welrozo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.ui.WelcomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrefen.jytvplay.RecPlayActivityExNew;
import com.obrefen.jytvplay.bean.RoomVo;
import com.welrozo.statistics.service.HupuMountHandler;
import com.welrozo.statistics.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageAnalyticsTest {
    /**
     * The test application's context, taken in setUp after the singleton is cleared.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        // one uploader a process: drop the one an earlier test's application made
        Field instance = HupuMountHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance field lets the welcome screen below create an uploader bound
        // to this test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // the app's start joins the live module, which starts the analytics
        Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    /** A room page shown and left: its page event goes out when it stops. */
    static void visitRoom() {
        RoomVo.Room room = new RoomVo.Room();
        room.id = 7;
        room.name = "江阴新闻直播";
        room.streamList = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecPlayActivityExNew.class).putExtra("ROOMINFO", room);
        // The activity is taken through pause and stop, since its page event is sent on stop. A
        // room with an empty stream list is enough for that.
        Robolectric.buildActivity(RecPlayActivityExNew.class, intent).setup().pause().stop();
    }

    @Test
    public void roomPageViewIsPostedToTheCollector() throws Exception {
        visitRoom();
        StubApi.waitFor(() -> StubApi.table("collected_logs").size() == 1);
        JsonObject row = StubApi.table("collected_logs").get(0).getAsJsonObject();
        // The row's et is app_log, and its batch body holds one page entry for the room activity
        // with the configured app key in its header.
        assertEquals("app_log", row.get("et").getAsString());
        JsonObject body = row.getAsJsonObject("batch").getAsJsonObject("body");
        JsonArray pages = body.getAsJsonArray("page");
        assertEquals(1, pages.size());
        assertEquals(RecPlayActivityExNew.class.getName(), pages.get(0).getAsJsonObject().get("page").getAsString());
        assertEquals("YOUR_HUPU_APP_KEY", body.getAsJsonObject("header").get("appkey").getAsString());
    }

    @Test
    public void eventsKeptOfflineGoOutWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline visit.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the visit's event lands in the cache and nothing reaches the
        // collector.
        shadowOf(cm).setActiveNetworkInfo(null);
        visitRoom();
        StubApi.waitFor(() -> CacheUtils.getCacheList().size() == 1);
        assertEquals(0, StubApi.table("collected_logs").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The broadcast goes out after the network is restored, so the analytics see it as online
        // when they react.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the event has been posted once and also removed from the cache.
        StubApi.waitFor(() -> StubApi.table("collected_logs").size() == 1 && CacheUtils.getCacheList().isEmpty());
        JsonObject body = StubApi.table("collected_logs").get(0).getAsJsonObject().getAsJsonObject("batch").getAsJsonObject("body");
        assertTrue(body.getAsJsonArray("page").get(0).toString().contains("RecPlayActivityExNew"));
    }
}
