package com.caldatec.android.netservice;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue, created on first use from the context the Application class
 * gives to {@link #init}. Every request goes through a HurlStack whose URL rewriter sends
 * {@value #API_BASE} to the address in the system property {@value #API_PROPERTY} (e.g.
 * "http://127.0.0.1:8123") when it is set; unset, URLs stay as they are.
 */
public class RequestManager {

    /** The server address NetService writes into every URL. */
    public static final String API_BASE = "http://api.example";
    /** System property naming the server that stands in for {@link #API_BASE}. */
    public static final String API_PROPERTY = "caldatec.api";

    private static Context sContext;
    private static RequestQueue sRequestQueue;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The queue, created on the first call: with a disk cache in the app's cache folder when
     * {@link #init} has run, else without a cache.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            HurlStack stack = new HurlStack(new ApiUrlRewriter());
            if (sContext != null) {
                sRequestQueue = Volley.newRequestQueue(sContext, stack);
            } else {
                sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
                sRequestQueue.start();
            }
        }
        return sRequestQueue;
    }

    /** Maps {@link #API_BASE} to the {@link #API_PROPERTY} address, read at each request. */
    static class ApiUrlRewriter implements HurlStack.UrlRewriter {
        @Override
        public String rewriteUrl(String originalUrl) {
            String target = System.getProperty(API_PROPERTY);
            if (target == null || target.trim().isEmpty() || originalUrl == null
                    || !originalUrl.startsWith(API_BASE)) {
                return originalUrl;
            }
            String rest = originalUrl.substring(API_BASE.length());
            if (!rest.isEmpty() && "/?#".indexOf(rest.charAt(0)) < 0) {
                // Another host that only begins with the same name, e.g. http://api.example.org
                return originalUrl;
            }
            target = target.trim();
            if (target.endsWith("/")) {
                target = target.substring(0, target.length() - 1);
            }
            return target + rest;
        }
    }
}
