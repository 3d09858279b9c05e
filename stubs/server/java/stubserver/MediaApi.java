package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Video and audio programmes (news/videolist): a programme's info ("vod_programmes" by navid) and its items
 * ("vod_items", rows of the news item shape with post_type video or audio; nav 51 holds the activity-live items).
 * Below them, the shared calls their screens make, in the generic form: items looked up in "news" then "vod_items",
 * likes and dislikes as rows {objectid, type, uid, action like|unlike} in "likes", comments as rows keyed by objectid and type, collects as
 * rows {userid, post_id, ...} in "collects", follows as rows {userid, mpid} in "mp_follows".
 */
class MediaApi {

    static void register(ApiServer s) {
        // news/videolist?id=<nav_id>[&vid=<item>]: the programme's info and all its items (the item vid is one of them)
        s.route("news/videolist", r -> {
            JsonObject data = new JsonObject();
            data.add("info", s.find("vod_programmes", "navid", r.p("id")));
            data.add("list", ofNav(s, r.p("id")));
            return ApiServer.ok(data);
        });

        // shared: news/{post_id} (the item with its extra detail ("news_extra", an album's captioned images in
        // "album_images"), the caller's follow and collect flags, its author account, counts and related items)
        s.route("news/*", r -> {
            String id = r.path.substring("news/".length());
            JsonObject item = item(s, id);
            if (item == null) return ApiServer.err("文章不存在");
            // the article screen sends its token unsigned
            JsonObject u = s.tokenUser(r), d = item.deepCopy(), extra = s.find("news_extra", "post_id", id);
            String uid = u == null ? "" : u.get("userid").getAsString();
            item.addProperty("post_hits", String.valueOf(item.get("post_hits").getAsInt() + 1));
            if (extra != null) for (Map.Entry<String, JsonElement> f : extra.entrySet()) d.add(f.getKey(), f.getValue());
            JsonArray images = new JsonArray();
            for (JsonElement e : s.table("album_images")) if (str(e.getAsJsonObject(), "post_id").equals(id)) images.add(e);
            if (images.size() > 0) d.add("post_images", images);
            JsonObject mp = s.find("mps", "id", str(d, "post_mpid"));
            if (mp != null) {
                d.addProperty("ismp", 1);
                d.add("avatar", mp.get("avatar"));
            }
            if (!d.has("author")) d.add("author", item.get("post_author"));
            if (!d.has("comment_status")) d.addProperty("comment_status", "1");
            d.addProperty("is_follow", has(s, "mp_follows", "userid", uid, "mpid", str(d, "post_mpid")) ? 1 : 0);
            d.addProperty("iscollect", has(s, "collects", "userid", uid, "post_id", id) ? 1 : 0);
            d.addProperty("comment_count", String.valueOf(comments(s, id, "1").size()));
            JsonArray related = new JsonArray();
            // other items of its type, from its channel or sharing a keyword
            java.util.List<String> words = java.util.Arrays.asList(str(item, "post_keywords").split(","));
            for (String t : new String[]{"news", "vod_items"}) {
                for (JsonElement e : s.table(t)) {
                    JsonObject o = e.getAsJsonObject();
                    boolean near = str(o, "navid").equals(str(item, "navid")) && str(o, "nav_id").equals(str(item, "nav_id"));
                    for (String w : str(o, "post_keywords").split(",")) near |= !w.isEmpty() && words.contains(w);
                    if (near && o != item && str(o, "post_type").equals(str(item, "post_type")) && related.size() < 4) related.add(o);
                }
            }
            d.add("related_news", related);
            return ApiServer.ok(d);
        });

        // shared: user/collect (a row {userid, post_id} with the item's fields, as user/collectlist shows them)
        s.route("user/collect", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            String id = r.p("objectid");
            JsonObject item = item(s, id);
            if (item == null) return ApiServer.err("文章不存在");
            if (has(s, "collects", "userid", str(u, "userid"), "post_id", id)) return ApiServer.err("已经收藏过了");
            JsonObject row = new JsonObject();
            row.add("userid", u.get("userid"));
            for (Map.Entry<String, JsonElement> f : item.entrySet()) row.add(f.getKey(), f.getValue());
            s.table("collects").add(row);
            return ApiServer.ok("");
        });
    }

    /** The news item of an id: a row of "news", else of "vod_items". */
    static JsonObject item(ApiServer s, String id) {
        JsonObject o = s.find("news", "post_id", id);
        return o != null ? o : s.find("vod_items", "post_id", id);
    }

    /** The items of a channel, in the tables' order (newest first). */
    static JsonArray ofNav(ApiServer s, String nav) {
        JsonArray list = new JsonArray();
        for (String t : new String[]{"news", "vod_items"}) {
            for (JsonElement e : s.table(t)) {
                if (str(e.getAsJsonObject(), "navid").equals(nav) || str(e.getAsJsonObject(), "nav_id").equals(nav)) list.add(e);
            }
        }
        return list;
    }

    /** An object's comments (not replies), newest first. */
    static java.util.List<JsonObject> comments(ApiServer s, String objectid, String type) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : s.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "objectid").equals(objectid) && str(c, "type").equals(type)
                    && (str(c, "parentid").isEmpty() || str(c, "parentid").equals("0"))) list.add(0, c);
        }
        return list;
    }

    static boolean has(ApiServer s, String table, String k1, String v1, String k2, String v2) {
        for (JsonElement e : s.table(table)) {
            if (str(e.getAsJsonObject(), k1).equals(v1) && str(e.getAsJsonObject(), k2).equals(v2)) return true;
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
