/*
 * Builds a developer settings screen from an XML preference resource, fills each entry from stored
 * values and attaches a ClickEvent listener to most entries. Each ClickEvent picks its action from
 * the tag string it was built with. Checkbox entries write their new state to FrameworkPreference
 * or PushConfig. The IMEI entry opens a picker dialog and refreshes its summary, and the OAID and
 * EID entries copy their summaries to the clipboard. The server entry shows a host picker, and
 * choosing a host updates NetConfig, finishes the activity task and kills the process two seconds
 * later.
 */
package com.pritenor.video.feature.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.localpush.LocalPushTestActivity;
import com.pritenor.video.feature.localpush.PushConfig;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.EngineImeiEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 开发者选项
 */
public class DeveloperOptionsFragment extends PreferenceFragment {
    /**
     * These keys must match the keys in the XML resource, because findPreference returns null for
     * an unknown key and initPreferences would then throw on the first setChecked or
     * setOnPreferenceClickListener call.
     */
    private final static String NETWORK_LOG_SWITCH = "network_log_switch";
    private final static String TRACKER_LOG_SWITCH = "tracker_log_switch";
    private final static String CLOSED_FUNCTION_LOG_SWITCH = "closed_function_log_switch";
    private final static String ENGINE_MODE_SWITCH = "engine_mode_switch";
    private final static String DEVELOPER_CONTEXT = "developer_context";
    private final static String IMEI_SWITCH = "imei_switch";
    private static final String LOCAL_PUSH_WHITE_LIST = "local_push_white_list";
    private static final String OAID_CONTEXT = "oaid_context";
    private static final String EID_CONTEXT = "eid_context";

    private CheckBoxPreference mNetWorkLogSwitch;
    private CheckBoxPreference mTrackerLogSwitch;
    private CheckBoxPreference mClosedFunctionSwitch;
    private CheckBoxPreference mEngineModeSwitch;
    private Preference mDeveloperContext;
    private Preference mImeiSwitch;
    private CheckBoxPreference mLocalPushWhiteListSwitch;
    private Preference mOaid;
    private Preference mEid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource has to be loaded before initPreferences, since every findPreference lookup
        // reads the screen it builds.
        addPreferencesFromResource(R.xml.miui_video_developer_options);
        initPreferences();
    }

    private void initPreferences() {
        mNetWorkLogSwitch = (CheckBoxPreference) findPreference(NETWORK_LOG_SWITCH);
        mTrackerLogSwitch = (CheckBoxPreference) findPreference(TRACKER_LOG_SWITCH);
        mClosedFunctionSwitch = (CheckBoxPreference) findPreference(CLOSED_FUNCTION_LOG_SWITCH);
        mEngineModeSwitch = (CheckBoxPreference) findPreference(ENGINE_MODE_SWITCH);
        mDeveloperContext = findPreference(DEVELOPER_CONTEXT);
        mImeiSwitch = findPreference(IMEI_SWITCH);
        mLocalPushWhiteListSwitch = (CheckBoxPreference) findPreference(LOCAL_PUSH_WHITE_LIST);
        mOaid = findPreference(OAID_CONTEXT);
        mEid = findPreference(EID_CONTEXT);

        // Each checkbox starts from its stored state, so the value the click handler later reads
        // from isChecked is the toggled stored value.
        mNetWorkLogSwitch.setChecked(FrameworkPreference.getInstance().isOpenNetworkLog());
        mTrackerLogSwitch.setChecked(FrameworkPreference.getInstance().isOpenTrackerLog());
        mClosedFunctionSwitch.setChecked(FrameworkPreference.getInstance().isOpenClosedFunctionLog());
        mEngineModeSwitch.setChecked(FrameworkPreference.getInstance().getIsOpenEngineMode());
        mLocalPushWhiteListSwitch.setChecked(PushConfig.isWhitePermission());

        // The tag passed to ClickEvent selects the branch in onPreferenceClick. For the network,
        // tracker and closed-function switches it is also the key given to setControledLogState,
        // so those stored states are named by these tags, not by the XML keys.
        mNetWorkLogSwitch.setOnPreferenceClickListener(new ClickEvent(mNetWorkLogSwitch, "network_log_event"));
        mTrackerLogSwitch.setOnPreferenceClickListener(new ClickEvent(mTrackerLogSwitch, "tracker_log_state"));
        mClosedFunctionSwitch.setOnPreferenceClickListener(new ClickEvent(mClosedFunctionSwitch, "closed_function_state"));
        mEngineModeSwitch.setOnPreferenceClickListener(new ClickEvent(mEngineModeSwitch, ENGINE_MODE_SWITCH));
        // Only this listener is given the activity, because only the server picker needs one to
        // build its dialog and to finish the task.
        mDeveloperContext.setOnPreferenceClickListener(new ClickEvent(mDeveloperContext, DEVELOPER_CONTEXT, getActivity()));
        mImeiSwitch.setOnPreferenceClickListener(new ClickEvent(mImeiSwitch, IMEI_SWITCH));
        mLocalPushWhiteListSwitch.setOnPreferenceClickListener(new ClickEvent(mLocalPushWhiteListSwitch, LOCAL_PUSH_WHITE_LIST));
        mOaid.setOnPreferenceClickListener(new ClickEvent(mOaid, OAID_CONTEXT));
        mEid.setOnPreferenceClickListener(new ClickEvent(mEid, EID_CONTEXT));

        // The summaries are also the clipboard payload, since the OAID and EID click branch copies
        // getSummary.
        mOaid.setSummary(DeviceUtils.getInstance().getOAID(getActivity().getApplication()));
        mEid.setSummary(FrameworkPreference.getInstance().getAbTestEid());

        // When manufacture-open is off, the IMEI entry is removed from the screen and its listener
        // can never fire. Otherwise its summary is filled from the stored IMEI choice.
        if (!shouldShowManufactureOpen()) {
            getPreferenceScreen().removePreference(mImeiSwitch);
        } else {
            initEngineImei(getActivity(), mImeiSwitch);
        }

        Preference localPushSwitch = findPreference("local_push_switch");
        // Opens the local push test screen. Returning false leaves the click unconsumed.
        localPushSwitch.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(VApplication.getAppContext(), LocalPushTestActivity.class);
            startActivity(intent);
            return false;
        });
    }

    private boolean shouldShowManufactureOpen() {
        return FEntitys.getManufactureOpen();
    }

    /**
     * Both branches use the imei_switch_summary format. The name of the stored entity fills it, or
     * the device_imei string does when no entity is stored or the entity's name is empty. The
     * method is static, so the dialog callback can call it with only a context and a preference.
     */
    private static void initEngineImei(Context context, Preference preference) {
        EngineImeiEntity engineImeiEntity = FEntitys.getManufactureImeiUsed();
        if (engineImeiEntity == null || TextUtils.isEmpty(engineImeiEntity.getName())) {
            preference.setSummary(context.getString(R.string.imei_switch_summary,
                    context.getString(R.string.device_imei)));
        } else {
            preference.setSummary(context.getString(R.string.imei_switch_summary,
                    engineImeiEntity.getName()));
        }
    }

    /**
     * Holds the preference and the activity through weak references, so a listener kept by a
     * preference does not keep them reachable. mWhat is the tag that selects the action.
     */
    private static class ClickEvent implements
            Preference.OnPreferenceClickListener {
        private WeakReference<Preference> mPreferenceWr;
        private String mWhat;
        private WeakReference<Activity> mActWr;

        ClickEvent(Preference preference, String what) {
            mPreferenceWr = new WeakReference<Preference>(preference);
            mWhat = what;
        }

        /**
         * Only the server picker path reads mActWr. With the two-argument constructor it stays
         * null, and changeServer checks for that.
         */
        ClickEvent(Preference preference, String what, Activity activity) {
            this(preference, what);
            mActWr = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Checkbox entries are matched first. A CheckBoxPreference toggles its own state
            // before calling its click listener, so isChecked already holds the new value. For
            // example, ticking engine mode calls setIsOpenEngineMode(true).
            if (mPreferenceWr != null && mPreferenceWr.get() != null
                    && mPreferenceWr.get() instanceof CheckBoxPreference) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                if (ENGINE_MODE_SWITCH.equals(mWhat)) {
                    FrameworkPreference.getInstance().setIsOpenEngineMode(checkBoxPreference.isChecked());
                } else if (LOCAL_PUSH_WHITE_LIST.equals(mWhat)) {
                    PushConfig.setWhitePermission(checkBoxPreference.isChecked());
                } else {
                    // The remaining checkboxes are stored under their tag. For example, the
                    // tracker switch writes tracker_log_state.
                    FrameworkPreference.getInstance().setControledLogState(mWhat, checkBoxPreference.isChecked());
                }
            } else if (IMEI_SWITCH.equals(mWhat)) {
                // The callback recomputes the summary from the stored choice, so a newly picked
                // IMEI source shows once the dialog reports back.
                CoreDialogUtils.showEngineImeiDialog(preference.getContext(), dialog -> initEngineImei(preference.getContext(), preference));
            } else if (DEVELOPER_CONTEXT.equals(mWhat)) {
                showServicePickerView();
            } else if (EID_CONTEXT.equals(mWhat) || OAID_CONTEXT.equals(mWhat)) {
                clipText(preference.getContext(), preference.getSummary().toString());
            }
            // Returns false in every branch, so no click is marked as consumed.
            return false;
        }

        private void clipText(Context mContext, String content) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
            ToastUtils.getInstance().showToast(R.string.short_video_copy_url_success);
        }

        private void showServicePickerView() {
            // Returns without showing anything when the activity has been collected, since the
            // dialog needs a live activity as its context.
            final Activity activity = mActWr.get();
            if (activity == null) {
                return;
            }
            final Dialog dialog = new Dialog(activity);
            View servicePickerView = LayoutInflater.from(activity).inflate(R.layout.service_pick_view, null);
            final RadioGroup radioGroup = servicePickerView.findViewById(R.id.service_group);
            // One listener serves both buttons. Cancel closes the dialog, and confirm maps the
            // checked radio button to a host.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) {
                        return;
                    }
                    if (v.getId() == R.id.cancel) {
                        dialog.dismiss();
                        return;
                    }
                    String host = null;
                    // With no button checked, getCheckedRadioButtonId returns -1, which matches no
                    // case. The host then stays null and confirm returns early with the dialog
                    // still open.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.formal:
                            host = NetConfig.FORMAL_HOST;
                            break;
                        case R.id.preview:
                            host = "preview-api.example";
                            break;
                        case R.id.test1:
                            host = "test-api.example:7708";
                    }
                    if (TextUtils.isEmpty(host)) {
                        return;
                    }
                    // changeServer finishes the task and schedules the process kill, so the
                    // dismiss only covers the time before the kill runs.
                    changeServer(host);
                    dialog.dismiss();
                }
            };
            servicePickerView.findViewById(R.id.confirm).setOnClickListener(clickListener);
            servicePickerView.findViewById(R.id.cancel).setOnClickListener(clickListener);
            dialog.addContentView(servicePickerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.show();
        }

        private void switchServerContext(boolean isDebug) {
            if (isDebug) {
                SingletonManager.get(AppConfig.class).setAppType("alpha");
                changeServer("alpha-api.example");
            } else {
                SingletonManager.get(AppConfig.class).setAppType("formal");
                changeServer(NetConfig.FORMAL_HOST);
            }
        }

        private void changeServer(String host) {
            // Only the formal host is prefixed with NetConfig.FORMAL_SCHEMA, and every other host
            // gets plain http. NetConfig.API is appended in both cases.
            if (TextUtils.equals(host, NetConfig.FORMAL_HOST)) {
                NetConfig.updateServerUrl(NetConfig.FORMAL_SCHEMA + host + NetConfig.API);
            } else {
                NetConfig.updateServerUrl("http://" + host + NetConfig.API);
            }
            if (mActWr != null && mActWr.get() != null) {
                // finishAffinity closes this activity and the activities below it with the same
                // affinity in the task before the process is killed.
                mActWr.get().finishAffinity();
            }
            // The kill is posted to the UI handler with a 2000 ms delay, which lets the finishing
            // activities close before the process ends.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 2000);
        }
    }

}
