/*
 * Checks the URL rewriter, which sends API requests to a server named by a system property and
 * leaves every other URL alone.
 */
package com.caldatec.android.netservice;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class RequestManagerTest {

    private final RequestManager.ApiUrlRewriter rewriter = new RequestManager.ApiUrlRewriter();

    /**
     * JUnit makes a new instance for each test, so this initializer clears the property before
     * every test and keeps its earlier value for restore.
     */
    private final String before = System.clearProperty(RequestManager.API_PROPERTY);

    @After
    public void restore() {
        System.clearProperty(RequestManager.API_PROPERTY);
        if (before != null) {
            System.setProperty(RequestManager.API_PROPERTY, before);
        }
    }

    @Test
    public void apiBaseGoesToConfiguredServerOnlyWhenSet() {
        String url = "http://api.example/api/v1/play/?page=1&main=2";
        assertEquals(url, rewriter.rewriteUrl(url));

        System.setProperty(RequestManager.API_PROPERTY, "http://127.0.0.1:8123/");
        // The trailing slash in the setting and the path's leading slash merge into one, and the
        // query is kept. The next two lines show that only the exact api.example host is replaced,
        // not a longer host or a different one.
        assertEquals("http://127.0.0.1:8123/api/v1/play/?page=1&main=2", rewriter.rewriteUrl(url));
        assertEquals("http://api.example.org/x", rewriter.rewriteUrl("http://api.example.org/x"));
        assertEquals("http://img.example/a.jpg", rewriter.rewriteUrl("http://img.example/a.jpg"));
    }
}
