/*
 * Collects exposure, click and dislike records for recommended links and hands them out as a JSON
 * batch. Only links whose cf parameter equals recom, ignoring case, and that carry a map_key are
 * tracked, keyed by that map_key. An exposure must be recorded first; clicks and dislikes only
 * update an existing record. getRecommends groups the pending records by trace id, serializes them
 * and empties the store, so each record is reported once. The store is accessed only through
 * synchronized methods of the double-checked singleton.
 */
package com.pritenor.video.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 推荐数据曝光、点击收集
 */
public class RecommendUtils {

    private static final String TRACE_ID = "trace_id";
    private static final String PAGE = "page";
    private static final String COMEFROM_RECOM = "recom";
    private static final String TAG = "RecommendUtils";

    /**
     * 曝光数据
     */
    private HashMap<String, RecommendEntity> mMap;

    RecommendUtils() {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
    }

    protected static volatile RecommendUtils mInstance;

    public static RecommendUtils getInstance() {
        if (mInstance == null) {
            synchronized (RecommendUtils.class) {
                if (mInstance == null) {
                    mInstance = new RecommendUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Records an exposure the first time a map_key is seen and returns true. Later calls with the
     * same key return false and keep the first timestamp. A missing or non-numeric position
     * becomes -1.
     */
    public synchronized boolean addShowRecommend(LinkEntity link) {
        if (link == null || !(COMEFROM_RECOM.equalsIgnoreCase(link.getParams("cf"))) || link.getParams("map_key") == null) {
            return false;
        }

        String mapkey = link.getParams("map_key");

        if (!mMap.containsKey(mapkey)) {
            new LinkEntity(mapkey);
            RecommendEntity entity = new RecommendEntity();
            entity.trace_id = link.getParams(TRACE_ID);
            entity.stock_id = mapkey;
            entity.page = link.getParams(PAGE);
            entity.e_t = System.currentTimeMillis();
            entity.pos = FormatUtils.parseInt(link.getParams("position"), -1);
            mMap.put(mapkey, entity);

            LogUtils.trackerLog(TAG, "mapKey=" + mapkey + "  getLink=" + link.getLink());

            return true;
        }
        return false;
    }


    public synchronized boolean addClickRecommend(LinkEntity link) {
        if (link == null || !(COMEFROM_RECOM.equalsIgnoreCase(link.getParams("cf"))) || link.getParams("map_key") == null) {
            return false;
        }
        String mapkey = link.getParams("map_key");
        // A click on a link with no recorded exposure is ignored and returns false. Repeated
        // clicks overwrite c_t with the latest time.
        if (mMap.containsKey(mapkey)) {
            RecommendEntity entity = mMap.get(mapkey);
            entity.is_clk = 1;
            entity.c_t = System.currentTimeMillis();
            LogUtils.trackerLog(TAG,
                    "mapKey=" + mapkey + "  stock_id=" + entity.stock_id + "  e_t=" + entity.e_t + "  getLink=" + link.getLink());

            return true;
        }
        return false;
    }

    public synchronized boolean addDislikeRecommend(LinkEntity link) {
        if (link == null || !(COMEFROM_RECOM.equalsIgnoreCase(link.getParams("cf"))) || link.getParams("map_key") == null) {
            return false;
        }
        String mapkey = link.getParams("map_key");
        // Same rule as for clicks: only a map_key that was exposed earlier can be marked disliked.
        if (mMap.containsKey(mapkey)) {
            RecommendEntity entity = mMap.get(mapkey);
            entity.is_dislike = 1;

            LogUtils.trackerLog(TAG,
                    "mapKey=" + mapkey + "  stock_id=" + entity.stock_id + "  e_t=" + entity.e_t + "  getLink=" + link.getLink());

            return true;
        }
        return false;
    }


    public synchronized String getRecommends() {

        List<RecommendList> recommendLists = new LinkedList<>();

        for (Map.Entry<String, RecommendEntity> entryEntity : mMap.entrySet()) {
            RecommendEntity recommendEntity = entryEntity.getValue();
            // Records without a trace id are left out of the output, but they are still removed by
            // the clear below.
            if (recommendEntity != null && recommendEntity.trace_id != null) {
                boolean addNew = false;
                for (RecommendList recommendList : recommendLists) {
                    // Linear search over the groups; add on a LinkedList returns true, so a match
                    // skips creating a new group. Example: records with trace ids a, a and b give
                    // two groups, a with two actions and b with one. Group order follows HashMap
                    // iteration and is not fixed.
                    if (recommendList.traceid.equals(recommendEntity.trace_id)) {
                        addNew = recommendList.page_actions.add(recommendEntity);
                        break;
                    }
                }
                if(!addNew) {
                    RecommendList recommendList = new RecommendList();
                    recommendList.traceid = recommendEntity.trace_id;
                    // The group's path comes from the first record seen for that trace id.
                    recommendList.path = recommendEntity.page;
                    recommendList.page_actions.add(recommendEntity);
                    recommendLists.add(recommendList);
                }
            }
        }

        String json = null;
        // Returns null when no record had a trace id. Only @Expose fields are written, so each
        // record's trace_id and page appear only as the group's traceid and path. With HTML
        // escaping disabled, characters such as < and = stay literal in the JSON.
        if(EntityUtils.isNotEmpty(recommendLists)) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().enableComplexMapKeySerialization().disableHtmlEscaping().create();
            json = gson.toJson(recommendLists);
        }
        LogUtils.trackerLog(TAG, "json=" + json);
        recommendLists.clear();
        // Clearing here consumes the batch in this call, whether or not the caller manages to send
        // it.
        mMap.clear();
        return json;
    }


    public static class RecommendEntity {
        @Expose
        public String i_t = "fast_video";
        public String trace_id;
        @Expose
        public String stock_id;
        public String page;
        @Expose
        public long e_t;
        @Expose
        public long c_t;
        @Expose
        public int is_clk;
        @Expose
        public int is_dislike;
        @Expose
        public int pos;
    }

    public static class RecommendList{
        @Expose
        public String traceid;
        @Expose
        public String path;
        @Expose
        public List<RecommendEntity> page_actions;
        public RecommendList(){
            page_actions = new LinkedList<>();
        }
    }

    public static class RecommendSession {
        @SerializedName("multi_actions")
        public String multi_actions;
    }
}
