/*
 * Turns birthday text into an age or a star sign. parse splits the text into year, month and day
 * numbers. The int overloads then compute the age against today's device calendar and find the
 * sign from two aligned tables.
 */
package com.caldatec.android.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Age and star sign from a birthday. Birthdays are "yyyy-MM-dd"; an unpadded month or day
 * ("1990-3-7") is read as well.
 */
public class ConstellationUtil {

    /** Same names and dividing days as the player screen uses, so both screens agree. */
    private static final String[] STARS = {"魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
    /**
     * DIVIDING_DAYS[m - 1] is the last day of month m that still belongs to the previous sign.
     * STARS repeats the first sign at the end to cover late December.
     */
    private static final int[] DIVIDING_DAYS = {20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21};

    /** Today as "yyyy-MM-dd", the starting value of the birthday editor. */
    public static String getNowTime() {
        return DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd");
    }

    /**
     * Full years from the birthday to today, one less while this year's birthday is still
     * ahead. A birthday in the future gives a negative age, which the editor rejects.
     */
    public static int getAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int age = now.get(Calendar.YEAR) - year;
        // For example, a birthday on day 7 of month 3, checked on day 6 of month 3, loses one year
        // because this year's birthday has not come yet.
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        return age;
    }

    /** Age from a "yyyy-MM-dd" birthday; 0 when the text is not a date. */
    public static int getAge(String birthday) {
        int[] ymd = parse(birthday);
        return ymd == null ? 0 : getAge(ymd[0], ymd[1], ymd[2]);
    }

    /** Star sign of a month (1-12) and day; "" for a month out of range. */
    public static String getConstellation(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        int index = month;
        // Month 1 day 20 is not past 20, so it gives index 0 (魔羯座), while month 1 day 21 gives
        // index 1 (水瓶座). Month 12 day 22 gives index 12, the second 魔羯座. The day itself is not
        // range-checked.
        if (day <= DIVIDING_DAYS[month - 1]) {
            index = index - 1;
        }
        return STARS[index];
    }

    /** Star sign from a "yyyy-MM-dd" birthday; "" when the text is not a date. */
    public static String getConstellation(String birthday) {
        int[] ymd = parse(birthday);
        return ymd == null ? "" : getConstellation(ymd[1], ymd[2]);
    }

    private static int[] parse(String birthday) {
        if (StringUtils.isBlank(birthday)) {
            return null;
        }
        // Splitting on a dash or whitespace lets "1990-03-07 00:00:00" parse too, since only the
        // first three parts are read.
        String[] parts = birthday.trim().split("[-\\s]");
        if (parts.length < 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
