package com.caldatec.android;

import com.android.volley.RequestQueue;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.netservice.RequestManager;
import com.caldatec.android.share.WeixinShareManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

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
        queue.cancelAll(request -> true);
        // A request cancelled here never reaches its end on the reset main looper, and Volley would
        // hold every later request for the same address behind it.
        forget(queue, "mWaitingRequests");
        forget(queue, "mCurrentRequests");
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

    private static void forget(RequestQueue queue, String requests) {
        try {
            Field field = RequestQueue.class.getDeclaredField(requests);
            field.setAccessible(true);
            Object held = field.get(queue);
            synchronized (held) {
                if (held instanceof Map) {
                    ((Map<?, ?>) held).clear();
                } else {
                    ((Set<?>) held).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
