package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading: a topic's news (news?special_id, its members in "topic_items"), the reading history an opened
 * article is put at the top of, and the portal's post page that WebActivity shows. The article itself
 * (news/{id}) is MediaApi's, with its extra detail from "news_extra" and "album_images".
 */
class ReadingApi {

    static void register(ApiServer s) {
        s.route("user/history", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (s.find("news", "post_id", r.p("objectid")) == null) return ApiServer.err("文章不存在");
            for (JsonObject o : AccountApi.rows(s, "history", u)) {
                if (o.get("post_id").getAsString().equals(r.p("objectid"))) s.table("history").remove(o);
            }
            JsonObject o = new JsonObject();
            o.add("userid", u.get("userid"));
            o.addProperty("post_id", r.p("objectid"));
            s.table("history").add(o);
            return ApiServer.ok("");
        });
        // the post page WebActivity shows (port 443): a url post's page sends the browser on to its link
        s.route("index.php/portal/news/index/id/*", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject post = s.find("news", "post_id", id);
            if (post == null) return null;
            JsonObject extra = s.find("news_extra", "post_id", id);
            if (extra != null && extra.has("link")) {
                return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + extra.get("link").getAsString() + "\"></head></html>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + post.get("post_title").getAsString() + "</title></head><body><h3>"
                    + post.get("post_title").getAsString() + "</h3>" + post.get("post_content").getAsString() + "</body></html>";
        });
    }

    /** news?special_id=X&page=N: the topic's members in order, as the feed's lists show them, 20 a page. */
    static Object topic(ApiServer s, ApiServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.table("topic_items")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject post = s.find("news", "post_id", t.get("post_id").getAsString());
            if (t.get("special_id").getAsString().equals(r.p("special_id")) && post != null) all.add(post);
        }
        int from = Math.min((Math.max(r.i("page", 1), 1) - 1) * NewsApi.PAGE_SIZE, all.size());
        return ApiServer.ok(NewsApi.list(all.subList(from, Math.min(from + NewsApi.PAGE_SIZE, all.size()))));
    }
}
