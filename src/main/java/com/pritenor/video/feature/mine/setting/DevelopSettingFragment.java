/*
 * Builds a developer settings screen from an XML preference resource and connects each entry to
 * click or change listeners that store values through VideoDataORM. initPreference runs after
 * addPreferencesFromResource because it finds entries by key, fills check states from stored
 * settings, and removes entries that the build mode or stored flags do not allow. The version
 * menu, the pin dialog, the server menu and the server change listener all finish the same way:
 * write settings, update the app type or NetConfig's server URL, finish every activity in the
 * task, then kill the process 2000 ms later. removeChildPreference searches nested groups, so an
 * entry can be removed at any depth of the tree.
 */
package com.pritenor.video.feature.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.core.ui.UIEditDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.imageloader.GlideModuleConfig;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class DevelopSettingFragment extends PreferenceFragment {

    /**
     * Each KEY_ constant is passed to findPreference, so it has to match a key in
     * R.xml.miui_video_develop_setting; when it does not, the field stays null and the guarded
     * setup blocks below skip it.
     */
    private static final String KEY_DEVELOPER_OPTIONS = "developer_options";
    private static final String KEY_VERSION_SWITCH = "version_switch";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_NOTIFICATION_SETTING = "notification_setting";
    private static final String KEY_PLAYER_PLUGIN_LIST = "player_plugin_list";
    private static final String KEY_WIFI_MODE = "wifi_mode";
    private static final String KEY_GOOD_PICTURE_PRIORITY = "good_picture_priority";
    private static final String KEY_CHARGING_WIFI_MODE = "charging_wifi_mode";
    private static final String KEY_SERVER_SWITCH = "server_switch";
    private static final String KEY_DEVELOP_SETTING_CATEGORY = "development_setting";
    private static final String KEY_SHOW_SOURCE_SELECT = "show_source_select";
    private Preference vOpenDevelop;
    private CheckBoxPreference vWifiAutoUpdateMode;
    private CheckBoxPreference vChargingWifiAutoUpdateMode;
    private Preference vCheckAppVersion;
    private CheckBoxPreference vGoodPicturePriorityMode;
    private Preference vServerSwitch;
    private Preference vCheckPlayerPluginList;
    private PreferenceCategory vPreferenceCategoryDevelop;
    /**
     * Recomputed from AppConfig in initPreference and on each version click; it decides which of
     * the two version menu items is shown as checked.
     */
    private boolean isVersionAplha;
    /**
     * Set on each server click from the stored base_url; it decides which server menu item is
     * shown as checked.
     */
    private boolean isServerTest;
    /**
     * Kept so the OK handler in showEditDialog can read the text entered into the same dialog.
     */
    private UIEditDialog mUIEditDialog;
    private Preference vNotificationSetting;
    private Preference mDeveloperOptions;
    /**
     * Shows a two-item menu (release or alpha) when the version entry is tapped.
     */
    private Preference.OnPreferenceClickListener eVersionChange = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Debug builds count as alpha here, so the alpha item is checked for both modes.
            if (AppConfig.isAlphaMode() || AppConfig.isDebugMode()) {
                isVersionAplha = true;
            } else {
                isVersionAplha = false;
            }
            // Choosing release sets the app type to formal and points NetConfig at FORMAL_SCHEMA +
            // FORMAL_HOST + API, then restarts, so the new type is read on the next launch.
            MenuEntity mItemRelease = MenuEntity.createMenu(0, R.string.v_version_release, !isVersionAplha, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(getActivity());
                    AppConfig config = SingletonManager.get(AppConfig.class);
                    config.setAppType("formal");
                    NetConfig.updateServerUrl(NetConfig.FORMAL_SCHEMA + NetConfig.FORMAL_HOST + NetConfig.API);
                    // finishAffinity closes the whole task first; the kill is queued on the UI
                    // handler 2000 ms later so those finish calls can run before the process dies.
                    getActivity().finishAffinity();
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 2000);
                }
            });
            // Choosing alpha does not switch directly; it opens the pin dialog, and only a
            // matching pin changes the app type.
            MenuEntity mItemAlpha = MenuEntity.createMenu(0, R.string.v_version_alpha, isVersionAplha, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(getActivity());
                    showEditDialog();
                }
            });
            CoreDialogUtils.showListMenus(getActivity(), getResources().getString(R.string.version_select),
                    MenuEntity.getMenus(mItemRelease, mItemAlpha),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CoreDialogUtils.dismiss(getActivity());
                        }
                    }, true);
            // Returning false leaves the click unconsumed, so the preference's own click handling
            // still runs.
            return false;
        }
    };
    private Preference.OnPreferenceClickListener eServerChange = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A missing base_url falls back to FORMAL_HOST, so with nothing stored the formal item
            // is checked.
            String hostNow = VideoDataORM.getSettingStringValue(getActivity(), "base_url", NetConfig.FORMAL_HOST);
            if (NetConfig.FORMAL_HOST.equals(hostNow)) {
                isServerTest = false;
            } else {
                isServerTest = true;
            }
            MenuEntity mItemRelease = MenuEntity.createMenu(0, R.string.v_server_formal, !isServerTest, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(getActivity());
                    changeServer(NetConfig.FORMAL_HOST);
                }
            });
            MenuEntity mItemAlpha = MenuEntity.createMenu(0, R.string.v_server_test, isServerTest, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(getActivity());
                    changeServer("test-server.example");
                }
            });
            CoreDialogUtils.showListMenus(getActivity(), getResources().getString(R.string.server_switch),
                    MenuEntity.getMenus(mItemRelease, mItemAlpha),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CoreDialogUtils.dismiss(getActivity());
                        }
                    }, true);
            return false;
        }
    };
    /**
     * Handles a new host chosen from the server switch list; the new value is the host string, and
     * the entry is cast to ListPreference below.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            if (preference.getKey().equals(KEY_SERVER_SWITCH)) {
                String newUrlBase = (String) o;
                String applicationType = VideoDataORM.getSettingStringValue(getActivity(), "key_application_type", "formal");
                boolean enableServerSwitch = VideoDataORM
                        .getSettingBooleanValue(getActivity(), "enable_switch_server", false);
                // clearSetting wipes the stored settings, which is why the app type and switch
                // flag are read first and written back right after base_url.
                VideoDataORM.clearSetting(getActivity());
                VideoDataORM.addSettingSync(getActivity(), "base_url", newUrlBase);
                VideoDataORM.addSettingSync(getActivity(), "key_application_type", applicationType);
                // The boolean is written as "1" or "0", the same form the click listener uses for
                // its check boxes.
                VideoDataORM.addSettingSync(getActivity(), "enable_switch_server", enableServerSwitch ? "1" : "0");
                if (TextUtils.equals(newUrlBase, NetConfig.FORMAL_HOST)) {
                    NetConfig.updateServerUrl(NetConfig.FORMAL_SCHEMA + newUrlBase + NetConfig.API);
                } else {
                    NetConfig.updateServerUrl("http://" + newUrlBase + NetConfig.API);
                }
                ((ListPreference) preference).setValue(newUrlBase);
                getActivity().finishAffinity();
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
     * One listener is shared by several entries and branches on the entry's key; a key with no
     * branch does nothing.
     */
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Preference.performClick runs the entry's own onClick, which toggles a
            // CheckBoxPreference, before this listener, so isChecked() already gives the new
            // state.
            if (key.equals(KEY_WIFI_MODE)) {
                VideoDataORM.addSetting(getActivity(), "wifi_mode",
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
            } else if (key.equals(KEY_CHARGING_WIFI_MODE)) {
                VideoDataORM.addSetting(getActivity(), "charging_wifi_mode",
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
            } else if (key.equals(KEY_GOOD_PICTURE_PRIORITY)) {
                VideoDataORM.addSetting(getActivity(), "good_picture_priority",
                        ((CheckBoxPreference) preference).isChecked() ? "1" : "0");
                // Besides the stored setting, the static picture_quality is updated in memory so
                // Glide's decode format can change at once without a restart.
                VideoDataORM.picture_quality = ((CheckBoxPreference) preference).isChecked() ? 1 : 0;
                // update decode format
                GlideModuleConfig.setDecodeFormat(getActivity(), VideoDataORM.picture_quality);
            } else if (key.equals(KEY_SHOW_SOURCE_SELECT)) {
                Settings.setShowSourceSelect(getActivity(), ((CheckBoxPreference) preference).isChecked());
            } else if (key.equals(KEY_NOTIFICATION_SETTING)) {
                launchNotificationSetting();
            } else if (key.equals(KEY_DEVELOPER_OPTIONS)) {
                // An explicit class with the app's own package, so only this app's
                // DeveloperOptionsActivity can receive the intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getActivity(), DeveloperOptionsActivity.class);
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            }
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before initPreference, because every findPreference lookup there needs the
        // inflated hierarchy.
        addPreferencesFromResource(R.xml.miui_video_develop_setting);
        initPreference();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The divider height is set only when SDKUtils.equalAPI_21_LOLLIPOP() is true and the list
        // view exists.
        if (SDKUtils.equalAPI_21_LOLLIPOP() && listView != null) {
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px_1));
        }
    }

    /**
     * Looks up every entry, restores check states from stored settings, attaches listeners, then
     * removes entries by build mode and flags; the developer options entry is handled last,
     * through enterDeveloperOptions or exitDeveloperOptions.
     */
    public void initPreference() {
        mDeveloperOptions = findPreference(KEY_DEVELOPER_OPTIONS);
        vPreferenceCategoryDevelop = (PreferenceCategory) findPreference(KEY_DEVELOP_SETTING_CATEGORY);
        vOpenDevelop = findPreference(KEY_VERSION_SWITCH);
        vWifiAutoUpdateMode = (CheckBoxPreference) findPreference(KEY_WIFI_MODE);
        vChargingWifiAutoUpdateMode = (CheckBoxPreference) findPreference(KEY_CHARGING_WIFI_MODE);
        vCheckAppVersion = findPreference(KEY_APP_VERSION);
        vGoodPicturePriorityMode = (CheckBoxPreference) findPreference(KEY_GOOD_PICTURE_PRIORITY);
        vServerSwitch = findPreference(KEY_SERVER_SWITCH);
        vCheckPlayerPluginList = findPreference(KEY_PLAYER_PLUGIN_LIST);
        vNotificationSetting = findPreference(KEY_NOTIFICATION_SETTING);
        if (vOpenDevelop != null) {
            if (AppConfig.isAlphaMode() || AppConfig.isDebugMode()) {
                isVersionAplha = true;
                // The suffix shows the current build type next to the title from the XML.
                vOpenDevelop.setTitle(vOpenDevelop.getTitle() + "(alpha)");
            } else {
                isVersionAplha = false;
                vOpenDevelop.setTitle(vOpenDevelop.getTitle() + "(stable)");
            }
            // The summary shows the full server URL only when it does not contain FORMAL_HOST, so
            // a non-formal server stands out.
            if (!NetConfig.getServerUrl().contains(NetConfig.FORMAL_HOST)) {
                vOpenDevelop.setSummary(NetConfig.getServerUrl());
            }
            vOpenDevelop.setOnPreferenceClickListener(eVersionChange);
        }

        if (vWifiAutoUpdateMode != null) {
            vWifiAutoUpdateMode.setChecked(VideoDataORM.getSettingBooleanValue(getActivity(),
                    "wifi_mode", false));
            vWifiAutoUpdateMode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        if (vChargingWifiAutoUpdateMode != null) {
            vChargingWifiAutoUpdateMode.setChecked(VideoDataORM.getSettingBooleanValue(getActivity(),
                    "charging_wifi_mode", true));
            vChargingWifiAutoUpdateMode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        if (vCheckAppVersion != null) {
            // The summary is the version name, a colon and the version code, e.g. "2.1: 210".
            vCheckAppVersion.setSummary(AppConfig.VersionName + ": " + String.valueOf(AppConfig.VersionCode));
            vCheckAppVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // isClickTimeInterval filters out quick repeated taps; returning true consumes
                    // the tap either way.
                    if (EventUtils.isClickTimeInterval()) {
                        return true;
                    }
                    VUtils
                            .getInstance().openHostLink(getActivity(),
                                    "Update", null, "Main", 100);
                    return true;
                }
            });
        }

        if (vGoodPicturePriorityMode != null) {
            vGoodPicturePriorityMode.setChecked(VideoDataORM.getSettingBooleanValue(getActivity(),
                    "good_picture_priority", false));
            vGoodPicturePriorityMode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        if (vServerSwitch != null) {
            vServerSwitch.setOnPreferenceClickListener(eServerChange);
            vServerSwitch.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        }

        // In debug mode the server switch stays only when enable_switch_server is stored as true;
        // the pin dialog writes "1" for alpha_debug and "0" for alpha.
        if (AppConfig.isDebugMode()) {
            vServerSwitch.setEnabled(true);
            boolean enableSwitchServerHost = VideoDataORM.getSettingBooleanValue(getActivity(), "enable_switch_server", false);
            if (!enableSwitchServerHost) {
                PreferenceScreen devPreScreen = getPreferenceScreen();
                removeChildPreference(devPreScreen, KEY_SERVER_SWITCH);
                removeChildPreference(devPreScreen, KEY_WIFI_MODE);
            }
        } else {
            // Outside debug mode the server switch and the wifi mode entry are removed in every
            // case.
            vServerSwitch.setEnabled(false);
            PreferenceScreen devPreScreen = getPreferenceScreen();
            removeChildPreference(devPreScreen, KEY_SERVER_SWITCH);
            removeChildPreference(devPreScreen, KEY_WIFI_MODE);
        }
        if (vCheckPlayerPluginList != null) {
            vCheckPlayerPluginList.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }
        if (vNotificationSetting != null) {
            vNotificationSetting.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        if(mDeveloperOptions != null){
            mDeveloperOptions.setOnPreferenceClickListener(mOnPreferenceClickListener);
        }

        // When MiuiUtils.isXMS() is true the version switch is removed from the develop category,
        // so the alpha pin flow cannot be reached.
        if (MiuiUtils.isXMS()){
            vPreferenceCategoryDevelop.removePreference(vOpenDevelop);
        }

        // When isForMiUi is false, the plugin list and notification entries are removed by key at
        // any depth.
        if (!AppMagicConfig.isForMiUi) {
            removeChildPreference(getPreferenceScreen(), KEY_PLAYER_PLUGIN_LIST);
            removeChildPreference(getPreferenceScreen(), KEY_NOTIFICATION_SETTING);
        }

        // mDeveloperOptions stays held in its field even after removal, so enterDeveloperOptions
        // can add the same object back later.
        if (FrameworkPreference.getInstance().isEnterDeveloperOptions()) {
            enterDeveloperOptions();
        } else {
            exitDeveloperOptions();
        }
    }

    /**
     * The lookup makes the call a no-op when the entry is already gone.
     */
    public void exitDeveloperOptions() {
        if (getPreferenceScreen().findPreference(KEY_DEVELOPER_OPTIONS) != null) {
            removeChildPreference(getPreferenceScreen(), mDeveloperOptions);
        }
    }

    /**
     * The entry is re-added to the top-level screen, not to a nested category, and only if it is
     * not already present, so repeated calls do not add it twice.
     */
    public void enterDeveloperOptions() {
        if (getPreferenceScreen().findPreference(KEY_DEVELOPER_OPTIONS) == null) {
            getPreferenceScreen().addPreference(mDeveloperOptions);
        }
    }

    /**
     * Removes the plugin list entry from the top-level screen; it returns quietly when either the
     * screen or the entry is missing.
     */
    private void removePluginListPreference() {
        PreferenceScreen devPreScreen = getPreferenceScreen();
        PreferenceCategory prefCat = (PreferenceCategory) findPreference(KEY_PLAYER_PLUGIN_LIST);
        if (devPreScreen == null || prefCat == null) {
            return;
        }
        devPreScreen.removePreference(prefCat);
    }

    /**
     * Opens an edit dialog asking for a pin; the returned dialog is stored so the OK handler can
     * read the entered text.
     */
    private void showEditDialog() {
        mUIEditDialog = CoreDialogUtils.showEditOkCancel(getActivity(),
                getResources().getString(R.string.setting_alpha_join_alert_title),
                getResources().getString(R.string.setting_alpha_join_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CoreDialogUtils.dismiss(getActivity());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CoreDialogUtils.dismiss(getActivity());
                        // Guards against a null dialog reference before its text is read.
                        if (mUIEditDialog == null) {
                            return;
                        }
                        String content = mUIEditDialog.getEditText();
                        AppConfig config = SingletonManager.get(AppConfig.class);
                        // The entered text is checked against the stored video_pin_code, with a
                        // different fallback for each check; the first match gives alpha with the
                        // server switch off, the second gives alpha_debug with it on.
                        if (VideoDataORM.getSettingStringValue(getActivity(), "video_pin_code", "439648825")
                                .equals(content)) {
                            config.setAppType("alpha");
                            VideoDataORM.addSettingSync(FrameworkConfig.getInstance().getAppContext(), "enable_switch_server", "0");
                            restart();
                            // The toast still shows because restart only queues the process kill
                            // 2000 ms ahead.
                            ToastUtils.getInstance().showToast("join successfully");
                        } else if (VideoDataORM
                                .getSettingStringValue(getActivity(), "video_pin_code", "439648825000")
                                .equals(content)) {
                            config.setAppType("alpha_debug");
                            VideoDataORM.addSettingSync(FrameworkConfig.getInstance().getAppContext(), "enable_switch_server", "1");
                            restart();
                            ToastUtils.getInstance().showToast("join successfully");
                        } else {
                            // A wrong pin resets the type to formal and schedules no restart.
                            config.setAppType("formal");
                        }
                    }
                },
                true
        );
    }

    /**
     * Closes every activity in the task, then kills the process after 2000 ms so the next launch
     * reads the new settings.
     */
    private void restart() {
        getActivity().finishAffinity();
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);
    }

    /**
     * Does the same reset as the server change listener, for hosts chosen from the server menu:
     * read kept values, clear, rewrite, update NetConfig, restart.
     */
    private void changeServer(String host) {
        // keep the app type and the switch flag across the settings reset
        String applicationType = VideoDataORM.getSettingStringValue(getActivity(), "key_application_type", "formal");
        boolean enableServerSwitch = VideoDataORM
                .getSettingBooleanValue(getActivity(), "enable_switch_server", false);
        VideoDataORM.clearSetting(getActivity());
        VideoDataORM.addSettingSync(getActivity(), "base_url", host);
        VideoDataORM.addSettingSync(getActivity(), "key_application_type", applicationType);
        VideoDataORM.addSettingSync(getActivity(), "enable_switch_server", enableServerSwitch ? "1" : "0");
        if (TextUtils.equals(host, NetConfig.FORMAL_HOST)) {
            NetConfig.updateServerUrl(NetConfig.FORMAL_SCHEMA + host + NetConfig.API);
        } else {
            NetConfig.updateServerUrl("http://" + host + NetConfig.API);
        }
        getActivity().finishAffinity();
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);
    }

    /**
     * Opens the system notification settings for this app, passing the app label, package name and
     * a user id obtained by reflection.
     */
    private void launchNotificationSetting() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The system Settings app is named directly by package and class, so the call depends
            // on that activity existing on the device.
            intent.setClassName("com.android.settings", "com.android.settings.Settings$NotificationFilterActivity");
            intent.putExtra("appName", getResources().getString(getActivity().getApplicationInfo().labelRes));
            intent.putExtra("packageName", getActivity().getPackageName());
            Class<?> userHandle = Class.forName("miui.os.UserHandle");
            // Creates a UserHandle instance with newInstance and invokes its myUserId method to
            // get the current user id.
            int mUserId = (int) userHandle.getDeclaredMethod("myUserId").invoke(userHandle.newInstance());
            intent.putExtra("userId", mUserId);
            intent.putExtra(":miui:starting_window_label", getResources().getString(getActivity().getApplicationInfo().labelRes));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findPreference on a group also searches nested groups, so the key can sit at any depth;
     * returns false when no entry has that key.
     */
    public boolean removeChildPreference(PreferenceGroup prefGroup, String targetPref) {
        Preference pref = prefGroup.findPreference(targetPref);
        if (pref != null) {
            return removeChildPreference(prefGroup, pref);
        }
        return false;
    }

    /**
     * Tries a direct removal first; if that fails it recurses into each child group and stops at
     * the first success, e.g. screen > category > entry: the screen fails, the category removes
     * it, and true is returned.
     */
    public boolean removeChildPreference(PreferenceGroup prefGroup, Preference pref) {
        boolean result = prefGroup.removePreference(pref);
        if (result) {
            return true;
        } else {
            // The count is read once; this is safe because the loop returns right after the first
            // removal.
            int count = prefGroup.getPreferenceCount();
            for (int i = 0; i < count; ++i) {
                Preference childPref = prefGroup.getPreference(i);
                if (childPref instanceof PreferenceGroup && removeChildPreference((PreferenceGroup) childPref, pref)) {
                    return true;
                }
            }
        }
        return false;
    }
}
