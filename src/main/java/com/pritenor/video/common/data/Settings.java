/*
 * Settings gives static, typed access to app settings kept as string key/value pairs through
 * VideoDataORM. Each getter passes its own key and a default value, and the boolean setters write
 * "1" or "0". A second part keeps a JSON array of SdkInfo records (cp, clientId, openId, token)
 * under one key: addOpenidAndToken rewrites the whole array, and the getOpenid/getAccessToken
 * overloads parse it back through getSdkInfoList and getSdkInfo. One flag,
 * sOneTimeAcceptDeclaration, lives only in a static field and is never written to the store, so it
 * starts false again in each new process.
 */
package com.pritenor.video.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.net.NetConfig;

import java.util.ArrayList;

public class Settings {
    /**
     * Every getter and setter looks up stored values by these exact strings, so changing a
     * constant's text makes values already stored under the old text unreachable through these
     * methods.
     */
    public static final String KEY_ENABLE_ON_CMCC = "enable_cmcc_version";

    public static final String KEY_AB_TEST_ID = "ab_test_id";
    public static final String KEY_AB_TEST_KEY = "ab_test_key";
    public static final String KEY_LAST_PLAY_ONLINE_VIDEO_TIME = "key_last_play_online";
    public static final String KEY_CLEAR_LOG_DAY = "key_clear_log_day";
    public static final String KEY_WEBSIT_WHITES = "websit_whites";

    public static final String KEY_CMCC_APP_FIRST_LAUNCH = "key_cmcc_app_first_launch_time";
    public static final String KEY_APP_TYPE = "key_application_type";
    public static final String KEY_SERVER_ON_MODIFY = "key_server_on_modify";
    public static final String KEY_NO_VIP_TEXT = "nonvip_player_text";
    public static String _op_value;

    public static final String KEY_NET_CLARITY = "net_clarity";

    public static final String KEY_MID_AD_COUNT_DOWN_TIME = "mid_play_countdown_time";

    public static final String KEY_AFTER_AD_PRE_REQUEST_TIME = "after_play_request_time";

    public static final String KEY_EMC_CHANGE_TIMER = "emc_change_timer";
    public static final String KEY_EMC_CHANGE_TIMEPOINTS = "emc_change_timepoints";
    public static final String KEY_EMC_CHANGE_ON_EVENT = "emc_change_on_event";
    /**
     * One possible value for the emc_change_on_event setting; getAjaxChangeEvent returns 0 when
     * nothing is stored, which is not equal to this constant.
     */
    public static final int AJAX_EVENT_ON_VIDEOCHANGED = 1;

    public static final String KEY_PLAY_AD_VOICE = "play_ad_voice";

    public static final String KEY_SHOW_FIRST_ADS = "show_first_ads";
    public static final String KEY_AUTO_CHANGE_RESOLUTION = "auto_change_resolution ";
    public static final String KEY_IS_SHOW_SOURCE_SELECT = "isShowSourceSelect";
    public static final String KEY_IS_SHOW_SOURCE_AD = "isShowSourceAD";
    public static final String ENABLE_OFFLINE_ADS = "ENABLE_OFFLINE_ADS";
    public static final String KEY_SUPPORT_HOME_PIP = "support_home_pip";

    public static final String KEY_SUPPORT_AD_DOWNLOAD_PIP = "support_ad_download_pip";

    public static final String KEY_SUPPORT_AD_INTENT_PIP = "support_ad_intent_pip";

    public static final String KEY_SUPPORT_TO_WEB_INTENT_PIP = "support_web_intent_pip";
    public static final String KEY_NOTIFICATION_OFFLINE_TO_ONLINE = "notification_offline_to_online";
    public static final String KEY_OPENID_TOKEN_LIST = "openid_token_list";

    public static final String KEY_ALERT_NETWORK = "alert_network";
    public static final String KEY_ALERT_LOCAL_CTA = "alert_local_cta";
    public static final String KEY_ONE_TIME_ACCEPT = "one_time_accept";
    public static final String KEY_PLAY_BY_CELL_NETWORK = "play_by_cell_network";
    public static final String KEY_SKIP_PLAY_TIME = "skip_play_time";
    public static final String KEY_CELL_NETWORK_OFFLINE_HINT = "cell_network_offline_hint";
    public static final String KEY_MIN_DURATION_NO_ONLINE_VIDEO = "notice_duration";
    public static final String KEY_MI_PUSH_ON = "mi_push_on";
    public static final String KEY_LOCAL_PUSH_USER_ON = "local_push_user_on";
    public static final String KEY_ONLINE_SERVER_ON = "online_server_on";
    public static final String KEY_DFOLDER_TARGET = "dfolder_target";
    public static final String KEY_BOOT_AD_INTERVAL = "boot_ad_interval";
    public static final String KEY_LOCAL_VIDEO_MANAGER_BLACKLIST = "local_video_manager_blacklist";
    public static final String KEY_VIDEO_WINDOW_MODE = "video_window_mode";
    public static final String KEY_CODEC_LEVEL = "codec-level";
    public static final String KEY_CODEC_DISABLE_CODEC_NAME = "disable-codec-name";
    public static final String KEY_DEVICE_ID_MD5 = "device_id_md5";

    public static final String KEY_LAST_DEVICE_ID = "last_valid_device_id";
    public static final String KEY_DEVICE_ID = "device_id";

    public static final String KEY_LAST_VIDEO_RESOLUTION = "last_video_resolution";

    /**
     * Besides being a setting key, this is the first value checked by enabledAds, so turning it on
     * forces enabledAds to true.
     */
    public static final String debug_mode = "debug_mode";
    public static final String KEY_START_PAUSED = "prepare-paused";
    public static final String KEY_START_TIME = "start-time";

    public static final String KEY_INLINE_FEED_PLAY_TIME = "feed-play_time";
    public static final String KEY_INLINE_FEED_STOP_TIME = "feed-stop_time";
    public static final String KEY_INLINE_FEED_MUTE = "feed-mute";

    public static final String KEY_INLINE_FEED_ORIGIN = "feed-origin";
    public static final String BANNED_MEDIA_TYPE = "banned_media";
    public static final String KEY_SMALL_VIDEO_USE_AUTHOR_PAGE_H5 = "use_h5_author_page";

    public static final boolean default_debug_mode = false;
    public static final boolean default_show_first_ads = true;
    /**
     * Set only by setOneTimeAccept and read by isOneTimeAccept and isUserDeclarationAccepted; it
     * is not persisted.
     */
    public static boolean sOneTimeAcceptDeclaration;

    public static final String ENABLE_GLOBAL_SERVICE = "enable_global_service";
    public static final String ESET = "eset";
    public static final String CHARGING_WIFI_MODE = "charging_wifi_mode";
    public static final String ENABLE_SWITCH_SOURCE_ON_AD = "ENABLE_SWITCH_SOURCE_ON_AD";
    public static final String CTA_TOAST_COUNT = "CTA_TOAST_COUNT";
    public static final String CTA_RECENT_TOAST_TIME = "CTA_RECENT_TOAST_TIME";

    /**
     * True when either setting reads true. With nothing stored, debug_mode falls back to false but
     * show_first_ads falls back to true, so the result is true until show_first_ads is stored as
     * off.
     */
    public static boolean enabledAds(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, debug_mode, default_debug_mode)
                || VideoDataORM.getSettingBooleanValue(context, KEY_SHOW_FIRST_ADS, default_show_first_ads);
    }

    public static boolean allowPlayByCellular(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_PLAY_BY_CELL_NETWORK, false);
    }

    public static boolean isEnableSkipPlayTime(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_SKIP_PLAY_TIME, true);
    }

    public static boolean isEnablePromptChangeSet(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_AUTO_CHANGE_RESOLUTION, false);
    }

    public static boolean isOpenCellularOfflineHint(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_CELL_NETWORK_OFFLINE_HINT, true);
    }

    public static boolean isMiPushOn(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_MI_PUSH_ON, true);
    }

    public static boolean isLocalPushOn(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_LOCAL_PUSH_USER_ON, true);
    }

    /**
     * Always returns false; the context is not read and no setting key is consulted.
     */
    public static boolean isFollowPushOn(Context context) {
        return false;
    }

    public static boolean isEnabledOnCMCC(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_ENABLE_ON_CMCC, false);
    }

    /**
     * Accepted when any of three holds: setOneTimeAccept ran in this process, the network alert is
     * off, or the AppMagicConfig flag is false. Example: flag true and nothing stored, so
     * isAlertNetworkOn falls back to true and this returns false until setOneTimeAccept or
     * setAlertNetworkOn(false) is called.
     */
    public static boolean isUserDeclarationAccepted(Context context) {
        return sOneTimeAcceptDeclaration
                || !isAlertNetworkOn(context)
                || !AppMagicConfig.isForMiUi;
    }

    public static boolean isShowSourceSelect(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_IS_SHOW_SOURCE_SELECT, true);
    }

    public static boolean isShowSourceAd(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_IS_SHOW_SOURCE_AD, true);
    }

    public static boolean isInlineFeedMute(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_INLINE_FEED_MUTE, false);
    }

    public static boolean isInlineFeedOrigin(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, KEY_INLINE_FEED_ORIGIN, false);
    }

    public static int getInlineFeedStopTime(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_INLINE_FEED_STOP_TIME, 0);
    }

    public static int getInlineFeedPlayTime(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_INLINE_FEED_PLAY_TIME, 0);
    }

    /**
     * The boolean setters encode true as "1" and false as "0"; the matching getters read the same
     * key through getSettingBooleanValue.
     */
    public static void setAllowPlayByCellular(Context context, boolean allow) {
        VideoDataORM.addSetting(context, KEY_PLAY_BY_CELL_NETWORK, allow ? "1" : "0");
    }

    public static void setSkipPlayTimeEnable(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_SKIP_PLAY_TIME, enable ? "1" : "0");
    }

    public static void setAutoResolutionEnable(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_AUTO_CHANGE_RESOLUTION, enable ? "1" : "0");
    }

    public static void setOpenCellularOfflineHint(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_CELL_NETWORK_OFFLINE_HINT, enable ? "1" : "0");
    }

    public static void setMiPushOn(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_MI_PUSH_ON, enable ? "1" : "0");
    }

    public static void setLocalPushOn(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_LOCAL_PUSH_USER_ON, enable ? "1" : "0");
    }

    public static void setEnabledOnCMCC(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_ENABLE_ON_CMCC, enable ? "1" : "0");
    }

    public static void setShowSourceSelect(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_IS_SHOW_SOURCE_SELECT, enable ? "1" : "0");
    }

    public static void setShowSourceAD(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_IS_SHOW_SOURCE_AD, enable ? "1" : "0");
    }

    public static void setVideoWindowMode(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_VIDEO_WINDOW_MODE, enable ? "1" : "0");
    }

    /**
     * Only flips the in-memory flag, so the acceptance lasts until the process ends and is not
     * restored on the next launch.
     */
    public static void setOneTimeAccept() {
        sOneTimeAcceptDeclaration = true;
    }

    /**
     * Short-circuits to false when the AppMagicConfig flag is off, so a stored value for this key
     * only matters when the flag is on, where it defaults to true.
     */
    public static boolean isAlertNetworkOn(Context context) {
        if (!AppMagicConfig.isForMiUi) {
            return false;
        }
        return VideoDataORM.getSettingBooleanValue(context, KEY_ALERT_NETWORK, true);
    }

    public static boolean isAlertLocalCta(Context context) {
        if (!AppMagicConfig.isForMiUi) {
            return false;
        }
        return VideoDataORM.getSettingBooleanValue(context, KEY_ALERT_LOCAL_CTA, true);
    }

    /**
     * Writes with addSettingSync rather than the addSetting call used by most setters in this
     * class; setAlertNetworkOn does the same.
     */
    public static void setAlertLocalCta(Context context, boolean on) {
        VideoDataORM.addSettingSync(context, KEY_ALERT_LOCAL_CTA, on ? "1" : "0");
    }

    public static boolean isOneTimeAccept() {
        return sOneTimeAcceptDeclaration;
    }

    public static void setAlertNetworkOn(Context context, boolean on) {
        VideoDataORM.addSettingSync(context, KEY_ALERT_NETWORK, on ? "1" : "0");
    }

    /**
     * Falls back to 180 when no id is stored; setABTestId writes the id as its decimal string.
     */
    public static int getABTestId(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_AB_TEST_ID, 180);
    }

    public static void setABTestId(Context context, int id) {
        VideoDataORM.addSetting(context, KEY_AB_TEST_ID, String.valueOf(id));
    }

    /**
     * Falls back to the literal scheme key "select_cp_key" when none is stored.
     */
    public static String getABTestSchemeKey(Context context) {
        return VideoDataORM.getSettingStringValue(context, KEY_AB_TEST_KEY, "select_cp_key");
    }

    public static void setABTestSchemeKey(Context context, String key) {
        VideoDataORM.addSetting(context, KEY_AB_TEST_KEY, key);
    }

    /**
     * Read as a long with a default of 0 when the key is absent.
     */
    public static long getBootAdInterval(Context context) {
        return VideoDataORM.getSettingLongValue(context, KEY_BOOT_AD_INTERVAL, 0);
    }

    /**
     * Stores the int as its decimal string; getAjaxChangeTime returns -1 when nothing is stored,
     * which callers can use to tell "unset" apart from any stored value of 0 or more.
     */
    public static void setAjaxChangeTime(Context context, int seconds) {
        VideoDataORM.addSetting(context, KEY_EMC_CHANGE_TIMER, "" + seconds);
    }

    public static int getAjaxChangeTime(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_EMC_CHANGE_TIMER, -1);
    }

    /**
     * Despite the parameter name, this stores the given int as-is under the on-event key, the same
     * key that AJAX_EVENT_ON_VIDEOCHANGED gives a value for.
     */
    public static void setAjaxChangeEvent(Context context, int seconds) {
        VideoDataORM.addSetting(context, KEY_EMC_CHANGE_ON_EVENT, "" + seconds);
    }

    public static int getAjaxChangeEvent(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_EMC_CHANGE_ON_EVENT, 0);
    }

    public static String getAjaxChangeTimePoints(Context context) {
        return VideoDataORM.getSettingStringValue(context, KEY_EMC_CHANGE_TIMEPOINTS, "");
    }

    public static void setClearLogDay(Context context, int day) {
        VideoDataORM.addSetting(context, KEY_CLEAR_LOG_DAY, "" + day);
    }

    /**
     * Falls back to 3 when no value is stored.
     */
    public static int getClearLogDay(Context context) {
        return VideoDataORM.getSettingIntValue(context, KEY_CLEAR_LOG_DAY, 3);
    }

    /**
     * Compares the raw stored string with "1" instead of using the boolean reader, with "1" as the
     * default: unset gives true, setVideoWindowMode(false) stores "0" and gives false, and any
     * other stored string also gives false.
     */
    public static boolean isVideoSmallWindowMode(Context context) {
        return "1".equals(VideoDataORM.getSettingStringValue(context, KEY_VIDEO_WINDOW_MODE, "1"));
    }

    /**
     * Appends a new entry after removing any older one for the same cp or clientId, so lookups
     * return the latest openid and token.
     */
    public static void addOpenidAndToken(Context context, String cp, long clientId, String openid, String token) {
        SdkInfo sdk = new SdkInfo(cp, clientId, openid, token);
        // The default is null, so TextUtils.isEmpty treats both an absent key and an empty stored
        // string as "no list yet".
        String taskList = VideoDataORM.getSettingStringValue(context, Settings.KEY_OPENID_TOKEN_LIST, null);
        JsonArray jsonarray = null;
        if (TextUtils.isEmpty(taskList)) {
            jsonarray = new JsonArray();
            JsonElement jsonElement = GlobalGson.get().toJsonTree(sdk);
            jsonarray.add(jsonElement);
        } else {
            JsonParser jsonParser = new JsonParser();
            // getAsJsonArray throws if the stored text parses to something other than a JSON
            // array, in which case nothing is written back.
            jsonarray = jsonParser.parse(taskList).getAsJsonArray();
            // Walks from the end so that removing index i does not shift the entries still to be
            // checked.
            for (int i = jsonarray.size() - 1; i >= 0; i--) {
                SdkInfo old = new Gson().fromJson(jsonarray.get(i), SdkInfo.class);
                // An old entry is dropped if it shares a non-empty cp or a non-zero clientId with
                // the new one. Example: stored [{cp:"a",clientId:0},{cp:null,clientId:7}] and a
                // call with cp "a", clientId 7 removes both entries and leaves only the new one.
                if ((!TextUtils.isEmpty(cp) && TextUtils.equals(cp, old.cp))
                        || (clientId != 0 && clientId == old.clientId)) {
                    jsonarray.remove(i);
                }
            }
            JsonElement jsonElement = GlobalGson.get().toJsonTree(sdk);
            // The new entry always goes at the end, after any matching older entries have been
            // removed.
            jsonarray.add(jsonElement);
        }

        // The whole array is serialised and stored again under the same key, replacing the
        // previous string.
        VideoDataORM.addSetting(context, Settings.KEY_OPENID_TOKEN_LIST, jsonarray.toString());
    }

    /**
     * Passes a null cp so getSdkInfo searches by clientId only; a clientId of 0 matches nothing
     * and returns null.
     */
    public static String getOpenid(Context context, long clientId) {
        SdkInfo sdk = getSdkInfo(context, null, clientId);
        return sdk != null ? sdk.openId : null;
    }

    /**
     * Passes clientId 0 so getSdkInfo searches by cp only; a null or empty cp matches nothing and
     * returns null.
     */
    public static String getOpenid(Context context, String cp) {
        SdkInfo sdk = getSdkInfo(context, cp, 0);
        return sdk != null ? sdk.openId : null;
    }

    public static String getAccessToken(Context context, long clientId) {
        SdkInfo sdk = getSdkInfo(context, null, clientId);
        return sdk != null ? sdk.token : null;
    }

    public static String getAccessToken(Context context, String cp) {
        SdkInfo sdk = getSdkInfo(context, cp, 0);
        return sdk != null ? sdk.token : null;
    }

    /**
     * Returns a new list in stored order, and an empty list when the key is absent or empty. Each
     * element is read with a fresh default Gson.
     */
    private static ArrayList<SdkInfo> getSdkInfoList(Context context) {
        String arrayList = VideoDataORM.getSettingStringValue(context, Settings.KEY_OPENID_TOKEN_LIST, null);
        ArrayList<SdkInfo> sdkList = new ArrayList<SdkInfo>();
        if (!TextUtils.isEmpty(arrayList)) {
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonarray = jsonParser.parse(arrayList).getAsJsonArray();

            for (JsonElement jsonElement : jsonarray) {
                Gson gson = new Gson();
                SdkInfo sdk = gson.fromJson(jsonElement, SdkInfo.class);
                sdkList.add(sdk);
            }
        }

        return sdkList;
    }

    /**
     * Exactly one of cp or clientId must be supplied: if both are set, or neither is, neither loop
     * runs and the result is null. Otherwise the first entry in stored order that matches is
     * returned. When all writes go through addOpenidAndToken, a non-empty cp or non-zero clientId
     * occurs at most once in the list.
     */
    private static SdkInfo getSdkInfo(Context context, String cp, long clientId) {
        ArrayList<SdkInfo> sdkList = getSdkInfoList(context);
        if (sdkList == null && sdkList.size() == 0) {
            return null;
        }

        // clientId-only lookup: a non-zero id compared with each stored clientId.
        if (TextUtils.isEmpty(cp) && clientId != 0) {
            for (SdkInfo sdk : sdkList) {
                if (clientId == sdk.clientId) {
                    return sdk;
                }
            }
        }

        // cp-only lookup: TextUtils.equals treats two nulls as equal, but this branch is reached
        // only when cp is non-empty.
        if (!TextUtils.isEmpty(cp) && clientId == 0) {
            for (SdkInfo sdk : sdkList) {
                if (android.text.TextUtils.equals(cp, sdk.cp)) {
                    return sdk;
                }
            }
        }

        return null;
    }

    public static void setOnlineServerOn(Context context, boolean enable) {
        VideoDataORM.addSetting(context, KEY_ONLINE_SERVER_ON, enable ? "1" : "0");
        // The push setting follows the server switch, so turning the online server off also stores
        // the push flag as off; turning it back on stores it as on again.
        setMiPushOn(context, enable);
    }

    public static boolean isOnlineServerOn(Context context) {
        // Both branches read the same key with a default of true, so the result does not depend on
        // the AppConfig system flag.
        if (AppConfig.IS_MIUI_SYSTEM) {
            return VideoDataORM.getSettingBooleanValue(context, KEY_ONLINE_SERVER_ON, true);
        } else {
            return VideoDataORM.getSettingBooleanValue(context, KEY_ONLINE_SERVER_ON, true);
        }
    }

    public static String getDfolderTarget(Context context) {
        return VideoDataORM.getSettingStringValue(context, Settings.KEY_DFOLDER_TARGET, "");
    }

    public static String getWebsitAllows(Context context) {
        // When nothing is stored, the default is NetConfig.getServerUrl(), evaluated anew on each
        // call.
        return VideoDataORM.getSettingStringValue(context, Settings.KEY_WEBSIT_WHITES, NetConfig.getServerUrl());
    }

    public static void touchLastOnlinePlayTime(Context context) {
        // Stores wall-clock epoch milliseconds as a decimal string.
        VideoDataORM.addSetting(context, KEY_LAST_PLAY_ONLINE_VIDEO_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public static long getLastOnlinePlayTime(Context context) {
        // Returns -1 when no online play time has ever been recorded.
        return VideoDataORM.getSettingLongValue(context, Settings.KEY_LAST_PLAY_ONLINE_VIDEO_TIME, -1);
    }

    /**
     * Entries are read back with a default Gson, which matches JSON members to these field names
     * (cp, clientId, openId, token); renaming a field makes entries already stored read back with
     * that field null or 0.
     */
    public static class SdkInfo {
        String cp;
        long clientId;
        String openId;
        String token;

        public SdkInfo(String cp, long clientId, String openId, String token) {
            this.cp = cp;
            this.clientId = clientId;
            this.openId = openId;
            this.token = token;
        }
    }

    /**
     * Generic switch under a key the caller supplies, stored as "1" or "0";
     * isSwitchTheSettingsByUser reads it back with a default of false.
     */
    public static void setSwitchTheSettingsByUser(Context context, String key, boolean enable) {
        VideoDataORM.addSetting(context, key, enable ? "1" : "0");
    }

    public static boolean isSwitchTheSettingsByUser(Context context, String key) {
        return VideoDataORM.getSettingBooleanValue(context, key, false);
    }

    /**
     * Same read as isSwitchTheSettingsByUser: any caller-supplied key, with a default of false
     * when absent.
     */
    public static boolean isOpenGlobalService(Context context, String key) {
        return VideoDataORM.getSettingBooleanValue(context, key, false);
    }

    /**
     * Returns an empty string rather than null when no text is stored; getNetClarityText does the
     * same for its key.
     */
    public static String getNoVipText(Context context) {
        return VideoDataORM.getSettingStringValue(context, KEY_NO_VIP_TEXT, "");
    }

    public static String getNetClarityText(Context context) {
        return VideoDataORM.getSettingStringValue(context, KEY_NET_CLARITY, "");
    }

    /**
     * Falls back to 3000 when no value is stored; getAfterAdPreRequestTime below falls back to
     * 2000.
     */
    public static int getMidAdCountTime(Context context) {
        return VideoDataORM.getSettingIntValue(context, Settings.KEY_MID_AD_COUNT_DOWN_TIME, 3000);
    }

    public static int getAfterAdPreRequestTime(Context context) {
        return VideoDataORM.getSettingIntValue(context, Settings.KEY_AFTER_AD_PRE_REQUEST_TIME, 2000);
    }

    /**
     * Ad sound defaults to on when the key has never been written.
     */
    public static boolean isPlayAdVoiceOpen(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, Settings.KEY_PLAY_AD_VOICE, true);
    }

    /**
     * Defaults to false, so the H5 author page is used only once the key has been stored as on.
     */
    public static boolean useSmallVideoAuthorPageH5(Context context) {
        return VideoDataORM.getSettingBooleanValue(context, Settings.KEY_SMALL_VIDEO_USE_AUTHOR_PAGE_H5, false);
    }
}
