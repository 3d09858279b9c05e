package com.obrefen.jytvplay.util;

import android.os.SystemClock;

/**
 * Process-wide state of the module.
 */
public class Globals {
    /** Replaced by TvApplication.initGlobalData; a fresh guest until then. */
    public static Models.UserInfo userInfo = new Models.UserInfo();
    /** The last error a module API call reported; flag -1 carries a message from the server. */
    public static MsgError msgError;

    private static long lastClickTime;

    public static class MsgError {
        public int flag;
        public String msg;

        public MsgError(int flag, String msg) {
            this.flag = flag;
            this.msg = msg;
        }
    }

    /** True when called again within 500 ms of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
