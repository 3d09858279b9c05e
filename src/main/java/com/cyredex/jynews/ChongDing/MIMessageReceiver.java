package com.cyredex.jynews.ChongDing;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The quiz's push receiver: each pass-through message's content (a JSON text) goes to the
 * handler CDActivity registers, as what = 1000, obj = the JSON.
 */
public class MIMessageReceiver extends PushMessageReceiver {
    public static final int MSG_PUSH = 1000;
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void relasehandler() {
        handler = null;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Handler h = handler;
        if (h != null && message != null && message.getContent() != null) {
            h.obtainMessage(MSG_PUSH, message.getContent()).sendToTarget();
        }
    }
}
