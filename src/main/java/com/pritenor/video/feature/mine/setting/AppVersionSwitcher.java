package com.pritenor.video.feature.mine.setting;

import android.app.Activity;
import android.os.Process;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.task.AsyncTaskUtils;

/**
 * Switches the app type (a value of the version list, e.g. "formal") and restarts the app so the
 * next start runs with it, as the developer settings do.
 */
public class AppVersionSwitcher {
    private final Activity mActivity;

    public AppVersionSwitcher(Activity activity) {
        mActivity = activity;
    }

    public void switch2(String appType) {
        SingletonManager.get(AppConfig.class).setAppType(appType);
        mActivity.finishAffinity();
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        }, 2000);
    }
}
