/*
 * Checks the two converters by feeding them in-memory messages. message builds one with chosen
 * headers over a byte array, and each test reads it back as bytes or as a JSON-bound Order. The
 * cases cover a missing Content-Length, a charset named in Content-Type or left out, and a body
 * cut short.
 */
package com.baidu.wallet.core.restframework.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.f;
import com.baidu.wallet.core.restframework.http.i;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.junit.Test;

public class HttpMessageConverterTest {

    /**
     * The field names match the keys of the JSON bodies below, title and count, so the converter
     * can fill them.
     */
    static class Order {
        String title;
        int count;
    }

    private static f message(byte[] body, String contentType, boolean withLength) {
        final i headers = new i();
        if (contentType != null) {
            headers.a("Content-Type", contentType);
        }
        // Leaving the length header out lets a test show that the body is still read whole without
        // it.
        if (withLength) {
            headers.a("Content-Length", String.valueOf(body.length));
        }
        return new f() {
            public i a() {
                return headers;
            }

            public InputStream b() {
                // A new stream on each call, so the body can be read again from its start.
                return new ByteArrayInputStream(body);
            }
        };
    }

    @Test
    public void byteArrayConverterReturnsTheBodyWhetherItsLengthIsKnownOrNot() throws Exception {
        byte[] body = "raw \u00e9 bytes".getBytes("UTF-8");
        ByteArrayHttpMessageConverter converter = new ByteArrayHttpMessageConverter();
        assertTrue(converter.a(byte[].class));
        assertFalse(converter.a(String.class));
        assertArrayEquals(body, converter.a(byte[].class, message(body, null, true)));
        assertArrayEquals(body, converter.a(byte[].class, message(body, null, false)));
    }

    @Test
    public void jsonConverterDecodesWithTheGivenCharsetOrElseUtf8() throws Exception {
        JsonHttpMessageConverter converter = new JsonHttpMessageConverter();
        String json = "{\"title\":\"\u7ea2\u5305\",\"count\":3}";
        Order gbk = (Order) converter.a(Order.class,
                message(json.getBytes(Charset.forName("GBK")), "application/json; charset=GBK", true));
        assertEquals("\u7ea2\u5305", gbk.title);
        assertEquals(3, gbk.count);
        // This Content-Type names no charset, so the expected title only comes out when UTF-8 is
        // used.
        Order utf8 = (Order) converter.a(Order.class, message(json.getBytes("UTF-8"), "application/json", false));
        assertEquals("\u7ea2\u5305", utf8.title);
    }

    @Test
    public void jsonConverterTurnsMalformedJsonIntoRestRuntimeException() throws Exception {
        try {
            // The body stops after the first key, leaving out its value and the closing brace.
            new JsonHttpMessageConverter().a(Order.class, message("{\"title\":".getBytes("UTF-8"), null, true));
            fail("malformed JSON was accepted");
        } catch (RestRuntimeException e) {
            assertTrue(e.getMessage().startsWith("Could not read JSON"));
        }
    }
}
