/*
 * Checks thumbnail URLs built at a fixed screen density, and the text checks used on login input.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void thumbnailsAskServerImagesForPixelSizeAndLeaveOthersAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // At xhdpi the density is 2, so 100 dp asks for a 200x200 thumbnail, and a URL with no
        // query gets ? before thumb.
        assertEquals("http://img.example/a.jpg?thumb=200x200", StringUtils.getThumbPath(context, "http://img.example/a.jpg", 100));
        // A URL that already has a query gets & instead; this five-argument form passes width and
        // height through unscaled and appends mode last.
        assertEquals("https://img.example/a?v=2&thumb=300x200&mode=5",
                StringUtils.getThumbPath(context, "https://img.example/a?v=2", 300, 200, 5));
        // Null, empty text and a path without http come back unchanged.
        assertNull(StringUtils.getThumbPath(context, null, 100));
        assertEquals("", StringUtils.getThumbPath(context, "", 100));
        assertEquals("/sdcard/a.jpg", StringUtils.getThumbPath(context, "/sdcard/a.jpg", 100));
    }

    @Test
    public void loginInputChecks() {
        assertTrue(StringUtils.isBlank(" \t"));
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isNotBlank(" a "));

        // A valid mobile number has 11 digits starting with 13; a 12 prefix, ten digits and null
        // all fail.
        assertTrue(StringUtils.isValidMobileNo("13812345678"));
        assertFalse(StringUtils.isValidMobileNo("12812345678"));
        assertFalse(StringUtils.isValidMobileNo("1381234567"));
        assertFalse(StringUtils.isValidMobileNo(null));

        // Six characters pass and five fail, seventeen are too many, and a space is not allowed.
        assertTrue(StringUtils.isValidPassword("abc123"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("abcdefghij1234567"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
    }
}
