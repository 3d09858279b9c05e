package com.xiaomi.metoknlp.devicediscover;

import android.net.ConnectivityManager;

/**
 * Keeps the current network for the report, and starts a discovery run once Wi-Fi is up.
 */
public class ReportCallback implements NetworkMonitor.Callback {
    private final DiscoverManager manager;
    private int networkType = -1;
    private String networkName;

    public ReportCallback(DiscoverManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkChanged(int type, String name) {
        networkType = type;
        networkName = name;
        if (type == ConnectivityManager.TYPE_WIFI && manager.step == 0) {
            manager.advanceState();
        }
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getNetworkName() {
        return networkName;
    }
}
