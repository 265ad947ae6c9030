package com.pritenor.video;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter that stores a Uri as its plain string and parses it back with Uri.parse.
 */
public class UriInOut implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    @Override
    public com.google.gson.JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        // By default Gson does not call a serializer for null values, so src is not null here.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Uri deserialize(com.google.gson.JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Uri.parse(json.getAsString());
    }
}
