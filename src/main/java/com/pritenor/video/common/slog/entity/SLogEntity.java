/*
 * Holds one logged event, a name plus string key/value content, and converts it to and from JSON
 * through the shared Gson from GlobalGson; toString returns that same JSON.
 */
package com.pritenor.video.common.slog.entity;

import com.pritenor.video.GlobalGson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SLogEntity implements Serializable {


    public String eventName;
    public Map<String, String> eventContent = new HashMap<>();

    @Override
    public String toString() {
        return SLogEntity.serialize(this);
    }

    public static String serialize(SLogEntity entity) {
        return GlobalGson.get().toJson(entity);
    }

    public static SLogEntity unSerialize(String jsonStr) {
        return GlobalGson.get().fromJson(jsonStr, SLogEntity.class);
    }
}
