package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The live-TV module's API (https://api.jytv.example:5566/room/...): the room list by pages, one room,
 * and the room's web page. Its replies carry "body" in place of "data"; any code but 0 is a failure.
 */
class LiveApi {
    static final int PAGE = 6;

    static void register(ApiServer s) {
        // room/list?page=N (from 1): rows of the list, each with its streams' addresses and type
        s.route("room/list", r -> {
            JsonArray rooms = s.table("rooms"), list = new JsonArray();
            int from = (Math.max(r.i("page", 1), 1) - 1) * PAGE;
            for (int i = from; i < rooms.size() && i < from + PAGE; i++) {
                JsonObject room = rooms.get(i).getAsJsonObject(), row = new JsonObject();
                row.add("roomId", room.get("id"));
                row.add("name", room.get("name"));
                row.add("coverUrl", room.get("coverUrl"));
                row.add("status", room.get("status"));
                JsonArray streams = new JsonArray();
                for (JsonElement e : room.getAsJsonArray("streamList")) {
                    JsonObject st = e.getAsJsonObject().deepCopy();
                    st.remove("replayUrl");
                    st.addProperty("streamType", room.get("type").getAsString());
                    streams.add(st);
                }
                row.add("streamList", streams);
                list.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("roomList", list);
            return reply(body);
        });
        // room/detail?id=N: the whole room, as the room page and the replay players read it
        s.route("room/detail", r -> {
            JsonObject room = s.find("rooms", "id", r.p("id"));
            if (room == null) return failure("房间不存在");
            JsonObject body = new JsonObject();
            body.add("room", room);
            return reply(body);
        });
        // room/page?id=N: the room's web page (its linkUrl)
        s.route("room/page", r -> {
            JsonObject room = s.find("rooms", "id", r.p("id"));
            if (room == null) return failure("房间不存在");
            return "<html><head><title>" + room.get("name").getAsString() + "</title></head><body>"
                    + room.get("detail").getAsString() + "</body></html>";
        });
    }

    static JsonObject reply(JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("body", body);
        return o;
    }

    static JsonObject failure(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }
}
