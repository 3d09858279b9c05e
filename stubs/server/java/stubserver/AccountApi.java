package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts: users stored with their password, a token per log in, SMS codes ("sms"), the profile,
 * the daily sign-in ("signs"), favourites ("collects") and reading history ("history").
 */
class AccountApi {
    static final int PAGE = 10;
    /** The list fields a favourite or history row may leave out. */
    static final String ITEM = "{\"post_type\": \"normal\", \"post_display\": \"text\", \"post_source\": \"\", \"post_date\": \"\","
            + " \"post_hits\": \"0\", \"comment_count\": \"0\", \"istop\": \"0\", \"post_video\": \"\", \"post_images\": []}";

    static void register(ApiServer s) {
        s.route("user/login", r -> {
            JsonObject u = s.find("users", "username", r.p("username"));
            if (u == null || !u.get("password").getAsString().equals(r.p("password"))) {
                return ApiServer.err("用户名或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", s.newToken(u));
            return ApiServer.ok(data);
        });
        s.route("user/userinfo", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject data = u.deepCopy();
            data.remove("password");
            return ApiServer.ok(data);
        });
        // the SMS a phone gets: a random code, kept in "sms" until a register or reset uses it
        s.route("user/sendcode", r -> {
            if (!r.p("username").matches("1\\d{10}")) return ApiServer.err("请输入正确的手机号");
            JsonObject sms = s.find("sms", "username", r.p("username"));
            if (sms == null) {
                sms = new JsonObject();
                sms.addProperty("username", r.p("username"));
                s.table("sms").add(sms);
            }
            sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            return ApiServer.ok("");
        });
        s.route("user/register", r -> {
            if (s.find("users", "username", r.p("username")) != null) return ApiServer.err("该手机号已注册");
            if (!useCode(s, r)) return ApiServer.err("验证码错误");
            if (r.p("password").isEmpty()) return ApiServer.err("请填写密码");
            JsonObject u = new JsonObject();
            u.addProperty("userid", s.nextId("users", "userid", 0));
            u.addProperty("username", r.p("username"));
            u.addProperty("password", r.p("password"));
            for (String f : new String[]{"nickname", "avatar", "sex", "birthday", "user_signature"}) u.addProperty(f, "");
            u.addProperty("score", "0");
            u.addProperty("balance", "0");
            u.addProperty("isMerchant", "0");
            u.addProperty("ismp", 0);
            s.table("users").add(u);
            JsonObject data = new JsonObject();
            data.addProperty("token", s.newToken(u));
            return ApiServer.ok(data);
        });
        s.route("user/resetpassword", r -> {
            JsonObject u = s.find("users", "username", r.p("username"));
            if (u == null) return ApiServer.err("该手机号未注册");
            if (!useCode(s, r)) return ApiServer.err("验证码错误");
            if (r.p("password").isEmpty()) return ApiServer.err("请填写密码");
            u.addProperty("password", r.p("password"));
            return ApiServer.ok("");
        });
        // the profile fields a user may change (score and balance are the server's own)
        s.route("user/change", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            for (String f : new String[]{"nickname", "avatar", "sex", "birthday", "user_signature", "aliaccount", "truename"}) {
                if (r.params.containsKey(f)) u.addProperty(f, r.p(f));
            }
            return ApiServer.ok("");
        });
        // once a day, 5 points; the app reads code 1000 as "signed already", so a lost token answers 1001
        s.route("user/sign", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                JsonObject lost = ApiServer.tokenError();
                lost.addProperty("code", 1001);
                return lost;
            }
            if (signs(s, u).contains(LocalDate.now().toString())) return ApiServer.err("今天已经签到过了");
            JsonObject sign = new JsonObject();
            sign.add("userid", u.get("userid"));
            sign.addProperty("date", LocalDate.now().toString());
            s.table("signs").add(sign);
            u.addProperty("score", String.valueOf(u.get("score").getAsInt() + 5));
            return ApiServer.ok("");
        });
        s.route("user/signlist", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            return ApiServer.ok(signs(s, u));
        });
        list(s, "user/collectlist", "collects");
        list(s, "user/historylist", "history");
        delete(s, "user/delcollect", "collects");
        delete(s, "user/delhistory", "history");
    }

    /** True when the request's code is the one sent to its phone; the code is then used up. */
    static boolean useCode(ApiServer s, ApiServer.Req r) {
        JsonObject sms = s.find("sms", "username", r.p("username"));
        if (sms == null || !sms.get("code").getAsString().equals(r.p("code"))) return false;
        s.table("sms").remove(sms);
        return true;
    }

    /** The days a user signed in, newest first. */
    static List<String> signs(ApiServer s, JsonObject u) {
        List<String> days = new ArrayList<>();
        for (JsonObject row : rows(s, "signs", u)) days.add(row.get("date").getAsString());
        return days;
    }

    /** A user's rows of a table, the last added first. */
    static List<JsonObject> rows(ApiServer s, String table, JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get("userid").equals(u.get("userid"))) mine.add(0, e.getAsJsonObject());
        }
        return mine;
    }

    /** A page of a user's items: the news row of each post_id (where "news" has it) with the row's own fields over it. */
    static void list(ApiServer s, String path, String table) {
        s.route(path, r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            List<JsonObject> mine = rows(s, table, u);
            JsonArray items = new JsonArray();
            int page = Math.max(1, r.i("page", 1));
            for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
                JsonObject item = new JsonParser().parse(ITEM).getAsJsonObject();
                JsonObject news = s.find("news", "post_id", mine.get(i).get("post_id").getAsString());
                for (JsonObject from : new JsonObject[]{news, mine.get(i)}) {
                    if (from == null) continue;
                    for (Map.Entry<String, JsonElement> f : from.entrySet()) item.add(f.getKey(), f.getValue());
                }
                item.remove("userid");
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("item", items);
            return ApiServer.ok(data);
        });
    }

    static void delete(ApiServer s, String path, String table) {
        s.route(path, r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            for (JsonObject row : rows(s, table, u)) {
                if (row.get("post_id").getAsString().equals(r.p("objectid"))) {
                    s.table(table).remove(row);
                    return ApiServer.ok("");
                }
            }
            return ApiServer.err("记录不存在");
        });
    }
}
