/*
 * Every call goes through get, which queues the request on one shared worker thread, so requests
 * run strictly one after another. The worker reads the whole reply with HttpURLConnection, parses
 * the envelope with Gson, checks its code and converts the body to the requested class. The result
 * or a MsgError is then posted to the main looper, where exactly one of the handler's two
 * callbacks runs.
 */
package com.obrefen.jytvplay;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obrefen.jytvplay.bean.RoomVo;
import com.obrefen.jytvplay.logic.BaseResponse;
import com.obrefen.jytvplay.util.Globals;
import com.obrefen.jytvplay.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls of the live-TV API. Requests run on a worker thread; the handler is answered on the main
 * thread with onOk(body) or onFailure() (Globals.msgError tells why).
 */
public class CloudTestClient {
    public static final String API_BASE = "https://api.jytv.example:5566";

    /**
     * With a single thread, one slow request delays every request queued after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Gson sGson = new Gson();
    private static final MyLog log = MyLog.getLogger("CloudTestClient");

    /** The reply envelope; body is turned into the caller's class afterwards. */
    private static class Reply extends BaseResponse {
        /**
         * The body is kept as raw JSON so one envelope class serves every endpoint; Gson fills it
         * from the reply field named body.
         */
        JsonElement body;

        @Override
        public Object getData() {
            return body;
        }
    }

    /** Rooms of one page (1-based); onOk gets an instance of bodyClass. */
    public static void fetchRoomList(int page, StreamResponseHandler handler, Class bodyClass) {
        get("/room/list?page=" + page, handler, bodyClass);
    }

    /** One room; onOk gets a RoomVo. */
    public static void getRoomDetail(int id, StreamResponseHandler handler) {
        get("/room/detail?id=" + id, handler, RoomVo.class);
    }

    private static void get(final String path, final StreamResponseHandler handler, final Class bodyClass) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                Globals.MsgError error = null;
                try {
                    // Any network, HTTP or parsing failure ends in the catch below with code -2.
                    Reply reply = sGson.fromJson(read(API_BASE + path), Reply.class);
                    if (reply == null) {
                        error = new Globals.MsgError(-2, "empty reply");
                    } else if (reply.code != 0) {
                        // A nonzero server code becomes code -1 with the server's message.
                        error = new Globals.MsgError(-1, reply.msg);
                    } else {
                        // A null body here leaves data null, which the main thread then reports as
                        // a failure.
                        data = sGson.fromJson((JsonElement) reply.getData(), bodyClass);
                    }
                } catch (Exception e) {
                    log.e(path + " failed: " + e);
                    error = new Globals.MsgError(-2, e.toString());
                }
                final Object result = data;
                final Globals.MsgError failure = error;
                // The handler's callbacks run on the main thread, so they may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null && result != null) {
                            handler.onOk(result);
                        } else {
                            // Globals.msgError is shared state set just before onFailure, so a
                            // caller should read it inside that callback.
                            Globals.msgError = failure != null ? failure : new Globals.MsgError(-2, "no body");
                            handler.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static String read(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try {
            // Any status other than 200, for example 204 or 404, counts as a failure.
            if (conn.getResponseCode() != 200) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // The connection is released on success and on failure alike.
            conn.disconnect();
        }
    }
}
