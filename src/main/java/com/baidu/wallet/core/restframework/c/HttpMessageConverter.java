package com.baidu.wallet.core.restframework.c;

import java.io.IOException;

/**
 * Both methods take the same argument type and may throw IOException.
 */
public interface HttpMessageConverter {
    boolean a(b outputMessage) throws IOException;

    void b(b outputMessage) throws IOException;
}
