package com.welrozo.statistics.utils;

import java.nio.charset.Charset;

public class HashUtils {

    /** 64-bit FNV-1a of the UTF-8 bytes, as 16 lowercase hex digits. */
    public static String hash64Hex(String text) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes(Charset.forName("UTF-8"))) {
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }
}
