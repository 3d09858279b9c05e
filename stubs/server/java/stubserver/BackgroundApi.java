package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * The app's background parts: the newest release (update check), the analytics collector, device
 * discovery's report, the stream SDK's config, and the coupon card pages with their scan button.
 */
class BackgroundApi {
    static final String COUPON = "https://api.newsportal.example/index.php/api/coupon/photo/recordid/";

    static void register(ApiServer s) {
        s.route("set/version", r -> {
            JsonObject newest = null;
            for (JsonElement e : s.table("versions")) {
                if (newest == null || e.getAsJsonObject().get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                    newest = e.getAsJsonObject();
                }
            }
            return newest == null ? ApiServer.err("no release") : ApiServer.ok(newest);
        });

        // collector.example/_log.app: one GZIP+Base64 batch as the plain body, kept decoded. ApiServer
        // reads a plain body as a form, so the Base64 text arrives as a field name with '+' read as ' '
        // and the '=' padding split off (the decoder does without it).
        s.route("_log.app", r -> {
            String text = null;
            for (String k : r.params.keySet()) {
                if (!k.equals("et") && !k.equals("ts")) text = k.replace(' ', '+');
            }
            if (text == null) return ApiServer.err("empty batch");
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JsonObject row = new JsonObject();
            row.addProperty("et", r.p("et"));
            row.add("batch", new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            s.table("collected_logs").add(row);
            return ApiServer.ok("");
        });

        // device discovery posts its report (form field "report") and is told its public address: every
        // caller of this stand-in comes from 127.0.0.1
        s.route("api/v2/realip", r -> {
            if (r.p("report").isEmpty()) return ApiServer.err("no report");
            JsonObject row = new JsonParser().parse(r.p("report")).getAsJsonObject();
            row.addProperty("realIp", "127.0.0.1");
            s.table("device_reports").add(row);
            return "127.0.0.1";
        });

        // the stream SDK's config (api.broadcast-service.example, port 80); each fetch is kept
        s.route("broadcast/1/-/config", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("publicKey", r.p("publicKey"));
            row.addProperty("platform", r.p("platform"));
            s.table("stream_reports").add(row);
            return s.table("stream_configs").size() == 0 ? null : s.table("stream_configs").get(0);
        });

        // 我的卡券: the user's coupons, each with the address its QR code carries
        s.route("coupon/index", r -> {
            JsonObject u = s.user(r);
            if (u == null) return page("请先登录");
            StringBuilder list = new StringBuilder("<h3>我的卡券</h3><ul>");
            for (JsonElement e : s.table("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userid").equals(u.get("userid"))) {
                    list.append("<li>").append(c.get("title").getAsString()).append(" ")
                            .append("1".equals(c.get("status").getAsString()) ? "已使用" : "未使用")
                            .append("<br>").append(COUPON).append(c.get("id").getAsString()).append("</li>");
                }
            }
            return page(list.append("</ul>").toString());
        });
        // 一卡通 (merchants): scans a customer's coupon code through the app's a2js bridge
        s.route("coupon/admin", r -> {
            JsonObject u = s.user(r);
            if (u == null) return page("请先登录");
            if (!"1".equals(u.get("isMerchant").getAsString())) return page("仅商户可用");
            return page("<h3>" + u.get("nickname").getAsString() + " 卡券核销</h3>"
                    + "<button onclick=\"a2js.showZXing()\">扫码核销</button>");
        });
        // a coupon's code: its merchant redeems it, its owner sees it
        s.route("coupon/photo/recordid/*", r -> {
            JsonObject u = s.user(r);
            if (u == null) return page("请先登录");
            JsonObject c = s.find("coupons", "id", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (c == null) return page("卡券不存在");
            String title = c.get("title").getAsString();
            if (c.get("merchant").equals(u.get("userid"))) {
                if ("1".equals(c.get("status").getAsString())) return page("该券已使用：" + title);
                c.addProperty("status", "1");
                return page("核销成功：" + title);
            }
            if (c.get("userid").equals(u.get("userid"))) return page(title + "<br>" + COUPON + c.get("id").getAsString());
            return page("无权查看");
        });
    }

    /** An HTML page of the body. */
    static String page(String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }
}
