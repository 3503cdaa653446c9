/*
 * Formats dates into fixed patterns and parses server date text by trying several patterns in
 * turn. It also turns a past moment into a relative label such as "5分钟前". Each formatter returns
 * "" for a null Date, and each call builds its own SimpleDateFormat.
 */
package com.zalvenex.commonlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    public static String getDate(Date d) {
        return dateToString(d, "yyyy-MM-dd");
    }

    /**
     * A server date text: ISO-8601 UTC ("2016-01-02T03:04:05.678Z"), "yyyy-MM-dd HH:mm:ss" or
     * "yyyy-MM-dd". Null when it is none of these.
     */
    public static Date getDate(String s) {
        if (s == null)
            return null;
        // The order matters here. SimpleDateFormat.parse reads only a leading match, so
        // "yyyy-MM-dd" would accept the longer texts and drop their time; that is why it is tried
        // last.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // The literal Z marks UTC, so only that pattern is read in UTC. The other patterns
                // use the device's default time zone.
                if (pattern.endsWith("'Z'"))
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(s);
            } catch (Exception e) {
                // try the next form
            }
        }
        return null;
    }

    public static String getDateString(Date d) {
        return dateToString(d, "yyyy-MM-dd HH:mm");
    }

    // "刚刚", "N分钟前", "N小时前", "N天前", then the date.
    public static String getRecentDate(Date d) {
        if (d == null)
            return "";
        // Integer division truncates, so 59 minutes 59 seconds counts as 59. A future date gives
        // negative minutes and therefore reads "刚刚".
        long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
        if (minutes < 1)
            return "刚刚";
        if (minutes < 60)
            return minutes + "分钟前";
        // For example, 150 minutes gives 150 / 60 = 2, shown as "2小时前".
        if (minutes < 24 * 60)
            return minutes / 60 + "小时前";
        // For example, 2880 minutes gives 2880 / 1440 = 2, shown as "2天前". From 30 days on, the
        // plain date is shown instead.
        if (minutes < 30 * 24 * 60)
            return minutes / (24 * 60) + "天前";
        return getDate(d);
    }

    public static String dateTime2SimpleDate(Date d) {
        return getDate(d);
    }

    public static String dateToString(Date d, String pattern) {
        // A new formatter on each call means no SimpleDateFormat state is shared between calls or
        // threads.
        return d == null ? "" : new SimpleDateFormat(pattern).format(d);
    }

    public static String getTime(long millis) {
        // The time is formatted in the device's default time zone.
        return dateToString(new Date(millis), "HH:mm");
    }
}
