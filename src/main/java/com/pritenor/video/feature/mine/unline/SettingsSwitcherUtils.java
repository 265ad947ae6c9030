/*
 * Turns the online-server mode on or off. It saves the setting, marks it as changed by the user,
 * and then starts or stops the push registration and scheduled jobs to match.
 */
package com.pritenor.video.feature.mine.unline;

import android.content.Context;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.push.PushManager;
import com.pritenor.video.schedule.VideoJobScheduler;

public class SettingsSwitcherUtils {
    /**
     * 设置 线上服务的开关
     */
    public static void setOnlineServerOn(Context context, boolean on) {
        Settings.setOnlineServerOn(context, on);
        // Records that the user changed this setting, separately from its on/off value.
        Settings.setSwitchTheSettingsByUser(context, "key_server_on_modify", true);
        if (on) {
            SingletonManager.get(PushManager.class).registerMiPushEnv();
            // Turning the server on also marks the user declaration as accepted.
            VApplication.setUserDeclarationAcceptedOrOnce(true);
            VideoJobScheduler.scheduleJobs(context.getApplicationContext());
        } else {
            SingletonManager.get(PushManager.class).unregisterMiPushEnv();
            SingletonManager.get(PushManager.class).unsubscribeFollowTopics();
            VideoJobScheduler.cancel(context.getApplicationContext());
        }
        // Runs in both branches, after the push and job changes.
        SingletonManager.get(AppConfig.class).setValidOnlineServerState(false);
    }

}
