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
    static final int PAGE = 10;

    static void register(ApiServer s) {
        // news/videolist?id=<nav_id>[&vid=<item>]: the programme's info and all its items (the item vid is one of them)
        s.route("news/videolist", r -> {
            JsonObject data = new JsonObject();
            data.add("info", s.find("vod_programmes", "navid", r.p("id")));
            data.add("list", ofNav(s, r.p("id")));
            return ApiServer.ok(data);
        });

        // shared: news (a channel's items, paged from page 1; page 0 is the first page too)
        s.route("news", r -> {
            JsonArray all = ofNav(s, r.p("nav_id")), page = new JsonArray();
            int from = (Math.max(1, r.i("page", 1)) - 1) * PAGE;
            for (int i = from; i < Math.min(all.size(), from + PAGE); i++) page.add(all.get(i));
            return ApiServer.ok(page);
        });

        // shared: news/{post_id} (the item with the caller's follow and collect flags, its counts and related items)
        s.route("news/*", r -> {
            String id = r.path.substring("news/".length());
            JsonObject item = item(s, id);
            if (item == null) return ApiServer.err("文章不存在");
            JsonObject u = s.user(r), d = item.deepCopy();
            String uid = u == null ? "" : u.get("userid").getAsString();
            item.addProperty("post_hits", String.valueOf(item.get("post_hits").getAsInt() + 1));
            d.addProperty("is_follow", has(s, "mp_follows", "userid", uid, "mpid", str(item, "post_mpid")) ? 1 : 0);
            d.addProperty("iscollect", has(s, "collects", "userid", uid, "post_id", id) ? 1 : 0);
            d.addProperty("comment_count", String.valueOf(comments(s, id, "1").size()));
            JsonArray related = new JsonArray();
            for (JsonElement e : ofNav(s, str(item, "navid"))) {
                if (!str(e.getAsJsonObject(), "post_id").equals(id) && related.size() < 4) related.add(e);
            }
            d.add("related_news", related);
            return ApiServer.ok(d);
        });

        // shared: comment/index (an object's comments, newest first, with their replies)
        s.route("comment/index", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : comments(s, r.p("objectid"), r.p("type"))) {
                JsonObject o = c.deepCopy();
                JsonArray subs = new JsonArray();
                for (JsonElement e : s.table("comments")) {
                    if (str(e.getAsJsonObject(), "parentid").equals(str(c, "id"))) subs.add(e);
                }
                o.add("sub_comments", subs);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("item", list);
            return ApiServer.ok(data);
        });

        // shared: comment/comment (a comment on an object, or a reply with parentid and to_uid)
        s.route("comment/comment", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (r.p("content").trim().isEmpty()) return ApiServer.err("评论内容不能为空");
            JsonArray table = s.table("comments");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(table.size() + 1));
            for (String f : new String[]{"objectid", "type", "parentid", "to_uid", "content"}) c.addProperty(f, r.p(f));
            c.add("uid", u.get("userid"));
            c.add("nickname", u.get("nickname"));
            c.add("avatar", u.get("avatar"));
            c.addProperty("addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            c.addProperty("post_like", "0");
            c.addProperty("reply_count", "0");
            table.add(c);
            return ApiServer.ok("");
        });

        // shared: comment/do_like, comment/do_unlike for news items (type 1; once per user, counted on the item);
        // other types go to the handler registered before (QaApi: type 5)
        mark(s, "comment/do_like", "like", "post_like", "您已经赞过了");
        mark(s, "comment/do_unlike", "unlike", "post_unlike", "您已经踩过了");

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

        // shared: mp/follow, mp/unfollow (rows {userid, mpid} in mp_follows)
        for (boolean on : new boolean[]{true, false}) {
            s.route(on ? "mp/follow" : "mp/unfollow", r -> {
                JsonObject u = s.user(r);
                if (u == null) return ApiServer.tokenError();
                JsonObject row = null;
                for (JsonElement e : s.table("mp_follows")) {
                    JsonObject f = e.getAsJsonObject();
                    if (str(f, "userid").equals(str(u, "userid")) && str(f, "mpid").equals(r.p("id"))) row = f;
                }
                if (on == (row != null)) return ApiServer.err(on ? "已经关注过了" : "尚未关注");
                if (on) {
                    row = new JsonObject();
                    row.add("userid", u.get("userid"));
                    row.addProperty("mpid", r.p("id"));
                    s.table("mp_follows").add(row);
                } else {
                    s.table("mp_follows").remove(row);
                }
                return ApiServer.ok("");
            });
        }
    }

    static void mark(ApiServer s, String path, String action, String count, String twice) {
        ApiServer.Handler other = s.routes.get(path);
        s.route(path, r -> {
            if (!r.p("type").equals("1")) return other != null ? other.handle(r) : ApiServer.err("点赞对象不存在");
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            String id = r.p("objectid");
            JsonObject item = item(s, id);
            if (item == null) return ApiServer.err("点赞对象不存在");
            for (JsonElement e : s.table("likes")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "uid").equals(str(u, "userid")) && str(m, "objectid").equals(id) && str(m, "type").equals("1")
                        && str(m, "action").equals(action)) return ApiServer.err(twice);
            }
            JsonObject m = new JsonObject();
            m.addProperty("objectid", id);
            m.addProperty("type", "1");
            m.add("uid", u.get("userid"));
            m.addProperty("action", action);
            s.table("likes").add(m);
            item.addProperty(count, String.valueOf(item.get(count).getAsInt() + 1));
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
