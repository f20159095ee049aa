/*
 * Follows the session cookie through a login, an unrelated cookie, an expiry sent by the server
 * and a local logout. Fake response headers go to checkSessionCookie, and the test reads what
 * addSessionCookie puts on the next request. The cookie is kept in the app's shared preferences,
 * which is why clearData ends the session and why Robolectric's fresh application per test starts
 * with none.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookiesHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Map<String, String> response(String setCookie) {
        // Case-insensitive keys, so the lowercase set-cookie key here is found under any spelling
        // of the header name.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("set-cookie", setCookie);
        return headers;
    }

    private Map<String, String> nextRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        CookiesHelper.addSessionCookie(context, headers);
        return headers;
    }

    @Test
    public void sessionCookieIsKeptSentAndDroppedAtLogout() {
        // With no stored session, no Cookie header is added at all, not even an empty one.
        assertFalse(nextRequestHeaders().containsKey("Cookie"));

        CookiesHelper.checkSessionCookie(context, response("sessionid=abc123; Path=/; HttpOnly"));
        // Only the name=value pair is kept; Path and HttpOnly are dropped.
        assertEquals("sessionid=abc123", nextRequestHeaders().get("Cookie"));

        // Another cookie does not replace the session.
        CookiesHelper.checkSessionCookie(context, response("csrftoken=zzz; Path=/"));
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "lang=zh");
        CookiesHelper.addSessionCookie(context, headers);
        // An existing Cookie header is kept, and the session is appended after a semicolon and a
        // space.
        assertEquals("lang=zh; sessionid=abc123", headers.get("Cookie"));

        // The server emptying the session cookie ends it here too.
        CookiesHelper.checkSessionCookie(context, response("sessionid=\"\"; expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/"));
        assertFalse(nextRequestHeaders().containsKey("Cookie"));

        CookiesHelper.checkSessionCookie(context, response("sessionid=def456; Path=/"));
        SharedPreferencesUtils.clearData(context);
        assertFalse(nextRequestHeaders().containsKey("Cookie"));
    }
}
