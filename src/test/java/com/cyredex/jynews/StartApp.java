package com.cyredex.jynews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cyredex.jynews.ui.MainActivity;
import com.cyredex.jynews.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (README, "Start the app"), not a test: starts the API stand-in, launches the
 * launcher activity under Robolectric, goes the way a new user goes (welcome picture, guide pages, enter,
 * each bottom tab of MainActivity) and writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubApi.reset();
        Frames.start();
        dir.mkdirs();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        Frames.waitFor(welcome, () -> pager.getAdapter() != null);
        Frames.run(welcome, 2000);
        shot(welcome, "01-welcome");
        for (int page = 1; page < 6; page++) {
            swipeLeft(welcome, pager);
            Frames.run(welcome, 1000);
            shot(welcome, "0" + (page + 1) + "-guide-" + pager.getCurrentItem());

        }
        welcome.findViewById(R.id.button_welcome_in).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"news", "live", "vod", "services", "accounts"};
        for (int tab = 0; tab < names.length; tab++) {
            try {
                tabs.setCurrentTab(tab);
                Frames.run(main, 4000);
                shot(main, (10 + tab) + "-main-" + names[tab]);
                if (tab == 0) {
                    // the feed further down: a finger drawn up the list
                    ListView feed = (ListView) main.findViewById(R.id.newstop_lv);
                    feed.smoothScrollBy(feed.getHeight() - 200, 600);
                    Frames.run(main, 2000);
                    shot(main, "10-main-news-more");
                }
            } catch (RuntimeException e) {
                // a screen whose endpoints the stand-in does not serve yet
                System.out.println("the " + names[tab] + " tab stopped: " + e);
                shot(main, (10 + tab) + "-main-" + names[tab]);
            }
        }
        Frames.stop();
        System.out.println("screens written to " + dir.getAbsolutePath());
    }

    /** A finger drawn from right to left across 80% of the pager. */
    private static void swipeLeft(Activity activity, View pager) throws Exception {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            Frames.run(activity, 20);
            x -= pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private void shot(Activity activity, String name) throws Exception {
        Bitmap bitmap = Frames.draw(activity);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
