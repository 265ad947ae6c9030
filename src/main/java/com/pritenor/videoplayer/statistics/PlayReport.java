/*
 * Builds player analytics events and hands them to the framework's BaseStatistics.reportEvent.
 * Each static report helper builds one event object from its arguments and calls reportEvent on
 * it. The nested classes decide, in their getEntity overrides, which keys go into the
 * StatisticsEntity. CommonController is the base for most events: it appends only non-empty common
 * fields, merges JSON carried in an ext link parameter, and sends reporting through
 * AsyncTaskUtils.exeIOTask. The other BaseStatistics subclasses report through the base
 * reportEvent directly. IConstantKeys supplies the parameter names, and sPlayId is the only
 * mutable static state in the class.
 */
package com.pritenor.videoplayer.statistics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class PlayReport {
    public static final String TAG = "PlayReport";
    // "play_id" 注意要设置
    private static volatile String sPlayId = "";

    /**
     * Stores the id in the volatile field, so a value written on one thread is seen by readers on
     * other threads. Only getPlayId reads it in this class; every report helper takes its play id
     * as a parameter instead.
     */
    public static void setPlayId(String playId) {
        sPlayId = playId;
    }

    /**
     * Returns an empty string until setPlayId has been called, and after that the last value set,
     * which is null if null was passed.
     */
    public static String getPlayId() {
        return sPlayId;
    }

    /**
     * 统计插件安装开始事件
     *
     * @param pluginName    插件名称
     * @param pluginVersion 插件版本
     */
    public static void reportPluginInstallStart(String pluginName, String pluginVersion) {
        // The three-argument constructor leaves success false and install time null. getEntity
        // reads those two only for the finish key, so a start event carries just the plugin name
        // and version.
        PluginInstallation pluginInstallationEvent = new PluginInstallation(PluginInstallation.PLUGIN_INSTALL_START, pluginName, pluginVersion);
        pluginInstallationEvent.reportEvent();
    }

    /**
     * 统计插件安装结束事件
     *
     * @param pluginName    插件名称
     * @param pluginVersion 插件版本
     * @param success       是否安装成功
     * @param installTime   安装时间
     */
    public static void reportPluginInstallFinish(String pluginName, String pluginVersion, boolean success, String installTime) {
        // Because the key is PLUGIN_INSTALL_FINISH, getEntity adds the install time and an
        // is_success of "1" for success or "2" otherwise.
        PluginInstallation pluginInstallationEvent = new PluginInstallation(PluginInstallation.PLUGIN_INSTALL_FINISH, pluginName, pluginVersion, success, installTime);
        pluginInstallationEvent.reportEvent();
    }

    /**
     * 统计播放地址请求开始事件
     *
     * @param mediaId   视频ID
     * @param playCp    提供视频cp
     * @param wifiLevel 信号强度
     */
    public static void reportVideoRequestStart(String mediaId, String playCp, String wifiLevel) {
        // A start event carries only media id, cp and wifi level; VideoRequest.getEntity skips the
        // timing and result fields unless the key is the end key.
        VideoRequest videoRequestEvent = new VideoRequest(VideoRequest.VIDEO_REQUEST_START, mediaId, playCp, wifiLevel);
        videoRequestEvent.reportEvent();
    }

    /**
     * 统计播放地址请求结束事件
     *
     * @param mediaId     视频ID
     * @param cp          提供视频cp
     * @param wifiLevel   信号强度
     * @param isSuccess   请求是否成功
     * @param requestTime 请求耗时
     * @param error       请求失败时的错误码
     */
    public static void reportVideoRequestEnd(String mediaId, String cp, String wifiLevel, boolean isSuccess, String requestTime, String error) {
        // With isSuccess false the error argument is appended as well. With isSuccess true it is
        // dropped, so an error code passed on success has no effect.
        VideoRequest videoRequestEvent = new VideoRequest(VideoRequest.VIDEO_REQUEST_END, mediaId, cp, wifiLevel, isSuccess, requestTime, error);
        videoRequestEvent.reportEvent();
    }

    /**
     * 统计播放开始事件
     *
     * @param playId          播放ID
     * @param mediaId         视频id
     * @param title           标题
     * @param category        分类
     * @param videoType       视频类型
     * @param pluginName      插件名称
     * @param pluginVer       插件版本
     * @param playCp          播放cp
     * @param isFirstPlay     是否首次播放 取值为1 是首次播放，取值为：0 非首次播放
     * @param moduleType      进入视频的入口模块分类
     * @param ext             透传参数
     * @param detailId        详情页id
     */
    public static void reportPlayStart(String playId, String mediaId, String title, String category, String videoType,
        String pluginName, String pluginVer, String playCp, boolean isFirstPlay, String moduleType, String ext,String detailId) {
        // Uses the shortest PlayStart constructor, so id is null and play start time, start type,
        // position and play type keep their sentinels. They are still sent, as "-1", "-1", "-1000"
        // and "-1000".
        PlayStart playVideo = new PlayStart(PlayStart.PLAY_START, playId, mediaId, title, category, videoType,
                isFirstPlay, pluginName, pluginVer, playCp, moduleType, ext,detailId);
        playVideo.reportEvent();
    }

    /**
     * 统计播放开始事件
     *
     * @param playId          播放ID
     * @param mediaId         视频id
     * @param title           标题
     * @param category        分类
     * @param videoType       视频类型
     * @param pluginName      插件名称
     * @param pluginVer       插件版本
     * @param playCp          播放cp
     * @param isFirstPlay     是否首次播放 取值为1 是首次播放，取值为：0 非首次播放
     * @param moduleType      进入视频的入口模块分类
     * @param ext             透传参数
     * @param detailId        详情页id
     * @param id              视频相关参数的id
     * @param playStartTime   起播时间
     * @param playStartType   起播类型
     * @param position        播放位置
     * @param playtype        播放状态
     */
    public static void reportPlayStart(String playId, String mediaId, String title, String category, String videoType,
        String pluginName, String pluginVer, String playCp, boolean isFirstPlay, String moduleType, String ext,
        String detailId, String id, long playStartTime, int playStartType, int position, int playtype) {
        // The extended constructor chains through the sixteen-argument one, so every field of the
        // short overload is set first and position and play type are filled last.
        PlayStart playVideo = new PlayStart(PlayStart.PLAY_START, playId, mediaId, title, category, videoType,
            isFirstPlay, pluginName, pluginVer, playCp, moduleType, ext,detailId,id,playStartTime,playStartType,position,playtype);
        playVideo.reportEvent();
    }

    /**
     * Lets callers build and adjust a PlayStart themselves; reporting still goes through
     * CommonController.reportEvent and so runs as an IO task.
     */
    public static void reportPlayStart(PlayStart event) {
        event.reportEvent();
    }


    public static void reportPlayEnd(String playId, String mediaId, String title, String category, String videoType,
        String pluginName, String pluginVer, String playCp, boolean isPlayAd, long adPlayedTime, long adDuration,
        long adLoadTime, boolean isRealPlayVideo, long videoPlayedTime, long videoDuration, long videoEndDuration,
        long videoLoadTime,String moduleType, String ext, String detailId,int... error) {
        // There is no first-play parameter here: OnlinePlay always passes false to PlayStart, so
        // online_play events report is_first_play as "0". Only the first two values of error are
        // sent, as error and extra.
        OnlinePlay playVideo = new OnlinePlay(OnlinePlay.ONLINE_PLAY, playId, mediaId, title, category, videoType,
                pluginName, pluginVer, playCp, isPlayAd, adPlayedTime, adDuration, adLoadTime,
                isRealPlayVideo, videoPlayedTime, videoDuration, videoEndDuration, videoLoadTime,moduleType, ext,detailId, error);

        playVideo.reportEvent();
    }

    public static void reportPlayEnd(OnlinePlay event) {
        event.reportEvent();
    }

    /**
     * 统计播放下一个视频事件
     *
     * @param nextMediaId 下个视频ID
     * @param nextTitle   下个视频标题
     * @param playCp      播放cp
     * @param type        入口标识
     */
    public static void reportPlayNext(String nextMediaId, String nextTitle, String playCp, String type,
        String ext) {
        // PlayNext sends no play id: its constructor passes null, which CommonController.getEntity
        // drops as empty. nextTitle becomes the title field, and PlayNext itself adds playCp.
        PlayNext playNext = new PlayNext(PlayNext.PLAY_NEXT, nextMediaId, nextTitle, playCp, type, ext);
        playNext.reportEvent();
    }

    /**
     * Adds the orientation to the common fields without the emptiness check that CommonController
     * applies to its own fields.
     */
    public static class ChangeOrientation extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.ORIENTATION,
                IConstantKeys.POSITION, IConstantKeys.VIDEO_TYPE})
        public static final String CHANGE_ORIENTATION = "change_orientation";
        private String mOrientation;

        /**
         * Here type comes before orientation, while the super call hands CommonController
         * videoType before type, following its (eventKey, playId, videoType, type, position)
         * order.
         */
        public ChangeOrientation(String eventKey, String playId, String type, String orientation,
            String videoType, String position) {
            super(eventKey, playId, videoType, type, position);
            mOrientation = orientation;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            statisticsEvent.append(IConstantKeys.ORIENTATION, mOrientation);
            return statisticsEvent;
        }
    }

    /**
     * Adds the before and after values to the common fields without an emptiness check. The fields
     * are protected, so PlayResolutionChange inherits them and sends the same two keys.
     */
    public static class PlaySpeedChange extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.CHANGE_BEFORE, IConstantKeys.CHANGE_AFTER,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE, IConstantKeys.POSITION})
        public static final String PLAY_SPEED_CHANGE = "play_speed_change";
        protected String mChangeBefore;
        protected String mChangeAfter;

        public PlaySpeedChange(String eventKey, String playId, String changeBefore, String changeAfter,
            String videoType, String type, String position) {
            super(eventKey, playId, videoType, type, position);
            mChangeBefore = changeBefore;
            mChangeAfter = changeAfter;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            statisticsEvent.append(IConstantKeys.CHANGE_BEFORE, mChangeBefore);
            statisticsEvent.append(IConstantKeys.CHANGE_AFTER, mChangeAfter);
            return statisticsEvent;
        }
    }

    /**
     * 统计用户手动切换速率事件
     *
     * @param playId       播放ID
     * @param changeBefore 切换前速率
     * @param changeAfter  切换后速率
     * @param videoType    当前所播放的视频类型
     * @param type         类型
     * @param position     播放位置
     */
    public static void reportPlaySpeedChange(String playId, String changeBefore, String changeAfter, String videoType, String type,String position) {
        // The rates are sent as given, for example "1.0" and "1.5" become change_before and
        // change_after; type and position appear only when non-empty.
        PlaySpeedChange playSpeedChange = new PlaySpeedChange(PlaySpeedChange.PLAY_SPEED_CHANGE, playId, changeBefore,
            changeAfter, videoType, type, position);
        playSpeedChange.reportEvent();
    }

    /**
     * Uses the constructor that takes an int result, so any value except -1 is sent as result.
     * Passing -1 leaves result out, because -1 is the value CommonController uses for no result.
     */
    public static void reportSmallWindowClick(String playId, String videoType, String type, String position, int result) {
        CommonController commonController = new CommonController(CommonController.SMALL_WINDOW_CLICK, playId, videoType,
            type, position, result);
        commonController.reportEvent();
    }

    public static void reportChangeOrientation(String playId, String type, String orientation, String videoType,
        String position) {
        ChangeOrientation changeOrientation = new ChangeOrientation(ChangeOrientation.CHANGE_ORIENTATION, playId, type,
            orientation, videoType, position);
        changeOrientation.reportEvent();
    }

    public static void reportLockScreen(String playId, String type, String videoType) {
        // Position is null, so only play id, type and video type can appear, each only when
        // non-empty.
        CommonController commonController = new CommonController(CommonController.LOCK_SCREEN, playId, videoType, type, null);
        commonController.reportEvent();
    }

    public static void reportScreenShot(String playId, String videoType) {
        // Type and position are null, so a screenshot event carries at most play id and video
        // type.
        CommonController commonController = new CommonController(CommonController.SCREENSHOT, playId, videoType, null, null);
        commonController.reportEvent();
    }

    /**
     * Reuses the speed-change fields, with type and position fixed to null. The event therefore
     * holds play id, video type and the before and after values.
     */
    public static class PlayResolutionChange extends PlaySpeedChange {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.CHANGE_BEFORE, IConstantKeys.CHANGE_AFTER,
                IConstantKeys.VIDEO_TYPE})
        public static final String RESOLUTION_CHANGE = "resolution_change";

        public PlayResolutionChange(String eventKey, String playId, String changeBefore, String changeAfter,
                String videoType) {
            super(eventKey, playId, changeBefore, changeAfter, videoType, null, null);
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Only delegates; PlaySpeedChange.getEntity supplies both change values.
            return super.getEntity();
        }
    }

    public static void reportChangeResolution(String playId, String changeBefore, String changeAfter, String videoType) {
        PlayResolutionChange playResolutionChange = new PlayResolutionChange(
                PlayResolutionChange.RESOLUTION_CHANGE, playId, changeBefore, changeAfter, videoType);
        playResolutionChange.reportEvent();
    }

    /**
     * Adds the seek direction to the common fields without filtering empty values.
     */
    public static class PlaySeek extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.DIRECTION,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.POSITION})
        public static final String SEEK = "seek";
        private String mDirection;

        public PlaySeek(String eventKey, String playId, String type, String direction, String videoType, String position) {
            super(eventKey, playId, videoType, type, position);
            mDirection = direction;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            statisticsEvent.append(IConstantKeys.DIRECTION, mDirection);
            return statisticsEvent;
        }
    }

    public static void reportSeek(String playId, String type, String direction, String videoType,String position) {
        PlaySeek playSeek = new PlaySeek(PlaySeek.SEEK, playId, type, direction, videoType, position);
        playSeek.reportEvent();
    }

    /**
     * Builds all four mobile-data prompt events. Which optional fields appear depends on which
     * constructor filled them and on whether each is non-empty.
     */
    public static class DataTraffic extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.VIDEO_TYPE})
        public static final String USE_MOBILE_DATA_TOAST_SHOW = "use_data_toast_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.DATA_SIZE, IConstantKeys.DETAIL_ID, IConstantKeys.POSITION,
                IConstantKeys.SAVE_DATAFLOW})
        public static final String USE_DATA_TRAFFIC_SHOW = "use_data_traffic_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE, IConstantKeys.DATA_SIZE, IConstantKeys.DETAIL_ID,
                IConstantKeys.POSITION, IConstantKeys.JUST_PLAY})
        public static final String USE_DATA_TRAFFIC_CLICK = "use_data_traffic_click";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE, IConstantKeys.DATA_SIZE, IConstantKeys.DETAIL_ID,
                IConstantKeys.POSITION})
        public static final String SAVE_DATA_TRAFFIC_CLICK = "save_data_traffic_click";

        /**
         * These fields are used only by the data traffic events. The inherited mVideoType and
         * mPosition are assigned directly by the constructors.
         */
        private String mDataSize;
        private String mDetailID;
        private String saveDataFlow;
        private String justPlay;

        /**
         * Short form: detail id, position, save-dataflow and just-play stay null, so getEntity
         * omits them. The super call puts mediaId in the media id slot and leaves title null.
         */
        public DataTraffic(String eventKey, String playId, String type, String mediaId, String videoType, String dataSize,
            String ext) {
            super(eventKey, playId, mediaId, null, type,ext);
            // The six-argument CommonController constructor has no video type parameter, so the
            // inherited field is assigned here.
            mVideoType = videoType;
            mDataSize = dataSize;
        }

        /**
         * Full form used by the detail-aware helpers. Callers pass null for whichever of
         * saveDataFlow and justPlay does not apply to their key.
         */
        public DataTraffic(String eventKey, String playId, String type, String mediaId, String videoType, String dataSize,
                String ext,String detailId,String position,String saveDataFlow,String justPlay) {
            super(eventKey, playId, mediaId, null, type,ext);
            mVideoType = videoType;
            mDataSize = dataSize;

            mDetailID = detailId;
            mPosition = position;

            this.saveDataFlow = saveDataFlow;
            this.justPlay = justPlay;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            // Each optional field is appended only when non-empty. An empty string therefore
            // leaves its key out, as with the data size and detail id that reportUseDataToastShow
            // passes as "".
            if (!TextUtils.isEmpty(mVideoType)) {
                statisticsEvent.append(IConstantKeys.VIDEO_TYPE, mVideoType);
            }
            if (!TextUtils.isEmpty(mDataSize)) {
                statisticsEvent.append(IConstantKeys.DATA_SIZE, mDataSize);
            }
            if (!TextUtils.isEmpty(mPosition)) {
                statisticsEvent.append(IConstantKeys.POSITION, mPosition);
            }
            if (!TextUtils.isEmpty(mDetailID)) {
                statisticsEvent.append(IConstantKeys.DETAIL_ID, mDetailID);
            }
            if(!TextUtils.isEmpty(saveDataFlow)){
                statisticsEvent.append(IConstantKeys.SAVE_DATAFLOW, saveDataFlow);
            }
            if(!TextUtils.isEmpty(justPlay)){
                statisticsEvent.append(IConstantKeys.JUST_PLAY, justPlay);
            }

            return statisticsEvent;
        }
    }

    /**
     * 统计移动网络流量统计事件
     * @param playId 引起此交互的播放ID
     * @param type 用于标示引起事件的途径类型
     * @param mediaId 视频ID
     * @param videoType 视频类型
     * @param dataSize 播放该视频对应的播放地址视频流大小
     * @param ext   ext值
     */
    public static void reportUseDataTrafficShow(String playId, String type, String mediaId, String videoType, String dataSize,String ext) {
        // Short constructor: no detail id, position or save-dataflow value is sent.
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.USE_DATA_TRAFFIC_SHOW, playId, type, mediaId, videoType,
            dataSize,ext);
        dataTraffic.reportEvent();
    }

    public static void reportUseDataTrafficShow(String playId, String type, String mediaId, String videoType,
        String dataSize,String ext,String detailID,String position,String saveDataFlow) {
        // justPlay is null here because it belongs to the click event; saveDataFlow is sent only
        // when non-empty.
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.USE_DATA_TRAFFIC_SHOW, playId, type, mediaId, videoType,
            dataSize,ext,detailID,position,saveDataFlow,null);
        dataTraffic.reportEvent();
    }

    public static void reportUseDataTrafficClick(String playId, String type, String mediaId, String videoType,
        String dataSize,String ext) {
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.USE_DATA_TRAFFIC_CLICK, playId, type, mediaId, videoType,
            dataSize,ext);
        dataTraffic.reportEvent();
    }

    public static void reportUseDataTrafficClick(String playId, String type, String mediaId, String videoType,
                                                 String dataSize,String ext,String detailID,String position,String playflow) {
        // The playflow argument fills the just-play slot and saveDataFlow is null, the reverse of
        // the show overload.
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.USE_DATA_TRAFFIC_CLICK, playId, type, mediaId, videoType,
                dataSize,ext,detailID,position,null,playflow);
        dataTraffic.reportEvent();
    }

    public static void reportSaveDataTrafficClick(String playId, String type, String mediaId, String videoType,
                                                  String dataSize,String ext,String detailID,String position) {
        // Both trailing flags are null, so neither save_dataflow nor just_play is sent.
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.SAVE_DATA_TRAFFIC_CLICK, playId, type, mediaId, videoType,
                dataSize,ext,detailID,position,null,null);
        dataTraffic.reportEvent();
    }


    /**
     * 统计用户无WiFi使用流量提示显示事件
     *
     * @param mediaId 视频ID
     * @param type    根据事件类型来取值，用于标示引起事件的途径类型
     * @param position 播放位置
     */
    public static void reportUseDataToastShow(String playId, String type, String mediaId, String videoType,String ext, String position) {
        // Data size and detail id are empty strings and the two flags are null. Beyond the common
        // fields, only video type and position can appear.
        DataTraffic dataTraffic = new DataTraffic(DataTraffic.USE_MOBILE_DATA_TOAST_SHOW, playId, type, mediaId, videoType, "",ext, "", position,null, null);
        dataTraffic.reportEvent();
    }

    /**
     * 统计推荐剧集显示事件
     */
    public static void reportPromptChangeShow(String playId, String cid, String mediaId) {
        // Goes through the six-string CommonController constructor: mediaId goes to the media id
        // slot, title is null, and cid is sent under the type key.
        CommonController commonController = new CommonController(CommonController.PROMPT_CHANGE_SHOW, playId, mediaId, null, cid, null);
        commonController.reportEvent();
    }

    /**
     * 统计推荐剧集点击事件
     */
    public static void reportPromptChangeClick(String playId, String mediaId) {
        // Only play id and media id can appear, each when non-empty.
        CommonController commonController = new CommonController(CommonController.PROMPT_CHANGE_CLICK, playId, mediaId, null, null, null);
        commonController.reportEvent();
    }

    public static void reportPlaySet(String playId, String videoType) {
        CommonController commonController = new CommonController(CommonController.PLAY_SET, playId, videoType, null, null);
        commonController.reportEvent();
    }

    public static void reportOpenDeviceList(String playId, String videoType) {
        CommonController commonController = new CommonController(CommonController.OPEN_DEVICE_LIST, playId, videoType, null, null);
        commonController.reportEvent();
    }

    public static void reportScreenOnTV(String playId, boolean isSuccess, String videoType) {
        // The success flag is encoded into the type field, as "1" for success and "2" for failure.
        CommonController commonController = new CommonController(CommonController.SCREEN_ON_TV, playId, videoType, isSuccess ? "1" : "2", null);
        commonController.reportEvent();
    }

    public static void reportPlayBack(String playId, String videoType,String type) {
        CommonController commonController = new CommonController(CommonController.PLAY_BACK, playId, videoType,type, null);
        commonController.reportEvent();
    }

    public static void reportOnlinePlayNext(String videoType,String type,String position) {
        // Play id is null, so this event never carries play_id. The same "play_next" key is also
        // used by PlayNext, with a different set of fields.
        CommonController commonController = new CommonController(CommonController.PLAY_NEXT, null, videoType,type, position);
        commonController.reportEvent();
    }

    public static void reportOnlinePlayPre(String videoType,String position) {
        // No play id or type; only video type and position, each when non-empty.
        CommonController commonController = new CommonController(CommonController.PLAY_PRE, null, videoType,null, position);
        commonController.reportEvent();
    }

    /**
     * 上报亮度调节事件
     * */
    public static void reportOnlineChangeBrightness(String playId, String videoType,String type) {
        CommonController commonController = new CommonController(CommonController.CHANGE_BRIGHTNESS, playId, videoType,type, null);
        commonController.reportEvent();
    }

    /**
     * 上报亮度调节事件
     */
    public static void reportChangeBrightness(String playId, String type) {
        // The four-argument constructor takes (eventKey, playId, type, ext), so this event carries
        // play id and type only, and ext stays null.
        CommonController commonController = new CommonController(CommonController.CHANGE_BRIGHTNESS, playId, type, null);
        commonController.reportEvent();
    }

    /**
     * 上报声音调节事件
     * */
    public static void reportOnlineChangeSound(String playId, String videoType,String type) {
        CommonController commonController = new CommonController(CommonController.CHANGE_SOUND, playId, videoType,type, null);
        commonController.reportEvent();
    }

    /**
     * 上报声音调节事件
     */
    public static void reportChangeSound(String playId, String videoType) {
        CommonController commonController = new CommonController(CommonController.CHANGE_SOUND, playId, videoType, null);
        commonController.reportEvent();
    }

    public static void reportOnlineStop(String playId, String videoType, String type,String position) {
        CommonController commonController = new CommonController(CommonController.STOP, playId, videoType, type,position);
        commonController.reportEvent();
    }
    public static void reportStop(String playId, String videoType) {
        CommonController commonController = new CommonController(CommonController.STOP, playId, videoType, null);
        commonController.reportEvent();
    }

    public static void reportContinuePlay(String playId) {
        // Only play id is set; type and ext are null, so no ext merging happens.
        CommonController commonController = new CommonController(CommonController.CONTINUE_PLAY, playId, null, null);
        commonController.reportEvent();
    }
    
    public static void reportOnlineContinuePlay(String playId, String videoType, String type,String position) {
        CommonController commonController = new CommonController(CommonController.CONTINUE_PLAY, playId, videoType, type,position);
        commonController.reportEvent();
    }

    public static void reportChooseEpisode(String playId, String videoType,String position) {
        CommonController commonController = new CommonController(CommonController.CHOOSE_EPISODE, playId, videoType, null,position);
        commonController.reportEvent();
    }

    public static void reportChooseEpisodeResult(String playId, String videoType,String position) {
        CommonController commonController = new CommonController(CommonController.CHOOSE_EPISODE_RESULT, playId, videoType, null,position);
        commonController.reportEvent();
    }

    public static void reportClickProgramMenu(String playId, String position) {
        // Program menu and channel events carry only play id and position, both dropped when
        // empty.
        CommonController commonController = new CommonController(CommonController.TV_PROGRAM_MENU, playId, null, null,position);
        commonController.reportEvent();
    }

    public static void reportProgramMenuResult(String playId, String position) {
        CommonController commonController = new CommonController(CommonController.TV_PROGRAM_MENU_RESULT, playId, null, null,position);
        commonController.reportEvent();
    }

    public static void reportClickTVSelectChannel(String playId, String position) {
        CommonController commonController = new CommonController(CommonController.TV_SELECT_CHANNEL, playId, null, null,position);
        commonController.reportEvent();
    }

    public static void reportTVSelectChannelResult(String playId, String position) {
        CommonController commonController = new CommonController(CommonController.TV_SELECT_CHANNEL_RESULT, playId, null, null,position);
        commonController.reportEvent();
    }

    public static void reportPlayErrorPageShow(String retryNum, String position, String videoType, String moduleType,
        String playCp, String pluginName, String pluginVer, String showType, String error, String extra) {
        // The builder calls only fill fields. PlayErrorStatistics.getEntity later drops every
        // empty one, so null arguments simply leave their keys out.
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.FAIL_PLAY_SHOW).setVideoType(videoType)
            .setModuleType(moduleType).setPosition(position).setRetryNum(retryNum).setPlayCp(playCp).setPlugin(pluginName)
            .setPluginVer(pluginVer).setShowType(showType).setError(error).setExtra(extra);
        event.reportEvent();
    }

    public static void reportPlayErrorFeedbackClick(String position, String videoType, String moduleType, String playCp,
        String pluginName, String pluginVer, String error, String extra) {
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.FEEDBACK_PLAY_CLICK).setVideoType(videoType)
            .setModuleType(moduleType).setPosition(position).setPlayCp(playCp).setPlugin(pluginName)
            .setPluginVer(pluginVer).setError(error).setExtra(extra);
        event.reportEvent();
    }

    public static void reportPlayErrorRetryClick(String position, String videoType, String moduleType, String playCp,
        String retryNum) {
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.RETRY_PLAY_CLICK).setVideoType(videoType)
            .setModuleType(moduleType).setPosition(position).setPlayCp(playCp).setRetryNum(retryNum);
        event.reportEvent();
    }

    public static void reportPlayErrorRecommendVideoClick(String videoType) {
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.RECOMMEND_PLAY_CLICK).setVideoType(videoType);
        event.reportEvent();
    }

    public static void reportPlayErrorNoticePageShow(String videoType, String playCp, String targetId1, String targetId2,
        String isRecommend, String videoId) {
        // setIsRecommend stores "yes" for any non-empty isRecommend and "no" otherwise, so
        // is_recommend is present on every notice-show event. videoId is sent under the media id
        // key.
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.FAIL_PLAY_NOTICE_SHOW).setVideoType(videoType)
            .setPlayCp(playCp).setTargetId1(targetId1).setTargetId2(targetId2).setIsRecommend(isRecommend)
            .setVideoId(videoId);
        event.reportEvent();
    }

    public static void reportPlayErrorNoticePageBtnClick(String videoType) {
        PlayErrorStatistics event = new PlayErrorStatistics(PlayErrorStatistics.FAIL_PLAY_NOTICE_CLICK).setVideoType(videoType);
        event.reportEvent();
    }

    /**
     * Events whose result is a string. When mResult is non-empty, getEntity appends play id
     * together with result. Otherwise it falls back to the base fields, which include the int
     * result when the int constructor was used.
     */
    public static class SpecificalCommonController extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT, IConstantKeys.VIDEO_TYPE})
        public static final String BOOST_MOVIE_SOUND = "boost_movie_sound";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT, IConstantKeys.TYPE,
                IConstantKeys.VIDEO_TYPE})
        public static final String USE_NOTCH_AREA = "use_notch_area";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT, IConstantKeys.VIDEO_TYPE})
        public static final String FORCE_FULLSCREEN = "force_fullscreen";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT})
        public static final String SET_OP_ED_PLAYER = "set_op_ed_player";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT})
        public static final String PROMPT_CHANGE_SET = "prompt_change_set";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT})
        public static final String SET_OP_ED_SETTING = "set_op_ed_setting";
        /**
         * Hides the inherited int mResult; inside this class mResult means this string, and the
         * int field is reached only through CommonController.
         */
        private String mResult;

        public SpecificalCommonController(String eventKey, String playId,
            String result, String videoType) {
            // Type and position are null. The string result is kept apart from the inherited int
            // result, which stays -1 and is therefore omitted.
            super(eventKey, playId, videoType, null, null);
            mResult = result;
        }

        public SpecificalCommonController(String eventKey, String playId, String result) {
            // Goes through the (eventKey, playId, type, ext) constructor with both null, leaving
            // only play id and the string result.
            super(eventKey, playId, null, null);
            mResult = result;
        }

        /**
         * Does not set the string result, so getEntity takes the base path and the int result
         * follows CommonController's rule of omitting -1.
         */
        public SpecificalCommonController(String eventKey, String playId, String videoType, String type,int result) {
            super(eventKey, playId, videoType, type, null,result);
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent;
            // The emptiness test covers both the int-constructor case, where the string was never
            // assigned, and callers that pass null or "".
            if (TextUtils.isEmpty(mResult)) {
                statisticsEvent =  super.getEntity();
            } else {
                // Play id is appended here in addition to the append super.getEntity makes when it
                // is non-empty, followed by the string result.
                statisticsEvent = super.getEntity().append(IConstantKeys.PLAY_ID, mPlayId)
                    .append(IConstantKeys.RESULT, mResult);
            }
            return statisticsEvent;
        }
    }



    public static void reportForceFullscreen(String playId, String videoType,String type,int result) {
        // Uses the int-result constructor, so result is sent unless it equals -1, and type and
        // video type only when non-empty.
        SpecificalCommonController commonController = new SpecificalCommonController(
                SpecificalCommonController.FORCE_FULLSCREEN, playId, videoType,type,result);
        commonController.reportEvent();
    }

    public static void reportBoostMovieSound(String playId, String result,String videoType) {
        SpecificalCommonController commonController = new SpecificalCommonController(
            SpecificalCommonController.BOOST_MOVIE_SOUND, playId, result,videoType);
        commonController.reportEvent();
    }

    public static void reportUseNotchArea(String playId, String result,String videoType) {
        SpecificalCommonController commonController = new SpecificalCommonController(
            SpecificalCommonController.USE_NOTCH_AREA, playId, result,videoType);
        commonController.reportEvent();
    }

    public static void reportSetOpEdPlayer(String playId, String result) {
        // Only play id and result are sent; these events have no video type.
        SpecificalCommonController commonController = new SpecificalCommonController(
            SpecificalCommonController.SET_OP_ED_PLAYER, playId, result);
        commonController.reportEvent();
    }

    /**
     * 推荐剧集，是否打开设置统计
     */
    public static void reportPromptChangeSet(String playId, String result) {
        SpecificalCommonController commonController = new SpecificalCommonController(
            SpecificalCommonController.PROMPT_CHANGE_SET, playId, result);
        commonController.reportEvent();
    }

    public static void reportSetOpEdSetting(String playId, String result) {
        SpecificalCommonController commonController = new SpecificalCommonController(
            SpecificalCommonController.SET_OP_ED_SETTING, playId, result);
        commonController.reportEvent();
    }

    /**
     * Next-video event: the next video's id and title are stored as the common media id and title,
     * and the cp is appended without an emptiness check.
     */
    public static class PlayNext extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TITLE, IConstantKeys.PLAY_CP,
                IConstantKeys.MEDIA_ID, IConstantKeys.TYPE})
        public static final String PLAY_NEXT = "play_next";
        private String mPlayCp;

        public PlayNext(String eventKey, String nextMediaId, String nextTitle, String playCp,
            String type, String ext) {
            super(eventKey, null, nextMediaId, nextTitle, type,ext);
            mPlayCp = playCp;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            statisticsEvent.append(IConstantKeys.PLAY_CP, mPlayCp);
            return statisticsEvent;
        }
    }

    /**
     * Short-video events. Each optional field is appended only when non-empty, and the int code is
     * stored as text under the is_success key.
     */
    public static class SmallVideoStatics extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.USER_ID})
        private static final String SMALL_VIDEO_EVENT_NO_INTEREST = "no_interest";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.USER_ID, IConstantKeys.IS_CANCEL_LIKE, IConstantKeys.IS_LIKE_MORE})
        public static final String SMALL_VIDEO_EVENT_GET_LIKES = "get_likes";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.USER_ID, IConstantKeys.SHARE_POSITION})
        public static final String SMALL_VIDEO_EVENT_GET_SHARE = "get_share";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.MEDIA_ID,
                IConstantKeys.USER_ID, IConstantKeys.SHARE_POSITION})
        public static final String SMALL_VIDEO_EVENT_COMMENT = "xvideo_comments";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.USER_ID})
        public static final String SMALL_VIDEO_EVENT_AUTHOR_HOMEPAGE = "author_homepage";
        @BaseStatistics.IStatistics(key = {IConstantKeys.MEDIA_ID, IConstantKeys.USER_ID, IConstantKeys.POSITION})
        public static final String SMALL_VIDEO_EVENT_AUTHOR_CARD_SHOW = "xvideo_author_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.MEDIA_ID, IConstantKeys.USER_ID, IConstantKeys.POSITION})
        public static final String SMALL_VIDEO_EVENT_AUTHOR_CARD_CLICK = "xvideo_author_click";

        @BaseStatistics.IStatistics(key = {IConstantKeys.MEDIA_ID, IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE})
        public static final String USE_MOBILE_DATA_TOAST_SHOW = "use_data_toast_show";

        private String mUserId;
        private String mIsLikeMore;
        private String mIsCancelLike;
        private String mSharePosition;

        /**
         * Stays null unless the int-code constructor is used, in which case it is never empty.
         */
        private String mCode;

        /**
         * Base constructor: mediaId and type go to the common slots and title is null. Position
         * and code start null, and the other constructors build on this one.
         */
        public SmallVideoStatics(String eventKey, String playId, String mediaId, String type,
                                 String isCancelLike, String isLikeMore, String userId, String sharePosition,String ext) {
            super(eventKey, playId, mediaId, null, type,ext);
            mUserId = userId;
            mSharePosition = sharePosition;
            mIsCancelLike = isCancelLike;
            mIsLikeMore = isLikeMore;
        }

        public SmallVideoStatics(String eventKey, String playId, String mediaId,
            String type, String isCancelLike, String isLikeMore, String userId,String sharePosition,String ext,int code) {
            this(eventKey, playId, mediaId, type, isCancelLike, isLikeMore, userId, sharePosition,ext);
            // String.valueOf makes the code non-empty for every int, so is_success is always sent
            // when this constructor is used; for example code 0 becomes "0".
            mCode = String.valueOf(code);
        }

        public SmallVideoStatics(String eventKey, String playId, String mediaId,
                                 String type, String isCancelLike, String isLikeMore, String userId,String sharePosition,String ext, String position) {
            this(eventKey, playId, mediaId, type, isCancelLike, isLikeMore, userId, sharePosition,ext);
            // Position goes into the inherited field, which getEntity appends when non-empty.
            mPosition = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            if (!TextUtils.isEmpty(mUserId)) {
                statisticsEvent.append(IConstantKeys.USER_ID, mUserId);
            }

            if (!TextUtils.isEmpty(mIsLikeMore)) {
                statisticsEvent.append(IConstantKeys.IS_LIKE_MORE, mIsLikeMore);
            }

            if(!TextUtils.isEmpty(mSharePosition)) {
                statisticsEvent.append(IConstantKeys.SHARE_POSITION, mSharePosition);
            }

            if(!TextUtils.isEmpty(mIsCancelLike)) {
                statisticsEvent.append(IConstantKeys.IS_CANCEL_LIKE, mIsCancelLike);
            }

            if (!TextUtils.isEmpty(mCode)) {
                statisticsEvent.append(IConstantKeys.IS_SUCCESS, mCode);
            }

            if (!TextUtils.isEmpty(mPosition)) {
                statisticsEvent.append(IConstantKeys.POSITION, mPosition);
            }

            return  statisticsEvent;
        }
    }

    /**
     * Carries a parameter map supplied by the caller. getEntity sets the event key, appends play
     * id and then calls setParams with the map. It extends BaseStatistics directly, so it does not
     * report through CommonController's IO task.
     */
    public static class PlaySpeed extends BaseStatistics implements IConstantKeys {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.FLAG})
        public static final String PLAY_SPEED = "play_speed_info";
        public static final String SMALL_VIDEO_PLAY_SPEED = "xvideo_play_speed_info";

        private String mEventKey;
        private String mPlayId;
        private Map<String, String> mParams;

        /**
         * Protected, so outside this package and its subclasses instances come from
         * reportPlaySpeed(String, String, Map).
         */
        protected PlaySpeed(String eventKey, String playId, Map<String, String> hashParams) {
            mEventKey = eventKey;
            mPlayId = playId;
            mParams = hashParams;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(mEventKey).append(IConstantKeys.PLAY_ID, mPlayId).setParams(mParams);
        }
    }

    public static void reportNoInterest(String playId, String type, String mediaId, String userId) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_NO_INTEREST,
                playId, type, mediaId, null, null, userId, null, null);
        commonController.reportEvent();
    }

    public static void reportGetLike(String playId, String type, String mediaId, String userId, boolean isLikemore,
        boolean isCancleLike) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_GET_LIKES,
            playId, type, mediaId, isCancleLike ? "1" : "0", isLikemore ? "1" : "0", userId, null,null);
        commonController.reportEvent();
    }

    public static void reportShare(String playId, String type, String mediaId, String userId,String position) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_GET_SHARE,
            playId, type, mediaId, null, null, userId, position,null);
        commonController.reportEvent();
    }

    public static void reportComment(String playId, String mediaId, String userId) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_COMMENT,
            playId, mediaId, null, null, null, userId, null,null);
        commonController.reportEvent();
    }

    public static void reportCardShow(String playId,String userId,String position) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_AUTHOR_CARD_SHOW,
                null, playId,null, null, null, userId, null,null,position);
        commonController.reportEvent();
    }

    public static void reportCardClick(String playId,String userId,String position) {
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_AUTHOR_CARD_CLICK,
                null, playId,null, null, null, userId, null,null,position);
        commonController.reportEvent();
    }

    public static void reportEnterAuthor(String playId, String type, String userId,int code) {
        // The int-code overload puts is_success on every author homepage event; media id is null
        // here.
        SmallVideoStatics commonController = new SmallVideoStatics(SmallVideoStatics.SMALL_VIDEO_EVENT_AUTHOR_HOMEPAGE,
            playId, null,type, null, null, userId, null,null,code);
        commonController.reportEvent();
    }

    public static void reportUseMobileDateShow(String playId,String mediaId,String videoType,String ext) {
        SmallVideoStatics smallVideoStatics = new SmallVideoStatics(SmallVideoStatics.USE_MOBILE_DATA_TOAST_SHOW,
            playId, mediaId,videoType, null, null, null, null,ext);
        smallVideoStatics.reportEvent();
    }

    public static void reportInlineSoundClick(String id) {
        // Inline sound clicks and the live card events extend BaseStatistics directly, so they
        // report through the base reportEvent rather than through CommonController's IO task.
        InlineSoundClick event = new InlineSoundClick(id);
        event.reportEvent();
    }

    public static void reportLiveCardPanelShow(String vid) {
        LiveCardPanelShow event = new LiveCardPanelShow(vid);
        event.reportEvent();
    }

    public static void reportLiveCardPanelClick(String vid) {
        LiveCardPanelClick event = new LiveCardPanelClick(vid);
        event.reportEvent();
    }

    public static void reportPlaySpeed(PlaySpeed event) {
        event.reportEvent();
    }

    public static void reportPlaySpeed(String eventKey, String playId, Map<String, String> hashParams) {
        PlaySpeed event = new PlaySpeed(eventKey, playId, hashParams);
        event.reportEvent();
    }

    /**
     * The event key is fixed in an instance field; the only parameter is the video id, sent as
     * media_id without an emptiness check.
     */
    private static class LiveCardPanelShow extends BaseStatistics implements IConstantKeys {
        private String mEventKey = "livecard_continue_show";
        private String mVid;

        public LiveCardPanelShow(String vid) {
            mVid = vid;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(mEventKey)
                    .append(IConstantKeys.MEDIA_ID, mVid);
        }
    }

    /**
     * Same shape as LiveCardPanelShow with its own fixed key; the video id is the only parameter.
     */
    private static class LiveCardPanelClick extends BaseStatistics implements IConstantKeys {
        private String mEventKey = "livecard_continue_click";
        private String mVid;

        public LiveCardPanelClick(String vid) {
            mVid = vid;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(mEventKey)
                    .append(IConstantKeys.MEDIA_ID, mVid);
        }
    }

    /**
     * Sends its single constructor value under the type key, after the fixed event key.
     */
    private static class InlineSoundClick extends BaseStatistics implements IConstantKeys {
        private String mEventKey = "inline_sound_click";
        private String mType;

        public InlineSoundClick(String type) {
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(mEventKey)
                    .append(IConstantKeys.TYPE, mType);
        }
    }

    /**
     * Base for most events here. Fields are protected so that subclasses can assign the ones no
     * constructor sets. mResult starts at -1, which getEntity treats as absent.
     */
    public static class CommonController extends BaseStatistics implements IConstantKeys {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.MEDIA_ID, IConstantKeys.TYPE})
        public static final String PROMPT_CHANGE_SHOW = "prompt_change_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE})
        public static final String PLAY_SET = "play_set";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.MEDIA_ID})
        public static final String PROMPT_CHANGE_CLICK = "prompt_change_click";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE, IConstantKeys.POSITION,
                IConstantKeys.TYPE, IConstantKeys.RESULT})
        public static final String SMALL_WINDOW_CLICK = "small_window_click";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.VIDEO_TYPE})
        public static final String LOCK_SCREEN = "lock_screen";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE,
                IConstantKeys.POSITION})
        public static final String STOP = "stop";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE,
                IConstantKeys.POSITION})
        public static final String CONTINUE_PLAY = "continue_play";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE})
        public static final String SCREENSHOT = "screenshot";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String CHOOSE_EPISODE = "choose_episode";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String CHOOSE_EPISODE_RESULT = "choose_episode_result";
        @BaseStatistics.IStatistics(key = IConstantKeys.PLAY_ID)
        public static final String PLAY_LIST_SHOW = "play_list_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.RESULT})
        public static final String SET_OP_ED_PLAYER = "set_op_ed_player";

        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.VIDEO_TYPE,
                IConstantKeys.RESULT})
        public static final String CHANGE_SOUND = "change_sound";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.TYPE, IConstantKeys.VIDEO_TYPE,
                IConstantKeys.RESULT})
        public static final String CHANGE_BRIGHTNESS = "change_brightness";
        @BaseStatistics.IStatistics(key = {IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE, IConstantKeys.POSITION})
        public static final String PLAY_NEXT = "play_next";
        @BaseStatistics.IStatistics(key = {IConstantKeys.VIDEO_TYPE, IConstantKeys.POSITION})
        public static final String PLAY_PRE = "play_pre";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE, IConstantKeys.TYPE})
        public static final String PLAY_BACK = "play_back";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE})
        public static final String SCREEN_ON_TV = "screen_on_tv";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.VIDEO_TYPE})
        public static final String OPEN_DEVICE_LIST = "open_device_list";

        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String TV_PROGRAM_MENU = "tv_program_menu";//节目单点击
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String TV_PROGRAM_MENU_RESULT = "tv_program_menu_result";//节目单选择结果
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String TV_SELECT_CHANNEL = "tv_select_channel";//换频道点击
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.POSITION})
        public static final String TV_SELECT_CHANNEL_RESULT = "tv_select_channel_result";//换频道选择结果


        protected String mEventKey;
        protected String mType;
        protected String mPlayId;
        protected String mMediaId;
        protected String mTitle;
        protected String mVideoType;
        protected String mExt;

        /**
         * -1 means no result, and getEntity omits the result key for it, so -1 itself can never be
         * reported as a result.
         */
        protected int mResult = -1;

        protected String mPosition;



        /**
         * Four-argument form: no video type, media id, title or position, and result stays -1.
         */
        public CommonController(String eventKey, String playId, String type, String ext) {
            mEventKey = eventKey;
            mPlayId = playId;
            mType = type;
            mExt = ext;
        }

        /**
         * Form for controller actions: ext stays null, so no JSON merging happens.
         */
        public CommonController(String eventKey, String playId, String videoType, String type,String position) {
            mEventKey = eventKey;
            mPlayId = playId;
            mVideoType = videoType;
            mType = type;
            mPosition = position;
        }


        /**
         * Same as the five-argument form plus an int result; a result of -1 is treated as absent.
         */
        public CommonController(String eventKey, String playId, String videoType,  String type, String position, int result) {
            mEventKey = eventKey;
            mPlayId = playId;
            mVideoType = videoType;
            mType = type;
            mPosition = position;
            mResult = result;
        }

        /**
         * Form for content events: video type and position are left for subclasses to assign.
         */
        public CommonController(String eventKey, String playId, String mediaId, String title, String type, String ext) {
            mEventKey = eventKey;
            mPlayId = playId;
            mMediaId = mediaId;
            mType = type;
            mTitle = title;
            mExt = ext;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Every field except the event key is optional. Strings are appended only when
            // non-empty, so a null type or a "" position is left out entirely.
            StatisticsEntity statisticsEvent = new StatisticsEntity().setEventKey(mEventKey);
            if (!TextUtils.isEmpty(mPlayId)) {
                statisticsEvent.append(IConstantKeys.PLAY_ID, mPlayId);
            }
            if (!TextUtils.isEmpty(mType)) {
                statisticsEvent.append(IConstantKeys.TYPE, mType);
            }

            if (!TextUtils.isEmpty(mMediaId)) {
                statisticsEvent.append(IConstantKeys.MEDIA_ID, mMediaId);
            }

            if (!TextUtils.isEmpty(mTitle)) {
                statisticsEvent.append(IConstantKeys.TITLE, mTitle);
            }

            if (!TextUtils.isEmpty(mVideoType)) {
                statisticsEvent.append(IConstantKeys.VIDEO_TYPE, mVideoType);
            }

            if (!TextUtils.isEmpty(mPosition)) {
                statisticsEvent.append(IConstantKeys.POSITION, mPosition);
            }

            if (mResult != -1) {
                statisticsEvent.append(IConstantKeys.RESULT, String.valueOf(mResult));
            }

            // Only null skips merging; an empty ext string is still passed to parseExtParams and
            // turned into a LinkEntity.
            if (null != mExt) {
                parseExtParams(mExt,statisticsEvent);
            }

            return statisticsEvent;
        }

        /**
         * Wraps the string in a LinkEntity and reads that entity's own ext parameter. JSON is
         * therefore taken from an ext parameter inside the string, not from the string as a whole.
         */
        public static void parseExtParams(String ext, StatisticsEntity statisticsEvent) {
            parseExtParams(new LinkEntity(ext),statisticsEvent);
        }

        // 将链接中 ext 参数的 JSON 内容合并进统计参数
        public static void parseExtParams(LinkEntity entity, StatisticsEntity statisticsEvent) {
            // The String overload never passes null, but this overload is public and may receive
            // null from other callers.
            if(null == entity) {
                return;
            }

            if (!TxtUtils.isEmpty(entity.getParams(IConstantKeys.EXT))) {
                try {
                    // A new Gson is built on each call. The TypeToken asks for Map<String,
                    // Object>, so with Gson's default mapping JSON numbers arrive as Double; for
                    // example {"page":2} merges page as 2.0.
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<Map<String, Object>>() {}.getType();
                    //map需要保存扩展字段
                    Map map = gson.fromJson(entity.getParams(IConstantKeys.EXT), type);
                    if(null != map) {
                        // When a params map already exists, putAll overwrites its entries that
                        // share a key with the ext JSON. Otherwise the parsed map itself becomes
                        // the params.
                        if(statisticsEvent.getParams() != null) {
                            statisticsEvent.getParams().putAll(map);
                        } else {
                            statisticsEvent.setParams(map);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean reportEvent() {
            // Reporting is handed to AsyncTaskUtils.exeIOTask and true is returned at once, so the
            // result says nothing about whether the base reportEvent succeeded. The qualified
            // super call is needed inside the anonymous Runnable to reach
            // BaseStatistics.reportEvent rather than this override.
            AsyncTaskUtils.exeIOTask(new Runnable() {
                @Override
                public void run() {
                    CommonController.super.reportEvent();
                }
            });

            return true;
        }

    }

    /**
     * Play-start event on top of CommonController. The base adds play id, media id, title and ext
     * fields, and getEntity appends the rest without emptiness checks. PlayStart declares its own
     * mVideoType, hiding the inherited field, so video type is added only by this override.
     */
    public static class PlayStart extends CommonController {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.MEDIA_ID, IConstantKeys.PLAY_CP,
                IConstantKeys.CATEGORY, IConstantKeys.VIDEO_TYPE, IConstantKeys.IS_FIRST_PLAY,
                IConstantKeys.IS_DOWNLOADED, IConstantKeys.PLUGIN, IConstantKeys.PLUGIN_VER,
                IConstantKeys.MODULE_TYPE, IConstantKeys.FLAG})
        public static final String PLAY_START = "play_start";
        private String mCategory;
        private String mVideoType;
        private boolean mIsFirstPlay;
        private String mPluginName;
        private String mPluginVer;
        private String mPlayCp;
        private String mModuleType;

        private String mDetailId;
        private String mId;
        /**
         * Defaults kept when the short constructors are used; they are still sent, both as "-1".
         */
        private long mPlayStartTime = -1;
        private int mPlayStartType = -1;

        /**
         * -1000 marks position and play type as unset. They are sent as "-1000" unless the longest
         * constructor supplies values.
         */
        private int position = -1000;
        private int playType = -1000;

        /**
         * Longest form: chains to the sixteen-argument constructor, then sets position and play
         * type.
         */
        public PlayStart(String eventKey, String playId, String mediaId, String title, String category, String videoType, boolean isFirstPlay,
            String pluginName, String pluginVer, String playCp, String moduleType,String ext,String detailId, String id, long
            playStartTime, int startType, int mPosition, int mPlayType) {
            this(eventKey, playId, mediaId, title, category, videoType, isFirstPlay, pluginName, pluginVer, playCp,moduleType,ext,detailId,
                id, playStartTime, startType);
            position = mPosition;
            playType = mPlayType;
        }

        public PlayStart(String eventKey, String playId, String mediaId, String title, String category, String videoType, boolean isFirstPlay,
            String pluginName, String pluginVer, String playCp, String moduleType,String ext,String detailId, String id, long
            playStartTime, int startType) {
            this(eventKey, playId, mediaId, title, category, videoType, isFirstPlay, pluginName, pluginVer, playCp,moduleType,ext,detailId);
            mId = id;
            mPlayStartTime = playStartTime;
            mPlayStartType = startType;
        }

        public PlayStart(String eventKey, String playId, String mediaId, String title, String category,
                         String videoType, boolean isFirstPlay, String pluginName, String pluginVer, String playCp, String moduleType,String ext,String detailId) {
            // Type is passed as null, so play start events never carry the type key from the base.
            super(eventKey, playId, mediaId, title,null,ext);
            mPlayCp = playCp;
            mCategory = category;
            mVideoType = videoType;
            mIsFirstPlay = isFirstPlay;
            mPluginName = pluginName;
            mPluginVer = pluginVer;
            mModuleType = moduleType;
            mDetailId = detailId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();
            statisticsEvent.append(IConstantKeys.PLAY_CP, mPlayCp);
            statisticsEvent.append(IConstantKeys.CATEGORY, mCategory);
            statisticsEvent.append(IConstantKeys.VIDEO_TYPE, mVideoType);
            // Sent as "1" for a first play and "0" otherwise.
            statisticsEvent.append(IConstantKeys.IS_FIRST_PLAY, mIsFirstPlay ? "1" : "0");
            statisticsEvent.append(IConstantKeys.PLUGIN, mPluginName);
            statisticsEvent.append(IConstantKeys.PLUGIN_VER, mPluginVer);
            statisticsEvent.append(IConstantKeys.ID, mId);
            statisticsEvent.append(IConstantKeys.MODULE_TYPE, mModuleType);
            statisticsEvent.append(IConstantKeys.DETAIL_ID, mDetailId);
            // Numeric fields go through String.valueOf, so unset values appear as their sentinels
            // instead of being left out.
            statisticsEvent.append(IConstantKeys.PLAY_START_TIME, String.valueOf(mPlayStartTime));
            statisticsEvent.append(IConstantKeys.PLAY_START_TYPE, String.valueOf(mPlayStartType));

            statisticsEvent.append(IConstantKeys.POSITION,String.valueOf(position));
            statisticsEvent.append(IConstantKeys.PLAY_TYPE,String.valueOf(playType));

            return statisticsEvent;
        }
    }

    /**
     * End-of-play event. It reuses PlayStart's fields through its shortest constructor and adds ad
     * and video timing, so it also sends PlayStart's start time, start type, position and play
     * type sentinels.
     */
    public static class OnlinePlay extends PlayStart {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLAY_ID, IConstantKeys.PLAY_CP, IConstantKeys.CATEGORY,
                IConstantKeys.VIDEO_TYPE, IConstantKeys.MEDIA_ID, IConstantKeys.IS_DOWNLOADED,
                IConstantKeys.IS_PLAY_FRONT_ADVERTISEMENT, IConstantKeys.FRONT_ADVERTISEMENT_PLAY_DURATION,
                IConstantKeys.FRONT_ADVERTISEMENT_DURATION, IConstantKeys.AD_LOAD_DURATION, IConstantKeys.IS_PLAY_VIDEO,
                IConstantKeys.VIDEO_PLAY_DURATION, IConstantKeys.VIDEO_DURATION, IConstantKeys.VIDEO_END_DURATION,
                IConstantKeys.VIDEO_LOAD_DURATION, IConstantKeys.PLUGIN, IConstantKeys.PLUGIN_VER, IConstantKeys.ERROR,
                IConstantKeys.FLAG, IConstantKeys.IS_FIRST_PLAY})
        public static final String ONLINE_PLAY = "online_play";
        private boolean mIsPlayAd;//是否播放了前贴广告
        private long mAdPlayedTime; // 前贴广告播放时间
        private long mAdDuration; // 前贴广告时长
        private long mAdLoadTime; // 前贴广告加载耗时

        private boolean mIsRealPlayVideo; // 是否播放了视频
        private long mVideoPlayedTime; // 视频播放时长
        private long mVideoDuration; // 视频时长
        private long mVideoEndPosition; // 视频结束位置
        private long mVideoLoadTime; // 视频加载耗时

        /**
         * Varargs array from the caller; it is empty when no codes were given.
         */
        private int[] mError;

        public OnlinePlay(String eventKey, String playId, String mediaId, String title, String category, String videoType,
            String pluginName, String pluginVer, String playCp, boolean isPlayAd, long adPlayedTime, long adDuration,
            long adLoadTime, boolean isRealPlayVideo, long videoPlayedTime, long videoDuration, long videoEndPosition,
            long videoLoadTime,String moduleType,String ext,String detailId,int... error) {
            super(eventKey, playId, mediaId, title, category, videoType, false, pluginName, pluginVer, playCp,moduleType,ext,detailId);

            mAdPlayedTime = adPlayedTime;
            mAdDuration = adDuration;
            mAdLoadTime = adLoadTime;

            mVideoPlayedTime = videoPlayedTime;
            mVideoDuration = videoDuration;
            mVideoLoadTime = videoLoadTime;
            mVideoEndPosition = videoEndPosition;

            mIsPlayAd = isPlayAd;
            mIsRealPlayVideo = isRealPlayVideo;

            mError = error;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = super.getEntity();

            statisticsEvent.append(IConstantKeys.IS_PLAY_FRONT_ADVERTISEMENT, mIsPlayAd ? "1" : "0");
            // Values under 1000 are multiplied by 1000 and larger ones are sent as they are. An ad
            // played time of 15 is sent as "15000", 999 as "999000", and 15000 stays "15000".
            statisticsEvent.append(IConstantKeys.FRONT_ADVERTISEMENT_PLAY_DURATION,
                    String.valueOf(mAdPlayedTime < 1000 ? mAdPlayedTime * 1000 : mAdPlayedTime));
            statisticsEvent.append(IConstantKeys.FRONT_ADVERTISEMENT_DURATION,
                    String.valueOf(mAdDuration < 1000 ? mAdDuration * 1000 : mAdDuration));
            // Ad load time is sent only when an ad was played; otherwise "0" is sent whatever
            // value is stored.
            statisticsEvent.append(IConstantKeys.AD_LOAD_DURATION, mIsPlayAd ? String.valueOf(mAdLoadTime) : "0");

            statisticsEvent.append(IConstantKeys.IS_PLAY_VIDEO, mIsRealPlayVideo ? "1" : "0");
            statisticsEvent.append(IConstantKeys.VIDEO_PLAY_DURATION, String.valueOf(mVideoPlayedTime));
            statisticsEvent.append(IConstantKeys.VIDEO_DURATION, String.valueOf(mVideoDuration));
            statisticsEvent.append(IConstantKeys.VIDEO_END_DURATION, String.valueOf(mVideoEndPosition));
            statisticsEvent.append(IConstantKeys.VIDEO_LOAD_DURATION, String.valueOf(mVideoLoadTime));

            // A null or empty array adds nothing. Codes {5, 7} send error "5" and extra "7", and
            // any values after the second are ignored.
            if (null != mError && mError.length > 0) {
                statisticsEvent.append(IConstantKeys.ERROR, String.valueOf(mError[0]));
                if (mError.length > 1) {
                    statisticsEvent.append(IConstantKeys.EXTRA, String.valueOf(mError[1]));
                }
            }

            return statisticsEvent;
        }
    }

    /**
     * Play-address request events. One class serves both the start and end keys, and getEntity
     * branches on the key.
     */
    public static class VideoRequest extends BaseStatistics implements IConstantKeys {
        @BaseStatistics.IStatistics(key = {IConstantKeys.MEDIA_ID, IConstantKeys.WIFI_LEVEL})
        public static final String VIDEO_REQUEST_START = "video_request_start";
        @BaseStatistics.IStatistics(key = {IConstantKeys.MEDIA_ID, IConstantKeys.IS_SUCCESS, IConstantKeys
                .WIFI_LEVEL, IConstantKeys.REQUEST_TIME, IConstantKeys.ERROR})
        public static final String VIDEO_REQUEST_END = "video_request_end";
        private String mEventKey;
        private String mMediaId;
        private String mCp;
        private String mWifiLevel;
        private boolean mIsSuccess;
        private String mRequestTime;
        private String mError;

        public VideoRequest(String eventKey, String mediaId, String cp, String wifiLevel) {
            mEventKey = eventKey;
            mMediaId = mediaId;
            mCp = cp;
            mWifiLevel = wifiLevel;
        }

        public VideoRequest(String eventKey, String mediaId, String cp, String wifiLevel, boolean isSuccess,
            String requestTime, String error) {
            mEventKey = eventKey;
            mMediaId = mediaId;
            mCp = cp;
            mWifiLevel = wifiLevel;
            mIsSuccess = isSuccess;
            mRequestTime = requestTime;
            mError = error;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Media id, cp and wifi level are appended for both keys without emptiness checks.
            StatisticsEntity statisticsEvent = new StatisticsEntity().setEventKey(mEventKey)
                    .append(IConstantKeys.MEDIA_ID, mMediaId)
                    .append(IConstantKeys.CP, mCp)
                    .append(IConstantKeys.WIFI_LEVEL, mWifiLevel);

            // Compares with equals, so any key other than VIDEO_REQUEST_END gets only the start
            // fields.
            if (VIDEO_REQUEST_END.equals(mEventKey)) {
                statisticsEvent.append(IConstantKeys.REQUEST_TIME, mRequestTime);
                if (mIsSuccess) {
                    statisticsEvent.append(IConstantKeys.IS_SUCCESS, IConstantKeys.FLAG_SUCCESS);
                } else {
                    statisticsEvent.append(IConstantKeys.IS_SUCCESS, IConstantKeys.FLAG_FAILED)
                            .append(IConstantKeys.ERROR, mError);
                }
            }

            return statisticsEvent;
        }
    }

    /**
     * Plugin install events; one class serves both keys, and getEntity adds the result fields only
     * for the finish key.
     */
    public static class PluginInstallation extends BaseStatistics implements IConstantKeys {
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLUGIN, IConstantKeys.PLUGIN_VER})
        public static final String PLUGIN_INSTALL_START = "plugin_install_start";
        @BaseStatistics.IStatistics(key = {IConstantKeys.PLUGIN, IConstantKeys.PLUGIN_VER, IConstantKeys
                .IS_SUCCESS, IConstantKeys.INSTALL_TIME})
        public static final String PLUGIN_INSTALL_FINISH = "plugin_install_finish";
        private String mEventKey;
        private String mPluginName;
        private String mPluginVersion;
        private boolean mIsSuccess;
        private String mInstallTime;

        public PluginInstallation(String eventKey, String pluginName, String pluginVersion, boolean isSuccess, String
                installTime) {
            mEventKey = eventKey;
            mPluginName = pluginName;
            mPluginVersion = pluginVersion;
            mIsSuccess = isSuccess;
            mInstallTime = installTime;
        }

        public PluginInstallation(String eventKey, String pluginName, String pluginVersion) {
            mEventKey = eventKey;
            mPluginName = pluginName;
            mPluginVersion = pluginVersion;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity statisticsEvent = new StatisticsEntity().setEventKey(mEventKey)
                    .append(IConstantKeys.PLUGIN, mPluginName)
                    .append(IConstantKeys.PLUGIN_VER, mPluginVersion);

            // Success is encoded as "1" and failure as "2", the same values as
            // PLUGIN_INSTALL_SUCCESS and PLUGIN_INSTALL_FAILED, though the literals are written
            // directly.
            if (PLUGIN_INSTALL_FINISH.equals(mEventKey)) {
                statisticsEvent.append(IConstantKeys.INSTALL_TIME, mInstallTime)
                        .append(IConstantKeys.IS_SUCCESS, mIsSuccess ? "1" : "2");
            }

            return statisticsEvent;
        }
    }

    /**
     * Builder-style event for the play-failure screens. The setters return this for chaining, and
     * getEntity writes only non-empty fields straight into the entity's params map.
     */
    public static class PlayErrorStatistics extends BaseStatistics implements IConstantKeys {
        public static final String VALUE_BAN_RETRY = "ban_retry";
        public static final String VALUE_CAN_RETRY = "can_retry";
        public static final String VALUE_RETRIED = "retried";
        public static final String VALUE_CAID_CUSTOM = "fail_play_recommend";

        @BaseStatistics.IStatistics(key = {IConstantKeys.RETRY_NUM, IConstantKeys.VIDEO_TYPE, IConstantKeys.MODULE_TYPE,
                IConstantKeys.PLAY_CP, IConstantKeys.PLUGIN_VER, IConstantKeys.PLUGIN, IConstantKeys.SHOW_TYPE,
                IConstantKeys.ERROR, IConstantKeys.EXTRA, IConstantKeys.POSITION})
        public static final String FAIL_PLAY_SHOW = "fail_play_show";
        @BaseStatistics.IStatistics(key = {IConstantKeys.VIDEO_TYPE, IConstantKeys.PLAY_CP, IConstantKeys.TARGET_ID_1,
                IConstantKeys.TARGET_ID_2, IConstantKeys.IS_RECOMMEND, IConstantKeys.MEDIA_ID})
        public static final String FAIL_PLAY_NOTICE_SHOW = "fail_play_notice_show";
        @BaseStatistics.IStatistics(key = IConstantKeys.VIDEO_TYPE)
        public static final String FAIL_PLAY_NOTICE_CLICK = "fail_play_notice_click";
        @BaseStatistics.IStatistics(key = {IConstantKeys.VIDEO_TYPE, IConstantKeys.MODULE_TYPE, IConstantKeys.PLAY_CP,
                IConstantKeys.PLUGIN_VER, IConstantKeys.PLUGIN, IConstantKeys.ERROR, IConstantKeys.EXTRA,
                IConstantKeys.POSITION})
        public static final String FEEDBACK_PLAY_CLICK = "feedback_play_click";
        @BaseStatistics.IStatistics(key = {IConstantKeys.VIDEO_TYPE, IConstantKeys.MODULE_TYPE, IConstantKeys.PLAY_CP,
                IConstantKeys.RETRY_NUM, IConstantKeys.POSITION})
        public static final String RETRY_PLAY_CLICK = "retry_play_click";
        @BaseStatistics.IStatistics(key = IConstantKeys.VIDEO_TYPE)
        public static final String RECOMMEND_PLAY_CLICK = "recommend_play_click";

        private String eventKey;
        private String retryNum;
        private String errorCode;
        private String mPosition;
        private String videoType;
        private String moduleType;
        private String playCp;
        private String pluginVer;
        private String pluginName;
        private String showType;
        private String extraMsg;
        private String targetId1;
        private String targetId2;
        private String isRecommend;
        private String videoId;

        /**
         * Only the key is required; every other field is optional and starts null.
         */
        public PlayErrorStatistics(String eventKey) {
            this.eventKey = eventKey;
        }

        public PlayErrorStatistics setPosition(String position) {
            mPosition = position;
            return this;
        }

        public PlayErrorStatistics setVideoType(String videoType) {
            this.videoType = videoType;
            return this;
        }

        public PlayErrorStatistics setModuleType(String moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public PlayErrorStatistics setPlayCp(String playCp) {
            this.playCp = playCp;
            return this;
        }

        public PlayErrorStatistics setPluginVer(String pluginVer) {
            this.pluginVer = pluginVer;
            return this;
        }

        public PlayErrorStatistics setPlugin(String pluginName) {
            this.pluginName = pluginName;
            return this;
        }

        public PlayErrorStatistics setShowType(String showType) {
            this.showType = showType;
            return this;
        }

        public PlayErrorStatistics setError(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public PlayErrorStatistics setExtra(String extraMsg) {
            this.extraMsg = extraMsg;
            return this;
        }

        public PlayErrorStatistics setRetryNum(String retryNum) {
            this.retryNum = retryNum;
            return this;
        }

        public PlayErrorStatistics setTargetId1(String targetId1) {
            this.targetId1 = targetId1;
            return this;
        }

        public PlayErrorStatistics setTargetId2(String targetId2) {
            this.targetId2 = targetId2;
            return this;
        }

        public PlayErrorStatistics setIsRecommend(String isRecommend) {
            // Normalises to "yes" or "no": "1" or "false" both become "yes", while null or ""
            // becomes "no".
            this.isRecommend = TxtUtils.isEmpty(isRecommend)? "no" : "yes";
            return this;
        }

        public PlayErrorStatistics setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The puts go directly into getParams(), which relies on a new StatisticsEntity having
            // a non-null params map.
            StatisticsEntity entity = new StatisticsEntity().setEventKey(eventKey);
            if (!TxtUtils.isEmpty(videoType)) {
                entity.getParams().put(IConstantKeys.VIDEO_TYPE, videoType);
            }
            if (!TxtUtils.isEmpty(moduleType)) {
                entity.getParams().put(IConstantKeys.MODULE_TYPE, moduleType);
            }
            if (!TxtUtils.isEmpty(playCp)) {
                entity.getParams().put(IConstantKeys.PLAY_CP, playCp);
            }
            if (!TxtUtils.isEmpty(pluginName)) {
                entity.getParams().put(IConstantKeys.PLUGIN, pluginName);
            }
            if (!TxtUtils.isEmpty(pluginVer)) {
                entity.getParams().put(IConstantKeys.PLUGIN_VER, pluginVer);
            }
            if (!TxtUtils.isEmpty(showType)) {
                entity.getParams().put(IConstantKeys.SHOW_TYPE, showType);
            }
            if (!TxtUtils.isEmpty(errorCode)) {
                entity.getParams().put(IConstantKeys.ERROR, errorCode);
            }
            if (!TxtUtils.isEmpty(extraMsg)) {
                entity.getParams().put(IConstantKeys.EXTRA, extraMsg);
            }
            if (!TxtUtils.isEmpty(retryNum)) {
                entity.getParams().put(IConstantKeys.RETRY_NUM, retryNum);
            }
            if (!TxtUtils.isEmpty(targetId1)) {
                entity.getParams().put(IConstantKeys.TARGET_ID_1, targetId1);
            }
            if (!TxtUtils.isEmpty(targetId2)) {
                entity.getParams().put(IConstantKeys.TARGET_ID_2, targetId2);
            }
            if (!TxtUtils.isEmpty(isRecommend)) {
                entity.getParams().put(IConstantKeys.IS_RECOMMEND, isRecommend);
            }
            if (!TxtUtils.isEmpty(mPosition)) {
                entity.getParams().put(IConstantKeys.POSITION, mPosition);
            }
            if (!TxtUtils.isEmpty(videoId)) {
                // The video id is sent under the media id key.
                entity.getParams().put(IConstantKeys.MEDIA_ID, videoId);
            }

            return entity;
        }
    }

    /**
     * Most entries are the parameter names used as keys in StatisticsEntity. A few, such as
     * FLAG_SUCCESS, FLAG_FAILED and the TYPE_TAG values, are parameter values rather than names.
     */
    public interface IConstantKeys {
        String PLAY_ID = "play_id";
        String MEDIA_ID = "media_id";
        String ID = "id";
        String CP = "cp";
        String WIFI_LEVEL = "wifi_level";
        String IS_SUCCESS = "is_success";
        String ERROR = "error";
        String CATEGORY = "category";
        String IS_FIRST_PLAY = "is_first_play";
        String PLUGIN = "plugin";
        String PLAY_CP = "play_cp";
        String PLUGIN_VER = "plugin_ver";
        String VIDEO_TYPE = "video_type";
        String TYPE = "type";
        String POSITION = "position";
        String USER_ID = "user_id";
        String IS_LIKE_MORE = "is_like_more";
        String IS_CANCEL_LIKE= "is_cancel_like";
        String SHARE_POSITION= "share_position";
        String CAID = "caID";

        /**
         * Name of the link parameter that parseExtParams reads JSON from.
         */
        String EXT = "ext";
        
        String REQUEST_TIME = "request_time";

        String TITLE = "title";

        String IS_DOWNLOADED = "is_downloaded";

        String IS_PLAY_FRONT_ADVERTISEMENT = "is_play_front_advertisement";
        String FRONT_ADVERTISEMENT_PLAY_DURATION = "front_advertisement_play_duration";
        String FRONT_ADVERTISEMENT_DURATION = "front_advertisement_duration";
        String AD_LOAD_DURATION = "ad_load_duration";

        String IS_PLAY_VIDEO = "is_play_video";
        String VIDEO_PLAY_DURATION = "video_play_duration";
        String VIDEO_DURATION = "video_duration";
        /**
         * OnlinePlay sends its video end position under this name.
         */
        String VIDEO_END_DURATION = "end_duration";
        String VIDEO_LOAD_DURATION = "video_load_duration";

        String INSTALL_TIME = "install_time";
        String JUST_PLAY = "just_play";
        String PLAY_START_TIME = "play_start_time";
        String PLAY_START_TYPE = "play_start_type";
        String PLAY_TYPE = "play_type";

        String CHANGE_BEFORE = "change_before";
        String CHANGE_AFTER = "change_after";

        String EXTRA = "extra";
        String RESULT = "result";
        String DIRECTION = "direction";

        String RESOLUTION_SWITCH = "switch";
        String RESOLUTION_SUGGESTION = "suggestion"; // 分辨率推荐提示

        String FLAG = "flag";
        String PLUGIN_INSTALL_SUCCESS = "1";
        String PLUGIN_INSTALL_FAILED = "2";

        String DATA_SIZE = "data_size";

        String IS_RECOMMEND = "is_recommend";
        String RETRY_NUM = "retry_num";
        String SHOW_TYPE = "show_type";
        String TARGET_ID_1 = "targetid1";
        String TARGET_ID_2 = "targetid2";

        /**
         * VideoRequest uses these two values for is_success on end events.
         */
        String FLAG_SUCCESS = "1";
        String FLAG_FAILED = "2";

        String ORIENTATION = "orientation";
        String EVENT_TYPE_FULL_SCREEN = "1";
        String EVENT_TYPE_SECOND_PAGE = "2";

        String TYPE_TAG_DEFAULT = "-1";
        String TYPE_TAG_0 = "0";
        String TYPE_TAG_1 = "1";
        String TYPE_TAG_2 = "2";
        String TYPE_TAG_3 = "3";
        String TYPE_TAG_4 = "4";
        String TYPE_TAG_5 = "5";

        String DETAIL_ID= "detail_id";   //详情页id
        String SAVE_DATAFLOW="save_dataflow";

        String ONLINE_TYPE = "online";
        String OFFLINE_TYPE = "offline";

        String MODULE_TYPE = "module_type";

    }

    public enum ModuleType{
        ONLINE,
        OFFLINE,
        CHILD,
        BANNER,
        XVIDEO_FULLSCREEN,
        XVIDEO_SECOND_FULLSCREEN,
        UNKNOWN

    }

    /**
     *  position 参数
     */
    public static class PlayPosition {
        /**
         * String values defined for the position parameter, which the event classes accept as free
         * strings.
         */
        public static final String POSITION_PORTRAIT = "0";
        public static final String POSITION_FULLSCREEN = "1";
        public static final String POSITION_INLINE = "2";
        public static final String POSITION_PIP = "3";
    }
}
