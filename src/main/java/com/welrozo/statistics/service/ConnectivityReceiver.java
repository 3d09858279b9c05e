package com.welrozo.statistics.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrozo.statistics.utils.CommonUtils;

/**
 * When the network comes back, sends what was kept while it was down.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CommonUtils.isNetworkAvailable(context)) {
            HupuMountHandler.getInstance(context).flush();
        }
    }
}
