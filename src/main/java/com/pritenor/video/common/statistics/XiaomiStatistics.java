/*
 * Holds the category, key, parameter-name and value strings that label statistics events, along
 * with the shared initialed flag and a small builder for event maps. reportStatistics takes a map
 * built with StatisticsEntity.append and hands the same map first to TrackerUtils.trackBusiness,
 * which enriches it, and then to TrackerUtils.trackMiDev. The nested V3 interfaces group more
 * constants by role: category, key, value and parameter name.
 */
package com.pritenor.video.common.statistics;

import android.content.Context;

import com.pritenor.video.common.internal.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class XiaomiStatistics {
    /**
     * Takes the application id from AppConfig, so it follows whatever id the build defines.
     */
    public static final String PACKAGE_NAME_MIUI_VIDEO = AppConfig.APPLICATION_ID;
    public static final String STREAM = "stream";
    public static final String CHANNEL = "miphone";
    public static final String MiMarket_CHANNEL = "mimarket-v5";

    /**
     * CAT_ values name event categories. CAT_WEBAPI_LOG is also the event name under which
     * TrackerUtils sends every OneTrack event.
     */
    public static final String CAT_USER = "v2_user";
    public static final String CAT_FEED = "v2_feed";
    public static final String CAT_DETAIL = "v2_detail";
    public static final String CAT_WEBAPI_LOG = "fast_webapi_log";
    public static final String CAT_WORKMANAGER_JOB = "workmanager_job";
    public static final String CAT_LOCAL_PLAY = "v2_local_play";
    public static final String CAT_COMMENT = "v2_comment";
    public static final String CAT_SPEED = "speed";
    /**
     * Although it sits among the categories, this is a map key ("category"), not a category value.
     */
    public static final String MAP_CATEGORY = "category";
    public static final String CAT_PLAYER = "v2_player";
    public static final String CAT_ONLINE_SERVER = "v2_online_server";
    public static final String CAT_UI = "v2_ui";
    public static final String CAT_ABTEST = "v2_abtest";
    public static final String CAT_AD = "v2_ad";
    public static final String CAT_SPLASH = "v2_splash";
    public static final String CAT_OFFLINE = "v2_offline";

    public static final String CAT_APP_INSTALL = "v2_app_install";
    public static final String CAT_VIP = "v2_vip";
    /**
     * MAP_ constants are parameter keys inside an event map, not event names. MAP_TYPE is "type",
     * and MAP_EPISODE_TYPE and V3Param.TYPE use the same string, so a map using two of these keys
     * holds a single slot.
     */
    public static final String MAP_PAGE = "page";
    public static final String MAP_TYPE = "type";
    public static final String MAP_CLICK = "click";
    public static final String MAP_SILENCE = "silence";
    public static final String MAP_SINGLE = "single";

    /**
     * Event keys for the app update flow. Their reported values are paired through
     * MAP_APPUPDATE_TYPE and the state keys below.
     */
    public static final String KEY_APPUPDATE = "appupdate";
    public static final String KEY_APPUPDATE_DOWNLOAD = "appupdate_download";
    public static final String KEY_APPUPDATE_INSTALL = "appupdate_install";
    public static final String KEY_APPUPDATE_MARKET = "appupdate_market";
    public static final String KEY_APPUPDATE_USER = "appupdate_user";
    public static final String KEY_CHANGE_SPEED_CLICK = "change_speed_click";
    public static final String KEY_SPEED_ENTRANCE_CLICK = "speed_entrance_click";
    public static final String KEY_VIDEO_CHOICE = "video_choice";

    public static final String KEY_GLOBAL_SERVICE = "key_global_service";

    public static final String KEY_LONG_VIDEO_COMMENT = "show_long_video_comment";

    /**
     * KEY_CONTROLLER is the event key, and the VALUE_ strings that follow are its possible values,
     * each naming a player control action.
     */
    public static final String KEY_CONTROLLER = "online_controller";
    public static final String VALUE_PLAY = "Controller_Play";
    public static final String VALUE_PAUSE = "Controller_Pause";
    public static final String VALUE_NEXT = "Controller_Next";
    public static final String VALUE_SETTING = "Setting";
    public static final String VALUE_SCREENSHOT = "Screenshot";
    public static final String VALUE_SCREEN_LOCK = "Screen_lock";
    public static final String VALUE_ENTRT_FULLSCREEN = "Enter_fullscreen";
    public static final String VALUE_EXIT_FULLSCREEN = "Exit_fullscreen";
    public static final String VALUE_FULLSCREEN_BACK = "Fullscreen_back";
    public static final String VALUE_FORCED_FULLSCREEN = "Forced_Fullscreen";
    public static final String VALUE_AIRKAN = "Airkan";
    public static final String VALUE_AUDIO_EFFECTS = "Audio_Effects";
    public static final String VALUE_RESOLUTION = "Resolution";
    public static final String VALUE_OPEN_GLO_S = "Open_global_service";
    public static final String VALUE_EPISODE_SIDE = "Episode_Side";
    public static final String VALUE_GOTO_GLO_S = "Goto_global_service";
    public static final String VALUE_EPISODE = "Episode";

    /**
     * Writing this key overwrites any value stored under MAP_TYPE in the same map, because both
     * are "type".
     */
    public static final String MAP_EPISODE_TYPE = "type";
    public static final String MAP_VIDEO_EPISODE_NAME = "video_episode_name";
    public static final String MAP_VIDEO_ID = "video_id";

    /**
     * Layout values, reported as upper-case strings.
     */
    public static final String VALUE_LIST = "LIST";
    public static final String VALUE_GRID = "GRID";

    /**
     * Values for the install and download states of the app update flow. The strings are reported
     * exactly as written.
     */
    public static final String VALUE_INSTALL = "INSTALL";
    public static final String VALUE_DOWNLAOD = "DOWNLAOD";
    public static final String VALUE_INSTALL_BACKGROUND = "INSTALL_BACKGROUND";
    public static final String VALUE_INSTALL_POWER = "INSTALL_POWER";
    public static final String VALUE_INSTALL_NOTIFY = "INSTALL_NOTIFY";

    /**
     * User-choice and outcome values for the update dialog and download. They are upper-case
     * strings, like the install values above.
     */
    public static final String VALUE_CLICK_UPDATE = "CLICK_UPDATE";
    public static final String VALUE_CLICK_CANCEL = "CLICK_CANCEL";
    public static final String VALUE_CLICK_BACKGROUND = "CLICK_BACKGROUND";
    public static final String VALUE_DOWNLOAD_ERROR = "DOWNLOAD_ERROR";
    public static final String VALUE_DOWNLOAD_FINISHED = "DOWNLOAD_FINISHED";
    public static final String VALUE_CLICK_OK = "CLICK_OK";
    public static final String VALUE_ADD_DOWNLOAD = "ADD_DOWNLOAD";
    public static final String VALUE_CLEAR_CACHE = "CLEAR_CACHE";
    public static final String VALUE_MARKET_UNKNOW = "MARKET_UNKNOW";

    public static final String MAP_GLOBAL_SERVICE = "use_global_service";

    /**
     * Map keys for app update reports, each naming one state dimension.
     */
    public static final String MAP_APPUPDATE_TYPE = "appupdate_type";
    public static final String MAP_VERSION_CODE = "version_code";
    public static final String MAP_INSTALL_STATE = "install_state";
    public static final String MAP_DOWNLOAD_STATE = "download_state";
    public static final String MAP_MARKET_STATE = "market_state";
    /**
     * The TYPE_ codes are ints, but StatisticsEntity.append accepts only strings, so they must go
     * through String.valueOf; for example, TYPE_BACKGROUND is sent as "3".
     */
    public static final int TYPE_FORCE = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_BACKGROUND = 3;

    /**
     * Event keys for the vertical player controls. Each value carries the key_vertical_ prefix,
     * except KEY_VERTICAL_VIDEO_HIDE_CLICK, whose value is "key_vertical_hide_click".
     */
    public static final String KEY_VERTICAL_START_PLAY_CLICK = "key_vertical_start_play_click";
    public static final String KEY_VERTICAL_STOP_PLAY_CLICK = "key_vertical_stop_play_click";
    public static final String KEY_VERTICAL_PIP_CLICK = "key_vertical_pip_click";
    public static final String KEY_VERTICAL_FULLSCREEN_CLICK = "key_vertical_fullscreen_click";
    public static final String KEY_VERTICAL_BACK_CLICK = "key_vertical_back_click";
    public static final String KEY_VERTICAL_SETTING_CLICK = "key_vertical_setting_click";
    public static final String KEY_VERTICAL_RESOLUTION_CLICK = "key_vertical_resolution_click";
    public static final String KEY_VERTICAL_SPEED_CLICK = "key_vertical_speed_click";
    public static final String KEY_VERTICAL_EXIT_CLICK = "key_vertical_exit_click";
    public static final String KEY_VERTICAL_VIDEO_HIDE_CLICK = "key_vertical_hide_click";
    public static final String KEY_VERTICAL_VIDEO_STATUS_CLICK = "key_vertical_video_status_click";
    public static final String KEY_VERTICAL_VIDEO_CAST_SCREEN = "key_vertical_video_cast_screen";


    // comment
    public static final String KEY_VIDEO_CLICK_COMMENT = "video_click_comment";
    /**
     * Detail-page click keys. The reported string is the value, not the constant name.
     */
    public static final String KEY_VIDEO_CLICK_COLLECT = "video_click_collect";
    public static final String KEY_VIDEO_CLICK_SHOW_ALL = "video_click_show_all";

    public static final String KEY_VIDEO_CLICK_SHOW_ALL_COMMENT = "video_click_show_all_comment";
    public static final String KEY_VIDEO_CLICK_SHOW_ALL_EPISODE = "video_click_show_all_episode";
    public static final String KEY_VIDEO_CLICK_CP_SELECTOR = "video_click_cp_selector";
    public static final String KEY_VIDEO_CLICK_SUMMARY = "video_click_summary";

    /**
     * Topic-page keys. The KEY_VIDEO_SHORT_ group below mirrors them with a video_short_ prefix.
     */
    public static final String KEY_VIDEO_TOPIC_CLICK_COLLECT = "video_topic_click_collect";
    public static final String KEY_VIDEO_TOPIC_SCROLL_SWITCH = "video_topic_scroll_switch";
    public static final String KEY_VIDEO_TOPIC_SHOW_MORE_OPERATION = "video_topic_show_more_operation";
    public static final String KEY_VIDEO_TOPIC_SHARE_CLICK = "video_topic_share_click";
    public static final String KEY_VIDEO_TOPIC_DOWNLOAD = "video_topic_download";

    public static final String KEY_VIDEO_SHORT_DOWNLOAD = "video_short_download";
    public static final String KEY_VIDEO_SHORT_SHARE_CLICK = "video_short_share_click";
    public static final String KEY_VIDEO_SHORT_SHOW_MORE_OPERATION = "video_short_show_more_operation";
    public static final String KEY_VIDEO_SHORT_CLICK_COLLECT = "video_short_click_collect";



    /**
     * Keys for message show, click and close events, with MAP_MESSAGE_ID and MAP_MESSAGE_INFO_ID
     * as their parameter keys.
     */
    public static final String KEY_MESSAGE_SHOW = "message_show";
    public static final String KEY_MESSAGE_CLICKED = "message_clicked";
    public static final String KEY_MESSAGE_CLOSE = "message_close";

    public static final String MAP_MESSAGE_ID = "message_id";

    public static final String MAP_MESSAGE_INFO_ID = "message_info_id";

    /**
     * These values are camelCase, unlike the snake_case keys elsewhere, so anything matching them
     * must use this exact spelling.
     */
    public static final String KEY_GROWTH_TASK_PROCESS_BAR_SHOW = "growthTaskProcessBarShow";
    public static final String KEY_GROWTH_TASK_PROCESS_BAR_CLOSE = "growthTaskProcessBarClose";
    public static final String KEY_GROWTH_TASK_PROCESS_BAR_CLICK_TO_LOGIN = "growthTaskProcessBarClickToLogin";

    public static final String KEY_GROWTH_TASK_PROCESS_BAR_CLICK_TO_LOGIN_SUCCESS =
            "growthTaskProcessBarClickToLoginSuccess";
    public static final String KEY_GROWTH_TASK_PROCESS_BAR_CLICK_TO_TASK_LIST =
            "growthTaskProcessBarClickToTaskList";
    public static final String KEY_GROWTH_TASK_PROCESS_BAR_CLICK_TO_GET_REWARD =
            "growthTaskProcessBarClickToGetReward";

    /**
     * The reported value is "get_money_view_show", without the fullscreen part of the constant
     * name.
     */
    public static final String KEY_FULLSCREEN_GET_MONEY_VIEW_SHOW =
            "get_money_view_show";

    /**
     * The constant says flow, but the value sent is "key_view_attract_view".
     */
    public static final String KEY_VIEW_ATTRACT_FLOW = "key_view_attract_view";

    /**
     * Keys for showing, configuring and closing the offline-to-online notification.
     */
    public static final String KEY_SHOW_NOTIFICATION_OFFLINE_TO_ONLINE = "key_show_notification_offline_to_online";
    public static final String KEY_OPERATE_NOTIFICATION_OFFLINE_TO_ONLINE_SETTING = "key_operate_notification_offline_to_online_setting";
    public static final String KEY_CLOSE_NOTIFICATION_OFFLINE_TO_ONLINE = "key_close_notification_offline_to_online";

    /**
     * Download event keys. The clarity key records the quality chosen.
     */
    public static final String KEY_VIDEO_DOWNLOAD = "video_download";
    public static final String KEY_VIDEO_DOWNLOAD_CLARITY = "video_download_clarity";

    /**
     * TV signal key and the keys for opening and closing the collection list.
     */
    public static final String KEY_VIDEO_NO_SIGNAL = "tv_no_signal";
    public static final String KEY_VIDEO_COLLECTION_LIST_OPEN = "video_collection_list_open";
    public static final String KEY_VIDEO_COLLECTION_LIST_CLOSE = "video_collection_list_close";

    /**
     * Live TV keys. The first four carry a key_livetv_ prefix, while the tv_ keys name menu and
     * setting clicks.
     */
    public static final String KEY_LIVETV_AREA = "key_livetv_area";
    public static final String KEY_LIVETV_DATE = "key_livetv_date";
    public static final String KEY_LIVETV_CHOICE_CHANNEL = "key_livetv_choice_channel";
    public static final String KEY_LIVETV_FAVOR = "key_livetv_favor";
    public static final String KEY_CLICK_TV_PROGRAM_MENU = "tv_program_menu";
    public static final String KEY_CLICK_TV_SETTING = "tv_setting";
    public static final String KEY_CLICK_TV_SELECT_CHANNEL = "tv_select_channel";
    public static final String KEY_CLICK_TV_RESOLUTION = "tv_resolution";

    /**
     * UIStatistics.init sets this to true. While it is false, every TrackerUtils track method and
     * every UIStatistics page method returns without reporting.
     */
    public static boolean initialed;

    /**
     * A null context makes the call return early; otherwise the context is not used. map must not
     * be null, because getData is called outside any catch.
     */
    public static void reportStatistics(Context context, String categroy, String key, StatisticsEntity map) {
        if (null == context) {
            return;
        }

        // 先跟踪 fast_webapi_log
        TrackerUtils.trackBusiness(map.getData());
        // It receives the same live map after trackBusiness has filled it in. When tracking is
        // initialed, trackMiDev therefore logs the common fields and tracker_name as well.
        TrackerUtils.trackMiDev(categroy, key, map.getData());
    }

    /**
     * Wraps a HashMap for chained building, for example new StatisticsEntity().append(MAP_PAGE,
     * "home").append(MAP_TYPE, "LIST"). Appending a key again replaces the earlier value.
     */
    public static class StatisticsEntity {
        private Map<String, Object> data;

        public StatisticsEntity() {
            data = new HashMap<>();
        }

        public StatisticsEntity append(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * Returns the live map, not a copy, so anything TrackerUtils adds during reporting stays
         * in this entity afterwards.
         */
        public Map<String, Object> getData() {
            return data;
        }
    }

    /**
     * Interface fields are implicitly public static final, so these work as plain string
     * constants: the v3 category names.
     */
    public interface V3Cat {
        String V3_CLICK = "v3_click";
        String V3_VIEW = "v3_view";
        String V3_EVENT = "v3_event";
    }

    /**
     * Keys for operation show and click events under the v3 categories.
     */
    public interface V3Key {
        String OPERATION_SHOW = "operation_show";
        String OPERATION_CLICK = "operation_click";
    }

    /**
     * Values for v3 events. The dotted strings pair an area with an action, such as click or view.
     */
    public interface V3Value {
        String F3 = "F3";
        String CLOUD_CLICK = "cloud.click";
        String CLOUD_VIEW = "cloud.view";
        String O2O_CLICK = "o2o.click";
        String O2O_VIEW = "o2o.view";

    }

    /**
     * Parameter keys for v3 events. TYPE uses the same "type" string as MAP_TYPE, so both write to
     * the same map entry.
     */
    public interface V3Param {
        String AT = "at";
        String STATVER = "statver";
        String EVENT_KEY = "event_key";
        String DID = "did";
        String FROM_REF = "from_ref";
        String FROM_PAGE = "from_page";
        String TARGET = "target";
        String TYPE = "type";
        String IS_LIVE_CARD = "is_live_card";
        String CV = "cv";
        String CAT = "cat";
        String COMMON_PARAMS = "common_params";
    }
}
