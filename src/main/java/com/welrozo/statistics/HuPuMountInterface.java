/*
 * Records page-view analytics. onResume records when the page appears, and onPause turns the time
 * since then into a "page" event. Events are queued as ContentValues jobs on HupuMountHandler,
 * onStop flushes the queue, and onDestroy on a task's root activity adds an "exit" event and
 * flushes at once. init must run first: until then sHandler is null and every call except onResume
 * does nothing. The channel and app key saved here are read back when upload headers are built.
 */
package com.welrozo.statistics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.welrozo.statistics.service.HupuMountHandler;
import com.welrozo.statistics.utils.HupuLog;
import com.welrozo.statistics.utils.MySharedPrefsMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-view analytics. Each page shown (onResume to onPause) becomes a "page" event; events are
 * batched by HupuMountHandler and uploaded when an activity stops. Calls before init do nothing.
 */
public class HuPuMountInterface {
    /** Job id of HupuMountHandler that queues one event. */
    private static final int JOB_ENQUEUE = 1002;

    private static HupuMountHandler sHandler;
    private static String sChannel = "";
    private static String sAppKey = "";
    /**
     * An elapsed-realtime stamp; 0 means no onResume yet, so no page event can be made.
     */
    private static long sResumeAt;

    public static synchronized void init(Context context, String channel, String appKey) {
        if (context == null) {
            return;
        }
        sChannel = channel != null ? channel : "";
        sAppKey = appKey != null ? appKey : "";
        MySharedPrefsMgr.init(context);
        // The device's ANDROID_ID is saved so upload headers can read it later.
        MySharedPrefsMgr.putString("android_id", Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID));
        sHandler = HupuMountHandler.getInstance(context);
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void onResume(Activity activity) {
        sResumeAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        // No event without init or without an earlier onResume.
        if (sHandler == null || sResumeAt == 0) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("page", activity.getClass().getName());
            // Wall-clock start is now minus time on screen; resumed 4000 ms ago, start is now
            // minus 4000 and duration is 4000.
            event.put("start", System.currentTimeMillis() - (SystemClock.elapsedRealtime() - sResumeAt));
            event.put("duration", SystemClock.elapsedRealtime() - sResumeAt);
            post("page", event);
        } catch (JSONException e) {
            HupuLog.e("HuPuMountInterface", "onPause", e);
        }
    }

    public static void onStop(Activity activity) {
        if (sHandler != null) {
            // Each stopped activity pushes queued events toward upload.
            sHandler.flush();
        }
    }

    /** The task's last activity closing ends the app's session: an "exit" event, sent at once. */
    public static void onDestroy(Activity activity) {
        // Only the task's root activity ends the session; other activities closing send nothing.
        if (sHandler == null || !activity.isTaskRoot()) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("page", activity.getClass().getName());
            event.put("time", System.currentTimeMillis());
            post("exit", event);
            sHandler.flush();
        } catch (JSONException e) {
            HupuLog.e("HuPuMountInterface", "onDestroy", e);
        }
    }

    private static void post(String type, JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("key_type", type);
        values.put("key_content", event.toString());
        // The event is queued as a job; the handler decides when it is uploaded.
        sHandler.postJob(JOB_ENQUEUE, values);
    }
}
