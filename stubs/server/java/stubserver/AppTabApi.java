package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The App tab: books with chapters, plays with episodes, games with links; lists page by 20. */
class AppTabApi {
    static final int PAGE = 20;

    static void register(ApiServer s) {
        // book/index?page: the books, a page of 20
        s.route("book/index", r -> list(page(s.table("books"), r.i("page", 1))));
        // book/sub_index?parentid: a book's chapters as the contents list reads them (chapters, nameX)
        s.route("book/sub_index", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject c : rows(s, "chapters", "bookid", r.p("parentid"))) {
                JsonObject o = new JsonObject();
                o.add("chapters", c.get("chapters"));
                o.add("nameX", c.get("name"));
                items.add(o);
            }
            return list(items);
        });
        // book/chapter?id&chapter: a chapter's text; each read counts on the book
        s.route("book/chapter", r -> {
            for (JsonObject c : rows(s, "chapters", "bookid", r.p("id"))) {
                if (!c.get("chapters").getAsString().equals(r.p("chapter"))) continue;
                bump(s.find("books", "id", r.p("id")), "view_count");
                JsonObject o = new JsonObject();
                o.add("content", c.get("content"));
                return ApiServer.ok(o);
            }
            return ApiServer.err("章节不存在");
        });

        // play/index?page: the plays, a page of 20, with their comment counts
        s.route("play/index", r -> {
            JsonArray items = page(s.table("plays"), r.i("page", 1));
            for (JsonElement e : items) {
                e.getAsJsonObject().addProperty("comment_count", String.valueOf(count(s, "comments", e.getAsJsonObject().get("id").getAsString(), "3", null)));
            }
            return list(items);
        });
        // play/sub_index?parentid: a play's episodes, first episode first
        s.route("play/sub_index", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject e : rows(s, "episodes", "playid", r.p("parentid"))) {
                JsonObject o = e.deepCopy();
                o.addProperty("comment_count", String.valueOf(count(s, "comments", r.p("parentid"), "3", null)));
                items.add(o);
            }
            return list(items);
        });
        // play/episode?id&episode: one episode; each open counts as a view. Likes and comments are the play's (type 3).
        s.route("play/episode", r -> {
            for (JsonObject e : rows(s, "episodes", "playid", r.p("id"))) {
                if (!e.get("episodes").getAsString().equals(r.p("episode"))) continue;
                bump(e, "view_count");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"name", "intro", "author", "duration", "link", "pic"}) o.add(k, e.get(k));
                o.add("views", e.get("view_count"));
                o.addProperty("comment_count", String.valueOf(count(s, "comments", r.p("id"), "3", null)));
                o.addProperty("post_like", String.valueOf(count(s, "likes", r.p("id"), "3", "like")));
                o.addProperty("post_unlike", String.valueOf(count(s, "likes", r.p("id"), "3", "unlike")));
                return ApiServer.ok(o);
            }
            return ApiServer.err("剧集不存在");
        });

        // game/index?page: the games, a page of 20
        s.route("game/index", r -> list(page(s.table("games"), r.i("page", 1))));
    }

    static JsonObject list(JsonElement items) {
        JsonObject data = new JsonObject();
        data.add("item", items);
        return ApiServer.ok(data);
    }

    static JsonArray page(JsonArray all, int page) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < all.size() && out.size() < PAGE; i++) out.add(all.get(i));
        return out;
    }

    static java.util.List<JsonObject> rows(ApiServer s, String table, String key, String value) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Rows of likes or comments on an object of a type (likes: of one action). */
    static int count(ApiServer s, String table, String objectid, String type, String action) {
        int n = 0;
        for (JsonObject o : rows(s, table, "objectid", objectid)) {
            // likes are CommentApi's rows: kind "like" or "unlike"
            if (o.get("type").getAsString().equals(type) && (action == null || o.get("kind").getAsString().equals(action))) n++;
        }
        return n;
    }

    static void bump(JsonObject row, String key) {
        if (row != null) row.addProperty(key, String.valueOf(Integer.parseInt(row.get(key).getAsString()) + 1));
    }
}
