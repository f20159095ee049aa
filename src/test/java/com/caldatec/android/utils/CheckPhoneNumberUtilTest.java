/*
 * Checks two phone helpers. isCellnumber returns a network constant for an 11-digit mobile number
 * and a value above three for anything else, while isPhoneNumber accepts both landline and mobile
 * forms and rejects short or null input.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckPhoneNumberUtilTest {

    @Test
    public void mobileNumbersGetTheirNetworkAndOthersAreAboveThree() {
        assertEquals(CheckPhoneNumberUtil.CHINA_MOBILE, CheckPhoneNumberUtil.isCellnumber("13812345678"));
        assertEquals(CheckPhoneNumberUtil.CHINA_UNICOM, CheckPhoneNumberUtil.isCellnumber("18612345678"));
        assertEquals(CheckPhoneNumberUtil.CHINA_TELECOM, CheckPhoneNumberUtil.isCellnumber("18912345678"));
        // A well-formed 11-digit number whose prefix belongs to none of the three networks gives
        // OTHER, not a value above three.
        assertEquals(CheckPhoneNumberUtil.OTHER, CheckPhoneNumberUtil.isCellnumber("17012345678"));
        // A ten-digit number, a landline and null all land above three; only the range is checked,
        // not an exact value.
        assertTrue(CheckPhoneNumberUtil.isCellnumber("1381234567") > 3);
        assertTrue(CheckPhoneNumberUtil.isCellnumber("010-12345678") > 3);
        assertTrue(CheckPhoneNumberUtil.isCellnumber(null) > 3);

        assertTrue(CheckPhoneNumberUtil.isPhoneNumber("010-12345678"));
        assertTrue(CheckPhoneNumberUtil.isPhoneNumber("07551234567"));
        // Area code and number may be written together or with a dash, and an extension after a
        // second dash is allowed.
        assertTrue(CheckPhoneNumberUtil.isPhoneNumber("0755-1234567-801"));
        assertTrue(CheckPhoneNumberUtil.isPhoneNumber("13812345678"));
        assertFalse(CheckPhoneNumberUtil.isPhoneNumber("12-34"));
        assertFalse(CheckPhoneNumberUtil.isPhoneNumber(null));
    }
}
