/*
 * Shared base for statistics loggers. It builds the key/value maps that subclasses report and
 * records per-entity timestamps. Report times are stored on the card or episode entity itself,
 * under a key formed from the logger's host, the "F3" version tag and the event, so each logger
 * and event keeps its own time. Maps start from fixed fields (statver, cat, event_key, target) and
 * then take the entity's params and, for link maps, the link's ext JSON, with later values
 * replacing earlier ones under the same key.
 */
package com.pritenor.video.core.statistics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.entity.CoreEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsClient;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseLogger extends StatisticsClient {
    private static final String TAG = "BaseLogger";

    public BaseLogger(int type) {
        super(type);
    }

    private String getLogKey(String event) {
        // The host comes from the subclass, so two loggers reporting the same event on one entity
        // don't overwrite each other's timestamps.
        return getStatisticsHost() + "F3" + TxtUtils.isEmpty(event, "");
    }

    /**
     * Returns -1 when there is no entity or the entity is none of the three timestamped types, so
     * callers can tell "never reported" apart from a real time.
     */
    protected long getReportTime(StatisticsEntity statisticsEntity, String event) {
        if (statisticsEntity != null) {
            Object entity = statisticsEntity.getEntity();
            if (entity instanceof CoreEntity) {
                return ((CoreEntity) entity).getLogTime(getLogKey(event));
            } else if (entity instanceof TinyCardEntity) {
                return ((TinyCardEntity) entity).getLogTime(getLogKey(event));
            } else if (entity instanceof MediaData.Episode) {
                return ((MediaData.Episode) entity).getLogTime(getLogKey(event));
            }
        }
        return -1;
    }

    /**
     * Stamps the current wall-clock time under the same key getReportTime reads; other entity
     * types are silently skipped.
     */
    protected void updateReportTime(StatisticsEntity statisticsEntity, String event) {
        if (statisticsEntity != null) {
            long reportTime = System.currentTimeMillis();
            Object entity = statisticsEntity.getEntity();
            if (entity instanceof CoreEntity) {
                ((CoreEntity) entity).setLogTime(getLogKey(event), reportTime);
            } else if (entity instanceof TinyCardEntity) {
                ((TinyCardEntity) entity).setLogTime(getLogKey(event), reportTime);
            } else if (entity instanceof MediaData.Episode) {
                ((MediaData.Episode) entity).setLogTimes(getLogKey(event), reportTime);
            }
        }
    }

    /**
     * Counts an entity as visible from 70 upward: a show percent of 70 passes, 69 does not.
     */
    public boolean isShowing(StatisticsEntity entity) {
        if (entity == null || !(entity.getEntity() instanceof BaseEntity)) {
            return false;
        }
        return entity.getEntity().getShowPercent() >= 70;
    }

    /**
     * Takes the link target from whichever of the three entity types is present; for any other
     * type the link is null and the map carries no target field.
     */
    protected Map<String, Object> buildEntityMap(StatisticsEntity statisticsEntity, String cat,
                                                 String key) {
        LinkEntity linkEntity = null;
        if (statisticsEntity != null) {
            Object entity = statisticsEntity.getEntity();
            if (entity instanceof CoreEntity) {
                linkEntity = new LinkEntity(((CoreEntity) entity).getTarget());
            } else if (entity instanceof TinyCardEntity) {
                linkEntity = new LinkEntity(((TinyCardEntity) entity).getTarget());
            } else if (entity instanceof MediaData.Episode) {
                MediaData.Episode episode = (MediaData.Episode) entity;
                linkEntity = new LinkEntity(episode.target);
            }
        }
        return buildLinkMap(statisticsEntity, linkEntity, cat, key);
    }

    protected Map<String, Object> buildLinkMap(StatisticsEntity statisticsEntity,
                                               LinkEntity linkEntity, String cat, String key) {
        // Ext values are copied in after the base map is built, so an ext key such as cat replaces
        // the base value.
        Map data = buildMap(statisticsEntity, linkEntity, cat, key);
        Map<String, Object> extMap = getLinkExtMap(linkEntity);
        if (extMap == null) {
            return data;
        }
        Set<Map.Entry<String, Object>> entrySet = extMap.entrySet();
        if (entrySet != null) {
            for (Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                data.put(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    /**
     * Same as buildLinkMap but without the link's ext params.
     */
    protected Map<String, Object> buildEventKeyMap(StatisticsEntity statisticsEntity,
                                                   LinkEntity linkEntity, String cat, String key) {
        return buildMap(statisticsEntity, linkEntity, cat, key);
    }

    private Map<String, Object> buildMap(StatisticsEntity statisticsEntity,
                                         LinkEntity linkEntity, String cat, String key) {
        // Params are first copied into this scratch map, then into the result map.
        Map statisticsEntityData = new HashMap<>();
        Map targetData = new HashMap<>();
        targetData.put("statver", "F3");
        targetData.put("cat", cat);
        targetData.put("event_key", key);
        if (linkEntity != null) {
            targetData.put("target", linkEntity.getLink());
        }
        try {
            if (statisticsEntity != null && statisticsEntity.getParams() != null) {
                // Entity params are written after the fixed fields, so a param named cat,
                // event_key or target overrides them.
                statisticsEntityData.putAll(statisticsEntity.getParams());
                Set<Map.Entry<String, Object>> entrySet = statisticsEntityData.entrySet();
                if (entrySet != null) {
                    for (Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, Object> entry = iterator.next();
                        targetData.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // On failure the fixed fields and any params already copied are still returned.
            LogUtils.w(TAG, "buildMap failed ", e);
        }
        return targetData;

    }


    /**
     * Parses the link's "ext" parameter as a JSON object; returns null when the link is null, ext
     * is empty, or the JSON can't be parsed. Gson reads JSON numbers into an Object map as Double,
     * so ext {"pos":3} yields pos = 3.0.
     */
    public static Map<String, Object> getLinkExtMap(LinkEntity linkEntity) {
        if (linkEntity == null || TxtUtils.isEmpty(linkEntity.getParams("ext"))) {
            return null;
        }
        Map<String, Object> result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(linkEntity.getParams("ext"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (Exception e) {
            // malformed ext JSON yields no extra params
        }
        return result;
    }
}
