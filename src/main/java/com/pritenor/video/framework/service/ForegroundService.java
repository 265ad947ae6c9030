/*
 * Relays a start request to another service: when SDKUtils.equalAPI_26_OREO() is true it first
 * posts a foreground notification, then starts the Intent carried in its PARAMS_LAUNCH_INTENT
 * extra and stops itself, and onDestroy drops the foreground state.
 */
package com.pritenor.video.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.framework.utils.SDKUtils;

public class ForegroundService extends Service {

    private static final String TAG = "ForegroundService";

    /**
     * Extra key for the Intent to relay, stored as a Parcelable by
     * ServiceUtils.startForegroundService.
     */
    public static final String PARAMS_LAUNCH_INTENT = "launch_intent";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (SDKUtils.equalAPI_26_OREO()) {
                // On this branch ServiceUtils starts the service with startForegroundService, and
                // such a service must enter the foreground promptly, so this runs before anything
                // else.
                NotificationUtils.getInstance()
                                 .sendForegroundServiceNotification(ForegroundService.this);
            }
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                Parcelable parcelable = bundle.getParcelable(PARAMS_LAUNCH_INTENT);
                if (parcelable instanceof Intent) {
                    startService((Intent) parcelable);
                }
            }
            // Runs whether or not an Intent was relayed; a null intent instead throws at getExtras
            // and is only logged below.
            stopSelf();
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
