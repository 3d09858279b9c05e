package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Step donation: the feed banner, each device's steps per day ("steps"), the day's ranking and the totals. */
class StepApi {
    static void register(ApiServer s) {
        // the feed's step banner: shown when status is 1, on the channels in top_nav
        s.route("activity/stepCounter_init", r -> ApiServer.ok(s.table("step_banner").get(0)));
        // a device's steps of one day; sending again that day replaces the count
        s.route("activity/stepCounter_write", r -> {
            String device = r.p("deviceid"), date = r.p("date");
            int count = r.i("stepcount", -1);
            if (device.isEmpty()) return ApiServer.err("无法获取设备号");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return ApiServer.err("日期错误");
            if (count < 0) return ApiServer.err("步数错误");
            JsonObject row = null;
            for (JsonObject o : rows(s)) {
                if (o.get("deviceid").getAsString().equals(device) && o.get("date").getAsString().equals(date)) row = o;
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("deviceid", device);
                row.addProperty("date", date);
                s.table("steps").add(row);
            }
            row.addProperty("stepcount", String.valueOf(count));
            row.addProperty("nickname", r.p("nickname"));
            return ApiServer.ok(row);
        });
        // one day's ranking, most steps first
        s.route("activity/stepCounter_rank", r -> {
            List<JsonObject> day = new ArrayList<>();
            for (JsonObject o : rows(s)) {
                if (o.get("date").getAsString().equals(r.p("date"))) day.add(o);
            }
            day.sort((a, b) -> steps(b) - steps(a));
            return ApiServer.ok(day);
        });
        // one device's days, newest first
        s.route("activity/stepCounter_my", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : rows(s)) {
                if (o.get("deviceid").getAsString().equals(r.p("deviceid"))) mine.add(o);
            }
            mine.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
            return ApiServer.ok(mine);
        });
        // per day: the steps of all devices and how many devices gave, newest day first
        s.route("activity/stepCount_record", r -> {
            Map<String, int[]> days = new TreeMap<>((a, b) -> b.compareTo(a));
            for (JsonObject o : rows(s)) {
                int[] d = days.computeIfAbsent(o.get("date").getAsString(), k -> new int[2]);
                d[0] += steps(o);
                d[1]++;
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, int[]> e : days.entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("date", e.getKey());
                day.addProperty("stepcount", String.valueOf(e.getValue()[0]));
                day.addProperty("devicecount", String.valueOf(e.getValue()[1]));
                list.add(day);
            }
            return ApiServer.ok(list);
        });
        // the steps of all users on all days
        s.route("activity/stepCount_total", r -> {
            long total = 0;
            for (JsonObject o : rows(s)) total += steps(o);
            JsonObject data = new JsonObject();
            data.addProperty("totalstepcount", String.valueOf(total));
            return ApiServer.ok(data);
        });
    }

    private static List<JsonObject> rows(ApiServer s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("steps")) list.add(e.getAsJsonObject());
        return list;
    }

    private static int steps(JsonObject o) {
        return Integer.parseInt(o.get("stepcount").getAsString());
    }
}
