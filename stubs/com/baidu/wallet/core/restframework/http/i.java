package com.baidu.wallet.core.restframework.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu wallet SDK's HTTP headers: content length and content type.
 */
public class i {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void a(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    /** The Content-Length header, or -1 when it is unknown. */
    public long b() {
        String value = headers.get("content-length");
        return value == null ? -1 : Long.parseLong(value.trim());
    }

    /** The Content-Type header, or null when there is none. */
    public j c() {
        String value = headers.get("content-type");
        return value == null ? null : j.a(value);
    }
}
