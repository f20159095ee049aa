package com.baidu.wallet.core.utils;

import android.util.Log;

/**
 * Stand-in for the Baidu wallet SDK's debug log.
 */
public class LogUtil {

    public static void logd(String message) {
        Log.d("BaiduWallet", message);
    }
}
