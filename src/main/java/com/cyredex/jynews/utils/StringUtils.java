package com.cyredex.jynews.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static boolean IsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Turns the \\uXXXX escapes of a server's JSON text into characters; other text is kept. */
    public static String getStrFromUniCode(String s) {
        if (s == null) return "";
        Matcher m = UNICODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobilePhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
