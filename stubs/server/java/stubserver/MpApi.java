package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Personal accounts (个人号): "mps" (an account's id is its owner's userid), their posts "mp_posts"
 * and who follows whom "mp_follows"; the feed, follow counts, applying, publishing, editing, deleting.
 */
class MpApi {
    static final String HOST = "https://api.newsapp.example:" + ApiServer.PORT + "/";

    static void register(ApiServer s) {
        // the feed of every account's posts, newest first, 20 a page; "first" asks for posts newer than first_date
        s.route("news/mp_news_list", r -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : posts(s, null)) {
                String date = p.get("post_date").getAsString();
                if (r.p("action").equals("first") ? date.compareTo(r.p("first_date")) > 0
                        : r.p("last_date").isEmpty() || date.compareTo(r.p("last_date")) <= 0) {
                    posts.add(p);
                }
            }
            JsonArray list = new JsonArray();
            int from = r.p("action").equals("first") ? 0 : (Math.max(r.i("page", 1), 1) - 1) * 20;
            for (int i = from; i < posts.size() && i < from + 20; i++) {
                JsonObject p = posts.get(i), mp = s.find("mps", "id", p.get("mpid").getAsString());
                JsonObject o = item(p);
                o.addProperty("post_source", mp.get("mpname").getAsString());
                o.addProperty("post_avatar", mp.get("avatar").getAsString());
                o.addProperty("ishot", "0");
                list.add(o);
            }
            return ApiServer.ok(list);
        });
        // all accounts, 10 a page
        s.route("mp/get_list", r -> {
            JsonArray item = new JsonArray();
            int from = (Math.max(r.i("page", 1), 1) - 1) * 10;
            JsonArray mps = s.table("mps");
            for (int i = from; i < mps.size() && i < from + 10; i++) item.add(account(mps.get(i).getAsJsonObject()));
            return ApiServer.ok(items(item));
        });
        s.route("mp/mpnews", r -> {
            JsonArray list = new JsonArray();
            JsonObject mp = s.find("mps", "id", r.p("id"));
            for (JsonObject p : posts(s, r.p("id"))) {
                JsonObject o = item(p);
                o.addProperty("post_mpname", mp.get("mpname").getAsString());
                o.addProperty("post_mpavatar", mp.get("avatar").getAsString());
                list.add(o);
            }
            return ApiServer.ok(list);
        });
        s.route("mp/follow", r -> follow(s, r, true));
        s.route("mp/unfollow", r -> follow(s, r, false));
        s.route("mp/mymplist", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray item = new JsonArray();
            for (JsonElement e : s.table("mp_follows")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userid").getAsString().equals(u.get("userid").getAsString())) {
                    item.add(account(s.find("mps", "id", f.get("mpid").getAsString())));
                }
            }
            return ApiServer.ok(items(item));
        });
        // applying: a logged-in user with the SMS code sent to the mobile; the stand-in approves at once
        s.route("mp/register", r -> {
            JsonObject u = s.tokenUser(r);
            if (u == null) return ApiServer.tokenError();
            for (String f : new String[]{"mobile", "password", "nickname", "realname", "cardid", "code", "avatar", "aliaccount"}) {
                if (r.p(f).trim().isEmpty()) return ApiServer.err("请填写完整信息");
            }
            JsonObject sms = s.find("sms", "username", r.p("mobile"));
            if (sms == null) sms = s.find("sms", "mobile", r.p("mobile"));
            if (sms == null || !sms.get("code").getAsString().equals(r.p("code"))) return ApiServer.err("验证码错误");
            String id = u.get("userid").getAsString();
            if (s.find("mps", "id", id) != null) return ApiServer.err("您已申请过个人号");
            JsonObject mp = new JsonObject();
            mp.addProperty("id", id);
            for (String f : new String[]{"nickname", "intro", "avatar", "mobile", "password", "realname", "cardid", "type", "aliaccount"}) {
                mp.addProperty(f.equals("nickname") ? "mpname" : f, r.p(f));
            }
            mp.addProperty("follower_count", "0");
            s.table("mps").add(mp);
            u.addProperty("ismp", 1);
            return ApiServer.ok("");
        });
        s.route("set/index", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("tip", "发表须知：请遵守法律法规，文章经审核后向所有读者展示。");
            return ApiServer.ok(data);
        });
        s.route("mp/post_detail", r -> {
            JsonObject p = s.find("mp_posts", "id", r.p("id"));
            return p == null ? ApiServer.err("文章不存在") : ApiServer.ok(p);
        });
        // a new post (no postid) or an edit of one of my account's posts
        s.route("mp/edit_post", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            String mpid = u.get("userid").getAsString();
            if (s.find("mps", "id", mpid) == null) return ApiServer.err("您还不是个人号");
            if (r.p("post_title").trim().isEmpty() || r.p("post_content").trim().isEmpty()) return ApiServer.err("请输入标题和正文");
            JsonObject p = r.p("postid").isEmpty() ? null : mine(s, r.p("postid"), mpid);
            if (p == null && !r.p("postid").isEmpty()) return ApiServer.err("文章不存在");
            if (p == null) {
                p = new JsonObject();
                p.addProperty("id", s.nextId("mp_posts", "id", 5000));
                p.addProperty("mpid", mpid);
                p.addProperty("post_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                p.addProperty("post_hits", "0");
                p.addProperty("comment_count", "0");
                s.table("mp_posts").add(p);
            }
            for (String f : new String[]{"post_title", "post_content", "address", "lat", "lng"}) p.addProperty(f, r.p(f));
            JsonArray photos = r.p("photos").isEmpty() ? new JsonArray() : new JsonParser().parse(r.p("photos")).getAsJsonArray();
            for (JsonElement e : photos) {
                String url = e.getAsJsonObject().get("url").getAsString();
                if (!url.startsWith("http")) e.getAsJsonObject().addProperty("url", HOST + url.replaceFirst("^/+", ""));
            }
            p.add("photos", photos);
            return ApiServer.ok("");
        });
        s.route("mp/post_delete", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject p = mine(s, r.p("id"), u.get("userid").getAsString());
            if (p == null) return ApiServer.err("文章不存在");
            s.table("mp_posts").remove(p);
            return ApiServer.ok("");
        });
    }

    /** The posts of one account (or of all when mpid is null), newest first. */
    static List<JsonObject> posts(ApiServer s, String mpid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("mp_posts")) {
            JsonObject p = e.getAsJsonObject();
            if (mpid == null || p.get("mpid").getAsString().equals(mpid)) list.add(p);
        }
        list.sort(Comparator.comparing((JsonObject p) -> p.get("post_date").getAsString())
                .thenComparingInt(p -> p.get("id").getAsInt()).reversed());
        return list;
    }

    /** A post as the lists show it: 3 or more photos make a multi-photo row, 1-2 a small-photo row. */
    static JsonObject item(JsonObject p) {
        JsonObject o = new JsonObject();
        JsonArray photos = p.getAsJsonArray("photos");
        o.addProperty("post_id", p.get("id").getAsString());
        o.addProperty("post_title", p.get("post_title").getAsString());
        o.addProperty("post_type", "normal");
        o.addProperty("jump_type", "normal");
        o.addProperty("target", "");
        o.addProperty("post_display", photos.size() >= 3 ? "multi_photo" : photos.size() > 0 ? "small_photo" : "text");
        for (String f : new String[]{"post_date", "post_hits", "comment_count"}) o.add(f, p.get(f));
        o.addProperty("istop", "0");
        o.add("post_images", photos);
        return o;
    }

    static JsonObject account(JsonObject mp) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "mpname", "intro", "avatar", "follower_count"}) o.add(f, mp.get(f));
        return o;
    }

    static JsonObject items(JsonArray item) {
        JsonObject data = new JsonObject();
        data.add("item", item);
        return data;
    }

    /** The post with this id if it belongs to the account mpid, else null. */
    static JsonObject mine(ApiServer s, String id, String mpid) {
        JsonObject p = s.find("mp_posts", "id", id);
        return p != null && p.get("mpid").getAsString().equals(mpid) ? p : null;
    }

    /** Follows or unfollows an account for the signed-in user, keeping the account's follower count. */
    static Object follow(ApiServer s, ApiServer.Req r, boolean on) {
        JsonObject u = s.user(r);
        if (u == null) return ApiServer.tokenError();
        JsonObject mp = s.find("mps", "id", r.p("id"));
        if (mp == null) return ApiServer.err("个人号不存在");
        String userid = u.get("userid").getAsString();
        JsonObject row = null;
        for (JsonElement e : s.table("mp_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userid").getAsString().equals(userid) && f.get("mpid").getAsString().equals(r.p("id"))) row = f;
        }
        if (on == (row != null)) return ApiServer.err(on ? "已经关注过了" : "尚未关注");
        if (on) {
            row = new JsonObject();
            row.addProperty("userid", userid);
            row.addProperty("mpid", r.p("id"));
            s.table("mp_follows").add(row);
        } else {
            s.table("mp_follows").remove(row);
        }
        mp.addProperty("follower_count", String.valueOf(mp.get("follower_count").getAsInt() + (on ? 1 : -1)));
        return ApiServer.ok("");
    }
}
