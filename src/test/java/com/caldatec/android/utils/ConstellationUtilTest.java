/*
 * Checks the boundary days between signs, the string date overloads, and age counted against the
 * real current date.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class ConstellationUtilTest {

    @Test
    public void signChangesAfterDividingDayAndAgeCountsPassedBirthdays() {
        // January 20 still gives the earlier sign and January 21 the next; December 21 and 22
        // split the same way.
        assertEquals("魔羯座", ConstellationUtil.getConstellation(1, 20));
        assertEquals("水瓶座", ConstellationUtil.getConstellation(1, 21));
        assertEquals("射手座", ConstellationUtil.getConstellation(12, 21));
        assertEquals("魔羯座", ConstellationUtil.getConstellation(12, 22));
        // The string form accepts an unpadded month and day, and empty text gives empty text.
        assertEquals("双鱼座", ConstellationUtil.getConstellation("1990-3-7"));
        assertEquals("", ConstellationUtil.getConstellation(""));

        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        // A birth date exactly twenty years back counts as 20, but the day after it counts as 19
        // because that birthday has not come yet; a birth date of tomorrow gives -1.
        assertEquals(20, ConstellationUtil.getAge(y - 20, m, d));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, ConstellationUtil.getAge(tomorrow.get(Calendar.YEAR) - 20,
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)));
        assertEquals(-1, ConstellationUtil.getAge(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)));
        assertEquals(20, ConstellationUtil.getAge(String.format("%04d-%02d-%02d", y - 20, m, d)));
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0, ConstellationUtil.getAge("unknown"));
        assertEquals(10, ConstellationUtil.getNowTime().length());
    }
}
