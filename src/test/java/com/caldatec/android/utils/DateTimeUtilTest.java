/*
 * Checks date differences in whole units, the relative time text, and conversions between text and
 * milliseconds, each with a case for bad input.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateTimeUtilTest {

    private static final String P = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void differencesCountWholeUnitsAndBadTextGivesNothing() {
        String start = "2024-03-01 10:00:00";
        String end = "2024-03-03 12:30:15";
        // The span is 2 d 2 h 30 min 15 s, so truncation gives 2 days, 50 hours, 3030 minutes and
        // 181815 seconds.
        assertEquals(2, DateTimeUtil.dateDiff(start, end, P, "d"));
        assertEquals(50, DateTimeUtil.dateDiff(start, end, P, "h"));
        assertEquals(3030, DateTimeUtil.dateDiff(start, end, P, "m"));
        assertEquals(181815, DateTimeUtil.dateDiff(start, end, P, "s"));
        // Reversed dates give a negative result, still cut toward zero; a null date gives 0.
        assertEquals(-2, DateTimeUtil.dateDiff(end, start, P, "d"));
        assertEquals(0, DateTimeUtil.dateDiff(null, end, P, "h"));

        assertEquals("刚刚", DateTimeUtil.ShowDiffTime("2024-03-01 10:00:00", "2024-03-01 10:00:59", P));
        // An end before the start also shows 刚刚, and each unit is truncated, so 23 h 59 min 59 s
        // still shows as hours.
        assertEquals("刚刚", DateTimeUtil.ShowDiffTime("2024-03-01 10:05:00", "2024-03-01 10:00:00", P));
        assertEquals("5分钟前", DateTimeUtil.ShowDiffTime("2024-03-01 10:00:00", "2024-03-01 10:05:30", P));
        assertEquals("23小时前", DateTimeUtil.ShowDiffTime("2024-03-01 10:00:00", "2024-03-02 09:59:59", P));
        assertEquals("2天前", DateTimeUtil.ShowDiffTime(start, end, P));
        assertEquals("", DateTimeUtil.ShowDiffTime("", end, P));

        long millis = DateTimeUtil.ConvertDateToMills(start, P);
        // Both directions use the default time zone, so the round trip gives back the same text.
        assertEquals(start, DateTimeUtil.ConvertMillisecondToDate(String.valueOf(millis), P));
        assertEquals(0, DateTimeUtil.ConvertDateToMills("2024/03/01", P));
        assertEquals("", DateTimeUtil.ConvertMillisecondToDate("abc", P));
        assertNull(DateTimeUtil.convertString2Date("not a date", P));
    }
}
