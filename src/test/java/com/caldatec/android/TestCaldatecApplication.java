package com.caldatec.android;

import com.caldatec.android.netservice.RequestManager;

/**
 * The application Robolectric uses for each test: the request queue outlives a test in this process, so
 * answers still in flight from an earlier test are dropped instead of reaching this one's screens.
 */
public class TestCaldatecApplication extends CaldatecApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.getRequestQueue().cancelAll(request -> true);
    }
}
