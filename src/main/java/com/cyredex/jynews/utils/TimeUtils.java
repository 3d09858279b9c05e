package com.cyredex.jynews.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Reads a server time: Unix seconds or millis, or one of PATTERNS. Null when unreadable. */
    private static Date parse(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.matches("\\d{1,13}")) {
            long v = Long.parseLong(s);
            return new Date(s.length() <= 10 ? v * 1000 : v);
        }
        for (String p : PATTERNS) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** yyyy-MM-dd */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /** yyyy年MM月dd日 */
    public static String getCurrentDate2() {
        return format("yyyy年MM月dd日", new Date());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss, the bound of the news paging requests. */
    public static String getDateString() {
        return getCurrentTime();
    }

    public static String getMarkTimeString() {
        return format(" yyyy-MM-dd HH:mm", new Date());
    }

    public static String getWeekdayInfo() {
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** yyyy-MM-dd HH:mm:ss to Unix millis. */
    public static long dateToStamp(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前, then the date. Unreadable text is returned as is. */
    public static String getUpdateTime(String time) {
        Date d = parse(time);
        if (d == null) return time == null ? "" : time;
        long min = (System.currentTimeMillis() - d.getTime()) / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分钟前";
        if (min < 24 * 60) return min / 60 + "小时前";
        if (min < 30 * 24 * 60) return min / (24 * 60) + "天前";
        return format("yyyy-MM-dd", d);
    }

    /** yyyy-MM-dd HH:mm. Unreadable text is returned as is. */
    public static String getAskTime(String time) {
        Date d = parse(time);
        if (d == null) return time == null ? "" : time;
        return format("yyyy-MM-dd HH:mm", d);
    }
}
