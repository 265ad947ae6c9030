/*
 * Builds the developer settings screen from an XML preference resource and binds each preference
 * it knows to values read through VideoDataORM. onCreate finds preferences by key, sets their
 * checked state or value, and attaches one shared click listener and one shared change listener
 * that both dispatch on the preference key. Toggle clicks store "1" or "0" settings. Picking a
 * server rewrites the stored settings, updates NetConfig, finishes the task and kills the process
 * two seconds later. Some entries are removed depending on build mode, using a recursive search
 * through nested preference groups.
 */
package com.pritenor.video.feature.mine.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.imageloader.GlideModuleConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;

/**
 * 开发者 设置
 *
 */
public class DevelopSettingsActivityOld extends BasePreferenceActivity {

    static final String TAG = "DevelopSettingsActivity";

    private static final String KEY_PREFERENCE_CATEGORY_SETTING = "development_setting";


    private static final String KEY_VERSION_SWITCH = "version_switch";

    /**
     * Each key is used both to find the preference and as the VideoDataORM setting name, so the
     * two must stay identical.
     */
    private static final String KEY_WIFI_MODE = "wifi_mode";
    private static final String KEY_CHARGING_WIFI_MODE = "charging_wifi_mode";


    private static final String KEY_JOIN_US = "join_us";
    private static final String KEY_GOOD_PICTURE_PRIORITY = "good_picture_priority";

    private static final String KEY_SHOW_SOURCE_SELECT = "show_source_select";
    private static final String KEY_SERVER_SWITCH = "server_switch";


    private static final String KEY_PLAYER_PLUGIN_LIST = "player_plugin_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.development_setting);
        }

        // This must run before any findPreference call, because until the resource is inflated
        // every lookup returns null.
        addPreferencesFromResource(R.xml.miui_video_develop_setting);

        PreferenceCategory developSettingCategory = (PreferenceCategory) findPreference(KEY_PREFERENCE_CATEGORY_SETTING);

        ListPreference versionSwitch = (ListPreference) findPreference(KEY_VERSION_SWITCH);
        if (null != versionSwitch) {
            initAppVersionSwitcher(versionSwitch);
        }

        CheckBoxPreference wifiMode = (CheckBoxPreference) findPreference(KEY_WIFI_MODE);
        if(wifiMode != null) {
            // The defaults differ: wifi mode counts as off when nothing is stored, while charging
            // wifi mode below counts as on.
            wifiMode.setChecked(VideoDataORM.getSettingBooleanValue(getApplicationContext(), KEY_WIFI_MODE, false));
            wifiMode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        CheckBoxPreference chargingWifiMode = (CheckBoxPreference) findPreference(KEY_CHARGING_WIFI_MODE);
        if(chargingWifiMode != null) {
            chargingWifiMode.setChecked(VideoDataORM.getSettingBooleanValue(getApplicationContext(), KEY_CHARGING_WIFI_MODE, true));
            chargingWifiMode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        Preference appVersion = findPreference("app_version");
        if (null != appVersion) {
            appVersion.setSummary(AppConfig.VersionName+ ": " + String.valueOf(AppConfig.VersionCode));
            appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // When isClickTimeInterval() returns true the tap is ignored, and true is
                    // still returned so the click counts as handled.
                    if(!EventUtils.isClickTimeInterval()){
                        // Request code 100 is matched in onActivityResult, which shows the
                        // no-new-version toast when this screen returns RESULT_OK.
                        VUtils.getInstance().openHostLink(DevelopSettingsActivityOld.this,
                                "Update",null, "Main", 100);
                    }
                    return true;
                }
            });
        }

        Preference joinUs = findPreference(KEY_JOIN_US);
        if (null != joinUs) {
            joinUs.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }
        // When MiuiUtils.isXMS() is true the join-us entry is taken out of the development
        // category.
        if (MiuiUtils.isXMS()) {
            developSettingCategory.removePreference(joinUs);
        }

        CheckBoxPreference goodPicturePriority = (CheckBoxPreference) findPreference(KEY_GOOD_PICTURE_PRIORITY);
        if(goodPicturePriority != null) {
            goodPicturePriority.setChecked(VideoDataORM.getSettingBooleanValue(this
                    , KEY_GOOD_PICTURE_PRIORITY, false));
            goodPicturePriority.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        ListPreference serverSwitch = (ListPreference) findPreference(KEY_SERVER_SWITCH);
        if(serverSwitch != null) {
            // The list starts on the stored base_url, or on NetConfig.FORMAL_HOST when none is
            // stored.
            serverSwitch.setValue(VideoDataORM.getSettingStringValue(
                    getApplicationContext(), "base_url", NetConfig.FORMAL_HOST));
            serverSwitch.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        }

        // In debug builds the server and wifi entries stay only if enable_switch_server is stored
        // as true; in every other build both are removed. removeChildPreference is used so that
        // entries nested inside sub-groups are also found.
        if (AppConfig.isDebugMode()) {
            serverSwitch.setEnabled(true);
            if(!VideoDataORM.getSettingBooleanValue(getApplicationContext(), "enable_switch_server", false)) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                removeChildPreference(preferenceScreen,KEY_SERVER_SWITCH);
                removeChildPreference(preferenceScreen,KEY_WIFI_MODE);
            }
        } else {
            serverSwitch.setEnabled(false);
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            removeChildPreference(preferenceScreen,KEY_SERVER_SWITCH);
            removeChildPreference(preferenceScreen,KEY_WIFI_MODE);
        }

        Preference playerPluginList = findPreference(KEY_PLAYER_PLUGIN_LIST);
        if(playerPluginList != null){
            playerPluginList.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100, used for the update link from the app version entry, together
        // with RESULT_OK shows this toast.
        if (100 ==requestCode && RESULT_OK== resultCode) {
            ToastUtils.getInstance().showToast(R.string.t_no_new_version);
        }
    }

    /**
     * Adds the build channel to the title and preselects entry 1 for alpha or debug builds and
     * entry 0 otherwise, so the order of the entries array must match. The summary shows the
     * server URL only when it does not contain the formal host.
     */
    private void initAppVersionSwitcher(ListPreference versionSwitch) {
        if (AppConfig.isAlphaMode() || AppConfig.isDebugMode()) {
            versionSwitch.setTitle(versionSwitch.getTitle() + "(alpha)");
            versionSwitch.setValueIndex(1);
        } else {
            versionSwitch.setTitle(versionSwitch.getTitle() + "(stable)");
            versionSwitch.setValueIndex(0);
        }

        if (!NetConfig.getServerUrl().contains(NetConfig.FORMAL_HOST)) {
            versionSwitch.setSummary(NetConfig.getServerUrl());
        }

        // Returning false stops ListPreference from storing the new value itself. A different
        // value goes to AppVersionSwitcher.switch2, and picking the current value does nothing.
        versionSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPreference = (ListPreference) preference;
                if (!newValue.equals(listPreference.getValue())) {
                    new AppVersionSwitcher(DevelopSettingsActivityOld.this).switch2(newValue.toString());
                }

                return false;
            }
        });
    }

    /**
     * Only the server switch is handled. The listener returns false so the framework does not
     * persist the choice, and the value is set by hand once the settings are rewritten.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(preference.getKey().equals(KEY_SERVER_SWITCH)){

                String baseUrl = (String) newValue;

                // The application type and the enable flag are read before clearSetting wipes
                // every setting, so they survive and are written back next to the new base_url.
                String appType = VideoDataORM.getSettingStringValue(
                        getBaseContext(), "key_application_type", "formal");

                boolean enableSwitchServer = VideoDataORM.getSettingBooleanValue(
                        getBaseContext(), "enable_switch_server", false);

                VideoDataORM.clearSetting(DevelopSettingsActivityOld.this.getApplicationContext());

                VideoDataORM.addSettingSync(getApplicationContext(), "base_url", baseUrl);
                VideoDataORM.addSettingSync(getApplicationContext(), "key_application_type", appType);
                // The flag is stored as "1" or "0", the same encoding the toggle handlers below
                // write for boolean settings.
                VideoDataORM.addSettingSync(getApplicationContext(), "enable_switch_server", enableSwitchServer?"1":"0");

                if (TextUtils.equals(baseUrl, NetConfig.FORMAL_HOST)) {
                    NetConfig.updateServerUrl(NetConfig.FORMAL_SCHEMA + baseUrl + NetConfig.API);
                } else {
                    NetConfig.updateServerUrl("http://" + baseUrl + NetConfig.API);
                }

                ((ListPreference)preference).setValue(baseUrl);

                // finishAffinity closes the activities of this task. The process is then killed
                // after 2000 ms on the UI handler, so the app restarts with only the rewritten
                // settings.
                finishAffinity();
                //  杀进程
                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }

            return false;
        }
    };

    /**
     * The CheckBoxPreference has already flipped its state when this runs, so isChecked() gives
     * the new value. Returning false lets the framework's usual click handling go on.
     */
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String preferenceKey = preference.getKey();
            if (preferenceKey.equals(KEY_WIFI_MODE)) {
                VideoDataORM.addSetting(getApplicationContext(), KEY_WIFI_MODE,
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
            } else if(preferenceKey.equals(KEY_CHARGING_WIFI_MODE)){
                VideoDataORM.addSetting(getBaseContext(), KEY_CHARGING_WIFI_MODE,
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
            } else if (preferenceKey.equals(KEY_JOIN_US)) {
                try {
                    // Any failure to start the activity, such as no app being installed for the
                    // package, is logged and shown as a toast instead of crashing the screen.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("http://www.miui.com/forum.php?mod=bugfeedback&fid=204"));
                    intent.setPackage("com.miui.miuibbs");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.catchException(this, e);
                    ToastUtils.getInstance().showToast(R.string.t_no_miuibbs);
                }
            } else if (preferenceKey.equals(KEY_GOOD_PICTURE_PRIORITY)) {
                VideoDataORM.addSetting(getApplicationContext(), KEY_GOOD_PICTURE_PRIORITY,
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
                // Besides storing the setting, this keeps the in-memory
                // VideoDataORM.picture_quality as 1 or 0 and passes it to GlideModuleConfig to set
                // the decode format.
                VideoDataORM.picture_quality = ((CheckBoxPreference) preference).isChecked()?1:0;

                GlideModuleConfig.setDecodeFormat(getApplicationContext(), VideoDataORM.picture_quality);
            } else if (preferenceKey.equals(KEY_SHOW_SOURCE_SELECT)){
                // This branch runs only for a preference that has this listener attached; onCreate
                // attaches it to no preference with this key.
                Settings.setShowSourceSelect(getApplicationContext()
                        , ((CheckBoxPreference) preference).isChecked());
            }
            return false;
        }
    };

    /**
     * findPreference on a group also searches nested groups, so the key is found at any depth and
     * then removed from whichever group holds it. Returns false when the key is not found.
     */
    public boolean removeChildPreference(PreferenceGroup preferenceGroup, String key) {
        Preference preference = preferenceGroup.findPreference(key);
        if (preference != null) {
            return removeChildPreference(preferenceGroup,preference);
        }
        return false;
    }

    /**
     * Tries to remove the preference directly from this group first, then searches child groups
     * depth-first. It stops at the first group that removes it, so only one occurrence is removed.
     */
    public boolean removeChildPreference(PreferenceGroup preferenceGroup, Preference preference) {
        if (preferenceGroup.removePreference(preference)) {
            return true;
        }

        final int childCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < childCount; i++ ) {
            Preference child = preferenceGroup.getPreference(i);
            if (child instanceof PreferenceGroup) {
                if (removeChildPreference((PreferenceGroup)child,preference)) {
                    return true;
                }
            }
        }
        return false;
    }
}
