package com.caldatec.android.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose JSON answer Gson turns into {@code clazz}. The body is read in the
 * charset the server names, UTF-8 when it names none. A body that is not JSON of that shape, or
 * is empty, goes to the error listener as a ParseError; Volley already sends non-2xx answers
 * there. POST parameters come from getParams() and headers from getHeaders(), which callers
 * override.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    /** A GET request. */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, charsetOf(response));
            T result = GSON.fromJson(json, mClazz);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /** Charset of the answer's Content-Type, UTF-8 when it has none. */
    static String charsetOf(NetworkResponse response) {
        return response.headers == null ? "UTF-8" : HttpHeaderParser.parseCharset(response.headers, "UTF-8");
    }
}
