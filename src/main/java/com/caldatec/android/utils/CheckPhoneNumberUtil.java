/*
 * Classifies phone number text with regular expressions. isCellnumber first checks the general
 * 11-digit mobile shape, then tests the network prefix lists in a fixed order. isPhoneNumber
 * accepts either a fixed-line match or any isCellnumber result below INVALID.
 */
package com.caldatec.android.utils;

import java.util.regex.Pattern;

/**
 * Phone number checks for the business forms.
 */
public class CheckPhoneNumberUtil {

    /** Mobile number of another network (virtual operators and newer prefixes). */
    public static final int OTHER = 0;
    public static final int CHINA_MOBILE = 1;
    public static final int CHINA_UNICOM = 2;
    public static final int CHINA_TELECOM = 3;
    /** Not a mobile number. Callers treat any result above 3 as invalid. */
    public static final int INVALID = 4;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINA_MOBILE_NO = Pattern.compile(
            "^1(3[4-9]|4[78]|5[0-27-9]|7[28]|8[2-478]|9[578])\\d{8}$");
    private static final Pattern CHINA_UNICOM_NO = Pattern.compile(
            "^1(3[0-2]|4[56]|5[56]|6[67]|7[156]|8[56]|96)\\d{8}$");
    private static final Pattern CHINA_TELECOM_NO = Pattern.compile(
            "^1(33|49|53|7[347]|8[019]|9[0139])\\d{8}$");
    /** Fixed line: optional 3-4 digit area code starting with 0, 7-8 digit number, optional extension. */
    private static final Pattern FIXED_LINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,4})?$");

    /**
     * Network of a mobile number: {@link #CHINA_MOBILE}, {@link #CHINA_UNICOM},
     * {@link #CHINA_TELECOM}, {@link #OTHER} for a valid number of another network, or
     * {@link #INVALID}.
     */
    public static int isCellnumber(String number) {
        // Null becomes empty text and surrounding spaces are trimmed. So " 13812345678 " is
        // accepted, while "+8613812345678" fails the 11-digit shape.
        String no = number == null ? "" : number.trim();
        if (!MOBILE.matcher(no).matches()) {
            return INVALID;
        }
        // The prefix lists do not overlap. For example, 13812345678 matches the 38 prefix and
        // gives CHINA_MOBILE, while 16212345678 fits the shape but no list and gives OTHER.
        if (CHINA_MOBILE_NO.matcher(no).matches()) {
            return CHINA_MOBILE;
        }
        if (CHINA_UNICOM_NO.matcher(no).matches()) {
            return CHINA_UNICOM;
        }
        if (CHINA_TELECOM_NO.matcher(no).matches()) {
            return CHINA_TELECOM;
        }
        return OTHER;
    }

    /** A fixed-line number (with or without area code and extension) or a mobile number. */
    public static boolean isPhoneNumber(String number) {
        if (number == null) {
            return false;
        }
        String no = number.trim();
        // For example, "010-12345678-123" matches FIXED_LINE as an area code, a number and an
        // extension.
        return FIXED_LINE.matcher(no).matches() || isCellnumber(no) < INVALID;
    }
}
