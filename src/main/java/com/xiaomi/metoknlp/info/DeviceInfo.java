package com.xiaomi.metoknlp.info;

import android.os.Build;

public class DeviceInfo {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
