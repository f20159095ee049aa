/*
 * Runs GsonRequest end to end against a local HTTP server on the loopback interface. Each test
 * points RequestManager at that server through a system property, sends a GET through the shared
 * request queue and pumps the Robolectric main looper until a listener fires. The server picks its
 * reply from the path's suffix, so one handler serves the JSON, HTML and 500 cases. Setup must run
 * before send, because the property is what sends requests to this server.
 */
package com.caldatec.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.caldatec.android.netservice.RequestManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GsonRequests sent through the app's queue to a local server standing in for api.example. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * Gson fills these fields by matching the JSON keys status and detail, and the listener hands
     * the instance to the test unchanged.
     */
    public static class Answer {
        String status;
        String detail;
    }

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back at the end of setup; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only a path ending in /fail/ gets a 500, and it still carries the JSON body; /html/
            // gets a 200 with an HTML page, so each error test isolates one cause.
            int status = path.endsWith("/fail/") ? 500 : 200;
            String type = path.endsWith("/html/") ? "text/html" : "application/json";
            String body = path.endsWith("/html/") ? "<html>出错了</html>" : "{\"status\":\"success\",\"detail\":\"登录成功\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content type carries no charset parameter, so the client has to choose UTF-8
            // itself to decode the Chinese detail.
            exchange.getResponseHeaders().add("Content-Type", type);
            // The length is the byte count of the UTF-8 body, not its character count, since each
            // Chinese character takes three bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The property holds scheme, host and port with no trailing slash; stopServer clears it so
        // later tests see the base URL unrewritten.
        System.setProperty(RequestManager.API_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(RequestManager.API_PROPERTY);
        server.stop(0);
    }

    /** Sends a GET for the path and returns what reached a listener: an Answer or a VolleyError. */
    private Object send(String path) throws InterruptedException {
        // Listeners store into this slot while the loop below polls it, and both listeners use the
        // same slot, so callers tell success from failure by the stored type.
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Object> wrong = new AtomicReference<>();
        GsonRequest<Answer> request = new GsonRequest<>(RequestManager.API_BASE + path, Answer.class,
                new Response.Listener<Answer>() {
                    @Override
                    public void onResponse(Answer response) {
                        result.set(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.set(error);
                    }
                });
        // Without this, Volley could answer a later send from its cache instead of asking the
        // server.
        request.setShouldCache(false);
        RequestManager.getRequestQueue().add(request);
        // Polls for at most ten seconds: idling the main looper delivers Volley's response, and
        // the short sleep leaves time for the network thread. On timeout null is returned, which
        // fails the caller's instanceof check with the message null.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void jsonWithoutCharsetIsReadAsUtf8() throws Exception {
        Object result = send("/api/v1/account/login/");
        assertTrue(String.valueOf(result), result instanceof Answer);
        assertEquals("success", ((Answer) result).status);
        assertEquals("登录成功", ((Answer) result).detail);
    }

    @Test
    public void nonJsonAndServerErrorsGoToErrorListener() throws Exception {
        // A 200 whose body is HTML fails Gson parsing and arrives as ParseError, while a 500 is
        // rejected before parsing as ServerError with its status code kept.
        assertTrue(send("/api/v1/html/") instanceof ParseError);
        Object failed = send("/api/v1/fail/");
        assertTrue(String.valueOf(failed), failed instanceof ServerError);
        assertEquals(500, ((ServerError) failed).networkResponse.statusCode);
    }
}
