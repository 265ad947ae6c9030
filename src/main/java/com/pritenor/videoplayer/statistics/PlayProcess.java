/*
 * Records which kind of playback flow is in progress and builds the statistics entities for the
 * request events of that flow. `onPlayProcessStart` overwrites one process-wide value that
 * `getCurrentType` reads back. `StartBuilder` gathers fields through chained setters. Its
 * `getEntity` turns them into a `StatisticsEntity` in three steps: the event key, then any JSON
 * found in the ext parameter, then the fixed fields. `EndBuilder` reuses that entity and adds the
 * timing, outcome and error fields after the parent's fields.
 */
package com.pritenor.videoplayer.statistics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Map;

/**
 * 点播数据流程打标平台<br/>
 */
public class PlayProcess {
    private static final String TAG = "PlayProcess";


    /**
     * 默认
     */
    public static final int PROCESS_DEFAULT = -1;
    /**
     * 启动播放页
     */
    public static final int PROCESS_START_ACTIVITY = 1;
    /**
     * feed流开始播放
     */
    public static final int PROCESS_PLAY_FEED = 2;
    /**
     * 短视频自动播放下一集
     */
    public static final int PROCESS_SHORT_VIDEO_AUTO_NEXT = 3;
    /**
     * 短视频中部或底部相关视频播放
     */
    public static final int PROCESS_SHORT_VIDEO_RELATED_PLAY = 4;
    /**
     * 长视频自动播放下一集
     */
    public static final int PROCESS_LONG_VIDEO_AUTO_NEXT = 5;
    /**
     * 长视频切源
     */
    public static final int PROCESS_LONG_VIDEO_SWITCH = 6;
    /**
     * 长视频切集
     */
    public static final int PROCESS_LONG_CLIP_SWITCH = 7;
    /**
     * 播放页重播
     */
    public static final int PROCESS_REPLAY = 8;
    /**
     * 重试逻辑 md请求
     */
    public static final int PROCESS_MD_RETRY = 9;
    /**
     * 重试逻辑 play 请求
     */
    public static final int PROCESS_PLAY_RETRY = 10;
    /**
     * 重试逻辑 插件
     */
    public static final int PROCESS_RETRY_PLUGIN = 11;
    /**
     * 重试逻辑 播放流
     */
    public static final int PROCESS_PLAYER_RETRY = 12;
    /**
     * 长视频切换 CP
     */
    public static final int PROCESS_LONG_VIDEO_SWITCH_CP = 13;
    /**
     * 长视频自动切换 CP
     */
    public static final int PROCESS_LONG_VIDEO_AUTO_SWITCH_CP = 14;
    /**
     * 运营 iqiyi 超时重试
     */
    public static final int PROCESS_IQIYI_AUTO_RETRY = 15;


    public static final String EVENT_PLAY_REQUEST_START = "play_request_start";
    public static final String EVENT_PLAY_REQUEST_END = "play_request_end";

    public static final String EVENT_ENTITY_MD_REQUEST_START = "entity_md_request_start";
    public static final String EVENT_ENTITY_MD_REQUEST_END = "entity_md_request_end";

    public static final String EVENT_PLUGIN_LOAD_START = "video_plugin_load_start";
    public static final String EVENT_PLUGIN_LOAD_END = "video_plugin_loaded";
    public static final String EVENT_PLUGIN_DOWNLOAD_START = "video_plugin_download_start";
    public static final String EVENT_PLUGIN_DOWNLOAD_END = "video_plugin_download_end";

    public static String RESPONSE_ERROR = "response null";
    public static String RESPONSE_BODY_ERROR = "response body null";
    public static String RESPONSE_INFO_ERROR = "playinfo null";
    public static String RESPONSE_SERVER_INFO_ERROR = "serverinfo null";

    public static final int REQUEST_TYPE_REAL = 1;
    public static final int REQUEST_TYPE_MOCK = 2;

    public static final int POSITION_INLINE = 1;
    public static final int POSITION_ACTIVITY = 2;

    /**
     * Holds one of the PROCESS_* values. It stays at PROCESS_DEFAULT until `onPlayProcessStart`
     * runs, and each later call replaces the previous value rather than stacking it.
     */
    private static int sCurrentType = PROCESS_DEFAULT;


    /**
     * Stores the flow type without checking it against the PROCESS_* constants, so any int is
     * accepted and logged.
     */
    public static void onPlayProcessStart(int type) {

        sCurrentType = type;
        LogUtils.d(TAG, "onPlayProcessStart : " + type);
    }

    public static int getCurrentType() {
        return sCurrentType;
    }


    /**
     * Builder for one statistics event. Every setter returns this so calls can be chained, and
     * `getEntity` reads whatever has been set by the time it runs.
     */
    public static class StartBuilder extends BaseStatistics {

        private String eventKey;

        protected String video_type;
        protected String module_type;


        /**
         * -1000 marks a value that was never set. If `setPosition` or `setPlayType` is not called,
         * `getEntity` sends the string "-1000" for that field.
         */
        protected int position = -1000;
        //播放类型 电影电网等
        protected int playType = -1000;
        //请求类型 mock 或线上
        protected int request_type = 1;
        //ext参数包
        protected String mExt;
        protected String plugin;
        protected String pluginVer;
        protected String playCp;

        protected String mediaID;

        /**
         * The event key is fixed at construction. It is normally one of the EVENT_* constants, and
         * `getEntity` copies it into the entity first.
         */
        public StartBuilder(String eventKey) {
            this.eventKey = eventKey;
        }

        public StartBuilder setVideoType(String video_type) {
            this.video_type = video_type;
            return this;
        }

        public StartBuilder setModuleType(String module_type) {
            this.module_type = module_type;
            return this;
        }

        public StartBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public StartBuilder setPlayType(int playType) {
            this.playType = playType;
            return this;
        }

        public StartBuilder setRequestType(int request_type) {
            this.request_type = request_type;
            return this;
        }

        public StartBuilder setExt(String ext) {
            this.mExt = ext;
            return this;
        }

        public StartBuilder setPlugin(String plugin) {
            this.plugin = plugin;
            return this;
        }

        public StartBuilder setPluginVer(String pluginVer) {
            this.pluginVer = pluginVer;
            return this;
        }

        public StartBuilder setPlayCp(String playCp) {
            this.playCp = playCp;
            return this;
        }

        public StartBuilder setMediaID(String mediaID) {
            this.mediaID = mediaID;
            return this;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity();
            entity.setEventKey(eventKey);

            // `mExt` is treated as a link parameter string, not as raw JSON. Only its "ext"
            // parameter is parsed, and that is merged into the entity before any other field is
            // appended.
            if (mExt != null) {
                LogUtils.d(TAG, mExt);
                parseExtParams(mExt, entity);
            }

            // `video_type` and `media_id` are added only when they are non-empty.
            if (!TextUtils.isEmpty(video_type)) {

                entity.append("video_type", video_type);
            }

            if (!TextUtils.isEmpty(mediaID)) {
                entity.append("media_id", mediaID);
            }


            // The remaining fields are appended unconditionally, null strings included. The ints
            // go through `String.valueOf`, so a request type left at its default becomes "1".
            entity.append("module_type", module_type)
                    .append("position", String.valueOf(position))
                    .append("play_type", String.valueOf(playType))
                    .append("request_type", String.valueOf(request_type))
                    .append("plugin", plugin)
                    .append("plugin_ver", pluginVer)
                    .append("play_cp", playCp);
            return entity;
        }

        /**
         * Wraps the raw parameter string in a `LinkEntity` so the overload below can look up its
         * "ext" parameter.
         */
        public static void parseExtParams(String linkParams, StatisticsEntity entity) {

            LinkEntity linkEntity = new LinkEntity(linkParams);
            parseExtParams(linkEntity, entity);
        }

        public static void parseExtParams(LinkEntity linkEntity, StatisticsEntity entity) {
            // Nothing is merged when the `LinkEntity` is null or has no non-empty "ext" parameter.
            if (linkEntity != null && !TxtUtils.isEmpty(linkEntity.getParams("ext"))) {
                try {
                    Gson gson = new GsonBuilder().create();
                    // Gson turns the ext JSON into a `Map<String, Object>`. With this default
                    // Gson, JSON numbers come back as `Double`, so {"a":1} yields the value 1.0.
                    Map data = gson.fromJson(linkEntity.getParams("ext"),
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    if (data != null) {
                        // If the entity already has a params map, the ext entries go into it
                        // through `putAll`, and a key that is already there takes the ext value.
                        // Otherwise the parsed map itself becomes the params.
                        if (entity.getParams() != null) {
                            entity.getParams().putAll(data);
                        } else {
                            entity.setParams(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builder for the end of a request. It carries all of `StartBuilder`'s fields plus the
     * duration, the outcome and the error details.
     */
    public static class EndBuilder extends StartBuilder {

        private long request_time;
        /**
         * Three states: 0 until `setIsSuccess` is called, then 1 for success or 2 for failure. An
         * event built without calling it reports "0".
         */
        private int is_success = 0;
        private String error;
        private String extra;

        public EndBuilder(String eventKey) {
            super(eventKey);
        }

        public EndBuilder setRequestTime(long requestTime) {
            this.request_time = requestTime;
            return this;
        }

        /**
         * @param isSuccess true:成功 ；false：失败
         */
        public EndBuilder setIsSuccess(boolean isSuccess) {

            this.is_success = isSuccess ? 1 : 2;

            return this;
        }

        /**
         * @param error 错误类型
         */
        public EndBuilder setError(String error) {
            this.error = error;
            return this;
        }

        /**
         * @param msg 错误消息
         */
        public EndBuilder setErrorMsg(String msg) {
            // The message is stored in `extra` and sent under "err_msg", while `setError` supplies
            // "err_code".
            extra = msg;
            return this;
        }

        @Override
        protected StatisticsEntity getEntity() {

            // Builds the full start entity first, so the ext params, `video_type` and the fixed
            // fields are already in place before the outcome fields are appended. A `request_time`
            // that was never set is sent as "0".
            StatisticsEntity entity = super.getEntity();
            entity.append("request_time", String.valueOf(request_time))
                    .append("is_success", String.valueOf(is_success))
                    .append("err_code", error)
                    .append("err_msg", extra);


            return entity;
        }
    }
}
