/*
 * Listens for connectivity-change broadcasts and, on each one, rechecks the network state in a
 * task started through AsyncTaskUtils.exeIOTask, then logs the resulting network type.
 */
package com.pritenor.video.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.receiver.FrameworkReceiver;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

public class CReceiver extends FrameworkReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent carries no action to test, so it is ignored.
        if (intent == null) {
            return;
        }

        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            AsyncTaskUtils.exeIOTask(new Runnable() {

                @Override
                public void run() {
                    NetworkUtils.checkNetworkState(context);
                    LogUtils.d(this, "onReceive", "getNetworkType= "
                            + NetworkUtils.getNetworkType());
                }
            });
        }
    }
}
