package com.baidu.wallet.core.restframework.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Baidu wallet SDK's HTTP input message: headers and a body stream.
 */
public interface f {

    /** The message headers. */
    i a();

    /** The message body. */
    InputStream b() throws IOException;
}
