/*
 * Sends the offline-download statistics events. Each static report method builds one event object
 * and calls reportEvent on it. The event classes fill a StatisticsEntity in getEntity, and each
 * subclass appends its own keys after calling super. OfflineBaseStatistic adds the page and video
 * type. OfflineEventBaseStatistic adds a per-event ID, media id, success flag, resolution and
 * error code. Page tags are turned into reported page names through FROM_POSITION_LIST. Optional
 * fields are left out by leaving them at null or -1.
 */
package com.pritenor.video.offline;

import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;

public class OfflineReport extends FReport {

    //  离线下载统计 FROM_POSITION
    public static final String FROM_POSITION_LONG_VIDEO_DETAIL_PAGE = "long_video_detail_page";
    public static final String FROM_POSITION_NEW_SEARCH_PAGE = "new_search_page";
    public static final String FROM_POSITION_SHORT_VIDEO_DETAIL_PAGE = "short_video_detail_page";
    public static final String FROM_POSITION_HOME_MAIN_PAGE = "home_main_page";
    public static final String FROM_POSITION_HOME_HOT_PAGE = "home_hot_page";
    public static final String FROM_POSITION_HOME_MINE_PAGE = "home_mine_page";
    public static final String FROM_POSITION_MY_OFFLINE_PAGE = "my_offline_page";
    public static final String FROM_POSITION_FINISHED_OFFLINE_PAGE = "finished_offline_page";
    public static final String FROM_POSITION_UNFINISHED_OFFLINE_PAGE = "unfinished_offline_page";


    //离线下载 VIDEO_TYPE
    public static final int TYPE_VIDEO_LONG = 0;
    public static final int TYPE_VIDEO_SHORT = 3;

    //业务结果
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;

    /**
     * Maps short page tags to the page names that are reported; it is filled once in the static
     * block below and is not changed afterwards.
     */
    private static final HashMap<String, String> FROM_POSITION_LIST;
    public static final int ERROR_CODE_OK = 4000;

    public static final String ERROR_CODE_FLV_CD_NOT_SUPPORT_URL = "NOT_SUPPORT_URL";
    public static final String ERROR_CODE_FLV_CD_CAN_NOT_PLAY = "CAN_NOT_PLAY";
    public static final String ERROR_CODE_FLV_CD_ENCRYPTED = "NEED_PWD";
    public static final String ERROR_CODE_FLV_CD_NEED_PAY = "NEED_PAY";
    public static final String ERROR_CODE_FLV_CD_FRIEND_VIDEO = "FRIEND_VIDEO";
    public static final String ERROR_CODE_FLV_CD_PARSE_ERROR = "PARSE_ERROR";
    static
    {
        // For example "Search" maps to "new_search_page"; a tag that is not listed maps to null,
        // and the event is then sent without offline_from_page.
        FROM_POSITION_LIST = new HashMap<>();
        FROM_POSITION_LIST.put("VideoLong",FROM_POSITION_LONG_VIDEO_DETAIL_PAGE);
        FROM_POSITION_LIST.put("VideoShort",FROM_POSITION_SHORT_VIDEO_DETAIL_PAGE);
        FROM_POSITION_LIST.put("Search",FROM_POSITION_NEW_SEARCH_PAGE);
        FROM_POSITION_LIST.put("Main",FROM_POSITION_HOME_MAIN_PAGE);
        FROM_POSITION_LIST.put("Hot",FROM_POSITION_HOME_HOT_PAGE);
        FROM_POSITION_LIST.put("Mine",FROM_POSITION_HOME_MINE_PAGE);
        FROM_POSITION_LIST.put("MyOffline",FROM_POSITION_MY_OFFLINE_PAGE);
        FROM_POSITION_LIST.put("FinishedOffline",FROM_POSITION_FINISHED_OFFLINE_PAGE);
        FROM_POSITION_LIST.put("UNFinishedOffline",FROM_POSITION_UNFINISHED_OFFLINE_PAGE);


    }
    public static final HashMap<String, Integer> ERROR_CODE_LIST;

    static {
        // Turns the string error codes into the numbers 3001 to 3006; the separate int constants
        // 3007 to 3011 continue that range. A string that is not listed gives null.
        ERROR_CODE_LIST = new HashMap<>();
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_NOT_SUPPORT_URL, 3001);
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_CAN_NOT_PLAY, 3002);
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_NEED_PAY, 3003);
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_ENCRYPTED, 3004);
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_FRIEND_VIDEO, 3005);
        ERROR_CODE_LIST.put(ERROR_CODE_FLV_CD_PARSE_ERROR, 3006);
    }

    public static final int ERROR_CODE_FLVCD_IS_NULL = 3011;
    public static final int ERROR_CODE_OFFLINE_CHANNEL_URL_EMPTY = 3010;
    public static final int ERROR_CODE_OFFLINE_TASK_NOT_EXIST = 3009;
    public static final int ERROR_CODE_OFFLINE_RESPONSE_EMPTY = 3008;
    public static final int ERROR_CODE_OFFLINE_CHANNEL_UNKNOWN = 3007;

    /**
     * Each constant is passed to setEventKey as the event name by one event class.
     */
    private static final String EVENT_MY_OFFLINE_START = "my_offline_start";
    private static final String EVENT_OFFLINE_CLEAN_SPACE = "offline_clean_space";
    private static final String EVENT_OFFLINE_CHOICE_SHOW = "offline_choice_show";
    private static final String EVENT_OFFLINE_DOWNLOAD_CLICK = "offline_download_click";
    private static final String EVENT_OFFLINE_TASK_ADD = "offline_task_add";
    private static final String EVENT_OFFLINE_CHANNEL_REQUEST = "offline_channel_request";
    private static final String EVENT_OFFLINE_TASK_SUBMIT = "offline_task_submit";
    private static final String EVENT_OFFLINE_TASK_START = "offline_task_start";
    private static final String EVENT_OFFLINE_INNER_TASK_REQUEST_URL = "offline_inner_task_request_url";
    private static final String EVENT_OFFLINE_TASK_RESULT = "offline_task_result";

    /**
     * fromPage is looked up in FROM_POSITION_LIST, so "MyOffline" is reported as "my_offline_page"
     * and an unknown tag leaves the page out.
     */
    public static void reportMyOfflineStart (String fromPage){
        new MyOfflineStart(FROM_POSITION_LIST.get(fromPage)).reportEvent();
    }


    public static void reportCleanSpaceClick(String fromPage){
        new CleanSpaceClick(FROM_POSITION_LIST.get(fromPage)).reportEvent();
    }

    /**
     * Unlike the report methods around it, this one passes fromPage unchanged, without the
     * FROM_POSITION_LIST lookup.
     */
    public static void reportOfflineChoiceShow(String fromPage, int videoType){
        new OfflineChoiceShow(fromPage, videoType).reportEvent();
    }

    public static void reportOfflineDownloadClick(String fromPage, int videoType, String resolution, int selectCount){
        new OfflineDownloadClick(FROM_POSITION_LIST.get(fromPage), videoType, resolution, selectCount).reportEvent();
    }
    /**
     * Like the other report methods, each one below builds a single event and sends it at once;
     * none of them keeps state between calls.
     */
    public static void reportOfflineTaskAdd(int videoType, String resolution, String mediaID, int isSuccess){
        new OfflineTaskAdd(videoType, resolution, mediaID, isSuccess).reportEvent();
    }

    public static void reportOfflineChannelRequest(String mediaID, int videoType, String resolution, int isSuccess, int errorCode){
        new OfflineChannelRequest(mediaID, videoType, resolution, isSuccess, errorCode).reportEvent();
    }
    public static void reportOfflineTaskSubmit(String mediaID, int videoType, String cp, String resolution, int isSuccess){
        new OfflineTaskSubmit(mediaID, videoType, cp, resolution, isSuccess).reportEvent();
    }
    public static void reportOfflineTaskStart(String mediaID, int videoType, String category, String resolution, int isSuccess, int errorCode){
        new OfflineTaskStart(mediaID, videoType, category, resolution, isSuccess, errorCode).reportEvent();
    }
    public static void reportOfflineInnerTaskRequestUrl(String mediaID, int isSuccess, int errorCode){
        new OfflineInnerTaskRequestUrl(mediaID, isSuccess, errorCode).reportEvent();
    }
    public static void reportOfflineTaskResult(String mediaID, int videoType, String cp, String category, String failedCps, int isSuccess, int errorCode){
        new OfflineTaskResult(mediaID, videoType, cp, category, failedCps, isSuccess, errorCode).reportEvent();
    }




    /**
     * Later checks win, so a tag with both "Search" and "VideoLong" gives "VideoLong".
     * "UNFinishedOffline" is checked after "FinishedOffline" and gives itself. Returns null when
     * nothing matches. currentTag must not be null.
     */
    public static String getReferCode(String currentTag){
        String referCode = null;
        if(currentTag.contains("Search")){
            referCode = "Search";
        }
        if (currentTag.contains("VideoShort")){
            referCode = "VideoShort";
        }
        if(currentTag.contains("VideoLong")){
            referCode = "VideoLong";
        }
        if (currentTag.contains("FinishedOffline")){
            referCode = "FinishedOffline";
        }
        if (currentTag.contains("UNFinishedOffline")){
            referCode = "UNFinishedOffline";
        }
        return referCode;
    }

    /**
     * VideoLong is checked first, so a tag containing both "VideoLong" and "VideoShort" gives
     * TYPE_VIDEO_LONG (0). An empty tag, or a tag with neither name, gives -1, and that type is
     * then left out of the event.
     */
    public static int getVideoType(String currentTag){
        if(TxtUtils.isEmpty(currentTag)){
            return -1;
        }
        if(currentTag.contains("VideoLong")){
            return TYPE_VIDEO_LONG;
        }
        if(currentTag.contains("VideoShort")){
            return TYPE_VIDEO_SHORT;
        }
        return -1;
    }


    /*************************    公共字段OfflineBaseStatistic   start  ***************************/

    private static class OfflineBaseStatistic extends BaseStatistics {
        /**
         * Used as the event key in getEntity; set once by the constructor.
         */
        public String EVENT_NAME;
        public String fromPage;
        /**
         * -1 means not set. TYPE_VIDEO_LONG is 0, so it is still sent, because only -1 is skipped.
         */
        public int videoType = -1;


        private OfflineBaseStatistic(String name) {
            EVENT_NAME = name;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Builds the common part: the event key always, then offline_from_page only if
            // fromPage is not null, and video_type only if it is not -1.
            StatisticsEntity se = new StatisticsEntity().setEventKey(EVENT_NAME);
            if (fromPage != null) {
                se.append("offline_from_page", fromPage);
            }
            // For example videoType 3 appends video_type "3", while the default -1 appends
            // nothing.
            if (videoType != -1) {
                se.append("video_type", String.valueOf(videoType));
            }
            return se;
        }
    }

    /*************************  公共字段OfflineBaseStatistic  finish  ***************************/

    /*************************  点击我的页离线start  ***************************/
    public static class MyOfflineStart extends OfflineBaseStatistic {

        public MyOfflineStart(String fromPage){
            super(EVENT_MY_OFFLINE_START);
            this.fromPage = fromPage;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }

    }

    /*************************  点击我的页离线   finish  ***************************/


    /*************************  点击缓存列表顶部清理start  ***************************/
    public static class CleanSpaceClick extends OfflineBaseStatistic {

        public CleanSpaceClick(String fromPage){
            super(EVENT_OFFLINE_CLEAN_SPACE);
            this.fromPage = fromPage;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }

    }

    /*************************  点击缓存列表顶部清理   finish  ***************************/


    /*************************  进入离线下载分集选择页面start  ***************************/
    public static class OfflineChoiceShow extends OfflineBaseStatistic {

        /**
         * Both fields are set, so the event carries the page exactly as the caller passed it,
         * together with the video type.
         */
        public OfflineChoiceShow(String fromPage, int type){
            super(EVENT_OFFLINE_CHOICE_SHOW);
            this.fromPage = fromPage;
            this.videoType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }

    }

    /*************************  进入离线下载分集选择页面  finish  ***************************/


    /*************************  点击离线下载下载按钮 start ***************************/
    public static class OfflineDownloadClick extends OfflineBaseStatistic {
        /**
         * This resolution belongs to this class alone; OfflineDownloadClick extends
         * OfflineBaseStatistic, not OfflineEventBaseStatistic.
         */
        private String resolution;
        private int selectCount;

        public OfflineDownloadClick(String fromPage, int videoType, String resolution, int selectCount) {
            super(EVENT_OFFLINE_DOWNLOAD_CLICK);
            this.fromPage = fromPage;
            this.videoType = videoType;
            this.resolution = resolution;
            this.selectCount = selectCount;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity se = super.getEntity();
            // Both keys are always appended; the + "" turns a null resolution into the text
            // "null", unlike the event base class, which leaves a null resolution out.
            se.append("resolution", resolution + "");
            se.append("number", selectCount+"");
            return se;
        }
    }

    /*************************  点击离线下载下载按钮 finish  ***************************/

    /*************************  公共字段OfflineEventBaseStatistic   start  ***************************/
    private static class OfflineEventBaseStatistic extends OfflineBaseStatistic {
        /**
         * Per-event identifier; a fresh value is built in each constructor call.
         */
        public String ID;
        public String mediaID;
        public String resolution;
        public int isSuccess;
        public int errorCode = -1;

        private OfflineEventBaseStatistic(String name, String mediaID, int isSuccess) {
            super(name);
            // Concatenates the DeviceUtils.getImeiMd5 result for the device's IMEI id, the current
            // time in milliseconds and mediaID. For example, a prefix "abc", time 1000 and mediaID
            // "m1" give "abc1000m1".
            ID = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkConfig.getInstance().getAppContext()))+System.currentTimeMillis()+mediaID;
            this.mediaID = mediaID;
            this.isSuccess = isSuccess;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // ID, media_id and is_success are always appended after the base keys, and is_success
            // is sent as a number string such as "1" or "2".
            StatisticsEntity se = super.getEntity()
                    .append("ID", this.ID)
                    .append("media_id", this.mediaID)
                    .append("is_success", isSuccess + "");
            if (resolution != null) {
                se.append("resolution", resolution);
            }
            // -1 is the value meaning not set, so the error key appears only when a constructor
            // stores a real code; ERROR_CODE_OK (4000) is still sent.
            if (errorCode != -1){
                se.append("error", errorCode+"");
            }
            return se;
        }

        @Override
        public String toString() {
            // Lists only the fields of this class and its base class; the fields that subclasses
            // add, such as cp, are not shown.
            return "OfflineEventBaseStatistic{" +
                    "EVENT_NAME='" + EVENT_NAME + '\'' +
                    ", fromPage='" + fromPage + '\'' +
                    ", videoType=" + videoType +
                    ", ID='" + ID + '\'' +
                    ", mediaID='" + mediaID + '\'' +
                    ", resolution='" + resolution + '\'' +
                    ", isSuccess=" + isSuccess +
                    ", errorCode=" + errorCode +
                    '}';
        }
    }

    /*************************  公共字段OfflineEventBaseStatistic   finish  ***************************/

    /*************************  添加到下载任务start  ***************************/
    private static class OfflineTaskAdd extends OfflineEventBaseStatistic{

        /**
         * errorCode keeps its default of -1, so this event never carries an error key.
         */
        public OfflineTaskAdd(int videoType, String resolution, String mediaID, int isSuccess){
            super(EVENT_OFFLINE_TASK_ADD, mediaID, isSuccess);
            this.videoType = videoType;
            this.resolution = resolution;

        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }
    }

    /*************************  添加到下载任务finish  ***************************/


    /*************************  获取视频塞选渠道start  ***************************/
    private static class OfflineChannelRequest extends OfflineEventBaseStatistic{

        /**
         * Every argument is stored, so the event has all the base keys plus error unless the
         * caller passes -1.
         */
        public OfflineChannelRequest(String mediaID, int videoType, String resolution, int isSuccess, int errorCode) {
            super(EVENT_OFFLINE_CHANNEL_REQUEST, mediaID, isSuccess);
            this.errorCode = errorCode;
            this.videoType = videoType;
            this.resolution = resolution;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }
    }

    /*************************  获取视频塞选渠道finish  ***************************/


    /*************************  渠道提交，调用渠道sdk提交新视频环节 start  ***************************/
    public static class OfflineTaskSubmit extends OfflineEventBaseStatistic {
        private String cp;

        public OfflineTaskSubmit(String mediaID, int videoType, String cp, String resolution, int isSuccess){
            super(EVENT_OFFLINE_TASK_SUBMIT, mediaID, isSuccess);
            this.videoType = videoType;
            this.cp = cp;
            this.resolution = resolution;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity se = super.getEntity();
            // CP is appended after all the inherited keys.
            se.append("CP", cp);
            return se;
        }

    }

    /*************************  渠道提交，调用渠道sdk提交新视频环节 finish  ***************************/


    /*************************  调用cp方sdk开始下载任务环节 start  ***************************/
    public static class OfflineTaskStart extends OfflineEventBaseStatistic {
        private String vendorInfo;

        public OfflineTaskStart(String mediaID, int videoType, String category, String resolution, int isSuccess, int errorCode) {
            super(EVENT_OFFLINE_TASK_START, mediaID, isSuccess);
            this.videoType = videoType;
            // The category argument is stored as vendorInfo and sent under the key "category".
            this.vendorInfo = category;
            this.resolution = resolution;
            this.errorCode = errorCode;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity se = super.getEntity();
            se.append("category", vendorInfo);
            return se;
        }
    }

    /*************************  调用cp方sdk开始下载任务环节 finish  ***************************/

    /*************************  内部任务请求下载地址 start  ***************************/
    public static class OfflineInnerTaskRequestUrl extends OfflineEventBaseStatistic{

        /**
         * videoType and resolution keep their defaults of -1 and null, so this event carries only
         * ID, media_id, is_success and, when set, error.
         */
        public OfflineInnerTaskRequestUrl(String mediaID, int isSuccess, int errorCode) {
            super(EVENT_OFFLINE_INNER_TASK_REQUEST_URL, mediaID, isSuccess);
            this.errorCode = errorCode;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return super.getEntity();
        }
    }

    /*************************  内部任务请求下载地址 finish  ***************************/

    /*************************  离线任务处理结果 start  ***************************/
    public static class OfflineTaskResult extends OfflineEventBaseStatistic {
        private String cp;
        private String vendorInfo;
        private String failedCps;

        public OfflineTaskResult(String mediaID, int videoType, String cp, String category, String failedCps, int isSuccess, int errorCode) {
            super(EVENT_OFFLINE_TASK_RESULT, mediaID, isSuccess);
            this.videoType = videoType;
            this.cp = cp;
            this.vendorInfo = category;
            this.failedCps = failedCps;
            this.errorCode = errorCode;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity se = super.getEntity();
            // CP, category and failed_cps are added in that order after the inherited keys, with
            // no null checks.
            se.append("CP", cp).append("category", vendorInfo).append("failed_cps", failedCps);
            return se;
        }
    }
}
