/*
 * Converts between date text, Date objects and epoch milliseconds through SimpleDateFormat. It
 * also measures the gap between two date texts, either in whole units or as a relative Chinese
 * phrase. Every method goes through format and convertString2Date, so patterns, the device time
 * zone and failure results are handled the same way throughout.
 */
package com.caldatec.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions. The server writes every time as "yyyy-MM-dd HH:mm:ss" in local time;
 * text that does not parse gives 0, null or "" instead of an exception.
 */
public class DateTimeUtil {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    /**
     * DAY is 86,400,000 ms.
     */
    private static final long DAY = 24 * HOUR;

    private static SimpleDateFormat format(String pattern) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps digits and symbols the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** The date as text in the given pattern. */
    public static String getSpecTimeStr(Date date, String pattern) {
        return date == null ? "" : format(pattern).format(date);
    }

    /** Parses the text, or returns null when it is blank or does not match the pattern. */
    public static Date convertString2Date(String date, String pattern) {
        if (StringUtils.isBlank(date)) {
            return null;
        }
        try {
            // Parsing uses the device time zone and SimpleDateFormat's default lenient mode, so
            // out-of-range fields roll over instead of failing.
            return format(pattern).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of the text, 0 when it does not parse. */
    public static long ConvertDateToMills(String date, String pattern) {
        Date d = convertString2Date(date, pattern);
        return d == null ? 0 : d.getTime();
    }

    /** Formats epoch milliseconds given as text; "" when the text is not a number. */
    public static String ConvertMillisecondToDate(String millis, String pattern) {
        try {
            // A null argument is caught as a NullPointerException, so both null and "abc" give "".
            return getSpecTimeStr(new Date(Long.parseLong(millis.trim())), pattern);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Whole units from start to end (positive when end is later): unit "d" days, "h" hours,
     * "m" minutes, "s" seconds; any other unit gives milliseconds. 0 when either text does not
     * parse.
     */
    public static long dateDiff(String startTime, String endTime, String pattern, String unit) {
        Date start = convertString2Date(startTime, pattern);
        Date end = convertString2Date(endTime, pattern);
        if (start == null || end == null) {
            return 0;
        }
        // Long division truncates toward zero. So 90 minutes with unit "h" gives 1, and -90
        // minutes gives -1.
        long diff = end.getTime() - start.getTime();
        if ("d".equals(unit)) {
            return diff / DAY;
        } else if ("h".equals(unit)) {
            return diff / HOUR;
        } else if ("m".equals(unit)) {
            return diff / MINUTE;
        } else if ("s".equals(unit)) {
            return diff / SECOND;
        }
        return diff;
    }

    /**
     * How long ago {@code created} was, seen from {@code now}: "刚刚" under a minute (or when the
     * clocks disagree), then "N分钟前", "N小时前", "N天前". "" when either text does not parse.
     */
    public static String ShowDiffTime(String created, String now, String pattern) {
        Date start = convertString2Date(created, pattern);
        Date end = convertString2Date(now, pattern);
        if (start == null || end == null) {
            return "";
        }
        long diff = end.getTime() - start.getTime();
        // A negative difference also lands in this branch. For example, 3,700,000 ms is 61
        // minutes, which is past HOUR, so the result is "1小时前".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }
}
