/*
 * Drives the step hub and its ranking, record and totals screens against the local API server.
 * Each test starts from a reset server, a logged-in user, a fixed device id and a step-counter
 * sensor. Steps are fed through walk as raw counter readings, and the tests then read the hub's
 * views and the server's "steps" table. Sends and screen loads finish on other threads, so each
 * result is awaited with StubApi.waitFor before it is checked.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.MyStepRangeBean;
import com.cyredex.jynews.entity.MyStepRecordBean;
import com.cyredex.jynews.entity.MyStepTotalBean;
import com.cyredex.jynews.utils.TimeUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyStepActivityTest {
    /**
     * Device id the telephony shadow reports; the tests expect it to come back as the deviceid of
     * each row the hub sends.
     */
    private static final String ME = "860000000000001";
    /**
     * Step-counter sensor that setUp registers with the sensor manager shadow; walk sends every
     * reading through it.
     */
    private Sensor counter;
    /**
     * Date string from TimeUtils, taken once per test so it matches the date the hub writes with
     * each send.
     */
    private String today;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so that the login and the later table checks see only the server's
        // starting rows.
        StubApi.reset();
        StubApi.login("13800000001", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // The hub reads this id when it sends; one test later sets it to null to exercise the
        // refusal.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ME);
        // Registered before any activity is built, so the hub finds a step counter when it asks
        // the sensor manager for one.
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        // Taken from the same helper the app uses, so the dates the tests compare cannot drift
        // apart.
        today = TimeUtils.getCurrentDate();
        // Global.step_num is static and outlives a single test, so each test zeroes it to start
        // from no counted steps.
        Global.step_num = 0;
    }

    /** The hub, opened as the feed's step banner opens it: today's steps shown, sent, and shared as an image. */
    @Test
    public void hubShowsSendsAndSharesTodaysSteps() throws Exception {
        // the counter counts since the phone started; the first value kept on the phone is of an earlier day
        RuntimeEnvironment.getApplication().getSharedPreferences("step_counter", 0).edit()
                .putString("date", "2024-05-01").putInt("first", 9000).commit();
        // The hub is built after the stored state is written, so it reads that earlier day's
        // record when it starts.
        MyStepActivity hub = Robolectric.buildActivity(MyStepActivity.class).setup().get();
        // First reading on a new day: the stored base belongs to another day, so this reading of
        // 1000 becomes the base and the hub shows 0.
        walk(1000);
        assertEquals("0", ((TextView) hub.findViewById(R.id.tv_mystep_num)).getText().toString());
        // 5321 minus the base of 1000 gives the 4321 shown.
        walk(5321);
        assertEquals("4321", ((TextView) hub.findViewById(R.id.tv_mystep_num)).getText().toString());
        // A reading below the last one (87 < 5321) counts as a reboot, so the new reading is added
        // on top: 4321 + 87 = 4408.
        walk(87); // the phone restarted and its counter began again from 0
        assertEquals("4408", ((TextView) hub.findViewById(R.id.tv_mystep_num)).getText().toString());

        // Sending is asynchronous; the result popup only appears once the server has answered,
        // hence the wait for it.
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        StubApi.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("4408步", ((TextView) pop.getContentView().findViewById(R.id.tv_pop_mystep_num)).getText().toString());
        // The table starts with three rows, so index 3 is the first row any test sends.
        JsonObject row = StubApi.table("steps").get(3).getAsJsonObject();
        // Checks device id, date, count and the logged-in user's nickname in one string, so a
        // mismatch shows all four fields at once.
        assertEquals(ME + " " + today + " 4408 江小新", row.get("deviceid").getAsString() + " " + row.get("date").getAsString()
                + " " + row.get("stepcount").getAsString() + " " + row.get("nickname").getAsString());

        // The share writes a picture file to external storage before it starts the share screen,
        // so the file can be decoded right after the click.
        hub.findViewById(R.id.rl_mystep_share).performClick();
        File pic = new File(Environment.getExternalStorageDirectory(), "share_pic.jpg");
        assertTrue(BitmapFactory.decodeFile(pic.getPath()).getWidth() > 0);
        // The started intent wraps the actual send intent under EXTRA_INTENT, as a chooser does;
        // its stream must be the file just written.
        Intent send = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(pic), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** From the hub: my record, today's ranking with my place, and the totals per day and of all users. */
    @Test
    public void recordRankingAndTotalsShowTheStoredSteps() throws Exception {
        // A second device with 30000 steps today gives today's ranking two entries, with that
        // device ahead of the 25000 sent below.
        StubApi.get("activity/stepCounter_write?deviceid=860000000000002&nickname=runner&stepcount=30000&date=" + today);
        // An earlier day for this device adds a second row to the personal record and a further
        // day to the totals, without entering today's ranking.
        StubApi.get("activity/stepCounter_write?deviceid=" + ME + "&nickname=me&stepcount=900&date=2024-05-02");
        MyStepActivity hub = Robolectric.buildActivity(MyStepActivity.class).setup().get();
        // A first reading of 0 sets the base, so the later reading of 25000 counts in full.
        walk(0);
        walk(25000);
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        // Three starting rows plus the two writes above plus this send make 6.
        StubApi.waitFor(() -> StubApi.table("steps").size() == 6);

        hub.findViewById(R.id.rl_mystep_jrph).performClick();
        // Each sub-screen is built from the intent the hub started, so any extras the hub passes
        // reach it.
        MyStepRangeActivity range = Robolectric.buildActivity(MyStepRangeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView ranks = (ListView) range.findViewById(R.id.lv_mystep_range);
        StubApi.waitFor(() -> ranks.getAdapter() != null);
        // Only today's two rows are ranked: the other device first with 30000, this device second
        // with 25000.
        assertEquals(2, ranks.getAdapter().getCount());
        assertEquals("runner", ((MyStepRangeBean) ranks.getAdapter().getItem(0)).getNickname());
        // The current-place label and the two item fields in the range header come from this
        // device's own row: 25000 steps, place 2.
        assertEquals("当前排名2", text(range, R.id.tv_mystep_current_range));
        assertEquals("25000 2", text(range, R.id.tv_item_mystep_range_num2) + " " + text(range, R.id.tv_item_mystep_range_num4));
        // Each of these labels must be at least as wide as its measured text, so nothing is cut
        // off.
        for (int id : new int[]{R.id.tv_mystep_range_name, R.id.tv_mystep_current_range, R.id.tv_item_mystep_range_num2, R.id.tv_item_mystep_range_num4}) {
            assertTrue(range.findViewById(id).getWidth() >= ((TextView) range.findViewById(id)).getPaint().measureText(text(range, id)));
        }

        hub.findViewById(R.id.rl_mystep_wdjl).performClick();
        MyStepRecordActivity record = Robolectric.buildActivity(MyStepRecordActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView days = (ListView) record.findViewById(R.id.lv_mystep_record);
        StubApi.waitFor(() -> days.getAdapter() != null);
        // Only this device's rows count: today's 25000 and the earlier 900.
        assertEquals(2, days.getAdapter().getCount());
        MyStepRecordBean first = (MyStepRecordBean) days.getAdapter().getItem(0);
        // The newest day is listed first.
        assertEquals(today + " 25000", first.getDate() + " " + first.getStepcount());

        hub.findViewById(R.id.rl_mystep_ljph).performClick();
        MyStepTotalActivity total = Robolectric.buildActivity(MyStepTotalActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView perDay = (ListView) total.findViewById(R.id.lv_mystep_total);
        // The list and the grand total arrive from separate calls, so the wait covers both, and
        // the total must leave its initial "0".
        StubApi.waitFor(() -> perDay.getAdapter() != null && !"0".equals(text(total, R.id.tv_mystep_total_stepnum)));
        MyStepTotalBean day = (MyStepTotalBean) perDay.getAdapter().getItem(0);
        // Today's total is 30000 + 25000 = 55000 from 2 devices, listed first.
        assertEquals(today + " 55000 2", day.getDate() + " " + day.getStepcount() + " " + day.getDevicecount());
        assertEquals(3, perDay.getAdapter().getCount());
        // The all-user total of 90900 includes the starting rows; the second field is checked only
        // as the value the screen shows for it.
        assertEquals("90900 9", text(total, R.id.tv_mystep_total_stepnum) + " " + text(total, R.id.tv_mystep_total_moneynum));
    }

    /** Sending again the same day replaces the day's count; a device without an id is refused with the server's message. */
    @Test
    public void resendReplacesTheDayAndNoDeviceIdIsRefused() throws Exception {
        MyStepActivity hub = Robolectric.buildActivity(MyStepActivity.class).setup().get();
        // Base 0, then 100 steps, sent as the first send of the day.
        walk(0);
        walk(100);
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        // The first popup is kept so the second send can be recognised by a different popup.
        StubApi.waitFor(() -> popup() != null);
        final PopupWindow first = popup();
        walk(250);
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        // A new popup object marks that the second send has been answered.
        StubApi.waitFor(() -> popup() != first);
        // The same row now holds 250 and the table still has 4 rows, so the day's row was replaced
        // rather than added.
        assertEquals("250", StubApi.table("steps").get(3).getAsJsonObject().get("stepcount").getAsString());
        assertEquals(4, StubApi.table("steps").size());

        PopupWindow shown = popup();
        // With no device id, the send must stop on the client side.
        shadowOf((TelephonyManager) hub.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        // The refusal shows as a toast carrying the server's text.
        StubApi.waitFor(() -> "无法获取设备号".equals(ShadowToast.getTextOfLatestToast()));
        // No new popup and no new row: the refused send left both unchanged.
        assertSame(shown, popup());
        assertEquals(4, StubApi.table("steps").size());
    }

    /** A visitor (not logged in) opens the hub, sends as 匿名用户, and opens the record and the ranking. */
    @Test
    public void visitorSendsAsAnonymousAndOpensRecordAndRanking() throws Exception {
        // Clearing both the account and the token makes the hub treat the user as not logged in.
        Global.setCurrentAccount(null);
        Global.setToken(null);
        MyStepActivity hub = Robolectric.buildActivity(MyStepActivity.class).setup().get();
        walk(0);
        walk(300);
        hub.findViewById(R.id.bt_mystep_send_step).performClick();
        StubApi.waitFor(() -> popup() != null);
        // A send without an account is stored with the anonymous nickname.
        assertEquals("300 匿名用户", StubApi.table("steps").get(3).getAsJsonObject().get("stepcount").getAsString() + " "
                + StubApi.table("steps").get(3).getAsJsonObject().get("nickname").getAsString());
        hub.findViewById(R.id.rl_mystep_wdjl).performClick();
        // Only opening the record screen is checked here: it must set up without an account.
        Robolectric.buildActivity(MyStepRecordActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        hub.findViewById(R.id.rl_mystep_jrph).performClick();
        MyStepRangeActivity range = Robolectric.buildActivity(MyStepRangeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The ranking header shows the anonymous nickname as the current user's name.
        assertEquals("匿名用户", text(range, R.id.tv_mystep_range_name));
    }

    /**
     * The popup the application last showed, or null if none has been shown; the send tests use
     * its change to tell that an answer arrived.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Delivers one step-counter event with the given absolute reading to every listener on the
     * sensor manager shadow, as a real counter reports steps since boot.
     */
    private void walk(int steps) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {steps}).setTimestamp(1).build());
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
