/*
 * Runs the search screen end to end under Robolectric. Each test opens MainActivity and taps its
 * search box, then builds SearchActivity from the intent that tap started. It types a keyword and
 * reads the result ListView, which StubApi feeds with pages of 20. Frames.start() in setUp is
 * paired with Frames.stop() in tearDown, and between them Frames pumps the screen until a
 * condition holds or for a set run.
 */
package com.cyredex.jynews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.Frames;
import com.cyredex.jynews.R;
import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.entity.NewsSummaryEntity.ItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        Frames.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchbox).performClick();
        // getNextStartedActivity consumes the intent the search box click started, so
        // SearchActivity is built from exactly what MainActivity sent.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        results = (ListView) search.findViewById(R.id.search_lv);
    }

    @After
    public void tearDown() throws Exception {
        Frames.stop();
    }

    /** Types the text; the button reads 搜索 once typing has paused, and is tapped. */
    private void search(String text) throws Exception {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(text);
        TextView button = (TextView) search.findViewById(R.id.search_tv_cancel_search);
        Frames.waitFor(search, () -> button.getText().toString().equals("搜索"));
        button.performClick();
    }

    @Test
    public void findsNewsByKeywordPageByPage() throws Exception {
        search("长江");
        Frames.waitFor(search, () -> results.getCount() == 20);
        // The first page holds 20 items; dragging to the end asks for the next one, and a total
        // still under 40 shows that this second page was short.
        Frames.dragToEnd(search, results);
        Frames.waitFor(search, () -> results.getCount() > 20);
        int found = results.getCount();
        assertTrue(found < 40);
        // the news whose title or keywords hold the keyword, each once
        java.util.Set<String> matching = new java.util.HashSet<>(), shown = new java.util.HashSet<>();
        for (String table : new String[]{"news", "vod_items"}) {
            for (com.google.gson.JsonElement e : StubApi.table(table)) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                // Joining the two JsonElement values gives their JSON text, which is enough for a
                // substring test on the keyword.
                if ((o.get("post_title") + "," + o.get("post_keywords")).contains("长江")) matching.add(o.get("post_id").getAsString());
            }
        }
        for (int i = 0; i < found; i++) shown.add(((ItemEntity) results.getItemAtPosition(i)).getPost_id());
        // Equal sets prove the list shows exactly the matching posts, and an equal size proves
        // none of them appears twice.
        assertEquals(matching, shown);
        assertEquals(found, shown.size());
        // a short page was the last one
        Frames.dragToEnd(search, results);
        Frames.run(search, 500);
        assertEquals(found, results.getCount());
    }

    @Test
    public void aFailedNextPageIsToldAndAskedForAgain() throws Exception {
        search("长江");
        Frames.waitFor(search, () -> results.getCount() == 20);
        // After this call the next page request is expected to fail with the 网络异常 toast; reset()
        // sits in finally so the retry drag can load page two even if the wait fails.
        StubApi.get("stub/stop");
        Frames.run(search, 500);
        try {
            Frames.dragToEnd(search, results);
            Frames.waitFor(search, () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubApi.reset();
        }
        Frames.dragToEnd(search, results);
        Frames.waitFor(search, () -> results.getCount() > 20);
    }

    @Test
    public void aKeywordOfSpacesIsRefused() throws Exception {
        search("   ");
        // The toast is read with no waiting, so the refusal must happen on the click itself; the
        // later run confirms that no results arrive.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        Frames.run(search, 500);
        assertEquals(0, results.getCount());
    }
}
