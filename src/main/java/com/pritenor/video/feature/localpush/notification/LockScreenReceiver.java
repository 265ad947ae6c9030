/*
 * Clears the lock-screen push when the user unlocks the device, unless the shared
 * LocalNotificationManager reports it already canceled, then unregisters this receiver; an
 * ACTION_UN_REGISTER broadcast unregisters it without touching the notification.
 */
package com.pritenor.video.feature.localpush.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaButtonReceiver;

import com.pritenor.video.framework.log.LogUtils;

public class LockScreenReceiver extends MediaButtonReceiver {
    private static final String TAG = LockScreenReceiver.class.getName();
    public static final String ACTION_UN_REGISTER = "com.pritenor.video.feature.localpush.notification.LockScreenReceiver.ACTION_UN_REGISTER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
        // Intents with no action are dropped, so the switch never sees null.
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_USER_PRESENT:
                if (!LocalNotificationManager.getInstance().isLockScreenCanceled()) {
                    LocalNotificationManager.getInstance().cancelLockScreenNotification(context);
                }
                unregister(context);
                break;
            case ACTION_UN_REGISTER:
                // Like the unlock branch, this expects the receiver to have been registered at
                // runtime with a Context; Android's unregisterReceiver throws
                // IllegalArgumentException otherwise.
                context.unregisterReceiver(this);
                break;
        }
    }

    private void unregister(Context context) {
        LogUtils.i(TAG, "unregister() called with: context = [" + context + "]");
        context.unregisterReceiver(this);
    }
}
