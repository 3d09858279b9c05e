package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;

/**
 * Coins: tips spent from a user's "balance" (users table) and top-up orders (orders table) for
 * WeChat Pay and Alipay. An order is credited only when the payment service reports it paid
 * (pay/alipaynotify, as Alipay's servers call a merchant's notify_url); no payment service can be
 * reached here, so outside tests nothing is ever credited.
 */
class PayApi {
    static final String NOTIFY = "https://api.news.example:5566/index.php/api/pay/alipaynotify";

    static void register(ApiServer s) {
        // account: a tip spends coins on an item (type, target); money is the tip as a negative amount
        s.route("user/balance", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            int money = r.i("money", 0);
            if (money >= 0) return ApiServer.err("赞赏金额必须大于0");
            if (r.p("type").isEmpty() || r.p("target").isEmpty()) return ApiServer.err("赞赏对象不存在");
            int balance = (int) u.get("balance").getAsDouble();
            if (balance + money < 0) return ApiServer.err("金币余额不够,请充值");
            u.addProperty("balance", String.valueOf(balance + money));
            JsonObject tip = order(s, u, "coins", -money, "paid");
            tip.addProperty("type", r.p("type"));
            tip.addProperty("target", r.p("target"));
            JsonObject data = new JsonObject();
            data.add("balance", u.get("balance"));
            return ApiServer.ok(data);
        });
        // top-up orders: total_fee in yuan, one coin a yuan; the app sends the token unsigned
        s.route("pay/getweixinprepay", r -> {
            JsonObject u = s.tokenUser(r), refused = refusal(u, r);
            if (refused != null) return refused;
            JsonObject o = order(s, u, "weixin", r.i("total_fee", 0), "unpaid");
            String no = o.get("out_trade_no").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("prepayid", "wx" + no);
            data.addProperty("nonce_str", ApiServer.md5(no).substring(0, 16));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", ApiServer.md5("prepayid=wx" + no));
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 0);
            reply.add("data", data);
            return reply;
        });
        s.route("pay/getalipayprepay", r -> {
            JsonObject u = s.tokenUser(r), refused = refusal(u, r);
            if (refused != null) return refused;
            int fee = r.i("total_fee", 0);
            JsonObject o = order(s, u, "alipay", fee, "unpaid");
            String biz = "{\"out_trade_no\":\"" + o.get("out_trade_no").getAsString() + "\",\"total_amount\":\""
                    + fee + ".00\",\"subject\":\"充值金币\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String str = "app_id=stub&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&method=alipay.trade.app.pay&notify_url=" + URLEncoder.encode(NOTIFY, "UTF-8") + "&sign_type=RSA2";
            JsonObject data = new JsonObject();
            data.addProperty("str", str + "&sign=" + ApiServer.md5(str));
            return ApiServer.ok(data);
        });
        // Alipay's servers tell of a paid order; an unpaid order of the same amount is credited once
        s.route("pay/alipaynotify", r -> {
            JsonObject o = s.find("orders", "out_trade_no", r.p("out_trade_no"));
            if (o == null || !"TRADE_SUCCESS".equals(r.p("trade_status")) || !"unpaid".equals(o.get("status").getAsString())
                    || Double.parseDouble("0" + r.p("total_amount")) != o.get("total_fee").getAsInt()) return "fail";
            o.addProperty("status", "paid");
            JsonObject u = s.find("users", "userid", o.get("userid").getAsString());
            u.addProperty("balance", String.valueOf((int) u.get("balance").getAsDouble() + o.get("total_fee").getAsInt()));
            return "success";
        });
    }

    /** Why an order can't be made, with WeChat's errcode beside the code, or null. */
    private static JsonObject refusal(JsonObject u, ApiServer.Req r) {
        JsonObject e = u == null ? ApiServer.tokenError() : r.i("total_fee", 0) <= 0 ? ApiServer.err("充值金额不正确") : null;
        if (e != null) e.addProperty("errcode", 1);
        return e;
    }

    private static JsonObject order(ApiServer s, JsonObject u, String pay, int fee, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("out_trade_no", String.valueOf(100001 + s.table("orders").size()));
        o.add("userid", u.get("userid"));
        o.addProperty("pay", pay);
        o.addProperty("total_fee", fee);
        o.addProperty("status", status);
        s.table("orders").add(o);
        return o;
    }
}
