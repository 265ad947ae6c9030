/*
 * Hands the wake broadcast to LocalPushManager's galleryAwake. A null intent, a null action or any
 * other action is ignored.
 */
package com.pritenor.video.feature.localpush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.feature.localpush.LocalPushManager;
import com.pritenor.video.framework.log.LogUtils;

public class LocalPushTimerReceiver extends BroadcastReceiver {
    /**
     * Action string that an incoming intent must match exactly for onReceive to act.
     */
    public static final String ACTION_LOCAL_PUSH_AWAKE = "com.pritenor.video.feature.localpush.notification.LocalPushTimerReceiver.LOCAL_PUSH_AWAKE";
    private static final String TAG = LocalPushTimerReceiver.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.d(TAG," onReceive: action="+action);
        if(action == null){
            return;
        }
        // Only ACTION_LOCAL_PUSH_AWAKE is handled; the switch has no default, so other actions
        // fall through silently.
        switch (action) {
            case ACTION_LOCAL_PUSH_AWAKE:
                LocalPushManager.getInstance().galleryAwake();
                break;
        }

    }
}
