/*
 * Robolectric tests of the room player's stream reporting. Opening the room screen for a room with
 * one HLS stream posts one stream report with platform android. It then logs the stream config as
 * bitrate 800, fps 25 and 1280 by 720, followed by per-second play position and bandwidth lines
 * until the screen pauses. The second test reads the same config straight from BroadcastReport.
 */
package com.obrefen.jytvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyredex.jynews.StubApi;
import com.google.gson.JsonObject;
import com.obrefen.broadcast.android.BroadcastReport;
import com.obrefen.broadcast.android.ReportVidInfo;
import com.obrefen.jytvplay.bean.RoomVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StreamReportTest {
    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        // Clearing the log makes logged see only this test's output.
        ShadowLog.clear();
    }

    /**
     * True if any entry logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void roomPlayerFetchesTheStreamConfigAndReportsProgress() throws Exception {
        RoomVo.Room room = new RoomVo.Room();
        room.id = 7;
        room.name = "江阴新闻直播";
        room.status = 1;
        RoomVo.StreamVo stream = new RoomVo.StreamVo();
        stream.playhlsUrl = "https://api.jytv.example:5566/live/7.m3u8";
        room.streamList = new ArrayList<>();
        room.streamList.add(stream);
        // The room reaches the player as a serialized extra under the ROOMINFO key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecPlayActivityExNew.class).putExtra("ROOMINFO", room);
        ActivityController<RecPlayActivityExNew> player = Robolectric.buildActivity(RecPlayActivityExNew.class, intent).setup();

        // Opening the player posts exactly one report row to the stub.
        StubApi.waitFor(() -> StubApi.table("stream_reports").size() == 1);
        JsonObject fetch = StubApi.table("stream_reports").get(0).getAsJsonObject();
        assertEquals("android", fetch.get("platform").getAsString());
        StubApi.waitFor(() -> logged("debug", "parambitrate:800 paramfps:25 paramwidth:1280 paramheigh:720"));
        // once a second while the room is shown: the play position and the bandwidth
        StubApi.waitFor(() -> logged("AcSdkPlayer", "current-position:"));
        assertTrue(logged("AcSdkPlayer", "bindwidth:"));
        player.pause(); // ends the reports
    }

    @Test
    public void theStreamConfigIsReturnedLandscape() {
        ReportVidInfo info = BroadcastReport.setVideoparamOld(sdk.CustomerConfig.CUSTOMER_PUBLISH_KEY);
        // The four values are checked as one string, so a mismatch shows every field at once;
        // width 1280 over height 720 is the landscape shape.
        assertEquals("800 25 1280 720", info.mBitrate + " " + info.mFps + " " + info.mWidth + " " + info.mHeight);
    }
}
