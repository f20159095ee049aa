package com.baidu.wallet.core.restframework.b;

import com.baidu.wallet.core.restframework.http.f;
import com.baidu.wallet.core.restframework.http.j;
import com.baidu.wallet.core.utils.FileCopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Returns the raw body bytes unchanged, with no decoding.
 */
public class ByteArrayHttpMessageConverter extends c_2 {

    public ByteArrayHttpMessageConverter() {
        super(new j("application", "octet-stream"), j.a);
    }

    @Override
    public boolean a(Class clazz) {
        return byte[].class.equals(clazz);
    }

    @Override
    protected byte[] a(Class clazz, f inputMessage) throws IOException {
        long contentLength = inputMessage.a().b();
        // A known length presizes the buffer; a negative length is treated as unknown, and the
        // stream is read without a size.
        if (contentLength >= 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) contentLength);
            FileCopyUtils.copy(inputMessage.b(), bos);
            return bos.toByteArray();
        }
        return FileCopyUtils.copyToByteArray(inputMessage.b());
    }
}
