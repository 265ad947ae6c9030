/*
 * Shows two push checkboxes from R.xml.miui_video_push_setting and keeps them in step with stored
 * settings. The receive_mipush box mirrors Settings.isMiPushOn and registers or unregisters the
 * push environment through PushManager; the receive_local_push box mirrors PushSwitch's user
 * switch. Turning the first box off forces the second off and saves its prior state in
 * PushSwitch's isLocalPushOnWhenCloseMiPush flag, so turning the first back on can restore it.
 * load applies the same restore when the screen opens.
 */
package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.pritenor.video.R;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.feature.localpush.LocalPushManager;
import com.pritenor.video.feature.localpush.PushSwitch;
import com.pritenor.video.feature.mine.messagecenter.MessageCenterSettingPresenter;
import com.pritenor.video.feature.mine.messagecenter.MessageSettingContract;
import com.pritenor.video.push.PushManager;

public class PushSettingFragment extends PreferenceFragment implements MessageSettingContract.IView {

    private static final String KEY_RECEIVE_MIPUSH = "receive_mipush";
    private static final String KEY_RECEIVE_LOCAL_PUSH = "receive_local_push";

    private static final String TAG = "PushSettingFragment";


    private CheckBoxPreference vReceiveMiPush;
    private CheckBoxPreference vReceiveLocalPush;
    private MessageCenterSettingPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML has to be added before initPreference, since findPreference returns null for
        // keys not yet loaded.
        addPreferencesFromResource(R.xml.miui_video_push_setting);
        mPresenter = new MessageCenterSettingPresenter();
        mPresenter.bindView(this);
        initPreference();
    }

    private void initPreference() {
        vReceiveMiPush = (CheckBoxPreference) findPreference(KEY_RECEIVE_MIPUSH);
        vReceiveLocalPush = (CheckBoxPreference) findPreference(KEY_RECEIVE_LOCAL_PUSH);
        load();
        vReceiveMiPush.setOnPreferenceClickListener(eClickListener);
        vReceiveLocalPush.setOnPreferenceClickListener(eClickListener);
    }


    /**
     * Example: with receive_mipush on and the saved flag true, the flag is cleared, the user
     * switch is stored as true and local push shows checked; with receive_mipush off, local push
     * shows unchecked whatever the user switch holds.
     */
    private void load() {
        if (Settings.isMiPushOn(getActivity())) {
            vReceiveMiPush.setChecked(true);
        } else {
            vReceiveMiPush.setChecked(false);
        }
        boolean isPushSwitchOpen = PushSwitch.getInstance().isPushUserSwitch();
        boolean isLocalPushOnWhenCloseMiPush = PushSwitch.getInstance().isLocalPushOnWhenCloseMiPush();
        if (vReceiveMiPush.isChecked()) {
            if (isLocalPushOnWhenCloseMiPush) {
                PushSwitch.getInstance().setLocalPushOnWhenCloseMiPush(false);
                PushSwitch.getInstance().setPushUserSwitch(true);
                isPushSwitchOpen = true;
            }
        } else {
            isPushSwitchOpen = false;
        }
        vReceiveLocalPush.setChecked(isPushSwitchOpen);
    }

    private Preference.OnPreferenceClickListener eClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference pPreference) {
            String key = pPreference.getKey();
            // The checkbox has already toggled when this listener runs, so isChecked is the new
            // value.
            if (KEY_RECEIVE_MIPUSH.equals(key)) {
                boolean isChecked = ((CheckBoxPreference) pPreference).isChecked();
                Settings.setMiPushOn(getActivity(), isChecked);
                if (isChecked) {
                    SingletonManager.get(PushManager.class).registerMiPushEnv();
                } else {
                    SingletonManager.get(PushManager.class).unregisterMiPushEnv();
                }
                if (isChecked) {
                    if (PushSwitch.getInstance().isLocalPushOnWhenCloseMiPush()) {
                        vReceiveLocalPush.setChecked(true);
                        PushSwitch.getInstance().setLocalPushOnWhenCloseMiPush(false);
                    }
                } else {
                    // Records whether local push was on before forcing it off, so re-enabling
                    // receive_mipush can restore it.
                    PushSwitch.getInstance().setLocalPushOnWhenCloseMiPush(vReceiveLocalPush.isChecked());
                    vReceiveLocalPush.setChecked(false);
                }
                // Returning true marks the click as handled.
                return true;
            } else if (KEY_RECEIVE_LOCAL_PUSH.endsWith(key)) {
                boolean isChecked = ((CheckBoxPreference) pPreference).isChecked();
                // Only turning local push on also calls LocalPushManager.switchAwake; turning it
                // off just stores the switch.
                PushSwitch.getInstance().setPushUserSwitch(isChecked);
                if (isChecked) {
                    LocalPushManager.getInstance().switchAwake();
                }
                return true;
            }
            return false;
        }
    };

}
