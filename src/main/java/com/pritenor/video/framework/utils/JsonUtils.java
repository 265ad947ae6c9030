package com.pritenor.video.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads org.json values: plain values with defaults ("" or 0 when missing or null), and objects or
 * arrays handed to a parser that fills a holder. The parse methods throw when the key is missing
 * or holds another kind of value.
 */
public class JsonUtils {

    public interface IParseJsonObjectListener<T> {
        T onParseJson(JSONObject json, T holder);
    }

    public interface IParseJsonArrayListener<T> {
        T onParseJson(JSONArray json, T holder);
    }

    /** Called for each object of an array, with its index. */
    public interface IParseJsonObjectEachListener<T> {
        T onParseJson(JSONObject json, T holder, int index);
    }

    /** Called for each element of an array, with its index. */
    public interface IParseJsonArrayEachListener<T> {
        T onParseJson(Object obj, T holder, int index);
    }

    public static boolean isNotNull(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(JSONObject json, String key) {
        return isNotNull(json, key) ? json.optString(key) : "";
    }

    public static int getInt(JSONObject json, String key) {
        return isNotNull(json, key) ? json.optInt(key) : 0;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return isNotNull(json, key) && json.optBoolean(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) throws JSONException {
        return json.getJSONArray(key);
    }

    public static <T> T parseJsonObject(JSONObject json, String key, T holder, IParseJsonObjectListener<T> listener)
            throws JSONException {
        return listener.onParseJson(json.getJSONObject(key), holder);
    }

    public static <T> T parseJsonArray(JSONObject json, String key, T holder, IParseJsonArrayListener<T> listener)
            throws JSONException {
        return listener.onParseJson(json.getJSONArray(key), holder);
    }

    /** Each object of the array at key goes to the listener with the one holder, which is returned. */
    public static <T> T parseJsonObjectEach(JSONObject json, String key, T holder, IParseJsonObjectEachListener<T> listener)
            throws JSONException {
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            listener.onParseJson(array.getJSONObject(i), holder, i);
        }
        return holder;
    }

    /** Each element of the array goes to the listener with the one holder, which is returned. */
    public static <T> T parseJsonArrayEach(JSONArray array, T holder, IParseJsonArrayEachListener<T> listener)
            throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            listener.onParseJson(array.get(i), holder, i);
        }
        return holder;
    }
}
