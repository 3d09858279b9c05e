package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Comments, likes and notices, all comment/* routes. A comment is stored by the objectid and type of
 * what it is on (1 article, video or audio item, 3 episode, 5 Q&A answer, 6 another comment: a reply,
 * whose objectid and parentid are the replied comment's id). Likes and dislikes are kept per objectid,
 * type and user in "likes" and raise the object's post_like / post_unlike. A like of a comment or answer,
 * and a reply to a comment, or a comment on an answer, leave a notice to its author (noticetype 2 likes,
 * 1 replies; 3 are system notices).
 */
class CommentApi {
    static final int PAGE = 20;

    static void register(ApiServer s) {
        // comment/index?objectid&type&page: the comments on an object, newest first, with their first 3 replies
        s.route("comment/index", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : page(on(s, r.p("objectid"), r.p("type")), r)) {
                JsonObject o = reply(c);
                List<JsonObject> replies = on(s, c.get("id").getAsString(), "6");
                Collections.reverse(replies);
                JsonArray sub = new JsonArray();
                for (JsonObject e : replies.subList(0, Math.min(3, replies.size()))) {
                    JsonObject x = new JsonObject();
                    x.add("nickname", e.get("nickname"));
                    x.add("content", e.get("content"));
                    sub.add(x);
                }
                o.add("uid", c.get("uid"));
                o.addProperty("reply_count", String.valueOf(replies.size()));
                o.add("sub_comments", sub);
                list.add(o);
            }
            return items(list);
        });
        // comment/replylist?objectid&type&order=addtime|like&page: the replies to a comment (6), or the comments on an answer (5), newest or most liked first
        s.route("comment/replylist", r -> {
            List<JsonObject> replies = on(s, r.p("objectid"), r.p("type"));
            if ("like".equals(r.p("order"))) {
                replies.sort((a, b) -> Integer.parseInt(b.get("post_like").getAsString()) - Integer.parseInt(a.get("post_like").getAsString()));
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : page(replies, r)) list.add(reply(c));
            return items(list);
        });
        // comment/comment: to_uid, parentid, objectid, type, content
        s.route("comment/comment", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            String content = r.p("content").trim(), type = r.p("type");
            if (content.isEmpty()) return ApiServer.err("评论内容不能为空");
            JsonObject target = target(s, r.p("objectid"), type);
            if (r.p("objectid").isEmpty() || type.isEmpty() || target == null && ("5".equals(type) || "6".equals(type))) {
                return ApiServer.err("评论对象不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("comments", "id", 0));
            for (String k : new String[]{"objectid", "type", "parentid", "to_uid"}) c.addProperty(k, r.p(k));
            c.add("uid", u.get("userid"));
            c.add("nickname", u.get("nickname"));
            c.add("avatar", u.get("avatar"));
            c.addProperty("content", content);
            c.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.addProperty("post_like", "0");
            s.table("comments").add(c);
            if (target != null && target.has("comment_count")) raise(target, "comment_count");
            notice(s, target, u, "1", ("6".equals(type) ? "回复了你的评论：" : "评论了你的回答：") + content);
            return ApiServer.ok("");
        });
        // comment/do_like and do_unlike: objectid, type; once a user; the exact success reply the app compares with
        s.route("comment/do_like", r -> like(s, r, "like", "post_like"));
        s.route("comment/do_unlike", r -> like(s, r, "unlike", "post_unlike"));
        // comment/mylist: the signed-in user's comments, newest first, with the title of what they are on
        s.route("comment/mylist", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray list = new JsonArray();
            for (JsonObject c : page(mine(s, "comments", "uid", u), r)) {
                JsonObject o = reply(c), t = target(s, c.get("objectid").getAsString(), c.get("type").getAsString());
                String title = "";
                if (t != null && t.has("post_title")) title = t.get("post_title").getAsString();
                else if (t != null && t.has("answer")) title = s.find("questions", "id", t.get("id").getAsString()).get("question").getAsString();
                else if (t != null) title = t.get("nickname").getAsString() + "：" + t.get("content").getAsString();
                o.addProperty("title", title);
                o.addProperty("pic", t != null && t.has("post_avatar") ? t.get("post_avatar").getAsString() : "");
                list.add(o);
            }
            return items(list);
        });
        // comment/noticelist?noticetype: the signed-in user's notices of a type, newest first
        s.route("comment/noticelist", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            List<JsonObject> all = mine(s, "notices", "touid", u);
            all.removeIf(n -> !n.get("noticetype").getAsString().equals(r.p("noticetype")));
            JsonArray list = new JsonArray();
            for (JsonObject n : page(all, r)) list.add(n);
            return items(list);
        });
        // comment/noticecount?noticetype&token (no sign): how many notices of the type are unread
        s.route("comment/noticecount", r -> {
            JsonObject u = s.tokenUser(r);
            if (u == null) return ApiServer.tokenError();
            int n = 0;
            for (JsonObject e : mine(s, "notices", "touid", u)) {
                if (e.get("noticetype").getAsString().equals(r.p("noticetype")) && "0".equals(e.get("isread").getAsString())) n++;
            }
            return ApiServer.ok(n);
        });
        // comment/noticeread: id, token (no sign); comment/noticedel: id, signed
        s.route("comment/noticeread", r -> {
            JsonObject n = own(s, r.p("id"), s.tokenUser(r));
            if (n == null) return s.tokenUser(r) == null ? ApiServer.tokenError() : ApiServer.err("通知不存在");
            n.addProperty("isread", "1");
            return ApiServer.ok("");
        });
        s.route("comment/noticedel", r -> {
            JsonObject n = own(s, r.p("id"), s.user(r));
            if (n == null) return s.user(r) == null ? ApiServer.tokenError() : ApiServer.err("通知不存在");
            s.table("notices").remove(n);
            return ApiServer.ok("");
        });
    }

    private static Object like(ApiServer s, ApiServer.Req r, String kind, String count) {
        JsonObject u = s.user(r);
        if (u == null) return ApiServer.tokenError();
        String type = r.p("type");
        JsonObject target = target(s, r.p("objectid"), type);
        if (r.p("objectid").isEmpty() || target == null && ("5".equals(type) || "6".equals(type))) return ApiServer.err("点赞对象不存在");
        for (JsonElement e : s.table("likes")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("objectid").getAsString().equals(r.p("objectid")) && l.get("type").getAsString().equals(type)
                    && l.get("uid").equals(u.get("userid")) && kind.equals(l.has("kind") ? l.get("kind").getAsString() : "like")) {
                return ApiServer.err("like".equals(kind) ? "已经点过赞了" : "已经踩过了");
            }
        }
        JsonObject l = new JsonObject();
        l.addProperty("objectid", r.p("objectid"));
        l.addProperty("type", type);
        l.add("uid", u.get("userid"));
        l.addProperty("kind", kind);
        s.table("likes").add(l);
        if (target != null && target.has(count)) raise(target, count);
        if ("like".equals(kind)) notice(s, target, u, "2", "赞了你的" + ("5".equals(type) ? "回答" : "评论：" + (target != null && target.has("content") ? target.get("content").getAsString() : "")));
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        return o;
    }

    /** The row an objectid and type name: an answer (5), a comment (6), else a news or programme item (when a table holds it). */
    private static JsonObject target(ApiServer s, String objectid, String type) {
        if ("5".equals(type)) return s.find("answers", "id", objectid);
        if ("6".equals(type)) return s.find("comments", "id", objectid);
        return MediaApi.item(s, objectid);
    }

    /** A notice to the author of the target (if it has one and it is not the user), from the user. */
    private static void notice(ApiServer s, JsonObject target, JsonObject from, String noticetype, String content) {
        if (target == null || !target.has("uid") || target.get("uid").equals(from.get("userid"))) return;
        JsonObject n = new JsonObject();
        n.addProperty("id", s.nextId("notices", "id", 0));
        n.add("touid", target.get("uid"));
        n.addProperty("noticetype", noticetype);
        n.add("nickname", from.get("nickname"));
        n.add("avatar", from.get("avatar"));
        n.addProperty("content", content);
        n.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        n.addProperty("isread", "0");
        s.table("notices").add(n);
    }

    /** The comments on an objectid and type, newest first. */
    private static List<JsonObject> on(ApiServer s, String objectid, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("objectid").getAsString().equals(objectid) && c.get("type").getAsString().equals(type)) list.add(0, c);
        }
        return list;
    }

    /** The rows of a table whose field key is the user's id, newest first. */
    private static List<JsonObject> mine(ApiServer s, String table, String key, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get(key).equals(u.get("userid"))) list.add(0, e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject own(ApiServer s, String id, JsonObject u) {
        JsonObject n = s.find("notices", "id", id);
        return u == null || n == null || !n.get("touid").equals(u.get("userid")) ? null : n;
    }

    private static List<JsonObject> page(List<JsonObject> all, ApiServer.Req r) {
        int from = Math.min((Math.max(r.i("page", 1), 1) - 1) * PAGE, all.size());
        return all.subList(from, Math.min(from + PAGE, all.size()));
    }

    private static JsonObject reply(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "avatar", "nickname", "content", "addtime", "post_like"}) o.add(k, c.get(k));
        return o;
    }

    /** {"item": [...]}, or "item": null when there is none (the lists show their empty text then). */
    private static JsonObject items(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("item", list.size() == 0 ? JsonNull.INSTANCE : list);
        return ApiServer.ok(data);
    }

    private static void raise(JsonObject row, String key) {
        row.addProperty(key, String.valueOf(Integer.parseInt(row.get(key).getAsString()) + 1));
    }
}
