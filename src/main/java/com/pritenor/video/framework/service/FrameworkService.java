/*
 * Unbindable started service that logs the action of each start request, or null when the Intent
 * is null, and otherwise keeps the default Service start behaviour.
 */
package com.pritenor.video.framework.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.pritenor.video.framework.log.LogUtils;

public class FrameworkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The guard keeps a null Intent from throwing here.
        String action = intent != null ? intent.getAction() : null;
        LogUtils.d(this, "onStartCommand", "action= " + action);
        ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
        return super.onStartCommand(intent, flags, startId);
    }
}
