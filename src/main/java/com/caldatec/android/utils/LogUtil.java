/*
 * Forwards info messages to android.util.Log, turning a null message into the text "null" through
 * String.valueOf.
 */
package com.caldatec.android.utils;

import android.util.Log;

/**
 * Logging front for the app's own messages.
 */
public class LogUtil {

    /** android.util.Log refuses a null message, and callers pass response fields that may be null. */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
