/*
 * Asks the app to enter floating playback by sending a broadcast. Its action is the package name
 * plus a fixed suffix, and it carries an int event under "pip_event_key". Any receiver registered
 * for that action gets the event.
 */
package com.pritenor.video.common.launcher;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;

/**
 * 开启悬浮播放的工具类
 */
public class PipPlayLauncher {

    private static final String PIP_EVENT_KEY = "pip_event_key";

    private static final String TAG = "PipPlayLauncher";

    /**
     * Built once when the class loads, so FrameworkApplication.getAppContext() must already return
     * a context by the first use of this class.
     */
    private static final String PIP_CONTROLLER_RECEIVER = FrameworkApplication.getAppContext().getPackageName() + ".pip_controller_receiver";

    public static final int AD_INTENT_CONTEXT = 7;
    /**
     * 下载广告
     */
    public static final int AD_DOWNLOAD_CONTEXT = 8;

    public static final int TO_WEB_INTENT_CONTEXT = 10;

    private PipPlayLauncher() {
    }

    public static void sendEnterPipBroadcast(Context context, int pipEvent) {

        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }

        LogUtils.d(TAG, "sendBroadcast to open pip " + PIP_CONTROLLER_RECEIVER);

        Intent intent = new Intent(PIP_CONTROLLER_RECEIVER);
        intent.putExtra(PIP_EVENT_KEY, pipEvent);
        context.sendBroadcast(intent);
    }

}
