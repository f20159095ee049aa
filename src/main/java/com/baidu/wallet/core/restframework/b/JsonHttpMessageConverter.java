package com.baidu.wallet.core.restframework.b;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.f;
import com.baidu.wallet.core.restframework.http.i;
import com.baidu.wallet.core.restframework.http.j;
import com.baidu.wallet.core.utils.FileCopyUtils;
import com.baidu.wallet.core.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.json.JSONException;

/**
 * Reads a response body as text and maps it to the requested class through JsonUtils.
 */
public class JsonHttpMessageConverter extends c_2 {

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * Falls back to UTF-8 when the headers, headers.c() or its e() value is null.
     */
    private Charset getCharset(i headers) {
        if (headers == null || headers.c() == null || headers.c().e() == null) {
            return DEFAULT_CHARSET;
        }
        return headers.c().e();
    }

    @Override
    protected boolean a(Class clazz) {
        return true;
    }

    @Override
    protected Object a(Class clazz, f inputMessage) throws IOException,
            RestRuntimeException {
        // The body is decoded with the header charset when one is given, otherwise with UTF-8.
        Reader reader = new InputStreamReader(inputMessage.b(), getCharset(inputMessage.a()));
        String bodyJson = FileCopyUtils.copyToString(reader);
        try {
            Object obj = JsonUtils.fromJson(bodyJson, clazz);
            reader.close();
            return obj;
        } catch (JSONException e) {
            throw new RestRuntimeException("Could not read JSON: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean a(Class clazz, j mediaType) {
        return a(mediaType);
    }
}
