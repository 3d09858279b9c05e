package com.cyredex.jynews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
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
 * The start command's host (README, "Start the app"), not a test: the stand-in started, the launcher activity
 * gone through as a new user goes, a PNG of each screen reached written to target/screens/.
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
            // a finger drawn from right to left across the page
            Frames.drag(welcome, pager, pager.getWidth() * 0.9f, 600, pager.getWidth() * 0.1f, 600);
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
                    Frames.drag(main, main.findViewById(R.id.newstop_lv), 100, 900, 100, 100);
                    Frames.run(main, 1000);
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

    private void shot(Activity activity, String name) throws Exception {
        Bitmap bitmap = Frames.draw(activity);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
