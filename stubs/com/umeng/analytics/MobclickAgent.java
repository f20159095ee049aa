package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics page-session agent. It accepts the screen resume/pause calls
 * and records nothing: there is no analytics service here.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
