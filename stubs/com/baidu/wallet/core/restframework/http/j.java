package com.baidu.wallet.core.restframework.http;

import java.nio.charset.Charset;

/**
 * Stand-in for the Baidu wallet SDK's media type: type, subtype and an optional charset.
 */
public class j {

    /** Any type and any subtype. */
    public static final j a = new j("*", "*");

    private final String type;
    private final String subtype;
    private final Charset charset;

    public j(String type, String subtype) {
        this(type, subtype, null);
    }

    public j(String type, String subtype, Charset charset) {
        this.type = type.toLowerCase();
        this.subtype = subtype.toLowerCase();
        this.charset = charset;
    }

    /** Parses a Content-Type value such as "application/json; charset=utf-8". */
    public static j a(String value) {
        String[] parts = value.split(";");
        String[] types = parts[0].trim().split("/");
        Charset charset = null;
        for (int k = 1; k < parts.length; k++) {
            String[] param = parts[k].trim().split("=", 2);
            if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
                charset = Charset.forName(param[1].trim().replace("\"", ""));
            }
        }
        return new j(types[0], types.length > 1 ? types[1] : "*", charset);
    }

    /** Whether this type includes the other one; "*" matches any part. */
    public boolean a(j other) {
        return (type.equals("*") || type.equals(other.type))
                && (subtype.equals("*") || subtype.equals(other.subtype));
    }

    /** The charset parameter, or null. */
    public Charset e() {
        return charset;
    }
}
