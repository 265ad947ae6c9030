/*
 * Singleton that starts a service indirectly: it wraps the caller's Intent as an extra on an
 * explicit Intent for ForegroundService, then starts it with startForegroundService or
 * startService, chosen by SDKUtils.equalAPI_26_OREO().
 */
package com.pritenor.video.framework.service;

import android.content.Intent;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.SDKUtils;

public class ServiceUtils {

    public static ServiceUtils getInstance() {
        return ServiceHolder._instance;
    }

    private ServiceUtils() {
    }

    /**
     * 启动前台服务
     *
     * @param intent
     */
    public void startForegroundService(Intent intent) {

        try {
            Intent forgroundintent = new Intent("com.pritenor.video.FORGROUND_SERVICE");
            forgroundintent.setClass(FrameworkApplication.getAppContext(), ForegroundService.class);
            forgroundintent.putExtra(ForegroundService.PARAMS_LAUNCH_INTENT, intent);
            forgroundintent.setPackage("com.pritenor.video");
            if (SDKUtils.equalAPI_26_OREO()) {
                FrameworkApplication.getAppContext().startForegroundService(forgroundintent);
            } else {
                FrameworkApplication.getAppContext().startService(forgroundintent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JVM initialises this holder once, on the first getInstance call, so the singleton needs
     * no locking.
     */
    private static class ServiceHolder {
        private static final ServiceUtils _instance = new ServiceUtils();
    }
}
