package com.caldatec.android.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * GET request for a JSON array answer (search, black list, app versions). Volley's
 * JsonArrayRequest already reads the body as UTF-8 unless the server names another charset.
 */
public class MyJsonArrayResqust extends JsonArrayRequest {

    public MyJsonArrayResqust(String url, Response.Listener<JSONArray> listener,
                              Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
