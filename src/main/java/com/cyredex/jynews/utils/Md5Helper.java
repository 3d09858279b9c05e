package com.cyredex.jynews.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing of API calls: sign = md5(token + timestamp), lowercase hex.
 */
public class Md5Helper {

    /** Current Unix time in seconds. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A null token signs as "", as the server sees no token parameter then. */
    public static String getSignedString(String token, String timestamp) {
        try {
            return getMD5((token == null ? "" : token) + timestamp);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
