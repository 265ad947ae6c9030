/*
 * Builds an upload body from logged events: one data list whose items carry the event name as
 * type, the at value, and the rest of the content as params. Events arrive either as SLogEntity
 * objects or as their JSON strings, and each one passes through add(SLogEntity), which keeps them
 * in input order.
 */
package com.pritenor.video.common.slog.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerLogEntity {

    @SerializedName("data")
    public List<Entity> data = new ArrayList<>();

    public ServerLogEntity() {
    }

    /**
     * Parses each JSON string with SLogEntity.unSerialize, then hands the whole list to add, which
     * skips null results and events without a name.
     */
    public ServerLogEntity(List<String> logList) {
        List<SLogEntity> entityList = new ArrayList<>();
        for (String jsonStr : logList) {
            SLogEntity entity = SLogEntity.unSerialize(jsonStr);
            entityList.add(entity);
        }

        add(entityList);
    }

    /**
     * A null list adds nothing.
     */
    public void add(List<SLogEntity> entityList) {
        if (entityList == null) {
            return;
        }

        for (SLogEntity entity : entityList) {
            add(entity);
        }
    }

    public void add(SLogEntity entity) {
        if (entity == null || TxtUtils.isEmpty(entity.eventName)) return;
        Entity _entity = new Entity();
        _entity.type = entity.eventName;
        // The at value moves out of the content map into its own field. params is the same map
        // object, not a copy, so the caller's entity also loses its at key.
        if (entity.eventContent != null) {
            _entity.at = entity.eventContent.get("at");
            entity.eventContent.remove("at");
            _entity.params = entity.eventContent;
        }
        data.add(_entity);
    }

    public static class Entity {
        @SerializedName("type")
        public String type;
        @SerializedName("at")
        public String at;
        @SerializedName("params")
        public Map<String, String> params;
    }

}
