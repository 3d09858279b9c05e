package com.cyredex.jynews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Callable;

/**
 * Time as on a device: the looper's clock runs by itself (the pull-to-refresh header re-posts its scroll
 * step until its Scroller's time is up), and the window is drawn each frame (a ViewPager scrolls as drawn).
 */
public class Frames {
    private static volatile Thread clock;

    /** Starts the clock: the looper's time follows real time (java.time, which Robolectric leaves real). */
    public static void start() throws InterruptedException {
        stop();
        // else AnimationUtils keeps an earlier test's (later) time, and scrolls begun in a frame wait for it
        AnimationUtils.unlockAnimationClock();
        AnimationUtils.currentAnimationTimeMillis();
        Thread t = new Thread(() -> {
            long last = Instant.now().toEpochMilli();
            while (clock == Thread.currentThread()) {
                long now = Instant.now().toEpochMilli();
                if (now > last) ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
                last = now;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        clock = t;
        t.start();
    }

    public static void stop() throws InterruptedException {
        Thread t = clock;
        clock = null;
        if (t != null) t.join();
    }

    /** Runs the main looper for ms of its time, drawing a frame each 16 ms. */
    public static void run(Activity activity, long ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity != null) draw(activity);
            Thread.sleep(16);
        }
    }

    /** Runs the main looper until the condition holds (replies come on OkHttp's threads), at most 20 s. */
    public static void waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            run(activity, 50);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** A finger drawn across the view from (x0, y0) to (x1, y1), held still a moment, then lifted. */
    public static void drag(Activity activity, View view, float x0, float y0, float x1, float y1) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int step = 1; step <= 10; step++) {
            run(activity, 16);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
        }
        run(activity, 150);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        run(activity, 100);
    }

    /** Fingers drawn up the list until its last row shows, and once more there (a user reading to the end). */
    public static void dragToEnd(Activity activity, ListView list) throws Exception {
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(activity, list, 100, list.getHeight() * 0.8f, 100, list.getHeight() * 0.2f);
        }
        drag(activity, list, 100, list.getHeight() * 0.8f, 100, list.getHeight() * 0.2f);
    }

    /** The activity's window drawn into a bitmap. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
