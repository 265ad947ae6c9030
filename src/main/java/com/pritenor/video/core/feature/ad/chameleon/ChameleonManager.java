/*
 * Initializes the Chameleon SDK at most once per process. It passes the application context with a
 * fixed key and token and turns off debug and staging modes. Any thread may call initChameleon,
 * because the double-checked lock on the class lets only the first caller run the setup.
 */
package com.pritenor.video.core.feature.ad.chameleon;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.miui.zeus.chameleon.sdk.ChameleonSdk;

public class ChameleonManager {
    public static final String VIDEO_CONFIG_KEY = "chameleon_miuivideo";

    private static final String TAG = "ChameleonManager";

    /**
     * Volatile, so a thread that passes the unlocked outer check sees the true written inside the
     * synchronized block by another thread.
     */
    private static volatile boolean isInit = false;

    private static final String CHAMELEON_APP_TOKEN = "YOUR_CHAMELEON_APP_TOKEN";

    private static final String CHAMELEON_APP_KEY = "YOUR_CHAMELEON_APP_KEY";

    public static void initChameleon() {
        if (!isInit) {
            synchronized (ChameleonManager.class) {
                if (!isInit) {
                    LogUtils.d(TAG, "chameleon start to load");
                    ChameleonSdk.init(FrameworkApplication.getAppContext(), CHAMELEON_APP_KEY, CHAMELEON_APP_TOKEN);
                    ChameleonSdk.setDebugOn(false);
                    ChameleonSdk.setStagingOn(false);
                    isInit = true;
                }
            }
        }
    }
}
