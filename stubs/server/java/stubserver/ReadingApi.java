package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reading: an article (news/{id}) with the reader's collected and followed state, like counts and related news;
 * a topic's news (news?special_id); the post page of the portal; adverts; favourites and reading history.
 * Extra detail of a "news" row lives in "news_extra" (post_mpid, statement, link of a url post), an album's
 * captioned images in "album_images", a topic's members in "topic_items".
 */
class ReadingApi {
    static final int PAGE = 20;

    static void register(ApiServer s) {
        s.route("news/*", r -> detail(s, r));
        // news?special_id=X&page=N: a topic's news, 20 a page; other lists stay with the feed's handler
        ApiServer.Handler feed = s.routes.get("news");
        s.route("news", r -> feed != null && r.p("special_id").isEmpty() ? feed.handle(r) : topic(s, r));
        // shared: set/ad?position: the advert of a place in the app, or data null when it has none
        s.route("set/ad", r -> {
            JsonObject ad = s.find("ads", "position", r.p("position"));
            return ApiServer.ok(ad == null ? JsonNull.INSTANCE : ad);
        });
        s.route("user/collect", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (s.find("news", "post_id", r.p("objectid")) == null) return ApiServer.err("文章不存在");
            if (mine(s, "collects", u, r.p("objectid")) != null) return ApiServer.err("您已经收藏过了");
            s.table("collects").add(row(u, r.p("objectid")));
            return ApiServer.ok("");
        });
        s.route("user/history", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (s.find("news", "post_id", r.p("objectid")) == null) return ApiServer.err("文章不存在");
            read(s, u, r.p("objectid"));
            return ApiServer.ok("");
        });
        // the post page WebActivity shows (port 80): a url post's page sends the browser on to its link
        s.route("index.php/portal/news/index/id/*", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject post = s.find("news", "post_id", id);
            if (post == null) return null;
            JsonObject extra = s.find("news_extra", "post_id", id);
            if (extra != null && extra.has("link")) {
                return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + extra.get("link").getAsString() + "\"></head></html>";
            }
            return html("<html><head><meta charset=\"utf-8\"><title>" + post.get("post_title").getAsString() + "</title></head><body><h3>"
                    + post.get("post_title").getAsString() + "</h3>" + post.get("post_content").getAsString() + "</body></html>");
        });
    }

    /** news/{id}: the row with its extra detail; counts, collected and followed state for the token's reader, who has it added to history. */
    static Object detail(ApiServer s, ApiServer.Req r) {
        String id = r.path.substring(r.path.indexOf('/') + 1);
        JsonObject post = s.find("news", "post_id", id);
        if (post == null) return ApiServer.err("文章不存在");
        JsonObject d = post.deepCopy();
        JsonObject extra = s.find("news_extra", "post_id", id);
        if (extra != null) {
            for (Map.Entry<String, JsonElement> f : extra.entrySet()) d.add(f.getKey(), f.getValue());
        }
        JsonArray images = new JsonArray();
        for (JsonElement e : s.table("album_images")) {
            if (e.getAsJsonObject().get("post_id").getAsString().equals(id)) images.add(e);
        }
        if (images.size() > 0) d.add("post_images", images);
        // a reader's like or dislike is a row of "likes" (comment/do_like, do_unlike with type 1) on top of the row's count
        d.addProperty("post_like", String.valueOf(post.get("post_like").getAsInt() + AppTabApi.count(s, "likes", id, "1", "like")));
        d.addProperty("post_unlike", String.valueOf(post.get("post_unlike").getAsInt() + AppTabApi.count(s, "likes", id, "1", "unlike")));
        d.add("author", post.get("post_author"));
        if (!d.has("comment_status")) d.addProperty("comment_status", "1");
        JsonObject mp = d.has("post_mpid") ? s.find("mps", "id", d.get("post_mpid").getAsString()) : null;
        d.addProperty("ismp", mp == null ? 0 : 1);
        d.addProperty("avatar", mp == null ? "" : mp.get("avatar").getAsString());
        JsonObject u = reader(s, r.p("token"));
        boolean follows = false;
        for (JsonElement e : s.table("mp_follows")) {
            JsonObject f = e.getAsJsonObject();
            follows |= u != null && mp != null && f.get("userid").equals(u.get("userid")) && f.get("mpid").equals(mp.get("id"));
        }
        d.addProperty("is_follow", follows ? 1 : 0);
        d.addProperty("iscollect", u != null && mine(s, "collects", u, id) != null ? 1 : 0);
        d.add("related_news", related(s, post));
        if (u != null) read(s, u, id);
        return ApiServer.ok(d);
    }

    /** Up to 4 other posts of the same type sharing a keyword, as list items. */
    static JsonArray related(ApiServer s, JsonObject post) {
        List<String> words = Arrays.asList(post.get("post_keywords").getAsString().split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("news")) {
            JsonObject o = e.getAsJsonObject();
            if (out.size() == 4 || o == post || !o.get("post_type").equals(post.get("post_type"))) continue;
            List<String> theirs = new ArrayList<>(Arrays.asList(o.get("post_keywords").getAsString().split(",")));
            theirs.retainAll(words);
            if (!theirs.isEmpty()) out.add(item(o));
        }
        return out;
    }

    /** news?special_id=X&page=N: the topic's members in order, 20 a page. */
    static Object topic(ApiServer s, ApiServer.Req r) {
        JsonArray all = new JsonArray();
        for (JsonElement e : s.table("topic_items")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject post = s.find("news", "post_id", t.get("post_id").getAsString());
            if (t.get("special_id").getAsString().equals(r.p("special_id")) && post != null) all.add(item(post));
        }
        return ApiServer.ok(AppTabApi.page(all, r.i("page", 1)));
    }

    static JsonObject item(JsonObject post) {
        JsonObject o = post.deepCopy();
        o.remove("post_content");
        return o;
    }

    /** The reader a token belongs to (news/{id} sends the token unsigned), or null. */
    static JsonObject reader(ApiServer s, String token) {
        JsonElement id = s.db.has("tokens") ? s.db.getAsJsonObject("tokens").get(token) : null;
        return id == null ? null : s.find("users", "userid", id.getAsString());
    }

    /** Puts the post at the top of the reader's history. */
    static void read(ApiServer s, JsonObject u, String postId) {
        s.table("history").remove(mine(s, "history", u, postId));
        s.table("history").add(row(u, postId));
    }

    static JsonObject mine(ApiServer s, String table, JsonObject u, String postId) {
        for (JsonObject o : AccountApi.rows(s, table, u)) {
            if (o.get("post_id").getAsString().equals(postId)) return o;
        }
        return null;
    }

    static JsonObject row(JsonObject u, String postId) {
        JsonObject o = new JsonObject();
        o.add("userid", u.get("userid"));
        o.addProperty("post_id", postId);
        return o;
    }

    /** Non-ASCII as character references, as replies are sent ASCII-only. */
    static String html(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) sb.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
        return sb.toString();
    }
}
