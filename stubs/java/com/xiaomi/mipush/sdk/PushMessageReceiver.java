// Stand-in for the MiPush SDK (not served here): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives pass-through push messages as broadcasts of ACTION_RECEIVE_MESSAGE whose
 * EXTRA_MESSAGE_CONTENT holds the message text.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE_CONTENT = "message_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra(EXTRA_MESSAGE_CONTENT));
        onReceivePassThroughMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
