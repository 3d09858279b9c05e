/*
 * Wraps android.util.Log so each caller keeps its tag once and logs errors under it.
 */
package com.obrefen.jytvplay.util;

import android.util.Log;

/**
 * Logger bound to one tag.
 */
public class MyLog {
    private final String tag;

    private MyLog(String tag) {
        this.tag = tag;
    }

    /**
     * Returns a new instance on every call; none are cached.
     */
    public static MyLog getLogger(String tag) {
        return new MyLog(tag);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
