/*
 * Converts the user's playback, network, push, window and test-group settings to a JSON object for
 * backup and writes such an object back into settings. save always writes the version-2 key names,
 * while restore applies the version-1 mapping and then the version-2 mapping. Each key is written
 * only if present, so settings missing from a backup keep their current values. Boolean settings
 * held by VideoDataORM are stored as "1" or "0" strings.
 */
package com.pritenor.video.feature.backup.business;

import android.content.Context;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupSettingHelper {

    public static final String TAG = "BackupSettingHelper";

    /**
     * Returns null on JSONException instead of a partial object. The VideoDataORM reads default to
     * false, except charging_wifi_mode, which defaults to true.
     */
    public static JSONObject save(Context context) {
        JSONObject jSetting = new JSONObject();
        try {
            jSetting.put("play_by_cell_network", Settings.allowPlayByCellular(context));
            jSetting.put("skip_play_time", Settings.isEnableSkipPlayTime(context));
            jSetting.put("cell_network_offline_hint", Settings.isOpenCellularOfflineHint(context));
            jSetting.put("mi_push_on", Settings.isMiPushOn(context));
            jSetting.put("wifi_mode", VideoDataORM.getSettingBooleanValue(context, "wifi_mode", false));
            jSetting.put("charging_wifi_mode",
                    VideoDataORM.getSettingBooleanValue(context, "charging_wifi_mode", true));
            jSetting.put("good_picture_priority",
                    VideoDataORM.getSettingBooleanValue(context, "good_picture_priority",
                            false));
            jSetting.put("isShowSourceSelect", Settings.isShowSourceSelect(context));
            jSetting.put("video_window_mode", Settings.isVideoSmallWindowMode(context));
            jSetting.put("ab_test_id", Settings.getABTestId(context));
            jSetting.put("ab_test_key", Settings.getABTestSchemeKey(context));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        LogUtils.d(TAG, "save settings = " + jSetting);
        return jSetting;
    }

    public static void restore(Context context, JSONObject jSetting) {
        LogUtils.d(TAG, "restore settings = " + jSetting);
        if (jSetting == null) {
            return;
        }
        // Order matters: where a backup holds both the old and new key for a setting, the
        // version-2 value is applied last and wins.
        restoreV1Data(context, jSetting);
        restoreV2Data(context, jSetting);
    }

    /**
     * Maps the older key names onto the same setters; the key names are used exactly as they were
     * written in that format.
     */
    public static void restoreV1Data(Context context, JSONObject jSetting) {
        if (jSetting.has("allowPlayByCellular")) {
            Settings.setAllowPlayByCellular(context, jSetting.optBoolean("allowPlayByCellular"));
        }
        if (jSetting.has("skip_paly_time")) {
            Settings.setSkipPlayTimeEnable(context, jSetting.optBoolean("skip_paly_time"));
        }
        if (jSetting.has("isOpenCellularOfflineHint")) {
            Settings.setOpenCellularOfflineHint(context, jSetting.optBoolean("isOpenCellularOfflineHint"));
        }
        if (jSetting.has("isMiPushOn")) {
            Settings.setMiPushOn(context, jSetting.optBoolean("isMiPushOn"));
        }
        // wifi_mode, charging_wifi_mode and good_picture_priority use the same names in both
        // formats, so they are written twice with the same value during a restore.
        if (jSetting.has("wifi_mode")) {
            VideoDataORM.addSetting(context, "wifi_mode", jSetting.optBoolean("wifi_mode") ? "1" : "0");
        }
        if (jSetting.has("charging_wifi_mode")) {
            VideoDataORM.addSetting(context, "charging_wifi_mode",
                    jSetting.optBoolean(
                            "charging_wifi_mode") ? "1" : "0");
        }
        if (jSetting.has("good_picture_priority")) {
            VideoDataORM.addSetting(context, "good_picture_priority",
                    jSetting.optBoolean("good_picture_priority") ? "1" : "0");
        }
    }

    /**
     * Maps the keys produced by save; optBoolean returns false for a value that is not a boolean
     * or a "true" or "false" string.
     */
    public static void restoreV2Data(Context context, JSONObject jSetting) {
        if (jSetting.has("play_by_cell_network")) {
            Settings.setAllowPlayByCellular(context, jSetting.optBoolean("play_by_cell_network"));
        }
        if (jSetting.has("skip_play_time")) {
            Settings.setSkipPlayTimeEnable(context, jSetting.optBoolean("skip_play_time"));
        }
        if (jSetting.has("cell_network_offline_hint")) {
            Settings.setOpenCellularOfflineHint(context, jSetting.optBoolean("cell_network_offline_hint"));
        }
        if (jSetting.has("mi_push_on")) {
            Settings.setMiPushOn(context, jSetting.optBoolean("mi_push_on"));
        }
        if (jSetting.has("wifi_mode")) {
            VideoDataORM.addSetting(context, "wifi_mode", jSetting.optBoolean("wifi_mode") ? "1" : "0");
        }
        if (jSetting.has("charging_wifi_mode")) {
            VideoDataORM.addSetting(context, "charging_wifi_mode",
                    jSetting.optBoolean(
                            "charging_wifi_mode") ? "1" : "0");
        }
        if (jSetting.has("good_picture_priority")) {
            VideoDataORM.addSetting(context, "good_picture_priority",
                    jSetting.optBoolean("good_picture_priority") ? "1" : "0");
        }
        if (jSetting.has("isShowSourceSelect")) {
            Settings.setShowSourceSelect(context, jSetting.optBoolean("isShowSourceSelect"));
        }
        if (jSetting.has("video_window_mode")) {
            Settings.setVideoWindowMode(context, jSetting.optBoolean("video_window_mode"));
        }
        if (jSetting.has("ab_test_id")) {
            // optInt returns 0 when the stored value cannot be read as a number.
            Settings.setABTestId(context, jSetting.optInt("ab_test_id"));
        }
        if (jSetting.has("ab_test_key")) {
            Settings.setABTestSchemeKey(context, jSetting.optString("ab_test_key"));
        }
    }
}
