package com.pritenor.video.videoplus.utils;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewrites parameters of the app's link targets.
 */
public class UriPathUtils {

    /**
     * Sets key to value in the JSON object held by the query parameter param of uri (e.g. the
     * "caID" of "ext"), adding the parameter when it is missing or not JSON. An empty uri is
     * returned as given.
     */
    public static String modifyTargetUri(String uri, String value, String param, String key) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        Uri parsed = Uri.parse(uri);
        JSONObject json;
        try {
            json = new JSONObject(parsed.getQueryParameter(param));
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return uri;
        }
        Uri.Builder builder = parsed.buildUpon().clearQuery();
        for (String name : parsed.getQueryParameterNames()) {
            if (!name.equals(param)) {
                builder.appendQueryParameter(name, parsed.getQueryParameter(name));
            }
        }
        return builder.appendQueryParameter(param, json.toString()).build().toString();
    }
}
