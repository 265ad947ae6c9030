/*
 * Holds two shared Gson instances. One writes and reads android.net.Uri as a plain string through
 * UriInOut. The other has no Uri adapter and skips any field named "extraData" in every class.
 * Gson instances are thread-safe, so callers can share them.
 */
package com.pritenor.video;

import android.net.Uri;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GlobalGson {
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriInOut()).create();
    private static final Gson tinycardGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            String fieldName = field.getName();
            if (fieldName.equals("extraData")) {
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static Gson get() {
        return gson;
    }

    public static Gson getTinyCardGson() {
        return tinycardGson;
    }
}
