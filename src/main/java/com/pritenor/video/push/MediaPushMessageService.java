/*
 * An IntentService that handles push actions one at a time on its worker thread. A plugin register
 * success is recorded as a setting even when push is off. Every other action needs the Mi Push
 * switch to be on: scan and account-change intents re-run registration, and a forwarded push
 * message becomes a notification through PushManager.
 */
package com.pritenor.video.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 处理push消息意图的框架service
 *
 */

public class MediaPushMessageService extends IntentService {
    private static final String TAG = MediaPushMessageService.class.getName();

    public static final String ACTION_PROCESS_PUSH_MESSAGE = "com.pritenor.video.process.push_message";
    public static final String EXTRA_PUSH_MESSAGE = "com.pritenor.video.extra.push_message";

    private static final String ACTION_SCAN = "com.xiaomi.xmsf.push.SCAN";
    private static final String ACTION_PLUGIN_REG_SUCCESS = "com.pritenor.video.plugin.REG_SUCCESS";
    private static final String ACTION_ACCOUNT_CHANGE = "com.xiaomi.xmsf.push.ACCOUNT_CHANGE";

    /**
     * The system creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public MediaPushMessageService() {
        super("MediaPushMessageService");
    }

    public MediaPushMessageService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context c = VApplication.getAppContext();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_PLUGIN_REG_SUCCESS.equals(action)) {
            // Written before the switch check, so it is saved whether or not push is on.
            VideoDataORM.addSetting(c, "push_reg_success", "1");
        }
        if (!Settings.isMiPushOn(c)) {
            return;
        }
        if (ACTION_SCAN.equals(action)) {
            // registerMiPushEnv returns early when PushManager already marks itself registered, so
            // scan and account-change only register once per flag reset.
            SingletonManager.get(PushManager.class).registerMiPushEnv();
        } else if (ACTION_ACCOUNT_CHANGE.equals(action)) {
            SingletonManager.get(PushManager.class).registerMiPushEnv();
        }else if (ACTION_PROCESS_PUSH_MESSAGE.equals(action)) {
            // The cast relies on the receiver having stored a MiPushMessage under
            // EXTRA_PUSH_MESSAGE. A null value goes on to processVersion2Notification, which
            // ignores it.
            MiPushMessage msg = (MiPushMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
            SingletonManager.get(PushManager.class).processVersion2Notification(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
