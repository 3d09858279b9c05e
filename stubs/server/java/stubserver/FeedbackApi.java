package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Feedback (my feedback with the editors' replies, the common questions page) and news tip-offs. */
class FeedbackApi {
    static final String FAQ = "<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
            + "<h3>如何爆料？</h3><p>在“我的”页面点“爆料”，填写标题、内容和手机号，可附三张图片或视频。</p>"
            + "<h3>反馈多久能得到回复？</h3><p>小编会在三个工作日内回复，回复显示在“我的反馈”中。</p></body></html>";

    static void register(ApiServer s) {
        // uploads of every screen: data.url is the path below the host (callers put it after a host of their own), data.file the whole URL
        s.route("set/pvupload", r -> {
            if (r.files.isEmpty()) return ApiServer.err("请选择上传的文件");
            String url = s.store("upload", r.files.values().iterator().next());
            JsonObject data = new JsonObject();
            data.addProperty("url", url.substring(url.indexOf('/', "https://".length()) + 1));
            data.addProperty("file", url);
            return ApiServer.ok(data);
        });
        // feedback: the content carries its attachments as they were appended, the reply comes from the editors
        s.route("set/advice", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (r.p("content").trim().isEmpty()) return ApiServer.err("反馈内容不能为空");
            JsonArray table = s.table("advice");
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(table.size() + 1));
            row.add("userid", u.get("userid"));
            row.addProperty("content", r.p("content"));
            row.addProperty("answer", "");
            table.add(row);
            return ApiServer.ok("");
        });
        s.route("set/myadvice", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.table("advice")) {
                if (e.getAsJsonObject().get("userid").equals(u.get("userid"))) mine.add(e);
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) newestFirst.add(mine.get(i));
            return ApiServer.ok(newestFirst);
        });
        // the page CommonQuestionFragment shows
        s.route("index.php/portal/news/commonproblem", r -> FAQ);
        // a tip-off, open to anyone; the app takes only this exact reply as success
        s.route("set/broke", r -> {
            if (r.p("title").trim().isEmpty() || r.p("content").trim().isEmpty()) return ApiServer.err("标题和内容不能为空");
            if (!r.p("mobile").matches("\\d{11}")) return ApiServer.err("手机号必须为11位数字");
            JsonArray table = s.table("broke");
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(table.size() + 1));
            for (String f : new String[] {"title", "content", "mobile", "lat", "lng", "ip"}) row.addProperty(f, r.p(f));
            row.add("attach", r.p("attach").isEmpty() ? new JsonArray() : new JsonParser().parse(r.p("attach")));
            table.add(row);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "成功");
            return reply;
        });
    }
}
