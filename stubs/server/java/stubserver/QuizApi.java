package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The live quiz (win/*): rounds and their questions, each player's answers, revive cards won with
 * invite codes, prize cash per player and its withdrawal. Players are the rows of "win_players".
 * The real backend sends a round's questions, results, player count and winners as MiPush
 * pass-through messages; stub/win/push builds each such message from this state, for a test or a
 * try to hand to the app's receiver.
 */
class QuizApi {
    static void register(ApiServer s) {
        s.route("win/init", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject p = player(s, u), info = new JsonObject(), data = new JsonObject();
            for (String k : new String[]{"nickname", "avatar", "truename"}) info.addProperty(k, str(u, k));
            info.addProperty("aliccount", str(u, "aliaccount"));
            for (String k : new String[]{"idcard", "lifevalue", "wincash", "winbalance", "invitecode"}) info.add(k, p.get(k));
            info.addProperty("weekrank", "" + (rank(s, "weekcash").indexOf(p) + 1));
            data.add("userinfo", info);
            for (JsonElement e : s.table("win_rounds")) {
                if (!str(e.getAsJsonObject(), "state").equals("2")) {
                    JsonObject w = e.getAsJsonObject().deepCopy();
                    w.remove("winners");
                    w.addProperty("isdead", out(s, w.get("winid").getAsString(), u) ? "1" : "0");
                    data.add("wininfo", w);
                    break;
                }
            }
            return ApiServer.ok(data);
        });
        // ranktype 1: this week's prize cash, 0: all of it
        s.route("win/rank", r -> {
            JsonArray list = new JsonArray();
            String field = r.p("ranktype").equals("1") ? "weekcash" : "wincash";
            for (JsonObject p : rank(s, field)) {
                JsonObject u = s.find("users", "userid", str(p, "userid")), row = new JsonObject();
                row.addProperty("nickname", str(u != null ? u : p, "nickname"));
                row.addProperty("avatar", str(u != null ? u : p, "avatar"));
                row.add("wincash", p.get(field));
                list.add(row);
            }
            return ApiServer.ok(list);
        });
        // a friend's code, once per player: a revive card for both
        s.route("win/invite", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject p = player(s, u), owner = s.find("win_players", "invitecode", r.p("invitecode").trim());
            if (owner == null) return ApiServer.err("邀请码不存在");
            if (owner == p) return ApiServer.err("不能填写自己的邀请码");
            if (s.find("win_invites", "userid", str(p, "userid")) != null) return ApiServer.err("您已填写过邀请码");
            JsonObject use = new JsonObject();
            use.addProperty("userid", str(p, "userid"));
            use.addProperty("invitecode", str(owner, "invitecode"));
            use.addProperty("addtime", now());
            s.table("win_invites").add(use);
            for (JsonObject o : new JsonObject[]{p, owner}) o.addProperty("lifevalue", o.get("lifevalue").getAsInt() + 1);
            return ApiServer.ok(p.get("lifevalue"));
        });
        // one answer per question; a wrong one is revived by a card once a round, never on the last question
        s.route("win/answer", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            String winid = r.p("winid"), uid = str(u, "userid");
            JsonObject q = s.find("win_questions", "quesid", r.p("questionid")), p = player(s, u);
            if (q == null || !str(q, "winid").equals(winid)) return ApiServer.err("题目不存在");
            boolean revived = false;
            for (JsonObject a : answers(s, winid, uid)) {
                if (str(a, "quesid").equals(str(q, "quesid"))) return ApiServer.err("已经回答过了");
                revived |= a.get("userelive").getAsInt() == 1;
            }
            int status = str(q, "answer").equals(r.p("answer")) ? 1 : 0;
            int relive = status == 0 && !revived && !out(s, winid, u) && p.get("lifevalue").getAsInt() > 0
                    && q.get("num").getAsInt() < questions(s, winid).size() ? 1 : 0;
            if (relive == 1) p.addProperty("lifevalue", p.get("lifevalue").getAsInt() - 1);
            JsonObject a = new JsonObject();
            for (String k : new String[]{"winid", "quesid", "num"}) a.add(k, q.get(k));
            a.addProperty("userid", uid);
            a.addProperty("answer", r.p("answer"));
            a.addProperty("answertime", r.p("answertime"));
            a.addProperty("answerstatus", status);
            a.addProperty("userelive", relive);
            s.table("win_answers").add(a);
            JsonObject data = new JsonObject();
            data.addProperty("answerstatus", status);
            data.addProperty("userelive", relive);
            return ApiServer.ok(data);
        });
        // the whole prize balance to an Alipay account, recorded for payment by hand
        s.route("win/cash", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (r.p("truename").trim().isEmpty()) return ApiServer.err("请填写真实姓名");
            if (r.p("aliaccount").trim().isEmpty()) return ApiServer.err("请填写支付宝账号");
            if (r.p("idcard").trim().isEmpty()) return ApiServer.err("请填写身份证号");
            JsonObject p = player(s, u), cash = new JsonObject();
            if (p.get("winbalance").getAsDouble() <= 0) return ApiServer.err("余额不足");
            cash.addProperty("userid", str(u, "userid"));
            for (String k : new String[]{"truename", "aliaccount", "idcard"}) cash.addProperty(k, r.p(k).trim());
            cash.add("amount", p.get("winbalance"));
            cash.addProperty("addtime", now());
            cash.addProperty("state", "0");
            s.table("win_cash").add(cash);
            p.addProperty("winbalance", "0.00");
            p.addProperty("idcard", r.p("idcard").trim());
            return ApiServer.ok(cash.get("amount"));
        });
        // a push of a round: type question|result (with num), totalcount, winner (settles the prize once) or end
        s.route("stub/win/push", r -> {
            String type = r.p("type"), winid = r.p("winid");
            JsonObject round = s.find("win_rounds", "winid", winid), push = new JsonObject();
            if (round == null) return ApiServer.err("no such round");
            push.addProperty("msgtype", type.equals("result") ? "question" : type);
            if (type.equals("question") || type.equals("result")) {
                JsonObject q = questions(s, winid).get(r.i("num", 1) - 1);
                push.addProperty("questype", type.equals("result") ? 1 : 0);
                for (String k : new String[]{"num", "quesid", "question"}) push.add(k, q.get(k));
                if (type.equals("result")) push.add("answer", q.get("answer"));
                JsonArray options = new JsonArray();
                for (JsonElement t : q.getAsJsonArray("options")) {
                    int count = 0;
                    for (JsonElement a : s.table("win_answers")) {
                        JsonObject o = a.getAsJsonObject();
                        if (type.equals("result") && str(o, "quesid").equals(str(q, "quesid")) && str(o, "answer").equals(t.getAsString())) count++;
                    }
                    JsonObject option = new JsonObject();
                    option.add("text", t);
                    option.addProperty("count", count);
                    options.add(option);
                }
                push.add("options", options);
                round.addProperty("state", "1");
            } else if (type.equals("totalcount")) {
                push.addProperty("totalcount", str(round, "totalcount"));
            } else if (type.equals("winner")) {
                if (!round.has("winners")) settle(s, round);
                push.add("winnerlist", round.get("winners"));
            } else if (type.equals("end")) {
                round.addProperty("state", "2");
            }
            return ApiServer.ok(push);
        });
    }

    /** Winners answered every question, each right or revived; they share the bonus evenly. */
    private static void settle(ApiServer s, JsonObject round) {
        String winid = str(round, "winid");
        List<JsonObject> winners = new ArrayList<>();
        for (JsonElement e : s.table("win_players")) {
            int good = 0;
            for (JsonObject a : answers(s, winid, str(e.getAsJsonObject(), "userid"))) {
                good += a.get("answerstatus").getAsInt() + a.get("userelive").getAsInt();
            }
            if (good == questions(s, winid).size()) winners.add(e.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        double share = winners.isEmpty() ? 0 : Math.floor(round.get("bonus").getAsDouble() * 100 / winners.size()) / 100;
        for (JsonObject p : winners) {
            for (String k : new String[]{"winbalance", "wincash", "weekcash"}) {
                p.addProperty(k, String.format("%.2f", p.get(k).getAsDouble() + share));
            }
            JsonObject u = s.find("users", "userid", str(p, "userid")), w = new JsonObject();
            w.addProperty("nickname", str(u != null ? u : p, "nickname"));
            w.addProperty("avatar", str(u != null ? u : p, "avatar"));
            list.add(w);
        }
        round.add("winners", list);
    }

    /** The quiz row of a user, made on the first visit with a code of its own and no cards or cash. */
    private static JsonObject player(ApiServer s, JsonObject u) {
        JsonObject p = s.find("win_players", "userid", str(u, "userid"));
        if (p == null) {
            p = new JsonObject();
            p.addProperty("userid", str(u, "userid"));
            p.addProperty("invitecode", ApiServer.md5("win" + str(u, "userid")).substring(0, 6).toUpperCase());
            p.addProperty("lifevalue", 0);
            for (String k : new String[]{"winbalance", "wincash", "weekcash"}) p.addProperty(k, "0.00");
            p.addProperty("idcard", "");
            s.table("win_players").add(p);
        }
        return p;
    }

    /** Players by the cash field, most first. */
    private static List<JsonObject> rank(ApiServer s, String field) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("win_players")) list.add(e.getAsJsonObject());
        list.sort((a, b) -> Double.compare(b.get(field).getAsDouble(), a.get(field).getAsDouble()));
        return list;
    }

    private static List<JsonObject> questions(ApiServer s, String winid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("win_questions")) {
            if (str(e.getAsJsonObject(), "winid").equals(winid)) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> a.get("num").getAsInt() - b.get("num").getAsInt());
        return list;
    }

    private static List<JsonObject> answers(ApiServer s, String winid, String userid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("win_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "winid").equals(winid) && str(a, "userid").equals(userid)) list.add(a);
        }
        return list;
    }

    /** Out of a round: a wrong answer not revived. */
    private static boolean out(ApiServer s, String winid, JsonObject u) {
        for (JsonObject a : answers(s, winid, str(u, "userid"))) {
            if (a.get("answerstatus").getAsInt() + a.get("userelive").getAsInt() == 0) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
