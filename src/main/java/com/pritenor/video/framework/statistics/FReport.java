/*
 * Collects the app's analytics events and turns each one into a StatisticsEntity, which is an
 * event key plus string params, then sends it through the report methods inherited from
 * BaseStatistics. The static methods at the top are entry points that build a fresh event object
 * and report it at once. Play and ad events work in two parts: a mutable builder gathers fields
 * during playback, and a wrapper class puts its own event key on the builder's entity, reports it,
 * and resets the builder. The loss statistics time each step of a flow. Page timings live in one
 * static map, and the 4G dialog record can outlast a restart through a file.
 */
package com.pritenor.video.framework.statistics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Each nested event class describes its event by overriding getEntity. The static methods here
 * only create one and report it, so every call uses a new event object. The exceptions are the
 * play builders that callers keep and reuse, and the static page-timing map.
 */
@SuppressWarnings("all")
public class FReport {

    /**
     * These param keys are shared by several nested events. PlayStartBuilder also sends its
     * mPosition under KEY_POSITION, and ILossStatisticsC.AD_POSITION holds the same "position"
     * string.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";
    private static final String KEY_POSITION = "position";

    /**
     * The entity goes straight into SView. Its getEntity calls isRecommOnPlayEnd on the entity, so
     * the entity must not be null.
     */
    public static void reportView(BaseEntity entity) {
        new SView(entity).reportView();
    }

    /**
     * target and addition reach SClick unchanged. SClick then takes module_type from the link the
     * entity holds once the target is set.
     */
    public static void reportClick(String target, List<String> addition) {
        new SClick(target, addition).reportClick();
    }

    /**
     * Sums up one finished HTTP call as a net_end event plus a second call to TrackerUtils. A null
     * httpCall returns at once. httpRes and httpException may each be null and are checked one at
     * a time, so any mix of the two is allowed.
     */
    public static void reportNetEnd(final Call httpCall, final Response httpRes, final HttpException httpException, final long startTime) {
        if (httpCall == null) {
            return;
        }

        try {
            // Keeps only the URL path and drops the host and query. For example, the segments api,
            // v1 and list give "/api/v1/list", and a URL with no segments gives an empty string.
            final StringBuilder builder = new StringBuilder();
            for (String s : httpCall.request().url().pathSegments()) {
                builder.append("/");
                builder.append(s);
            }

            // flag is 1 for a successful response, 2 for a timeout exception and 0 for anything
            // else. Success is checked first, so a successful response wins even if an exception
            // object was also passed.
            int flag;
            if (httpRes != null && httpRes.isSuccessful()) {
                flag = 1;
            } else if (httpException != null && HttpException.ERROR_TIMEOUT == httpException.getErrorType()) {
                flag = 2;
            } else {
                flag = 0;
            }
            // On success resultType is 1. On failure it takes the exception's error type, or
            // ERROR_UNKNOWN when no exception was given, so a failed response with no exception
            // still gets a type.
            int resultType = flag == 1 ? 1 : httpException == null ? HttpException.ERROR_UNKNOWN : httpException.getErrorType();
            // With no exception, or no throwable inside it, the ip and message are "" directly.
            // Otherwise TxtUtils.isEmpty is called with "" as its second argument.
            final String errorIp = httpException == null ? "" : TxtUtils.isEmpty(httpException.getErrorIp(), "");
            final String errorMsg = httpException == null || httpException.getThrowable() == null ? "" : TxtUtils.isEmpty(httpException.getThrowable().getMessage(), "");

            // A missing response is sent as response code -1. The last argument, the retry count
            // in SNetEnd's constructor, is always 0 from this method.
            new SNetEnd(builder.toString(), httpRes == null ? -1 : httpRes.code(), flag, resultType, errorIp, errorMsg, startTime, 0).reportEvent();

            // mi dev report
            int reportFlag = flag == 0 ? 1 :
                    (flag == 1 ? 0 : 2);
            // The tracker receives flag under a different coding: 0 becomes 1, 1 becomes 0 and 2
            // stays 2. So a success is sent as 0 and a non-timeout failure as 1. It gets the same
            // path, response code, resultType, message and start time as the net_end event.
            TrackerUtils.trackMiDevNetEvent(builder.toString(), httpRes == null ? -1 : httpRes.code(), resultType, errorMsg, reportFlag, startTime, 0);
        } catch (Exception ex) {
            // If the exception here is null pointer exception or other error occurred ,ignore it.
            // Since the monitoring network can not affect the main business flow.
        }
    }

    /**
     * startType and from are sent as given. SOnlineStart works out is_first and the push switch
     * states itself when the entity is built.
     */
    public static void reportOnlineStart(String startType, String from) {
        new SOnlineStart(startType, from).reportEvent();
    }

    /**
     * SOnlineExit works out the usage time when the entity is built, from the launch time stored
     * in FrameworkPreference.
     */
    public static void reportOnlineExit(String exitType) {
        new SOnlineExit(exitType).reportEvent();
    }

    /**
     * The map becomes the entity's whole param set through setParams, next to the click target.
     */
    public static void reportCpClick(String target, Map<String, String> map) {
        new CpClick(target, map).reportClick();
    }

    /**
     * Both strings are sent under fixed keys in a PCODE_ERROR event.
     */
    public static void reportPcodeError(String response, String exceptionMsg) {
        new PCodeError(response, exceptionMsg).reportEvent();
    }

    /**
     * Does not check the name, unlike the one-argument overload. If the page is already open,
     * PageEnter.recordPageStart ignores the call, so the first start time stays and no second
     * page_view is sent.
     */
    public static void reportPageDurationStart(String name, long startTs) {
        new PageEnter(name).recordPageStart(startTs);
    }

    /**
     * Drops empty or null names before taking the current time, so the shared map never gets an
     * empty key through this overload.
     */
    public static void reportPageDurationStart(String name) {
        if (TextUtils.isEmpty(name))
            return;
        reportPageDurationStart(name, System.currentTimeMillis());
    }

    /**
     * Sends a page_use_time event only if the shared map holds a start for this name. Without one,
     * the call is logged and nothing is sent.
     */
    public static void reportPageDurationEnd(String name, long endTs) {
        new PageExposureDuration(name).recordPageEnd(endTs);
    }

    public static void reportPageDurationEnd(String name) {
        if (TextUtils.isEmpty(name))
            return;
        reportPageDurationEnd(name, System.currentTimeMillis());
    }

    /**
     * Loops over a copy of the open page names, because each reportPageDurationEnd removes its
     * entry from the shared map. All open pages get the same end time. Returns early when no page
     * is open.
     */
    public static void reportAllPageDurationEnd() {
        List<String> pageNames = PageExposureDuration.getAllPageNames();
        if (pageNames.size() <= 0)
            return;
        long endTs = System.currentTimeMillis();
        for (String pageName : pageNames) {
            reportPageDurationEnd(pageName, endTs);
        }
    }

    /**
     * 上报开屏展示数据
     */
    public static void reportSplashExposure(int type) {
        new SplashExposureStatistics(type).reportEvent();
    }

    /**
     * 上报开屏消失数据
     */
    public static void reportSplashDisappear(int type, int position) {
        // position and type are sent as decimal strings. FReport.POSITION and FReport.TYPE hold
        // named int values that fit these parameters.
        new SplashDisappearStatistics(type, position).reportEvent();
    }

    /**
     * 上报视频浮窗事件
     */
    public static void reportFloatingEvent(String event, String id) {
        // event becomes the entity's key as given, and id is its only param.
        new FloatingButtonStatistics(event, id).reportEvent();
    }

    /**
     * 将未上报的4G弹窗统计保存到文件，没有则清除文件
     */
    public static void savePendingStatisticsData(String fileName) {
        // Reads the dialog record kept in the global registry under "short_4g". The cast requires
        // that anything stored under that key is a FourGDialogLossStatistics.
        FourGDialogLossStatistics statistics = (FourGDialogLossStatistics) GlobalValueUtil.getValue("short_4g");
        // The file is written only for a dialog that was shown but not yet reported. In every
        // other case, including no stored record, the file is cleared, so an outdated record
        // cannot be sent on a later launch.
        if (statistics != null && statistics.hasShowDialog && !statistics.isAlreadyReported()) {
            FileUtils.serializeToFile(fileName, statistics);
        } else {
            FileUtils.cleanFile(fileName);
        }
    }

    /**
     * 上报文件中保存的未上报4G弹窗统计
     */
    public static void sendPendingStatisticsData(String fileName) {
        // The read-back object keeps the steps, detail id and stepStartTime it had when saved.
        // endAndReport therefore measures total_time and the last step's duration from those old
        // times up to now, which includes the time between the two sessions.
        FourGDialogLossStatistics pending = (FourGDialogLossStatistics) FileUtils.deSerializeFromFile(fileName);
        // Stops when the file is missing or unreadable, or when the saved record was already
        // reported. The file is not cleared in that case.
        if (pending == null || pending.isAlreadyReported()) {
            return;
        }
        FourGDialogLossStatistics current = (FourGDialogLossStatistics) GlobalValueUtil.getValue("short_4g");
        // The saved record is sent with end type "home" and the file deleted only when there is no
        // current record, or the current one has a different detail id. When the ids match,
        // nothing is reported and the file stays.
        if (current == null || !TextUtils.equals(pending.getDetailId(), current.getDetailId())) {
            pending.endAndReport(ILossStatisticsC.REASON_HOME);
            FileUtils.cleanFile(fileName);
        }
    }

    /**
     * Joins the string DeviceUtils.getImeiMd5 returns for the app's device id with the current
     * time in milliseconds. Two calls on the same device differ only by the timestamp, so calls
     * within the same millisecond return equal ids.
     */
    public static String generateInlineId() {
        return DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext()))
                + System.currentTimeMillis();
    }

    /**
     * Tab key names, the same strings as ILossStatisticsC.MAIN_TAB and CHANNEL_TAB.
     */
    public class Key {
        public static final String CHANNEL_TAB = "channel_tab";
        public static final String MAIN_TAB = "main_tab";
    }

    /**
     * Sends a bare event whose key is the string the caller passes, such as the EVENT constants
     * inside this class. No params are added.
     */
    public static class OldMineStatistics extends BaseStatistics {

        private String event;

        public OldMineStatistics(String event) {
            this.event = event;
        }

        /**
         * 统计自建我的数据的事件
         */
        public static class EVENT{

            public static final String EVENT_MY_COLLECTION_START = "my_collection_start";

            /**
             * 自建我的 我的
             */
            public static final String FLAG_FAVORITES_BAR = "favorites_bar";
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(event);
        }
    }

    /**
     * Shared keys, values and step numbers for the loss, play and ad events in this class. The
     * private constructor blocks instances, so it is used only for its static members.
     */
    public static class ILossStatisticsC {

        /**
         * 4G弹窗丢失率事件相关的key与value
         */
        static final String ACTIVITY_START = "activity_start";

        static final String AUTO_PLAY = "auto_play";

        public static final String AUTO_PLAY_COUNTDOWN = "auto_play_countdown";
        static final String BUTTON_CLICK = "button_click";

        public static final String PLAY_TYPE = "play_type";
        static final String PANEL_SHOW = "panel_show";
        static final String DATA_SIZE = "data_size";
        static final String WEEKLY_SAVE = "is_weekly_save";
        public static final String PLAY_ID = "play_id";

        //流量节省点击和弹窗相关事件
        public static final String SAVE_DATA_PANEL_SHOW = "save_data_panel_show";
        public static final String SAVE_DATA_BUTTON_CLICK = "save_data_button_click";

        /**
         * These are indexes into FourGDialogLossStatistics.mStepName in the same order, from 0 for
         * panel_show to 5 for save_data_button_click. Any step above 5 is named error_step.
         */
        public static final int STEP_PANEL_SHOW = 0;
        public static final int STEP_BUTTON_CLICK = 1;
        public static final int STEP_AUTO_PLAY = 2;
        public static final int STEP_AUTO_PLAY_COUNTDOWN = 3;
        public static final int STEP_SAVE_DATA_PANEL_SHOW = 4;
        public static final int STEP_SAVE_DATA_BUTTON_CLICK = 5;

        public static final String RESULT = "result";
        public static final String REASON_4G_FAIL = "fail_4g";
        public static final String REASON_NORMAL = "normal";
        public static final String REASON_HOME = "home";


        /**
         * 5次丢失率事件相关的key与value
         */
        public static final String ID = "id";
        public static final String CATEGORY = "category";
        public static final String REQUEST_TIME = "request_time";
        public static final String TYPE = "type";

        public static final String REASON_BACK = "back";

        public static final String REASON_PLAY_FAIL = "fail_play";
        public static final String REASON_META_FAIL = "fail_meta";
        public static final String REASON_ENTITY_FAIL = "fail_entity";


        /**
         * 上报通用常量
         */
        public static final String FLAG = "flag";
        public static final String FLAG_SUCCESS = "1";
        public static final String FLAG_FAILED = "2";
        static final String END_TYPE = "end_type";
        static final String START_STEP = "start_step";
        static final String END_STEP = "end_step";
        static final String TOTAL_STEP = "total_step";
        static final String TOTAL_TIME = "total_time";

        public static final String DETAIL_ID = "detail_id";
        public static final String SHARE_POSITION = "share_position";

        static final String STEPS = "steps";

        /**
         * These are indexes into PlayerLossStatistics.mStepName, where 0 is player_api_start and 1
         * is player_api_end.
         */
        public static final int STEP_MEDIA_PLAYER_API_START = 0;
        public static final int STEP_MEDIA_PLAYER_API_END = 1;

        //四件套相关 eventkey
        public static final String MEDIA_PLAYER_API_START = "player_api_start";
        public static final String MEDIA_PLAYER_API_END = "player_api_end";


        public static final String DETAIL_ID_OFFLINE = "offline";
        public static final String DETAIL_ID_LOOP = "loop";

        //4个value
        public static final int TYPE_LONG = 0;
        public static final int TYPE_TV = 4;
        public static final int TYPE_SHORT = 3;
        public static final int TYPE_OTHER = 100;
        /**
         * MetaLossStatics uses these numbers themselves as step names, so META_STEP_META_END
         * appears as "2" in the steps text.
         */
        public static final int META_STEP_ACTIVITY_START = 0;
        public static final int META_STEP_META_START = 1;
        public static final int META_STEP_META_END = 2;
        public static final int META_STEP_FRAGMENT_INIT_START = 3;
        public static final int META_STEP_FRAGMENT_INIT_END = 4;
        public static final int META_STEP_PLAY_START = 5;
        public static final int META_STEP_PLAY_END = 6;

        public static final String ERROR_STEP = "error_step";
        /**
         * These are indexes into NetApiLossStatistics.mStepName, in order 0 activity_start, 1
         * entity_start, 2 entity_end, 3 play_start and 4 play_end. Any step above 4 is named
         * error_step.
         */
        public static final int DETAIL_STEP_ACTIVITY_START = 0;
        public static final int DETAIL_STEP_ENTITY_START = 1;
        public static final int DETAIL_STEP_ENTITY_END = 2;
        public static final int DETAIL_STEP_PLAY_START = 3;
        public static final int DETAIL_STEP_PLAY_END = 4;
        public static final String ONLINE_TYPE = "online";
        public static final String OFFLINE_TYPE = "offline";
        public static final String DETAIL_ID_SMALLVIDEO = "smallvideo";
        public static final String ERROR = "error";
        public static final String EXTRA = "extra";
        public static final String IS_FIRST_PLAY = "is_first_play";
        public static final String AD_POSITION = "position";
        public static final String AD_ID = "ad_id";
        public static final String AD_COUNT = "ad_count";
        public static final String AD_SHOW_COUNT = "ad_show_count";
        public static final String AD_TYPE = "ad_type";
        public static final String MATERIAL_TYPE = "material_type";
        public static final String AD_SKIP = "ad_skip";
        public static final String AD_SKIP_BUTTON = "ad_skip_button";
        public static final String BUTTON_COUNTDOWN = "button_countdown";
        public static final String AD_SKIP_TIME = "ad_skip_time";
        public static final String AD_LOAD_DURATION = "ad_load_duration";
        public static final String AD_PLAY_DURATION = "ad_play_duration";
        public static final String AD_DURATION = "ad_duration";
        public static final String BACK_AD_DURATION = "back_ad_duration";
        public static final String BACK_AD_PLAY_DURATION = "back_ad_play_duration";
        public static final String MID_AD_DURATION = "mid_ad_duration";
        public static final String MID_AD_PLAY_DURATION = "mid_ad_play_duration";
        public static final String DIRECTION = "direction";
        public static final String SHOW_TYPE = "show_type";
        public static final String CP = "cp";
        public static final String PLAY_CP = "play_cp";
        public static final String VIDEO_DURATION = "video_duration";
        public static final String VIDEO_END_DURATION = "end_duration";
        public static final String VIDEO_PLAY_DURATION = "video_play_duration";
        public static final String VIDEO_LOAD_DURATION = "video_load_duration";
        public static final String RESOLUTION = "resolution";
        public static final String RESOLUTION_LIST = "resolution_list";
        public static final String RESOLUTION_SUGGESTION = "suggestion";
        public static final String RESOLUTION_SWITCH = "switch";
        public static final String CHANGE_AFTER = "change_after";
        public static final String CHANGE_BEFORE = "change_before";
        public static final String USER_ID = "user_id";
        public static final String PLAY_START_TYPE = "play_start_type";
        public static final String PLAY_START_TIME = "play_start_time";
        public static final String ORIENTATION = "orientation";
        public static final String INLINE_ID = "inline_id";
        public static final String MAIN_TAB = "main_tab";
        public static final String CHANNEL_TAB = "channel_tab";
        public static final String VIDEO_TYPE = "video_type";
        public static final String IS_PLAY_FRONT_ADVERTISEMENT = "is_play_front_advertisement";
        public static final String IS_PLAY_VIDEO = "is_play_video";
        public static final String FRONT_ADVERTISEMENT_DURATION = "front_advertisement_duration";
        public static final String FRONT_ADVERTISEMENT_PLAY_DURATION = "front_advertisement_play_duration";
        public static final String IS_PLAY_MIDAD = "is_play_midad";
        public static final String IS_PLAY_BACKAD = "is_play_backad";
        public static final String MODULE_TYPE = "module_type";
        public static final String WIFI_LEVEL = "wifi_level";

        /**
         * Event keys that the loss and real-play wrappers below set on their entities, replacing
         * any key the builder carried.
         */
        static final String EVT_NET_REQUEST = "detail_api_info";
        static final String EVT_META_REQUEST = "meta_api_info";
        static final String EVT_DIALOG_REMIND = "4g_remind_info";
        static final String EVT_MEDIAPLAYER_API = "player_api_info";
        static final String REAL_VIDEO_PLAYSTART = "real_video_play_start";
        static final String PLAY_START = "play_start";

        public static final String P_IS_HAVE_ADS="is_have_advertisement";

        public static final String MEDIA_ID="media_id";
        public static final String TITLE="title";

        public static final String PLUGIN_INSTALL_SUCCESS="1";
        public static final String PLUGIN_INSTALL_FAILED="2";
        static final String PLUGIN_VER="plugin_ver";
        public static  final String PENDING_FILE_NAME ="pending_statistics_data";
        public static  final String PENDING_FILE_NAME_ONLINE_PLAY ="pending_statistics_data_online_play";
        public static final String TYPE_TAG_0="0";
        public static final String TYPE_TAG_1="1";
        public static final String TYPE_TAG_2="2";
        public static final String TYPE_TAG_3="3";
        public static final String TYPE_TAG_4="4";
        public static final String TYPE_TAG_5="5";
        public static final String TYPE_TAG_DEFAULT="-1";

        public static final String IS_SUCCESS = "is_success";
        public static final String IS_DOWNLOADED = "is_downloaded";
        public static final String IS_CANCEL_LIKE = "is_cancel_like";
        public static final String IS_LIKE_MORE = "is_like_more";
        static final String PLUGIN = "plugin";
        String INSTALL_TIME = "install_time";
        static final String PLAY_END = "play_end";
        static final String ENTITY_END = "entity_end";
        static final String ENTITY_START = "entity_start";
        static final String EVT_ADS_VIDEO_PLAYSTART = "video_play_start";
        public static final String EVENT_TYPE_FULL_SCREEN = "1";
        public static final String EVENT_TYPE_SECOND_PAGE = "2";

        private ILossStatisticsC() {
        }
    }

    /**
     * Gathers the fields of inline play events on top of the base play fields. One instance feeds
     * the inline start, play start and play end wrappers. isStart decides whether the end-of-play
     * fields are included, and every wrapper resets the builder after reporting.
     */
    public static class InlinePlayBuilder extends PlayStartBuilder {
        private int afterAdDuration;
        private int afterAdPlayDuration;
        private boolean isPlayAfterAd;
        private boolean isPlayMidAd;
        /**
         * When true, getEntity leaves out duration, resolution, front ad, is_play_video and error
         * fields and sends only the base, tab and mid or back ad fields.
         */
        private boolean isStart;
        private long mAdDuration;
        private long mAdPlayedTime;
        private String mChannelTab;
        /**
         * Element 0 is sent as error, and element 1, when present, as extra. Any further elements
         * are ignored.
         */
        private int[] mError;
        private boolean mIsPlayAd;
        private boolean mIsRealPlayVideo;
        private String mMainTab;
        private String mResolution;
        private String mResolutionList;
        private long mVideoDuration;
        private long mVideoEndPosition;
        private int midAdDuration;
        private int midAdPlayDuration;
        /**
         * Filled by setProgress from progress deltas, or overwritten in full by
         * setTotalPlayDuration.
         */
        private long mTotalPlayDuration = 0L;
        private boolean isComplete = false;
        /**
         * The last progress value setProgress saw. reset puts it back to 0, so the first delta
         * after a reset is measured from 0.
         */
        private int mLastProgress = 0;
        /**
         * Gate for setProgress. beginPlayRealVideo sets it and reset does not clear it, so
         * counting stays on for later plays on the same builder.
         */
        private boolean beginRealVideo = false;

        /**
         * 按播放进度累计实际播放时长，跳变过大的进度不计入
         */
        public void setProgress(int progress, float speed) {
            // Before beginPlayRealVideo, nothing is counted and mLastProgress is not moved either.
            if (!beginRealVideo) {
                return;
            }
            // The delta is absolute, so a backward jump is measured like a forward one.
            // mLastProgress moves even when the delta is thrown away.
            int delta = Math.abs(progress - mLastProgress);
            mLastProgress = progress;
            // At a speed other than 1, the delta is divided by the speed and accepted below 2400:
            // delta 2000 at speed 2.0 adds 1000. A delta of 2400 or more at such a speed drops to
            // the next branch and fails its test. At speed 1, or at 0 or below, deltas below 1200
            // count in full: 800 adds 800, and 1500 is dropped as a jump.
            if (speed != 1.0F && speed > 0.0F && delta < 2400) {
                // The sum is cast to int before being stored in the long field, so fractions are
                // cut off: 1000 plus 666.6 stores 1666.
                mTotalPlayDuration = (int) (mTotalPlayDuration + delta / speed);
            } else if (delta < 1200) {
                mTotalPlayDuration += delta;
            }
        }

        /**
         * Turns on setProgress counting. Call it when the real video starts, so that ad time and
         * earlier progress are not counted.
         */
        public InlinePlayBuilder beginPlayRealVideo() {
            beginRealVideo = true;
            return this;
        }

        public InlinePlayBuilder setPlayAd(boolean isPlayAd) {
            this.mIsPlayAd = isPlayAd;
            return this;
        }

        public InlinePlayBuilder setAdPlayedTime(long adPlayedTime) {
            this.mAdPlayedTime = adPlayedTime;
            return this;
        }

        public InlinePlayBuilder setAdDuration(long adDuration) {
            this.mAdDuration = adDuration;
            return this;
        }

        public InlinePlayBuilder setRealPlayVideo(boolean isRealPlayVideo) {
            this.mIsRealPlayVideo = isRealPlayVideo;
            return this;
        }

        public boolean isRealPlayVideo() {
            return mIsRealPlayVideo;
        }

        public InlinePlayBuilder setStart(boolean isStart) {
            this.isStart = isStart;
            return this;
        }

        public InlinePlayBuilder setChannelTab(String channelTab) {
            this.mChannelTab = channelTab;
            return this;
        }

        public InlinePlayBuilder setMainTab(String mainTab) {
            this.mMainTab = mainTab;
            return this;
        }

        public InlinePlayBuilder setResolution(String resolution) {
            this.mResolution = resolution;
            return this;
        }

        public InlinePlayBuilder setResolutionList(String resolutionList) {
            this.mResolutionList = resolutionList;
            return this;
        }

        public InlinePlayBuilder setVideoDuration(long videoDuration) {
            this.mVideoDuration = videoDuration;
            return this;
        }

        public long getVideoDuration() {
            return mVideoDuration;
        }

        public InlinePlayBuilder setVideoEndPosition(long videoEndPosition) {
            this.mVideoEndPosition = videoEndPosition;
            return this;
        }

        public long getVideoEndPosition() {
            return mVideoEndPosition;
        }

        /**
         * Replaces whatever setProgress has counted so far. Later setProgress calls add on top of
         * this value.
         */
        public InlinePlayBuilder setTotalPlayDuration(long totalPlayDuration) {
            this.mTotalPlayDuration = totalPlayDuration;
            return this;
        }

        /**
         * The array itself is kept, not a copy, so changes the caller makes later show up in the
         * next getEntity, and copy shares it too.
         */
        public InlinePlayBuilder setError(int[] error) {
            this.mError = error;
            return this;
        }

        public InlinePlayBuilder setPlayMidAd(boolean isPlayMidAd) {
            this.isPlayMidAd = isPlayMidAd;
            return this;
        }

        public InlinePlayBuilder setMidAdPlayDuration(int midAdPlayDuration) {
            this.midAdPlayDuration = midAdPlayDuration;
            return this;
        }

        public InlinePlayBuilder setMidAdDuration(int midAdDuration) {
            this.midAdDuration = midAdDuration;
            return this;
        }

        public InlinePlayBuilder setPlayAfterAd(boolean isPlayAfterAd) {
            this.isPlayAfterAd = isPlayAfterAd;
            return this;
        }

        public InlinePlayBuilder setAfterAdPlayDuration(int afterAdPlayDuration) {
            this.afterAdPlayDuration = afterAdPlayDuration;
            return this;
        }

        public InlinePlayBuilder setAfterAdDuration(int afterAdDuration) {
            this.afterAdDuration = afterAdDuration;
            return this;
        }

        public InlinePlayBuilder setPlayComplete(boolean isComplete) {
            this.isComplete = isComplete;
            return this;
        }

        public boolean isPlayComplete() {
            return isComplete;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Starts from the base play fields and adds end-of-play fields only when isStart is
            // false. Tab and mid or back ad fields are added in both cases. Flags are sent as "1"
            // or "0".
            StatisticsEntity entity = super.getEntity();
            if (!isStart) {
                entity.append(ILossStatisticsC.VIDEO_DURATION, String.valueOf(mVideoDuration))
                        .append(ILossStatisticsC.VIDEO_END_DURATION, String.valueOf(mVideoEndPosition))
                        .append(ILossStatisticsC.VIDEO_PLAY_DURATION, String.valueOf(mTotalPlayDuration))
                        .append(ILossStatisticsC.RESOLUTION, mResolution)
                        .append(ILossStatisticsC.RESOLUTION_LIST, mResolutionList)
                        .append(ILossStatisticsC.FRONT_ADVERTISEMENT_PLAY_DURATION, String.valueOf(mAdPlayedTime))
                        .append(ILossStatisticsC.FRONT_ADVERTISEMENT_DURATION, String.valueOf(mAdDuration))
                        .append(ILossStatisticsC.IS_PLAY_VIDEO, mIsRealPlayVideo ? "1" : "0");
                // A null or empty array adds neither error nor extra, and a one-element array adds
                // only error.
                if (mError != null && mError.length > 0) {
                    entity.append(ILossStatisticsC.ERROR, String.valueOf(mError[0]));
                    if (mError.length > 1) {
                        entity.append(ILossStatisticsC.EXTRA, String.valueOf(mError[1]));
                    }
                }
            }
            entity.append(ILossStatisticsC.MAIN_TAB, mMainTab)
                    .append(ILossStatisticsC.CHANNEL_TAB, mChannelTab)
                    .append(ILossStatisticsC.IS_PLAY_FRONT_ADVERTISEMENT, mIsPlayAd ? "1" : "0")
                    .append(ILossStatisticsC.IS_PLAY_MIDAD, isPlayMidAd ? "1" : "0")
                    .append(ILossStatisticsC.MID_AD_DURATION, String.valueOf(midAdDuration))
                    .append(ILossStatisticsC.MID_AD_PLAY_DURATION, String.valueOf(midAdPlayDuration))
                    .append(ILossStatisticsC.IS_PLAY_BACKAD, isPlayAfterAd ? "1" : "0")
                    .append(ILossStatisticsC.BACK_AD_DURATION, String.valueOf(afterAdDuration))
                    .append(ILossStatisticsC.BACK_AD_PLAY_DURATION, String.valueOf(afterAdPlayDuration));
            return entity;
        }

        @Override
        public void reset() {
            // Clears every inline field except beginRealVideo. mPlayStartTime becomes 0 instead of
            // the base -2, so until a new start time is set, entities send play_start_time as "0".
            super.reset();
            isStart = false;
            mPlayStartTime = 0L;
            mChannelTab = "";
            mMainTab = "";
            mVideoDuration = 0L;
            mVideoEndPosition = 0L;
            mTotalPlayDuration = 0L;
            mError = null;
            mIsPlayAd = false;
            mIsRealPlayVideo = false;
            mAdPlayedTime = 0L;
            mAdDuration = 0L;
            mResolutionList = "";
            mResolution = "";
            mLastProgress = 0;
            isPlayMidAd = false;
            midAdPlayDuration = 0;
            midAdDuration = 0;
            isPlayAfterAd = false;
            afterAdPlayDuration = 0;
            afterAdDuration = 0;
            isComplete = false;
        }

        /**
         * Writes this builder's state into the argument. super.copy clears the argument's reported
         * flag first. mError is shared, not cloned, and beginRealVideo is not copied.
         */
        public void copy(InlinePlayBuilder builder) {
            super.copy(builder);
            builder.isStart = isStart;
            builder.mPlayStartTime = mPlayStartTime;
            builder.mChannelTab = mChannelTab;
            builder.mMainTab = mMainTab;
            builder.mVideoDuration = mVideoDuration;
            builder.mVideoEndPosition = mVideoEndPosition;
            builder.mTotalPlayDuration = mTotalPlayDuration;
            builder.mError = mError;
            builder.mIsPlayAd = mIsPlayAd;
            builder.mIsRealPlayVideo = mIsRealPlayVideo;
            builder.mAdPlayedTime = mAdPlayedTime;
            builder.mAdDuration = mAdDuration;
            builder.mResolutionList = mResolutionList;
            builder.mResolution = mResolution;
            builder.mLastProgress = mLastProgress;
            builder.isPlayMidAd = isPlayMidAd;
            builder.midAdPlayDuration = midAdPlayDuration;
            builder.midAdDuration = midAdDuration;
            builder.isPlayAfterAd = isPlayAfterAd;
            builder.afterAdPlayDuration = afterAdPlayDuration;
            builder.afterAdDuration = afterAdDuration;
            builder.isComplete = isComplete;
        }
    }

    /**
     * Builds ad play events. isOnlineAdPlay chooses between count, show count and skip fields on
     * one side, and ad id and position on the other. Material type, ad type and both durations are
     * always added.
     */
    public static class AdPlayEndBuilder extends PlayStartBuilder {
        private boolean hasAdSkipButton;
        private boolean isAdSkip;
        private boolean isOnlineAdPlay;
        private int mAdCount;
        private long mAdDuration;
        private String mAdId;
        private long mAdPlayDuration;
        private int mAdShowCount;
        private String mAdType;
        private String mInlineId;
        private String mMaterialType;
        /**
         * Hides the inherited mPosition. setPosition below writes only this field, so the base
         * entity still sends its own position, -1000 unless set otherwise. The non-online branch
         * then appends "position" again with this value.
         */
        private int mPosition;
        /**
         * -1 means unset and is sent as "-1". reset puts both timing fields back to -1, not 0.
         */
        private int mButtonCountDown = -1;
        private int mAdSkipTime = -1;

        public AdPlayEndBuilder setOnlineAdPlay(boolean isOnlineAdPlay) {
            this.isOnlineAdPlay = isOnlineAdPlay;
            return this;
        }

        public AdPlayEndBuilder setAdCount(int adCount) {
            this.mAdCount = adCount;
            return this;
        }

        public AdPlayEndBuilder setAdShowCount(int adShowCount) {
            this.mAdShowCount = adShowCount;
            return this;
        }

        public AdPlayEndBuilder setMaterialType(String materialType) {
            this.mMaterialType = materialType;
            return this;
        }

        public AdPlayEndBuilder setAdType(String adType) {
            this.mAdType = adType;
            return this;
        }

        public AdPlayEndBuilder setAdId(String adId) {
            this.mAdId = adId;
            return this;
        }

        public AdPlayEndBuilder setButtonCountDown(int buttonCountDown) {
            this.mButtonCountDown = buttonCountDown;
            return this;
        }

        public AdPlayEndBuilder setAdSkipTime(int adSkipTime) {
            this.mAdSkipTime = adSkipTime;
            return this;
        }

        /**
         * Overridden so that chained ad setters keep returning AdPlayEndBuilder. It writes only
         * this class's mPosition.
         */
        @Override
        public AdPlayEndBuilder setPosition(int position) {
            this.mPosition = position;
            return this;
        }

        public AdPlayEndBuilder setAdPlayDuration(long adPlayDuration) {
            this.mAdPlayDuration = adPlayDuration;
            return this;
        }

        public AdPlayEndBuilder setAdDuration(long adDuration) {
            this.mAdDuration = adDuration;
            return this;
        }

        public AdPlayEndBuilder setHasAdSkipButton(boolean hasAdSkipButton) {
            this.hasAdSkipButton = hasAdSkipButton;
            return this;
        }

        public AdPlayEndBuilder setAdSkip(boolean isAdSkip) {
            this.isAdSkip = isAdSkip;
            return this;
        }

        public AdPlayEndBuilder setInlineId(String inlineId) {
            this.mInlineId = inlineId;
            return this;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = super.getEntity();
            // Online ads send counts and skip details as strings, with flags as "1" or "0". Other
            // ads send the ad id and this class's position instead.
            if (isOnlineAdPlay) {
                entity.append(ILossStatisticsC.AD_COUNT, String.valueOf(mAdCount))
                        .append(ILossStatisticsC.AD_SHOW_COUNT, String.valueOf(mAdShowCount))
                        .append(ILossStatisticsC.AD_SKIP_BUTTON, hasAdSkipButton ? "1" : "0")
                        .append(ILossStatisticsC.AD_SKIP, isAdSkip ? "1" : "0")
                        .append(ILossStatisticsC.BUTTON_COUNTDOWN, String.valueOf(mButtonCountDown))
                        .append(ILossStatisticsC.AD_SKIP_TIME, String.valueOf(mAdSkipTime));
            } else {
                entity.append(ILossStatisticsC.AD_ID, mAdId)
                        .append(ILossStatisticsC.AD_POSITION, String.valueOf(mPosition));
            }
            // The inline id is added only when non-empty, so after reset, which sets it to "", the
            // key is left out.
            if (!TextUtils.isEmpty(mInlineId)) {
                entity.append(ILossStatisticsC.INLINE_ID, mInlineId);
            }
            entity.append(ILossStatisticsC.MATERIAL_TYPE, mMaterialType)
                    .append(ILossStatisticsC.AD_TYPE, mAdType)
                    .append(ILossStatisticsC.AD_PLAY_DURATION, String.valueOf(mAdPlayDuration))
                    .append(ILossStatisticsC.AD_DURATION, String.valueOf(mAdDuration));
            return entity;
        }

        @Override
        public void reset() {
            // Besides the base reset, ad strings become "", counts and durations 0, and the two
            // timing fields -1.
            super.reset();
            mAdId = "";
            mAdCount = 0;
            mAdShowCount = 0;
            mMaterialType = "";
            mAdType = "";
            mButtonCountDown = -1;
            mAdSkipTime = -1;
            mAdPlayDuration = 0L;
            mAdDuration = 0L;
            mPosition = 0;
            hasAdSkipButton = false;
            isAdSkip = false;
            isOnlineAdPlay = false;
            mInlineId = "";
        }
    }

    /**
     * Holds the fields of the online_play event that PlayEndStatistics sends, for playback outside
     * the inline flow. It adds front, mid and back ad figures, load times, resolution and errors
     * to the base play fields.
     */
    public static class PlayEndBuilder extends PlayStartBuilder {
        private static final String TAG = "PlayEndBuilder";
        private long afterAdDuration;
        private long afterAdPlayDuration;
        private boolean isPlayAfterAd;
        private boolean isPlayMidAd;
        private long mAdDuration;
        private long mAdLoadTime;
        private long mAdPlayedTime;
        private int[] mError;
        private boolean mIsPlayAd;
        private boolean mIsRealPlayVideo;
        private long mVideoDuration;
        private long mVideoEndPosition;
        private long mVideoLoadTime;
        private long mVideoPlayedTime;
        private long midAdDuration;
        private long midAdPlayDuration;
        /**
         * Counters grouped by key and then by name. incCount is the only shown code that reads or
         * changes them.
         */
        private final Map<String, HashMap<String, Integer>> mKeyMap = new HashMap<>();
        private boolean beginRealVideo = false;
        /**
         * -1 and an empty list are the unset values. getEntity sends them as "-1" and "[]".
         */
        private int mResolution = -1;
        private List<Integer> mResolutionList = new ArrayList<>();
        private boolean isComplete = false;
        private int mLastProgress = 0;
        private int mTotalPlayDuration = 0;

        /**
         * The key must already map to a counter table that holds the name. Otherwise an
         * IllegalArgumentException is thrown instead of a new counter being made.
         */
        public void incCount(String key, String name) {
            HashMap<String, Integer> counts = mKeyMap.get(key);
            if (counts == null || !counts.containsKey(name)) {
                throw new IllegalArgumentException("no key name for :" + key);
            }
            counts.put(name, counts.get(name) + 1);
        }

        /**
         * 按播放进度累计实际播放时长，跳变过大的进度不计入
         */
        public void setProgress(int progress, float speed) {
            // Same counting rule as InlinePlayBuilder.setProgress. Here the total is an int field,
            // so the cast and the storage type match.
            if (!beginRealVideo) {
                return;
            }
            int delta = Math.abs(progress - mLastProgress);
            mLastProgress = progress;
            if (speed != 1.0F && speed > 0.0F && delta < 2400) {
                mTotalPlayDuration = (int) (mTotalPlayDuration + delta / speed);
            } else if (delta < 1200) {
                mTotalPlayDuration += delta;
            }
        }

        @Override
        public void reset() {
            // Leaves beginRealVideo, mResolution and mResolutionList as they are, so they carry
            // over to the next play unless set again.
            super.reset();
            mIsPlayAd = false;
            mAdPlayedTime = 0L;
            mAdDuration = 0L;
            mAdLoadTime = 0L;
            mIsRealPlayVideo = false;
            mVideoPlayedTime = 0L;
            mVideoDuration = 0L;
            mVideoEndPosition = 0L;
            mVideoLoadTime = 0L;
            mError = null;
            isPlayMidAd = false;
            midAdPlayDuration = 0L;
            midAdDuration = 0L;
            isPlayAfterAd = false;
            afterAdPlayDuration = 0L;
            afterAdDuration = 0L;
            mLastProgress = 0;
            mTotalPlayDuration = 0;
            isComplete = false;
        }

        public PlayEndBuilder beginPlayRealVideo() {
            beginRealVideo = true;
            return this;
        }

        public PlayEndBuilder setIsPlayAd(boolean isPlayAd) {
            this.mIsPlayAd = isPlayAd;
            return this;
        }

        public PlayEndBuilder setAdPlayedTime(long adPlayedTime) {
            this.mAdPlayedTime = adPlayedTime;
            return this;
        }

        public PlayEndBuilder setAdDuration(long adDuration) {
            this.mAdDuration = adDuration;
            return this;
        }

        public PlayEndBuilder setAdLoadTime(long adLoadTime) {
            this.mAdLoadTime = adLoadTime;
            return this;
        }

        public PlayEndBuilder setIsRealPlayVideo(boolean isRealPlayVideo) {
            this.mIsRealPlayVideo = isRealPlayVideo;
            return this;
        }

        public PlayEndBuilder setVideoPlayedTime(long videoPlayedTime) {
            this.mVideoPlayedTime = videoPlayedTime;
            return this;
        }

        public PlayEndBuilder setVideoDuration(long videoDuration) {
            this.mVideoDuration = videoDuration;
            return this;
        }

        public long getVideoDuration() {
            return mVideoDuration;
        }

        public PlayEndBuilder setVideoEndPosition(long videoEndPosition) {
            this.mVideoEndPosition = videoEndPosition;
            return this;
        }

        public long getVideoEndPosition() {
            return mVideoEndPosition;
        }

        public PlayEndBuilder setVideoLoadTime(long videoLoadTime) {
            this.mVideoLoadTime = videoLoadTime;
            return this;
        }

        public PlayEndBuilder setError(int[] error) {
            this.mError = error;
            return this;
        }

        public PlayEndBuilder setResolution(int resolution) {
            this.mResolution = resolution;
            return this;
        }

        /**
         * The list itself is kept, not a copy. getEntity prints it with List.toString, for example
         * [480, 720].
         */
        public PlayEndBuilder setResolutionList(List<Integer> resolutionList) {
            this.mResolutionList = resolutionList;
            return this;
        }

        public PlayEndBuilder setPlayMidAd(boolean isPlayMidAd) {
            this.isPlayMidAd = isPlayMidAd;
            return this;
        }

        public PlayEndBuilder setMidAdPlayDuration(long midAdPlayDuration) {
            this.midAdPlayDuration = midAdPlayDuration;
            return this;
        }

        public PlayEndBuilder setMidAdDuration(long midAdDuration) {
            this.midAdDuration = midAdDuration;
            return this;
        }

        public PlayEndBuilder setPlayAfterAd(boolean isPlayAfterAd) {
            this.isPlayAfterAd = isPlayAfterAd;
            return this;
        }

        public PlayEndBuilder setAfterAdPlayDuration(long afterAdPlayDuration) {
            this.afterAdPlayDuration = afterAdPlayDuration;
            return this;
        }

        public PlayEndBuilder setAfterAdDuration(long afterAdDuration) {
            this.afterAdDuration = afterAdDuration;
            return this;
        }

        public PlayEndBuilder setPlayComplete(boolean isComplete) {
            this.isComplete = isComplete;
            return this;
        }

        public boolean isPlayComplete() {
            return isComplete;
        }

        public boolean isRealPlayVideo() {
            return mIsRealPlayVideo;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Unlike InlinePlayBuilder, the mid and back ad flags are sent as "true" or "false",
            // while the front ad and video flags use "1" or "0". ad_load_duration is "0" unless a
            // front ad played. video_play_duration comes from the setProgress total.
            StatisticsEntity entity = super.getEntity();
            entity.append(ILossStatisticsC.IS_PLAY_FRONT_ADVERTISEMENT, mIsPlayAd ? "1" : "0")
                    .append(ILossStatisticsC.FRONT_ADVERTISEMENT_PLAY_DURATION, String.valueOf(mAdPlayedTime))
                    .append(ILossStatisticsC.FRONT_ADVERTISEMENT_DURATION, String.valueOf(mAdDuration))
                    .append(ILossStatisticsC.AD_LOAD_DURATION, mIsPlayAd ? String.valueOf(mAdLoadTime) : "0")
                    .append(ILossStatisticsC.IS_PLAY_VIDEO, mIsRealPlayVideo ? "1" : "0")
                    .append(ILossStatisticsC.VIDEO_PLAY_DURATION, String.valueOf(mTotalPlayDuration))
                    .append(ILossStatisticsC.VIDEO_DURATION, String.valueOf(mVideoDuration))
                    .append(ILossStatisticsC.VIDEO_END_DURATION, String.valueOf(mVideoEndPosition))
                    .append(ILossStatisticsC.VIDEO_LOAD_DURATION, String.valueOf(mVideoLoadTime))
                    .append(ILossStatisticsC.RESOLUTION, String.valueOf(mResolution))
                    .append(ILossStatisticsC.RESOLUTION_LIST, String.valueOf(mResolutionList))
                    .append(ILossStatisticsC.IS_PLAY_MIDAD, String.valueOf(isPlayMidAd))
                    .append(ILossStatisticsC.MID_AD_DURATION, String.valueOf(midAdDuration))
                    .append(ILossStatisticsC.MID_AD_PLAY_DURATION, String.valueOf(midAdPlayDuration))
                    .append(ILossStatisticsC.IS_PLAY_BACKAD, String.valueOf(isPlayAfterAd))
                    .append(ILossStatisticsC.BACK_AD_DURATION, String.valueOf(afterAdDuration))
                    .append(ILossStatisticsC.BACK_AD_PLAY_DURATION, String.valueOf(afterAdPlayDuration));
            // A null or empty error array adds nothing, and a second element is sent as extra.
            if (mError != null && mError.length > 0) {
                entity.append(ILossStatisticsC.ERROR, String.valueOf(mError[0]));
                if (mError.length > 1) {
                    entity.append(ILossStatisticsC.EXTRA, String.valueOf(mError[1]));
                }
            }
            return entity;
        }
    }

    /**
     * Sends the inline builder's entity under inline_play_end. It uses none of the step, time or
     * detail fields of BaseLossStatistics, and endAndReport ignores its endType argument.
     */
    public static class InlinePlayEndStatistics extends BaseLossStatistics<InlinePlayEndStatistics> {
        static final String KEY_INLINE_PLAY_END = "inline_play_end";
        private InlinePlayBuilder mBuilder;

        public InlinePlayEndStatistics(int type, String detailId, InlinePlayBuilder builder) {
            super(type, detailId);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The builder's own mEventKey is replaced by this class's key, so the key set on the
            // builder is never what gets sent.
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_INLINE_PLAY_END);
            return entity;
        }

        /**
         * reportEvent is called before reset, so the builder still holds its values at that call.
         * reset does not touch isAlreadyReported, so the flag set last stays true until copy or
         * setAlreadyReported clears it.
         */
        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
            mBuilder.isAlreadyReported = true;
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Built with a null detail id. Only the builder's own detail_id reaches the entity, since
     * getEntity comes from the builder, and the event goes out as inline_video_play_start.
     */
    public static class InlineVideoPlayStart extends BaseLossStatistics<InlineVideoPlayStart> {
        static final String KEY_INLINE_VIDEO_PLAY_START = "inline_video_play_start";
        private InlinePlayBuilder mBuilder;

        public InlineVideoPlayStart(int type, InlinePlayBuilder builder) {
            super(type, null);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_INLINE_VIDEO_PLAY_START);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
            mBuilder.isAlreadyReported = true;
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Same pattern as InlinePlayEndStatistics but with the key inline_start. Reporting still
     * resets the shared builder, so any later end event starts from empty fields.
     */
    public static class InlineStartStatistics extends BaseLossStatistics<InlineStartStatistics> {
        static final String KEY_INLINE_START = "inline_start";
        private InlinePlayBuilder mBuilder;

        public InlineStartStatistics(int type, String detailId, InlinePlayBuilder builder) {
            super(type, detailId);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_INLINE_START);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
            mBuilder.isAlreadyReported = true;
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Sends the builder under inline_play_start, then resets it and marks it reported, as the
     * other inline wrappers do.
     */
    public static class InlinePlayStartStatistics extends BaseLossStatistics<InlinePlayStartStatistics> {
        static final String KEY_INLINE_PLAY_START = "inline_play_start";
        private InlinePlayBuilder mBuilder;

        public InlinePlayStartStatistics(int type, String detailId, InlinePlayBuilder builder) {
            super(type, detailId);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_INLINE_PLAY_START);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
            mBuilder.isAlreadyReported = true;
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Builds its own entity from the inline id, video type and type, without a builder.
     * endAndReport only reports and sets no flag, so each call sends another event.
     */
    public static class InlineFragmentStartStatistics extends BaseLossStatistics<InlineFragmentStartStatistics> {
        static final String INLINE_FRAGMENT_START = "inline_fragment_start";
        private String mVideoType;
        private int mType;
        private String mInlineId;

        public InlineFragmentStartStatistics(int videoType, int type, String inlineId) {
            super(type, inlineId);
            this.mVideoType = String.valueOf(videoType);
            this.mType = type;
            this.mInlineId = inlineId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity();
            entity.setEventKey(INLINE_FRAGMENT_START)
                    .append(ILossStatisticsC.ID, mInlineId)
                    .append(ILossStatisticsC.VIDEO_TYPE, mVideoType)
                    .append(ILossStatisticsC.TYPE, String.valueOf(mType));
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Sends the ad builder under online_ad_play_single and then resets it. Unlike the play
     * wrappers, it never sets the builder's reported flag.
     */
    public static class SingleAdPlayEndStatistics extends BaseLossStatistics<SingleAdPlayEndStatistics> {
        static final String KEY_ONLINE_AD_PLAY = "online_ad_play_single";
        final AdPlayEndBuilder mBuilder;

        public SingleAdPlayEndStatistics(int type, String detailId, AdPlayEndBuilder builder) {
            super(type, detailId);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_ONLINE_AD_PLAY);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Same as SingleAdPlayEndStatistics except for the key online_ad_play.
     */
    public static class AdPlayEndStatistics extends BaseLossStatistics<AdPlayEndStatistics> {
        static final String KEY_ONLINE_AD_PLAY = "online_ad_play";
        final AdPlayEndBuilder mBuilder;

        public AdPlayEndStatistics(int type, String detailId, AdPlayEndBuilder builder) {
            super(type, detailId);
            this.mBuilder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = mBuilder.getEntity();
            entity.setEventKey(KEY_ONLINE_AD_PLAY);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            mBuilder.reset();
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * Sends the PlayEndBuilder under online_play, resets it, and then marks it reported so its
     * flag stays true afterwards.
     */
    public static class PlayEndStatistics extends BaseLossStatistics<PlayEndStatistics> {
        static final String KEY_ONLINE_PLAY = "online_play";
        final PlayEndBuilder builder;

        public PlayEndStatistics(int type, String detailId, PlayEndBuilder builder) {
            super(type, detailId);
            this.builder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = builder.getEntity();
            entity.setEventKey(KEY_ONLINE_PLAY);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            reportEvent();
            builder.reset();
            builder.isAlreadyReported = true;
        }

        @Override
        String getStepName(int step) {
            return null;
        }
    }

    /**
     * A mutable, serializable holder of the common play fields. Subclasses call super.getEntity
     * first and then add their own fields. -1000 marks an unset play type or position and is still
     * sent. -2 marks an unset start time or start type, and those are then left out.
     */
    public static class PlayStartBuilder implements Serializable {

        private static final int DEFAULT_VALUE = -2;
        protected String mPlayId;                   // 视频id
        protected String mMediaId;                  // 媒体id
        protected String mTitle;                    // 播放源标题
        protected String mType;                     // 播放源type
        protected String mEventKey;                 // 上报Event
        protected String mExt;                      // 扩展字符串
        protected String mPlayCp;                   // 播放器cp
        protected String mCategory;                 // 影片分类
        protected String mVideoType;                // 影片类型
        protected boolean mIsFirstPlay;             // 是否首次播放
        protected String mPluginName;               // 插件名称
        protected String mPluginVer;                // 插件版本
        protected String mModuleType;               // 模块类型
        protected String mDetailId;                 // detail_id
        protected String mId;                       // id
        protected int mPlayType = -1000;            // 播放类型
        protected int mPosition = -1000;            // 位置
        protected long mPlayStartTime = DEFAULT_VALUE;   // 播放开始时间
        /**
         * Package-visible flag that the wrappers set to stop a second report. reset leaves it
         * alone, and copy clears it on the target.
         */
        boolean isAlreadyReported = false;
        /**
         * Sent as is_have_advertisement. reset and copy both leave it unchanged.
         */
        int mHaveAdvertisement = 0;

        protected long mPlayStartType = DEFAULT_VALUE;

        public PlayStartBuilder setPlayStartType(int mPlayStartType) {
            this.mPlayStartType = mPlayStartType;
            return this;
        }

        /**
         * Clears strings to "" and puts play type and position back to -1000. It keeps
         * mPlayStartTime, mPlayStartType, mHaveAdvertisement and the reported flag.
         */
        public void reset() {
            mEventKey = "";
            mPlayId = "";
            mMediaId = "";
            mType = "";
            mTitle = "";
            mExt = "";
            mPlayCp = "";
            mCategory = "";
            mVideoType = "";
            mIsFirstPlay = false;
            mPluginName = "";
            mPluginVer = "";
            mModuleType = "";
            mDetailId = "";
            mId = "";
            mPlayType = -1000;
            mPosition = -1000;
        }

        public PlayStartBuilder setPosition(int position) {
            this.mPosition = position;
            return this;
        }

        public PlayStartBuilder setPlayType(int playType) {
            this.mPlayType = playType;
            return this;
        }

        public boolean isAlreadyReported() {
            return isAlreadyReported;
        }

        public void setAlreadyReported(boolean isAlreadyReported) {
            this.isAlreadyReported = isAlreadyReported;
        }

        /**
         * Writes this builder's base fields into the argument and clears the argument's reported
         * flag, so it can report once. mPlayStartType and mHaveAdvertisement are not copied.
         */
        public void copy(PlayStartBuilder builder) {
            builder.isAlreadyReported = false;
            builder.mEventKey = mEventKey;
            builder.mPlayId = mPlayId;
            builder.mMediaId = mMediaId;
            builder.mType = mType;
            builder.mTitle = mTitle;
            builder.mExt = mExt;
            builder.mPlayCp = mPlayCp;
            builder.mCategory = mCategory;
            builder.mVideoType = mVideoType;
            builder.mIsFirstPlay = mIsFirstPlay;
            builder.mPluginName = mPluginName;
            builder.mPluginVer = mPluginVer;
            builder.mModuleType = mModuleType;
            builder.mDetailId = mDetailId;
            builder.mId = mId;
            builder.mPlayStartTime = mPlayStartTime;
            builder.mPlayType = mPlayType;
            builder.mPosition=mPosition;
        }

        public void setHaveAdvertisement(int hasAdvertisement) {
            this.mHaveAdvertisement = hasAdvertisement;
        }


        public PlayStartBuilder setEventKey(String key) {
            this.mEventKey = key;
            return this;
        }

        public PlayStartBuilder setPlayId(String id) {
            this.mPlayId = id;
            return this;
        }

        public String getPlayId() {
            return mPlayId;
        }

        public PlayStartBuilder setMediaId(String id) {
            this.mMediaId = id;
            return this;
        }

        public PlayStartBuilder setType(String type) {
            this.mType = type;
            return this;
        }

        public PlayStartBuilder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public PlayStartBuilder setExt(String ext) {
            this.mExt = ext;
            return this;
        }

        public PlayStartBuilder setPlayCp(String cp) {
            this.mPlayCp = cp;
            return this;
        }

        public PlayStartBuilder setCategory(String category) {
            this.mCategory = category;
            return this;
        }

        public String getVideoType() {
            return mVideoType;
        }

        public PlayStartBuilder setVideoType(String videoType) {
            this.mVideoType = videoType;
            return this;
        }

        public PlayStartBuilder setIsFirstPlay(boolean firstPlay) {
            this.mIsFirstPlay = firstPlay;
            return this;
        }

        public PlayStartBuilder setPluginName(String name) {
            this.mPluginName = name;
            return this;
        }

        public PlayStartBuilder setPluginVer(String ver) {
            this.mPluginVer = ver;
            return this;
        }

        public PlayStartBuilder setModuleType(String moduleType) {
            this.mModuleType = moduleType;
            return this;
        }

        public PlayStartBuilder setDetailId(String detailId) {
            this.mDetailId = detailId;
            return this;
        }

        public PlayStartBuilder setId(String id) {
            this.mId = id;
            return this;
        }

        public String getDetailId() {
            return mDetailId;
        }

        public PlayStartBuilder setPlayStartTime(long time) {
            this.mPlayStartTime = time;
            return this;
        }

        /**
         * Play id, type, media id, title and id are added only when non-empty. The fields after
         * the ext merge are always appended, with null or "" when they were never set.
         */
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity().setEventKey(mEventKey);
            if (!TextUtils.isEmpty(mPlayId)) {
                entity.append(ILossStatisticsC.PLAY_ID, mPlayId);
            }
            if (!TextUtils.isEmpty(mType)) {
                entity.append(ILossStatisticsC.TYPE, mType);
            }
            if (!TextUtils.isEmpty(mMediaId)) {
                entity.append(ILossStatisticsC.MEDIA_ID, mMediaId);
            }
            if (!TextUtils.isEmpty(mTitle)) {
                entity.append(ILossStatisticsC.TITLE, mTitle);
            }
            if (!TextUtils.isEmpty(mId)) {
                entity.append(ILossStatisticsC.ID, mId);
            }
            // Only a non-null ext is parsed. Its JSON entries are merged into the params before
            // the fixed fields below are appended.
            if (mExt != null) {
                parseExtParams(mExt, entity);
            }

            entity.append(ILossStatisticsC.PLAY_CP, mPlayCp)
                    .append(ILossStatisticsC.CATEGORY, mCategory)
                    .append(ILossStatisticsC.VIDEO_TYPE, mVideoType)
                    .append(ILossStatisticsC.IS_FIRST_PLAY, mIsFirstPlay ? "1" : "0")
                    .append(ILossStatisticsC.PLUGIN, mPluginName)
                    .append(ILossStatisticsC.PLUGIN_VER, mPluginVer)
                    .append(ILossStatisticsC.MODULE_TYPE, mModuleType)
                    .append(ILossStatisticsC.DETAIL_ID, mDetailId)
                    .append(ILossStatisticsC.P_IS_HAVE_ADS, String.valueOf(mHaveAdvertisement))
                    .append(KEY_POSITION, String.valueOf(mPosition))
                    .append(ILossStatisticsC.PLAY_TYPE, String.valueOf(mPlayType));

            if (mPlayStartTime != DEFAULT_VALUE ) {
                entity.append(ILossStatisticsC.PLAY_START_TIME, String.valueOf(mPlayStartTime));
            }

            if (mPlayStartType != DEFAULT_VALUE) {
                entity.append(ILossStatisticsC.PLAY_START_TYPE, String.valueOf(mPlayStartType));
            }
            return entity;
        }

        /**
         * 解析extLink里的ext字段
         *
         * @param ext    入口参数linkStr里的ext字段
         * @param entity 需要统计的事件类对象
         */
        public static void parseExtParams(String ext, StatisticsEntity entity) {
            // The ext string is itself parsed as a link, and only that link's "ext" parameter is
            // read as JSON. Callers therefore pass link text that carries an ext parameter, not
            // bare JSON.
            LinkEntity link = new LinkEntity(ext);
            parseExtParams(link, entity);
        }

        public static void parseExtParams(LinkEntity link, StatisticsEntity entity) {
            // A null link, or one without an ext parameter, returns at once and leaves the entity
            // unchanged.
            if (null == link || TxtUtils.isEmpty(link.getParams("ext"))) {
                return;
            }

            try {
                // Parsed into Map<String, String>, so Gson turns JSON numbers into text: {"a":1}
                // puts "1". Malformed JSON, a nested value or a non-object such as an array
                // throws, is caught and printed, and leaves the entity unchanged.
                Gson gson = new GsonBuilder().create();
                Map<String, String> extMap = gson.fromJson(link.getParams("ext"),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
                // When the entity already has params, putAll merges into them, so ext entries
                // replace equal keys such as play_id added earlier. Otherwise the parsed map
                // becomes the params.
                if (null != extMap) {
                    if (entity.getParams() != null) {
                        entity.getParams().putAll(extMap);
                    } else {
                        entity.setParams(extMap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies only the descriptive base fields from srcBuilder. Id, play type, position, start time
     * and start type keep this object's defaults: null, -1000, -1000, -2 and -2. The reported flag
     * starts false.
     */
    public static class RealPlayStartBuilder extends PlayStartBuilder {
        public RealPlayStartBuilder(PlayStartBuilder srcBuilder) {
            isAlreadyReported = false;
            mEventKey = srcBuilder.mEventKey;
            mPlayId = srcBuilder.mPlayId;
            mMediaId = srcBuilder.mMediaId;
            mType = srcBuilder.mType;
            mTitle = srcBuilder.mTitle;
            mExt = srcBuilder.mExt;
            mPlayCp = srcBuilder.mPlayCp;
            mCategory = srcBuilder.mCategory;
            mVideoType = srcBuilder.mVideoType;
            mIsFirstPlay = srcBuilder.mIsFirstPlay;
            mPluginName = srcBuilder.mPluginName;
            mPluginVer = srcBuilder.mPluginVer;
            mModuleType = srcBuilder.mModuleType;
            mDetailId = srcBuilder.mDetailId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = super.getEntity();
            // Removes is_have_advertisement after the base fields are built, so real-start events
            // never carry it.
            entity.remove(ILossStatisticsC.P_IS_HAVE_ADS);
            return entity;
        }
    }

    public static class RealVideoPlayStart extends BaseLossStatistics<RealVideoPlayStart> {
        private static final String TAG = "RealVideoPlayStart";
        final PlayStartBuilder builder;

        public RealVideoPlayStart(PlayStartBuilder builder) {
            // mVideoType must be a decimal integer string. If it is null, empty or other text,
            // Integer.parseInt throws NumberFormatException here, before anything is reported.
            super(Integer.parseInt(builder.mVideoType), builder.mDetailId);
            this.builder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = this.builder.getEntity();
            entity.setEventKey(ILossStatisticsC.REAL_VIDEO_PLAYSTART);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            // The builder's flag, not this object's, stops a second real_video_play_start for the
            // same builder. The second attempt is logged as an error.
            if (!builder.isAlreadyReported()) {
                reportEvent();
                builder.setAlreadyReported(true);
            } else {
                LogUtils.e(TAG, "endAndReport3: duplicates report");
            }
        }

        @Override
        String getStepName(int step) {
            return null;
        }

    }

    public static class AdsOrVideoPlayStart extends BaseLossStatistics<AdsOrVideoPlayStart> {
        private static final String TAG = "AdsOrVideoPlayStart";
        final PlayStartBuilder builder;

        public AdsOrVideoPlayStart(PlayStartBuilder builder) {
            // Same rule: the builder's video type must parse as an int, or construction throws.
            super(Integer.parseInt(builder.mVideoType), builder.mDetailId);
            this.builder = builder;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = this.builder.getEntity();
            entity.setEventKey(ILossStatisticsC.EVT_ADS_VIDEO_PLAYSTART);
            return entity;
        }

        @Override
        public void endAndReport(String endType) {
            // Shares the guard with any other wrapper on the same builder. If RealVideoPlayStart
            // has already marked it, this call is only logged.
            if (!builder.isAlreadyReported()) {
                reportEvent();
                builder.setAlreadyReported(true);
            } else {
                LogUtils.d(TAG, "endAndReport2: duplicates report");
            }

        }

        @Override
        String getStepName(int step) {
            return null;
        }


    }

    public static class PlayerLossStatistics extends BaseLossStatistics<PlayerLossStatistics> {
        private static final String TAG = "PlayerLossStatistics";

        static String[] mStepName = {
                ILossStatisticsC.MEDIA_PLAYER_API_START,
                ILossStatisticsC.MEDIA_PLAYER_API_END};

        public PlayerLossStatistics(int type, String detailId) {
            super(type, detailId);
        }

        @Override
        String getStepName(int step) {
            // Steps 0 and 1 map to the player API names, and anything above 1 is named error_step.
            return step > ILossStatisticsC.STEP_MEDIA_PLAYER_API_END ? ILossStatisticsC.ERROR_STEP : mStepName[step];
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity e = super.getEntity();
            e.setEventKey(ILossStatisticsC.EVT_MEDIAPLAYER_API);
            return e;
        }

        @Override
        public void endAndReport(String endType) {
            // Checks this object's own flag, which the base endAndReport sets. setStartStep clears
            // it again for a new measurement.
            if (isAlreadyReported) {
                LogUtils.e(TAG, "endAndReport1: duplicates");
                return;
            }
            super.endAndReport(endType);
        }
    }


    /**
     * Times the 4G reminder flow through up to six named steps, and adds data size and weekly-save
     * values to the step fields. Being serializable through its base, it can be written to a file
     * and sent on a later launch by the pending-data methods.
     */
    public static class FourGDialogLossStatistics extends BaseLossStatistics<FourGDialogLossStatistics> {

        static String[] mStepName = {ILossStatisticsC.PANEL_SHOW,
                ILossStatisticsC.BUTTON_CLICK,
                ILossStatisticsC.AUTO_PLAY,
                ILossStatisticsC.AUTO_PLAY_COUNTDOWN,
                ILossStatisticsC.SAVE_DATA_PANEL_SHOW,
                ILossStatisticsC.SAVE_DATA_BUTTON_CLICK};

        /**
         * -1 means unset and is sent as "-1". reset puts both fields back to that value.
         */
        int data_size = -1;
        int is_weekly_save = -1;
        /**
         * Decides in savePendingStatisticsData whether a record is worth saving. Neither this
         * class's reset nor the base reset clears it.
         */
        private boolean hasShowDialog = false;

        public FourGDialogLossStatistics(int type, String detailId) {
            super(type, detailId);
        }

        @Override
        String getStepName(int step) {
            // Steps 0 to 5 map to the names in order, and anything above 5 is named error_step.
            return step > ILossStatisticsC.STEP_SAVE_DATA_BUTTON_CLICK ? ILossStatisticsC.ERROR_STEP : mStepName[step];
        }

        public void setDataSize(int dataSize) {
            this.data_size = dataSize;
        }

        public void setIsWeeklySave(int value) {
            this.is_weekly_save = value;
        }

        public void setShowDialog(boolean showDialog) {
            this.hasShowDialog = showDialog;
        }

        public boolean hasShowDialog() {
            return hasShowDialog;
        }

        @Override
        public void reset() {
            super.reset();
            data_size = -1;
            is_weekly_save = -1;
        }

        protected StatisticsEntity getEntity() {
            StatisticsEntity e = super.getEntity();
            e.setEventKey(ILossStatisticsC.EVT_DIALOG_REMIND)
                    .append(ILossStatisticsC.DATA_SIZE, String.valueOf(data_size))
                    .append(ILossStatisticsC.WEEKLY_SAVE, String.valueOf(is_weekly_save));
            return e;
        }

    }

    public static class MetaLossStatics extends BaseLossStatistics<MetaLossStatics> {

        public MetaLossStatics(int type, String detailId) {
            super(type, detailId);
        }

        @Override
        String getStepName(int step) {
            // The raw step number is the name, so every int is accepted, including numbers with no
            // constant.
            return String.valueOf(step);
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity e = super.getEntity();
            e.setEventKey(ILossStatisticsC.EVT_META_REQUEST);
            return e;
        }
    }
    public static class NetApiLossStatistics extends BaseLossStatistics<NetApiLossStatistics> {

        static String[] mStepName = {
            ILossStatisticsC.ACTIVITY_START,
            ILossStatisticsC.ENTITY_START,
            ILossStatisticsC.ENTITY_END,
            ILossStatisticsC.PLAY_START,
            ILossStatisticsC.PLAY_END};

        public NetApiLossStatistics(int type, String detailId) {
            super(type, detailId);
        }

        @Override
        String getStepName(int step) {
            // Steps 0 to 4 map to the detail-page names, and anything above 4 is named error_step.
            return step > ILossStatisticsC.DETAIL_STEP_PLAY_END ? ILossStatisticsC.ERROR_STEP : mStepName[step];
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity e = super.getEntity();
            e.setEventKey(ILossStatisticsC.EVT_NET_REQUEST);
            return e;
        }
    }

    /**
     * Times a flow made of steps. setStartStep starts the clock, addSteps records each step and
     * the time it took, and endAndReport sets the end type and total time, reports, then resets
     * for reuse. T is the concrete subclass, so the setters chain without casts.
     */
    public abstract static class BaseLossStatistics<T> extends BaseStatistics implements Serializable {
        int start_step = 0;
        int end_step = 0;
        int total_step = 0;
        int total_time = 0;
        String end_type = "";

        /**
         * Each entry holds the step number and, at first, its start time. That time is later
         * replaced by the step's duration in milliseconds, so between calls only the last entry
         * still holds a timestamp.
         */
        final List<Map.Entry<Integer, Long>> mSteps = new ArrayList<>();
        /**
         * Start of the total-time measure. It is set at construction and again by setStartStep and
         * reset.
         */
        long stepStartTime = System.currentTimeMillis();
        String detail_id;
        final int type;
        boolean isAlreadyReported = false;

        abstract String getStepName(int step);

        BaseLossStatistics(int type, String detailId) {
            this.type = type;
            this.detail_id = detailId;
        }

        /**
         * Restarts the total-time clock and clears the reported flag, but keeps any steps already
         * recorded. It also stores this object in the global registry under "back", replacing what
         * was there.
         */
        public T setStartStep(int start_step) {
            stepStartTime = System.currentTimeMillis();
            this.start_step = start_step;
            isAlreadyReported = false;
            GlobalValueUtil.setValue(ILossStatisticsC.REASON_BACK, this);
            return (T) this;
        }

        public T addSteps(int step) {
            // 上一步记录的开始时间换算为该步耗时
            if (mSteps.size() > 0) {
                // For example, step 0 added at 1000 and step 1 added at 1300 leave entry 0 at 300
                // and entry 1 at 1300, until the next step or endAndReport.
                Map.Entry<Integer, Long> entry = mSteps.get(mSteps.size() - 1);
                Long value = entry.getValue();
                entry.setValue(System.currentTimeMillis() - value);
            }
            mSteps.add(new AbstractMap.SimpleEntry<Integer, Long>(step, System.currentTimeMillis()));
            // total_step counts every addSteps call, repeated steps included, and end_step always
            // holds the latest step.
            incTotalSteps();
            setEndStep(step);
            return (T) this;
        }

        public T setDetailId(String detailId) {
            this.detail_id = detailId;
            return (T) this;
        }

        public String getDetailId() {
            return detail_id;
        }

        /**
         * Measures the last step up to now, as addSteps does for earlier steps. In the example
         * above, ending at 1500 turns entry 1 into 200. total_time runs from the last setStartStep
         * or reset and is cast to int.
         */
        public void endAndReport(String endType) {
            if (mSteps.size() > 0) {
                Map.Entry<Integer, Long> entry = mSteps.get(mSteps.size() - 1);
                Long value = entry.getValue();
                entry.setValue(System.currentTimeMillis() - value);
            }
            this.end_type = endType;
            total_time = (int) (System.currentTimeMillis() - stepStartTime);
            reportEvent();
            // reset runs after the flag is set. It clears steps and counters but not
            // isAlreadyReported, so the object still counts as reported until setStartStep.
            isAlreadyReported = true;
            reset();
        }


        public boolean isAlreadyReported() {
            return isAlreadyReported;
        }

        /**
         * Builds text shaped like a JSON object that maps step names to duration strings, for
         * example {"panel_show":"300","button_click":"200"}. With no steps it returns "". The last
         * pair is written on its own, so no trailing comma appears.
         */
        String concatSteps() {
            StringBuilder builder = new StringBuilder();
            int size = mSteps.size();
            if (size > 0) {
                builder.append("{");
                if (size > 1) {
                    for (int i = 0; i < size - 1; i++) {
                        builder.append("\"");
                        builder.append(getStepName(mSteps.get(i).getKey()));
                        builder.append("\":\"");
                        builder.append(mSteps.get(i).getValue());
                        builder.append("\",");
                    }
                }
                builder.append("\"");
                builder.append(getStepName(mSteps.get(size - 1).getKey()));
                builder.append("\":\"");
                builder.append(mSteps.get(size - 1).getValue());
                builder.append("\"");
                builder.append("}");
            }
            return builder.toString();
        }

        /**
         * Also restarts stepStartTime, so a total time measured after a reset counts from the
         * reset.
         */
        public void reset() {
            start_step = 0;
            end_step = 0;
            total_step = 0;
            total_time = 0;
            end_type = "";
            mSteps.clear();
            stepStartTime = System.currentTimeMillis();
        }

        private void setEndStep(int end_step) {
            this.end_step = end_step;
        }

        private void incTotalSteps() {
            this.total_step++;
        }

        /**
         * Leaves the event key unset. Each subclass sets its own key after calling this.
         */
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .append(ILossStatisticsC.TYPE, String.valueOf(type))
                    .append(ILossStatisticsC.DETAIL_ID, detail_id)
                    .append(ILossStatisticsC.START_STEP, String.valueOf(start_step))
                    .append(ILossStatisticsC.END_STEP, String.valueOf(end_step))
                    .append(ILossStatisticsC.TOTAL_STEP, String.valueOf(total_step))
                    .append(ILossStatisticsC.TOTAL_TIME, String.valueOf(total_time))
                    .append(ILossStatisticsC.END_TYPE, end_type)
                    .append(ILossStatisticsC.STEPS, concatSteps());
        }


    }


    /**
     * Sends detail_activity_start with the type as a decimal string and the detail id as given.
     */
    public static class SReportDetailActivityStart extends BaseStatistics {

        static final String KEY_ACTIVITY_START = "detail_activity_start";

        final String mDetailId;
        final int mType;

        public SReportDetailActivityStart(int type, String detailId) {
            this.mType = type;
            this.mDetailId = detailId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(KEY_ACTIVITY_START)
                    .append(KEY_TYPE, String.valueOf(mType))
                    .append(ILossStatisticsC.DETAIL_ID, mDetailId);
        }
    }

    /**
     * Sends open_show with only the type param.
     */
    public static class SplashExposureStatistics extends BaseStatistics {
        private static final String EVENT_SPLASH_EXPOSURE = "open_show";
        private int type;

        public SplashExposureStatistics(int type) {
            this.type = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(EVENT_SPLASH_EXPOSURE)
                    .append(KEY_TYPE, String.valueOf(type));
        }

    }

    /**
     * Sends open_disappear with position and type as decimal strings.
     */
    public static class SplashDisappearStatistics extends BaseStatistics {
        private static final String EVENT_SPLASH_DISAPPEAR = "open_disappear";
        private int type;
        private int position;

        public SplashDisappearStatistics(int type, int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(EVENT_SPLASH_DISAPPEAR)
                    .append(KEY_POSITION, String.valueOf(position))
                    .append(KEY_TYPE, String.valueOf(type));
        }

    }

    /**
     * The caller's event string becomes the key and id is the only param. EVENT lists two such
     * keys.
     */
    public static class FloatingButtonStatistics extends BaseStatistics {

        /**
         * 上报视频浮窗事件的key
         */
        public static class EVENT {
            public static final String EVENT_FLOATING_EXPOSURE = "Floatingbutton_show";
            public static final String EVENT_FLOATING_CLICK = "Floatingbutton_click";
        }

        private String event;

        private String id;

        public FloatingButtonStatistics(String event, String id) {
            this.event = event;
            this.id = id;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(event)
                    .append(KEY_ID, id);
        }

    }

    public static class POSITION {

        /**
         * 开屏点击按钮
         */
        public static final int CLICK_BUTTON = 1;
        /**
         * 开屏点击广告
         */
        public static final int CLICK_ADVERTISE = 2;

        /**
         * 开屏等待结束
         */
        public static final int WAIT_DISAPPEAR = 3;

        /**
         * 开屏默认触发
         */
        public static final int DEFAULT = 4;

    }

    public static class TYPE {

        /**
         * 系统开屏
         */
        public static final int SYSTEM = 1;

        /**
         * 视频开屏
         */
        public static final int VIDEO = 2;

        /**
         * 浮屏
         */
        public static final int FLOATING = 3;

    }

    /**
     * Ends a page timing that PageEnter started and reports page_use_time with the elapsed time.
     * The string constants are page-name pieces and keys that other code uses.
     */
    public static class PageExposureDuration extends PageEnter {
        /**
         * 页面key
         */
        public static final String PREFIX_FEED_TAB_MAIN = "feed_tab_main_";
        public static final String PREFIX_FEED_TAB_DEFAULT = "feed_tab_default_";
        public static final String PREFIX_FEED_TAB_HOT = "feed_tab_hot_";
        public static final String PREFIX_MEDIA_FILTER = "select_";
        public static final String KEY_VIDEO_PLUS_TOTAL = "video_plus";
        public static final String KEY_VIDEO_PLUS_DOC = "video_plus_doc";
        public static final String KEY_VIDEO_PLUS_TIME = "video_plus_time";
        public static final String KEY_TINY_VIDEO_AUTHOR_PAGE = "xvideo_author";

        public static final String KEY_TINY_VIDEO_COMMENT_LIST = "xvideo_comment";

        private static final String EVENT_KEY_EXPOSURE_DURATION = "page_use_time";
        private static final String KEY_NAME = "name";
        private static final String KEY_DURATION = "use_time";
        /**
         * Zero until recordPageEnd works it out. reportEvent will not send while it is not
         * positive.
         */
        private long mPageDurationTs;

        public PageExposureDuration(String pageName) {
            super(pageName);
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_EXPOSURE_DURATION)
                    .append(KEY_NAME, mName)
                    .append(KEY_DURATION, String.valueOf(mPageDurationTs));
        }

        /**
         * Needs an entry for this name with a positive start time. The entry is removed before
         * reporting, so a second end for the same name is logged and dropped. For example, start
         * 10000 and end 13500 give use_time 3500. An end at or before the start gives 0 or less,
         * so nothing is sent, but the entry is still removed.
         */
        void recordPageEnd(long endTs) {
            PageDuration pageDuration = sMapDuration.get(mName);
            if (pageDuration == null || pageDuration.startTs <= 0) {
                LogUtils.d(PageExposureDuration.class.getSimpleName(), "illegal startTs!!");
                return;
            }
            pageDuration.endTs = endTs;
            mPageDurationTs = pageDuration.endTs - pageDuration.startTs;
            sMapDuration.remove(pageDuration.name);
            reportEvent();
        }

        /**
         * Returns a new list, not a live view of the keys, so callers can end pages while looping
         * over it.
         */
        static List<String> getAllPageNames() {
            return new ArrayList<>(sMapDuration.keySet());
        }

        /**
         * Blocks a report with an empty name or a duration that is not positive, and returns false
         * in that case.
         */
        @Override
        public boolean reportEvent() {
            if (checkDataLegal()) {
                return super.reportEvent();
            }
            return false;
        }

        boolean checkDataLegal() {
            return !TextUtils.isEmpty(mName) && mPageDurationTs > 0;
        }
    }

    /**
     * Starts a page timing and sends page_view with the start time. sMapDuration is one static map
     * shared by both page classes, keyed by page name, and holds at most one open timing per name.
     */
    public static class PageEnter extends BaseStatistics {
        private static final String EVENT_KEY_PAGE_VIEW = "page_view";
        protected static final String KEY_TIME = "time";
        protected static final String KEY_NAME = "name";
        protected static HashMap<String, PageDuration> sMapDuration = new HashMap<>();
        protected String mName;
        private long mTime;

        public PageEnter(String name) {
            this.mName = name;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_PAGE_VIEW)
                    .append(KEY_TIME, String.valueOf(mTime))
                    .append(KEY_NAME, mName);
        }

        /**
         * A name that is already open is ignored: the start time is not replaced and no page_view
         * is sent.
         */
        void recordPageStart(long startTs) {
            if (sMapDuration.get(mName) != null)
                return;
            sMapDuration.put(mName, new PageDuration(mName, startTs));
            mTime = startTs;
            reportEvent();
        }

        /**
         * recordPageEnd fills in endTs just before it removes the entry.
         */
        static class PageDuration {
            String name;
            long startTs;
            long endTs;

            PageDuration(String name, long startTs) {
                this.name = name;
                this.startTs = startTs;
            }
        }
    }

    public static class PCodeError extends BaseStatistics {

        private String response;
        private String exceptionMsg;


        public PCodeError(String response, String exceptionMsg) {
            this.response = response;
            this.exceptionMsg = exceptionMsg;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Sends the raw response and exception text under fixed keys, with no length limit in
            // this code.
            return new StatisticsEntity()
                    .setEventKey("PCODE_ERROR")
                    .append("response", response)
                    .append("exception", exceptionMsg);
        }
    }

    public static class SOnlineExit extends BaseStatistics {
        /**
         * online_exit event参数
         */
        private static final String PARAMS_KEY_EXIT_TYPE = "exit_type";   // 退出类型
        private static final String PARAMS_KEY_USE_TIME = "use_time"; // 使用时长

        /**
         * 用户退出统计
         */
        @IStatistics(key = {PARAMS_KEY_EXIT_TYPE, PARAMS_KEY_USE_TIME})
        private static final String EVENT_KEY_NAME = "online_exit";

        public static final String EXIT_TYPE_EXIT_APP = "1";       // 退出应用
        public static final String EXIT_TYPE_TO_BACKGROUND = "2";  // 切到后台

        private final String exitType;

        public SOnlineExit(String exitType) {
            this.exitType = exitType;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // use_time is now minus the launch time stored in FrameworkPreference. For example, a
            // launch at 1000 and an exit at 61000 give 60000.
            long usedTime = System.currentTimeMillis()
                    - FrameworkPreference.getInstance().getLaunchTime();
            return new StatisticsEntity()
                    .setEventKey(EVENT_KEY_NAME)
                    .append(PARAMS_KEY_EXIT_TYPE, exitType)
                    .append(PARAMS_KEY_USE_TIME, String.valueOf(usedTime));
        }
    }

    public static class SOnlineStart extends BaseStatistics {
        /**
         * online_start event参数
         */
        private static final String PARAMS_KEY_START_TYPE = "start_type"; // 启动/激活类型
        private static final String PARAMS_KEY_FROM = "from";             // 启动来源
        private static final String PARAMS_KEY_IS_FIRST = "is_first";     // 是否当天首次启动

        /**
         * 用户激活统计
         * from 来源
         */
        @IStatistics(key = {PARAMS_KEY_START_TYPE, PARAMS_KEY_FROM, PARAMS_KEY_IS_FIRST})
        private static final String EVENT_KEY_NAME = "online_start";
        private static final String PARAMS_PUSH_STATE = "push_state";     // push 开关状态
        private static final String PARAMS_LOCAL_PUSH_STATE = "localpush_state"; // localpush 开关状态

        /**
         * 启动类型
         */
        public static final String START_TYPE_START_PROCESS = "1";     // 进程冷启动
        public static final String START_TYPE_BACK_FRONT = "2";        // 后台到前台
        public static final String START_TYPE_CTA = "3";               // CTA 启动

        private final String startType;
        private final String from;

        public SOnlineStart(String startType, String from) {
            this.startType = startType;
            this.from = from;
        }

        @Override
        protected StatisticsEntity getEntity() {
            long nowTime = System.currentTimeMillis();
            long preTime = FrameworkPreference.getInstance().getLaunchTime();
            // is_first is "true" when no earlier launch time is stored (0 or less), or when that
            // time and now give different strings under FormatUtils.DATE_41. It is sent as "true"
            // or "false".
            boolean isFirst = true; // 默认是首次启动
            if (preTime > 0) {
                String preDate = FormatUtils.formatDate(FormatUtils.DATE_41, preTime);
                String nowDate = FormatUtils.formatDate(FormatUtils.DATE_41, nowTime);
                isFirst = !nowDate.equals(preDate);
            }
            // Both push switch states are read when the entity is built and sent as "1" or "0".
            return new StatisticsEntity().setEventKey(EVENT_KEY_NAME)
                    .append(PARAMS_KEY_START_TYPE, startType)
                    .append(PARAMS_KEY_FROM, from)
                    .append(PARAMS_PUSH_STATE, Settings.isMiPushOn(
                            FrameworkApplication.getAppContext()) ? "1" : "0")
                    .append(PARAMS_LOCAL_PUSH_STATE, Settings.isLocalPushOn(
                            FrameworkApplication.getAppContext()) ? "1" : "0")
                    .append(PARAMS_KEY_IS_FIRST, String.valueOf(isFirst));
        }
    }

    public static class SNetEnd extends BaseStatistics {
        private static final String FLAG = "flag";
        private static final String RESPONSE_CODE = "response_code";
        private static final String RESULT_TYPE = "result_type";
        private static final String ERROR_CODE = "error_code";
        private static final String ERROR_IP = "error_ip";
        private static final String ERROR_MSG = "error_msg";
        private static final String REQUEST_START_TIME = "request_start_time";
        private static final String RETRY_COUNT = "retry_count";

        @IStatistics(key = {FLAG, RESPONSE_CODE, RESULT_TYPE, REQUEST_START_TIME, RETRY_COUNT})
        private static final String NET_END = "net_end";


        private final String mFlag;
        private final int mResponse_code;
        private final int mResult_type;
        private final int mError_code;
        private final String mError_ip;
        private final String mError_msg;
        private final long mRequest_start_time;
        private final int mRetry_count;

        protected SNetEnd(final String flag, final int response_code, final int result_type, final int error_code,
                          final String error_ip, final String error_msg, final long request_start_time, final int retry_count) {
            this.mFlag = flag;
            this.mResponse_code = response_code;
            this.mResult_type = result_type;
            this.mError_code = error_code;
            this.mError_ip = error_ip;
            this.mError_msg = error_msg;
            this.mRequest_start_time = request_start_time;
            this.mRetry_count = retry_count;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Numbers are turned into decimal strings by joining them with "". The strings are
            // sent as stored.
            return new StatisticsEntity().setEventKey(NET_END)
                    .append(FLAG, mFlag)
                    .append(RESPONSE_CODE, "" + mResponse_code)
                    .append(RESULT_TYPE, "" + mResult_type)
                    .append(ERROR_CODE, "" + mError_code)
                    .append(ERROR_IP, mError_ip)
                    .append(ERROR_MSG, mError_msg)
                    .append(REQUEST_START_TIME, "" + mRequest_start_time)
                    .append(RETRY_COUNT, "" + mRetry_count);
        }
    }

    public static class SClick extends BaseStatistics {
        private final String target;
        private final List<String> addition;

        public SClick(final String target, final List<String> addition) {
            this.target = target;
            this.addition = addition;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // getLink is read only after setTarget and setTargetAddition. module_type is then
            // copied from that link's params as its own param, and only when it is non-empty.
            StatisticsEntity entity = new StatisticsEntity();
            entity.setTarget(target).setTargetAddition(addition);
            // 模块
            String module = entity.getLink().getParams("module_type");
            if (!TextUtils.isEmpty(module)) {
                entity.append("module_type", module);
            }
            return entity;
        }
    }

    public static class SView extends BaseStatistics {
        private final BaseEntity entity;

        protected SView(final BaseEntity entity) {
            this.entity = entity;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEntity = new StatisticsEntity().setEntity(entity);
            // Adds show_type inline_relate when the entity reports isRecommOnPlayEnd, on top of
            // what setEntity put in.
            if (entity.isRecommOnPlayEnd()) {
                statisticsEntity.append("show_type", "inline_relate");
            }
            return statisticsEntity;
        }
    }

    public static class CpClick extends BaseStatistics {
        private final String target;

        private Map<String, String> map;

        public CpClick(final String target, Map<String, String> map) {
            this.target = target;
            this.map = map;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // setParams gets the caller's map as given. Nothing here copies or checks it.
            return new StatisticsEntity().setTarget(target).setParams(map);
        }
    }


}
