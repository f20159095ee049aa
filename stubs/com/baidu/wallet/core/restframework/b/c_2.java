package com.baidu.wallet.core.restframework.b;

import com.baidu.wallet.core.restframework.http.f;
import com.baidu.wallet.core.restframework.http.j;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Baidu wallet SDK's abstract message converter (not served by any registry):
 * holds the media types a converter reads and answers whether it can read a class and type.
 */
public abstract class c_2 {

    private final List<j> supportedMediaTypes;

    protected c_2(j... supportedMediaTypes) {
        this.supportedMediaTypes = Arrays.asList(supportedMediaTypes);
    }

    /** Whether this converter reads the given class. */
    protected abstract boolean a(Class clazz);

    /** Reads the body of the message as the given class. */
    protected abstract Object a(Class clazz, f inputMessage) throws IOException;

    /** Whether the class and the media type can be read. */
    public boolean a(Class clazz, j mediaType) {
        return a(clazz) && a(mediaType);
    }

    /** Whether the media type is unknown or included in one of the supported ones. */
    protected boolean a(j mediaType) {
        if (mediaType == null) {
            return true;
        }
        for (j supported : supportedMediaTypes) {
            if (supported.a(mediaType)) {
                return true;
            }
        }
        return false;
    }
}
