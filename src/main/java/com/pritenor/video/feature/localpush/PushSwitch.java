/*
 * A singleton that reads and writes the three switches PushConfig.isPushEnabled combines: a server
 * flag in VPreference, the user's local push setting, and the overall mi push setting in Settings.
 * It also keeps a saved copy of the user's local switch. The two force setters can only turn a
 * switch on; passing false changes nothing.
 */
package com.pritenor.video.feature.localpush;

import com.pritenor.video.VApplication;
import com.pritenor.video.VPreference;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;

public class PushSwitch {
    private static final String TAG = "PushSwitch";

    private static class SingletonHolder {
        private static final PushSwitch INSTANCE = new PushSwitch();

    }


    private PushSwitch() {

    }

    public static final PushSwitch getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * push 总开关状态
     */
    public boolean isMiPushSwitchOpen() {
        return Settings.isMiPushOn(VApplication.getAppContext());
    }

    /**
     * 本地push的serverswitch
     */
    public boolean isPushSeverSwitch() {
        // Defaults to false, so isPushEnabled stays false until this server flag has been stored
        // as true.
        return VPreference.getInstance().getBooleanValue("KEY_LOCAL_PUSH_PRE_ENABLE", false);
    }

    /*
     * 返回用户本地push开关状态
     */
    public boolean isPushUserSwitch() {
        return Settings.isLocalPushOn(FrameworkApplication.getAppContext());
    }


    /**
     * 米推模块push总开关关闭时，用户原始本地push开关状态
     */
    public boolean isLocalPushOnWhenCloseMiPush() {
        // A separate preference from the live user setting, defaulting to false when never saved.
        boolean ret = VPreference.getInstance().getBooleanValue("KEY_LOCAL_PUSH_PRE_LAST_PUSH_SWITCH_ON", false);
        LogUtils.d(TAG, " isLocalPushOnWhenCloseMiPush: ret=" + ret);
        return ret;
    }

    /*
     * 米推模块push总开关关闭时，用户原始本地push开关状态
     */
    public void setLocalPushOnWhenCloseMiPush(boolean b) {
        LogUtils.i(TAG, "setLocalPushOnWhenCloseMiPush() called with: b = [" + b + "]");
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_LAST_PUSH_SWITCH_ON", b);
    }


    public void setPushSeverSwitch(boolean b) {
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_ENABLE", b);
    }

    /**
     * 更新用户开关
     */
    public void setNativePushForceSwitch(boolean b) {
        LogUtils.d(TAG, "setNativePushForceSwitch: b=" + b);
        // Only true is forwarded to setPushUserSwitch, so this can enable the user switch but
        // never disable it.
        if (b) {
            this.setPushUserSwitch(b);
        }
    }

    /**
     * 更新用户开关
     */
    public void setPushUserSwitch(boolean b) {
        LogUtils.d(TAG, "setPushUserSwitch: b=" + b);
        Settings.setLocalPushOn(FrameworkApplication.getAppContext(), b);
    }

    public void setMiPushForceSwitch(boolean b) {
        LogUtils.d(TAG, "setMiPushForceSwitch: b=" + b);
        // Only true is written, so this can turn the mi push setting on but never off.
        if (b) {
            Settings.setMiPushOn(VApplication.getAppContext(), b);
        }
    }
}
