/*
 * Reads the session id from response headers and writes it back into request headers.
 * SharedPreferencesUtils holds the value between those two calls.
 */
package com.caldatec.android.utils;

import android.content.Context;

import java.util.Map;

/**
 * Keeps the server session. Login, quick login and signup (and some list calls) pass their
 * response headers to {@link #checkSessionCookie}; every signed-in call adds the stored cookie
 * to its request headers through {@link #addSessionCookie}. The cookie lives in the app's
 * preferences, so it survives restarts and is dropped by SharedPreferencesUtils.clearData at
 * logout.
 */
public class CookiesHelper {

    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String COOKIE_KEY = "Cookie";
    /** Name of the server's session cookie. */
    public static final String SESSION_COOKIE = "sessionid";
    /** Preferences key of the stored session id. */
    private static final String PREF_SESSION = "session_cookie";

    /**
     * Stores the session id from a "sessionid=...; Path=/" Set-Cookie header. Other cookies
     * are ignored; an emptied session cookie (the server ending the session) removes the
     * stored one.
     */
    public static void checkSessionCookie(Context context, Map<String, String> headers) {
        String setCookie = header(headers, SET_COOKIE_KEY);
        if (setCookie == null) {
            return;
        }
        // Only the first name=value pair is read. "sessionid=abc; Path=/" gives the pair
        // "sessionid=abc" and the value "abc".
        String pair = setCookie.split(";", 2)[0].trim();
        int eq = pair.indexOf('=');
        // A header with no '=', or with a different cookie name first, leaves the stored session
        // untouched.
        if (eq < 0 || !SESSION_COOKIE.equals(pair.substring(0, eq).trim())) {
            return;
        }
        String value = pair.substring(eq + 1).trim();
        // Surrounding quotes are stripped, so "\"abc\"" becomes abc. The length check leaves a
        // lone quote character as it is.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }
        SharedPreferencesUtils.setParam(context, PREF_SESSION, value.isEmpty() ? null : value);
    }

    /** Adds "Cookie: sessionid=..." (after any cookie already there) when a session is stored. */
    public static void addSessionCookie(Context context, Map<String, String> headers) {
        // A missing entry reads as the default "", so no Cookie header is added before login.
        String session = (String) SharedPreferencesUtils.getParam(context, PREF_SESSION, "");
        if (session.length() == 0) {
            return;
        }
        StringBuilder cookie = new StringBuilder(SESSION_COOKIE).append('=').append(session);
        String existing = headers.get(COOKIE_KEY);
        if (existing != null && existing.length() > 0) {
            // The two inserts at the front produce "a=1; sessionid=abc" when the existing value is
            // "a=1".
            cookie.insert(0, "; ").insert(0, existing);
        }
        headers.put(COOKIE_KEY, cookie.toString());
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // HTTP header names are case-insensitive, so the lookup ignores case and returns the
            // first matching entry.
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
