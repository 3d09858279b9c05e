/*
 * Exposes two custom permission names as string constants.
 */
package com.cyredex.jynews;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.cyredex.jynews.permission.MIPUSH_RECEIVE";
        public static final String jynews = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.cyredex.jynews";
    }
}
