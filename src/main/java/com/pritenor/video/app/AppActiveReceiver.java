/*
 * Receives broadcasts and only writes each incoming intent's action to the debug log, starting no
 * other work.
 */
package com.pritenor.video.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.framework.log.LogUtils;

public class AppActiveReceiver extends BroadcastReceiver {
    private static final String TAG = "AppActiveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive: " + intent.getAction());
    }
}
