/*
 * Provides one lazily built Gson instance shared across the process, configured so that integer
 * fields tolerate bad JSON values. getGson uses double-checked locking on a volatile field, so the
 * builder runs once even under concurrent calls. createGsonBuilder is public so callers can add
 * more adapters before building their own instance.
 */
package com.xiaomi.ad.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonHolder {
    /**
     * Volatile, so a thread that sees a non-null value also sees the fully built Gson.
     */
    private static volatile Gson mGson;

    protected GsonHolder() {
    }

    public static Gson getGson() {
        if (mGson == null) {
            synchronized (GsonHolder.class) {
                if (mGson == null) {
                    GsonBuilder builder = createGsonBuilder();
                    mGson = builder.create();
                }
            }
        }
        return mGson;
    }

    static public GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // The adapter is registered for both the boxed and the primitive type so that either field
        // kind goes through the lenient deserializer.
        builder.registerTypeAdapter(Integer.class, new IntegerDeserializer());
        builder.registerTypeAdapter(int.class, new IntegerDeserializer());
        return builder;
    }

    static class IntegerDeserializer implements JsonDeserializer<Integer> {
        private static final String TAG = "IntHolderDeserializer";

        @Override
        public Integer deserialize(JsonElement json, Type
                typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Defaults to 0, so an object or array value, or a primitive that fails to parse such
            // as "abc", yields 0 instead of an exception.
            Integer anInteger = 0;
            try {
                if (json.isJsonPrimitive()) {
                    anInteger = json.getAsInt();
                    MLog.i(TAG, "JsonPrimitive: " + anInteger);
                }
            } catch (Exception e) {
                MLog.e(TAG, "deserialize exception", e);
            }
            return anInteger;
        }
    }
}
