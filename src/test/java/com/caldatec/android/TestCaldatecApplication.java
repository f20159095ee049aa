/*
 * Robolectric's application for the tests. After the app's own setup, onCreate cancels and stops
 * the shared request queue. It then sets the static singleton fields of RequestManager, NetService
 * and WeixinShareManager back to null through reflection, so their next use builds fresh ones.
 */
package com.caldatec.android;

import com.android.volley.RequestQueue;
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
        RequestQueue queue = RequestManager.getRequestQueue();
        // Cancels every queued request, whichever test made it.
        queue.cancelAll(request -> true);
        // A fresh queue: the old one holds requests for a URL back until its earlier request for
        // that URL is answered, an answer whose delivery went with the earlier test's main looper.
        queue.stop();
        // Cleared only after the old queue is stopped, once nothing more is needed from it.
        forget(RequestManager.class, "sRequestQueue");
        forget(NetService.class, "mInstance");
        forget(WeixinShareManager.class, "instance");
    }

    private static void forget(Class<?> singleton, String field) {
        try {
            Field instance = singleton.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field makes the application's start fail loudly rather than
            // leave the old singleton in place.
            throw new IllegalStateException(e);
        }
    }
}
