package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/** The news feed: channels, news lists with paging, the welcome picture. */
class NewsApi {
    static void register(ApiServer s) {
        // nav/{group}: the channels of a channel group (4 news, 5 live, 6 video and audio, 7 services)
        s.route("nav/*", r -> {
            String group = r.path.substring(r.path.indexOf('/') + 1);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("channels")) {
                if (e.getAsJsonObject().get("group").getAsString().equals(group)) list.add(e);
            }
            return ApiServer.ok(list);
        });
    }
}
