package com.caldatec.android.utils;

import android.net.Uri;

/**
 * Process-wide values shared between screens and NetService.
 */
public class Constant {

    /** RongIM token of the signed-in user, kept after login, quick login or the rong call. */
    public static String currendTokenStr;

    /** RongIM user id reported by a successful connect. */
    public static String currendUserId;

    /** Output file of the last camera shot, read back in onActivityResult. */
    public static Uri imageUri;

    /** Set after a payment succeeds, so the main list refreshes on its next onResume. */
    public static boolean payResult = false;
}
