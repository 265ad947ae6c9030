/*
 * Lets a new picture-in-picture screen close older ones. onCreate broadcasts an exit request to
 * two packages and then registers this receiver. onReceive finishes the attached activity if it is
 * in picture-in-picture mode. onAttach must come before onCreate and onDestroy after it, since
 * both use the stored activity.
 */
package com.pritenor.video.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.SDKUtils;

public class PipExitReceiver extends BroadcastReceiver{
    private static final String TAG = "PipExitReceiver";
    private static final String ACTION_EXIT_PIP = "com.pritenor.video.ACTION_EXIT_PIP";

    private Activity mActivity;

    /**
     * A null context sends nothing.
     */
    public static void broadcastExitPip(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_EXIT_PIP).setPackage("com.xiaomi.apps.videodaily"));
        context.sendBroadcast(new Intent(ACTION_EXIT_PIP).setPackage("com.pritenor.video"));
    }

    public void onCreate() {
        broadcastExitPip(mActivity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EXIT_PIP);
        mActivity.registerReceiver(this, filter);
    }

    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
        mActivity.unregisterReceiver(this);
        mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "rg v7 : " + SDKUtils.equalAPI_24_NOUGAT());
        // The mode is checked only when SDKUtils.equalAPI_24_NOUGAT() is true; otherwise the
        // broadcast is only logged.
        if (SDKUtils.equalAPI_24_NOUGAT()) {
            LogUtils.d(TAG, "Activity : " + mActivity);
            if (mActivity != null) {
                LogUtils.d(TAG, "isInPictureInPictureMode : " + mActivity.isInPictureInPictureMode());
            }
            if (mActivity != null && mActivity.isInPictureInPictureMode()) {
                mActivity.finish();
            }
        }
    }
}
