/*
 * Shows message settings from an XML preference resource. One entry is a checkbox for the
 * unread-message option stored in CPreference, and the other opens a confirm menu for clearing
 * messages. A MessageCenterSettingPresenter is created and bound to this fragment before the
 * preferences are wired, because the clear action calls it. Checkbox changes go straight to
 * CPreference, while clearing goes through the presenter.
 */
package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.mine.messagecenter.MessageCenterSettingPresenter;
import com.pritenor.video.feature.mine.messagecenter.MessageSettingContract;

public class MessageSettingFragment extends PreferenceFragment implements MessageSettingContract.IView {

    private static final String TAG = "MessageSettingFragment";
    private static final String KEY_CLEAR_MESSAGE = "clear_message";
    private static final String KEY_UNREAD_MESSAGE = "unread_message";

    private CheckBoxPreference vPreferenceUnreadMessage;
    private Preference vPreferenceClearMessage;
    private MessageCenterSettingPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource has to be loaded first, because initPreference looks up both keys in the
        // screen it builds.
        addPreferencesFromResource(R.xml.miui_video_message_setting);
        mPresenter = new MessageCenterSettingPresenter();
        mPresenter.bindView(this);
        initPreference();
    }

    /**
     * Shared click listener that branches on the preference key. Only clear_message has an action,
     * and returning false leaves the click unconsumed.
     */
    private Preference.OnPreferenceClickListener eClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if (KEY_CLEAR_MESSAGE.equals(key)) {
                showClearMessageSettingDialog();
            }
            return false;
        }
    };

    private void initPreference() {
        vPreferenceUnreadMessage = (CheckBoxPreference) findPreference(KEY_UNREAD_MESSAGE);
        vPreferenceClearMessage = findPreference(KEY_CLEAR_MESSAGE);
        // setChecked does not go through the change listener, so this initial sync writes nothing
        // back to CPreference.
        refreshPreferenceUnreadMessage();
        vPreferenceUnreadMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the checkbox's new Boolean state. Returning true lets the checkbox
                // keep that state after it is stored.
                CPreference.getInstance().setMessageCenterUnreadSetting((Boolean) newValue);
                return true;
            }
        });
        vPreferenceClearMessage.setOnPreferenceClickListener(eClickListener);
    }

    private void refreshPreferenceUnreadMessage() {
        boolean settingState = CPreference.getInstance().getMessageCenterUnreadSetting();
        vPreferenceUnreadMessage.setChecked(settingState);
    }

    private void showClearMessageSettingDialog() {
        // Builds a single-item menu whose click asks the presenter to clear messages with the all
        // scope.
        MenuEntity menuEntity = MenuEntity
                .createMenu(0, R.string.message_setting_clear_message_dialog_clear_notification, false, false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPresenter.clearMessage("all");
                            }
                        });
        // Hides the item's checkbox, so the menu shows only the clear label.
        menuEntity.setShowCheckBox(false);
        // The second listener dismisses the dialog that CoreDialogUtils shows for this activity.
        CoreDialogUtils.showListMenus(getActivity(), getResources().getString(R.string.message_setting_clear_message_dialog_title), MenuEntity.getMenus(menuEntity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreDialogUtils.dismiss(getActivity());
            }
        }, true);
    }
}
