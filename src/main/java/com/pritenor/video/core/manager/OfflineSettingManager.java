/*
 * Holds the offline-download settings for mobile data: a size limit stored through CPreference,
 * and an in-memory flag recording that the user agreed to download over the mobile network. The
 * confirmation flag is not persisted, so it resets to false whenever the process restarts.
 * setCurrentSettingLimit writes the preference first and then calls each registered listener
 * synchronously, in the order they were added. A single lazily created instance built from the
 * application context serves every caller.
 */
package com.pritenor.video.core.manager;

import android.content.Context;

import com.pritenor.video.core.CPreference;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineSettingManager {
    /**
     * 1 GiB, which is 1073741824 bytes.
     */
    public static final long LIMIT_SIZE_1 = 1024L * 1024 * 1024;
    /**
     * 524288000 bytes, computed in int arithmetic and then widened, which fits within the int
     * range.
     */
    public static final long LIMIT_SIZE_2 = 500 * 1024 * 1024;
    /**
     * Marks a limit of -1 as unlimited.
     */
    public static final long LIMIT_SIZE_UNLIMITED = -1;

    private static final long DEFAULT_LIMIT_SIZE = LIMIT_SIZE_1;

    private static volatile OfflineSettingManager mInstance;
    private Context mContext;
    private boolean isUserConfirm = false;

    private List<OnSettingChangeListener> listeners = new ArrayList<>();

    public interface OnSettingChangeListener {
        public void onSettingLimitChange();
    }

    public static OfflineSettingManager getInstance() {
        if (mInstance == null) {
            synchronized(OfflineSettingManager.class){
                if(mInstance==null)
                    mInstance = new OfflineSettingManager();

            }
        }
        return mInstance;

    }

    private OfflineSettingManager() {
        mContext = FrameworkApplication.getAppContext();
    }

    /**
     * Asks for a reminder only when a network is connected, that network is mobile, and the user
     * has not yet confirmed.
     */
    public boolean isNeedRemindUseMobileNet() {
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            return false;
        }

        if (!NetworkUtils.isMobileNetworkConnected(mContext)) {
            return false;
        }

        return !isUserConfirm;
    }

    public void setUserConfirm(boolean isUserConfirm) {
        this.isUserConfirm = isUserConfirm;
    }

    public long getCurrentSettingLimit() {
        long currentLimit = CPreference.getInstance().getOfflineMobileNetLimit();
        // A stored 0 is read as unset and replaced by the 1 GiB default, so 0 can never be
        // returned as the limit itself.
        return (currentLimit == 0 ? DEFAULT_LIMIT_SIZE : currentLimit);
    }

    public void setCurrentSettingLimit(long limit) {
        CPreference.getInstance().setOfflineMobileNetLimit(limit);
        notifySettingLimitChange();
    }

    private void notifySettingLimitChange() {
        for (OnSettingChangeListener listener : listeners) {
            listener.onSettingLimitChange();
        }
    }

    public void addOnSettingChangeListener(OnSettingChangeListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener is
        // notified at most once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnSettingChangeListener(OnSettingChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public boolean getIsUserConfirm() {
        return isUserConfirm;
    }
}
