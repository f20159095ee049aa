package com.baidu.wallet.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Stand-in for the Baidu wallet SDK's JSON mapper; the mapping is Gson's.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
