package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The news feed: channels, news lists with paging, the welcome picture, the feed's banner and recommendations. */
class NewsApi {
    static final int PAGE_SIZE = 20;
    /** Fields of a news row that only its detail page (news/{id}) serves. */
    static final String[] DETAIL_ONLY = {"post_content", "post_keywords", "post_excerpt", "post_unlike"};

    static void register(ApiServer s) {
        // nav/{group}: the channels of a channel group (4 news, 5 live, 6 video and audio, 7 services)
        s.route("nav/*", r -> {
            String group = r.path.substring(r.path.indexOf('/') + 1);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("channels")) {
                if (e.getAsJsonObject().get("group").getAsString().equals(group)) list.add(e);
            }
            return ApiServer.ok(list);
        });
        // news: newest first, filtered by nav_id and keyword (title or keywords), action=last: older than
        // last_date, action=first: newer than first_date; page (from 1, 0 is 1 too) of PAGE_SIZE; a topic's news by special_id
        s.route("news", r -> {
            if (!r.p("special_id").isEmpty()) return ReadingApi.topic(s, r);
            List<JsonObject> rows = rows(s, r.p("nav_id"), r.p("keyword"));
            if (r.p("action").equals("last") && !r.p("last_date").isEmpty()) {
                rows.removeIf(o -> date(o).compareTo(r.p("last_date")) >= 0);
            } else if (r.p("action").equals("first") && !r.p("first_date").isEmpty()) {
                rows.removeIf(o -> date(o).compareTo(r.p("first_date")) <= 0);
            }
            int from = (Math.max(r.i("page", 1), 1) - 1) * PAGE_SIZE;
            return ApiServer.ok(list(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size()))));
        });
        // news/top_list (pull to refresh): the channel's news posted since last_date
        s.route("news/top_list", r -> {
            List<JsonObject> rows = rows(s, r.p("nav_id"), "");
            rows.removeIf(o -> date(o).compareTo(r.p("last_date")) < 0);
            return ApiServer.ok(list(rows.subList(0, Math.min(PAGE_SIZE, rows.size()))));
        });
        // set: the app's start-up settings (the welcome picture)
        s.route("set", r -> ApiServer.ok(s.table("app_set").get(0)));
        // set/ad?position: the advert placed there, or data null when it has none
        s.route("set/ad", r -> {
            JsonObject ad = s.find("ads", "position", r.p("position"));
            return ApiServer.ok(ad == null ? JsonNull.INSTANCE : ad);
        });
        // mp/get_recommend: the recommended personal accounts, and the channels and rows the feed puts them at
        s.route("mp/get_recommend", r -> {
            JsonObject data = s.table("mp_recommend").get(0).getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            for (String id : field(data, "mpids").split(",")) {
                JsonObject mp = s.find("mps", "id", id);
                if (mp != null) items.add(mp);
            }
            data.remove("mpids");
            data.add("item", items);
            return ApiServer.ok(data);
        });
        // the editors' side, which the app has no screen for: publishes a news item now (tries and tests)
        s.route("stub/publish", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("post_id", String.valueOf(1000 + s.table("news").size()));
            o.addProperty("nav_id", r.p("nav_id"));
            o.addProperty("post_title", r.p("post_title"));
            o.addProperty("post_type", "normal");
            o.addProperty("post_display", "text");
            o.addProperty("post_source", "新闻中心");
            o.addProperty("post_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (String k : new String[]{"post_hits", "post_like", "post_unlike", "comment_count", "istop", "listorder"}) {
                o.addProperty(k, "0");
            }
            o.add("post_images", new JsonArray());
            o.addProperty("post_content", "<p>" + r.p("post_title") + "</p>");
            s.table("news").add(o);
            return ApiServer.ok(o.get("post_id"));
        });
        // the stand-in taken down a moment after this reply, whichever test sandbox started it (tries of the
        // app without its server); the next StubApi.reset() starts it again
        s.route("stub/stop", r -> {
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                ApiServer.stop();
            }).start();
            return ApiServer.ok("stopping");
        });
    }

    /**
     * The news rows of a channel (all when nav is empty; video and audio items of "vod_items" too, whose rows
     * may name the channel navid) whose title or keywords hold the keyword, newest first.
     */
    static List<JsonObject> rows(ApiServer s, String nav, String keyword) {
        List<JsonObject> rows = new ArrayList<>();
        for (String table : new String[]{"news", "vod_items"}) {
            for (JsonElement e : s.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (!nav.isEmpty() && !nav.equals(field(o, "nav_id")) && !nav.equals(field(o, "navid"))) continue;
                if (!keyword.isEmpty() && !(field(o, "post_title").contains(keyword) || field(o, "post_keywords").contains(keyword))) continue;
                rows.add(o);
            }
        }
        rows.sort((a, b) -> date(b).compareTo(date(a)));
        return rows;
    }

    static String field(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static String date(JsonObject o) {
        return field(o, "post_date");
    }

    /** The rows as a list reply shows them: without the fields of the detail page. */
    static JsonArray list(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject c = o.deepCopy();
            for (String k : DETAIL_ONLY) c.remove(k);
            list.add(c);
        }
        return list;
    }
}
