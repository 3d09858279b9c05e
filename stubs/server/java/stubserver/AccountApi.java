package stubserver;

import com.google.gson.JsonObject;

/** Accounts: users stored with their password, a token per log in. */
class AccountApi {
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
    }
}
