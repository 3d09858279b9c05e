package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Questions and answers: topics (each held by one expert, its uid), questions put to a topic's expert,
 * at most one answer per question (the answer's id is its question's id), topic follows per user.
 */
class QaApi {
    static final int PAGE = 20;

    static void register(ApiServer s) {
        // question/index?page[&token...]: the topics, 20 a page, isfollow for the signed-in user
        s.route("question/index", r -> {
            JsonObject u = s.user(r);
            JsonArray all = s.table("topics"), list = new JsonArray();
            int from = (Math.max(r.i("page", 1), 1) - 1) * PAGE;
            for (int i = from; i < all.size() && i < from + PAGE; i++) {
                JsonObject t = all.get(i).getAsJsonObject(), o = new JsonObject();
                for (String k : new String[]{"id", "name", "avatar", "pic", "intro"}) o.add(k, t.get(k));
                counts(s, t, o);
                o.addProperty("isfollow", u != null && follow(s, t.get("id").getAsString(), u) != null ? 1 : 0);
                list.add(o);
            }
            return items(list);
        });
        // question/question?id[&token...]: a topic with its questions (newest first) and their answers
        s.route("question/question", r -> {
            JsonObject t = s.find("topics", "id", r.p("id"));
            if (t == null) return ApiServer.err("话题不存在");
            JsonObject u = s.user(r), topic = new JsonObject();
            for (String k : new String[]{"name", "pic", "avatar", "intro", "status"}) topic.add(k, t.get(k));
            counts(s, t, topic);
            topic.addProperty("isfollow", u != null && follow(s, r.p("id"), u) != null ? 1 : 0);
            JsonArray list = new JsonArray();
            for (JsonObject q : questions(s, "topicid", r.p("id"))) {
                JsonObject a = s.find("answers", "id", q.get("id").getAsString()), o = new JsonObject();
                o.add("id", q.get("id"));
                o.add("question", q.get("question"));
                o.add("question_author", q.get("author"));
                o.add("question_avatar", q.get("avatar"));
                o.addProperty("answer", a == null ? "" : a.get("answer").getAsString());
                o.addProperty("answer_uid", a == null ? "" : a.get("uid").getAsString());
                o.addProperty("answer_author", a == null ? "" : a.get("author").getAsString());
                o.addProperty("answer_avatar", a == null ? "" : a.get("avatar").getAsString());
                o.addProperty("answer_time", a == null ? "" : a.get("answer_time").getAsString());
                o.addProperty("comment_count", a == null ? "0" : a.get("comment_count").getAsString());
                o.addProperty("post_like", a == null ? "0" : a.get("post_like").getAsString());
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("topic", topic);
            data.add("item", list);
            return ApiServer.ok(data);
        });
        s.route("question/follow", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            if (s.find("topics", "id", r.p("topicid")) == null) return ApiServer.err("话题不存在");
            if (follow(s, r.p("topicid"), u) != null) return ApiServer.err("已经关注过该话题");
            JsonObject f = new JsonObject();
            f.addProperty("topicid", r.p("topicid"));
            f.add("uid", u.get("userid"));
            s.table("topic_follows").add(f);
            return ApiServer.ok("");
        });
        s.route("question/unfollow", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject f = follow(s, r.p("topicid"), u);
            if (f == null) return ApiServer.err("尚未关注该话题");
            s.table("topic_follows").remove(f);
            return ApiServer.ok("");
        });
        // question/ask: question, topicid; put to the topic's expert
        s.route("question/ask", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject t = s.find("topics", "id", r.p("topicid"));
            if (t == null) return ApiServer.err("话题不存在");
            if (!"1".equals(t.get("status").getAsString())) return ApiServer.err("该话题已结束");
            if (r.p("question").trim().isEmpty()) return ApiServer.err("问题不能为空");
            JsonObject q = new JsonObject();
            q.addProperty("id", s.nextId("questions", "id", 0));
            q.addProperty("topicid", r.p("topicid"));
            q.add("uid", u.get("userid"));
            q.add("author", u.get("nickname"));
            q.add("avatar", u.get("avatar"));
            q.addProperty("question", r.p("question").trim());
            q.addProperty("question_time", now("yyyy-MM-dd HH:mm:ss"));
            s.table("questions").add(q);
            return ApiServer.ok("");
        });
        // question/answer: answer, topicid, questionid; only the topic's expert, once a question
        s.route("question/answer", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject q = s.find("questions", "id", r.p("questionid"));
            if (q == null || !q.get("topicid").getAsString().equals(r.p("topicid"))) return ApiServer.err("问题不存在");
            JsonObject t = s.find("topics", "id", r.p("topicid"));
            if (!t.get("uid").equals(u.get("userid"))) return ApiServer.err("只有话题专家可以回答");
            if (s.find("answers", "id", r.p("questionid")) != null) return ApiServer.err("已经回答过该问题");
            if (r.p("answer").trim().isEmpty()) return ApiServer.err("回答不能为空");
            JsonObject a = new JsonObject();
            a.add("id", q.get("id"));
            a.add("topicid", q.get("topicid"));
            a.add("uid", u.get("userid"));
            a.add("author", u.get("nickname"));
            a.add("avatar", u.get("avatar"));
            a.addProperty("answer", r.p("answer").trim());
            a.addProperty("answer_time", now("yyyy-MM-dd HH:mm"));
            a.addProperty("comment_count", "0");
            a.addProperty("post_like", "0");
            s.table("answers").add(a);
            return ApiServer.ok("");
        });
        // question/myquestion: the signed-in user's questions
        s.route("question/myquestion", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray list = new JsonArray();
            for (JsonObject q : questions(s, "uid", u.get("userid").getAsString())) list.add(mine(q));
            return items(list);
        });
        // question/myanswer: the questions put to the signed-in user, as expert of their topics
        s.route("question/myanswer", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("topics")) {
                if (!e.getAsJsonObject().get("uid").equals(u.get("userid"))) continue;
                for (JsonObject q : questions(s, "topicid", e.getAsJsonObject().get("id").getAsString())) {
                    JsonObject o = mine(q), a = s.find("answers", "id", q.get("id").getAsString());
                    o.addProperty("answer", a == null ? "" : a.get("answer").getAsString());
                    list.add(o);
                }
            }
            return items(list);
        });
        // question/myfollow: the topics the signed-in user follows
        s.route("question/myfollow", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("topic_follows")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject t = f.get("uid").equals(u.get("userid")) ? s.find("topics", "id", f.get("topicid").getAsString()) : null;
                if (t == null) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "name", "intro", "avatar", "view_count"}) o.add(k, t.get(k));
                counts(s, t, o);
                list.add(o);
            }
            return items(list);
        });
        // question/delquestion: topicid, questionid; only the asker, and the answer goes with it
        s.route("question/delquestion", r -> {
            JsonObject u = s.user(r);
            if (u == null) return ApiServer.tokenError();
            JsonObject q = s.find("questions", "id", r.p("questionid"));
            if (q == null || !q.get("topicid").getAsString().equals(r.p("topicid"))) return ApiServer.err("问题不存在");
            if (!q.get("uid").equals(u.get("userid"))) return ApiServer.err("只能删除自己的提问");
            s.table("questions").remove(q);
            JsonObject a = s.find("answers", "id", r.p("questionid"));
            if (a != null) s.table("answers").remove(a);
            return ApiServer.ok("");
        });
    }

    /** follower_count, questions and answers of a topic, counted from the tables. */
    private static void counts(ApiServer s, JsonObject t, JsonObject o) {
        String id = t.get("id").getAsString();
        o.addProperty("follower_count", String.valueOf(count(s, "topic_follows", "topicid", id)));
        o.addProperty("questions", String.valueOf(count(s, "questions", "topicid", id)));
        o.addProperty("answers", String.valueOf(count(s, "answers", "topicid", id)));
    }

    private static int count(ApiServer s, String table, String key, String value) {
        int n = 0;
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) n++;
        }
        return n;
    }

    private static JsonObject follow(ApiServer s, String topicid, JsonObject u) {
        for (JsonElement e : s.table("topic_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("topicid").getAsString().equals(topicid) && f.get("uid").equals(u.get("userid"))) return f;
        }
        return null;
    }

    /** The questions whose field key has the value, newest first. */
    private static java.util.List<JsonObject> questions(ApiServer s, String key, String value) {
        java.util.LinkedList<JsonObject> list = new java.util.LinkedList<>();
        for (JsonElement e : s.table("questions")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) list.addFirst(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject mine(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "topicid", "question", "question_time"}) o.add(k, q.get(k));
        return o;
    }

    private static JsonObject items(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("item", list);
        return ApiServer.ok(data);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
