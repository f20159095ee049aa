package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics configuration. No statistics are collected or sent; the
 * setting is only kept.
 */
public class AnalyticsConfig {

    private static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
