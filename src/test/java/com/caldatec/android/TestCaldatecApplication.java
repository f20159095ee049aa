package com.caldatec.android;

import com.caldatec.android.netservice.NetService;
import com.caldatec.android.netservice.RequestManager;
import com.caldatec.android.share.WeixinShareManager;

import java.lang.reflect.Field;

/**
 * The application Robolectric uses for each test. The tests share one process, where the app's
 * singletons outlive a test: answers still in flight from an earlier test are dropped instead of
 * reaching this one's screens, and the singletons that hold an earlier test's context start afresh,
 * as they would in a new process.
 */
public class TestCaldatecApplication extends CaldatecApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.getRequestQueue().cancelAll(request -> true);
        forget(NetService.class, "mInstance");
        forget(WeixinShareManager.class, "instance");
    }

    private static void forget(Class<?> singleton, String field) {
        try {
            Field instance = singleton.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
