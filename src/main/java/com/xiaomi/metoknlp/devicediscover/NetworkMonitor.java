package com.xiaomi.metoknlp.devicediscover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its callback the network in use each time it changes (and once on start).
 */
public class NetworkMonitor {

    public interface Callback {
        /** type is a ConnectivityManager.TYPE_*, or -1 with no network. */
        void onNetworkChanged(int type, String name);
    }

    private final Context context;
    private Callback callback;
    private boolean started;
    private boolean paused;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (paused || callback == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                callback.onNetworkChanged(info.getType(), info.getExtraInfo());
            } else {
                callback.onNetworkChanged(-1, null);
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        paused = false;
        if (!started) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }

    /** Changes are ignored until start is called again. */
    public void pause() {
        paused = true;
    }

    public void release() {
        stop();
        callback = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
