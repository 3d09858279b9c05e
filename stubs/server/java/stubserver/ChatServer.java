/*
 * Each incoming frame is handled while holding the lock of the ApiServer most recently passed to
 * start(), which owns the chat and rooms tables; the per-connection room map is shared by entering
 * and broadcasting, and a connection's entry is dropped when it closes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live rooms' chat socket (ws://api.jytv.example:5567/chat), a Java-WebSocket server
 * speaking Draft_17 as the app's ChatRoom does. A frame {"subject":{"name","master","icon"},"type":1}
 * enters room "master" (the first time, the client gets the room's earlier comments as an array);
 * type 2 with "message" is a comment, sent as {"type","message","subject":{...}} to every client in
 * that room, its sender too. Comments are kept in the stand-in's table "chat", so a reset clears them.
 */
public class ChatServer extends WebSocketServer {
    public static final int PORT = 5567;
    private static ChatServer running;

    private volatile ApiServer s;
    /** Who each connection entered as, and in which room. */
    private final Map<WebSocket, JsonObject> subjects = new ConcurrentHashMap<>();
    private int ids;

    private ChatServer(ApiServer s) {
        super(new InetSocketAddress("127.0.0.1", PORT), Collections.<Draft>singletonList(new Draft_17()));
        this.s = s;
    }

    /** Starts the socket once; a later stand-in instance takes it over. */
    static synchronized void start(ApiServer s) {
        if (running == null) {
            running = new ChatServer(s);
            running.start();
        }
        running.s = s;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subjects.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("chat stand-in: " + e);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in = new JsonParser().parse(text).getAsJsonObject();
        JsonObject from = in.has("subject") ? in.getAsJsonObject("subject") : new JsonObject();
        int type = in.has("type") ? in.get("type").getAsInt() : 0;
        synchronized (s) {
            JsonObject entered = subjects.get(conn);
            if (type == 1) {
                String room = str(from, "master");
                JsonObject subject = new JsonObject();
                subject.addProperty("id", String.valueOf(++ids));
                subject.addProperty("joinAt", now());
                subject.addProperty("icon", str(from, "icon"));
                subject.addProperty("name", str(from, "name"));
                subject.addProperty("streamId", streamId(room));
                subject.addProperty("master", room);
                subjects.put(conn, subject);
                if (entered == null || !room.equals(str(entered, "master"))) {
                    JsonArray history = new JsonArray();
                    for (JsonElement e : s.table("chat")) {
                        if (room.equals(str(e.getAsJsonObject().getAsJsonObject("subject"), "master"))) history.add(e);
                    }
                    conn.send(ApiServer.GSON.toJson(history));
                }
            } else if (type == 2 && entered != null && !str(in, "message").trim().isEmpty()) {
                JsonObject subject = entered.deepCopy();
                subject.addProperty("joinAt", now());
                JsonObject msg = new JsonObject();
                msg.addProperty("type", "2");
                msg.addProperty("message", str(in, "message"));
                msg.add("subject", subject);
                s.table("chat").add(msg);
                String json = ApiServer.GSON.toJson(msg);
                for (Map.Entry<WebSocket, JsonObject> c : subjects.entrySet()) {
                    if (str(c.getValue(), "master").equals(str(entered, "master")) && c.getKey().isOpen()) {
                        c.getKey().send(json);
                    }
                }
            }
        }
    }

    private String streamId(String room) {
        JsonObject r = s.find("rooms", "id", room);
        JsonArray streams = r == null ? new JsonArray() : r.getAsJsonArray("streamList");
        return streams.size() == 0 ? "" : str(streams.get(0).getAsJsonObject(), "id");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
