/*
 * Checks user input against fixed patterns and builds thumbnail URLs by adding a thumb query to
 * http(s) addresses. Both getThumbPath overloads pass through appendQuery, which decides whether
 * the path is remote and picks "?" or "&" as the joiner.
 */
package com.caldatec.android.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * String checks and the thumbnail address of a server image.
 */
public class StringUtils {

    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /** Password: 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isBlank(String str) {
        // trim removes every character up to and including space, so a string of only spaces, tabs
        // or newlines counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isValidMobileNo(String mobileNo) {
        return mobileNo != null && MOBILE_NO.matcher(mobileNo).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Address of a square thumbnail {@code size} dp wide (converted to pixels of this screen) of
     * a server image: the image URL with {@code thumb=<w>x<h>} added to its query. A blank path
     * or one that is not an http(s) URL (a local file) comes back unchanged.
     */
    public static String getThumbPath(Context context, String path, int size) {
        // Without a context, size is used as pixels with no conversion. For example, 60 dp at
        // density 3 gives thumb=180x180.
        int px = context == null ? size : DensityUtil.dip2px(context, size);
        return appendQuery(path, "thumb=" + px + "x" + px);
    }

    /**
     * Thumbnail of {@code width} x {@code height} pixels; {@code mode} says how the server fits
     * the image into that box and is passed on as {@code mode=<mode>}.
     */
    public static String getThumbPath(Context context, String path, int width, int height, int mode) {
        // The context is not used here; width and height are sent exactly as given, as pixels.
        return appendQuery(path, "thumb=" + width + "x" + height + "&mode=" + mode);
    }

    private static String appendQuery(String path, String query) {
        if (isBlank(path)) {
            return path;
        }
        String url = path.trim();
        if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
            return path;
        }
        // A path that already has a query gets "&thumb=...", and one without gets "?thumb=...".
        // The trimmed text is returned, so surrounding spaces are dropped only when a query is
        // added.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
}
