/*
 * Receives Mi Push callbacks. A tapped notification opens its content as a link. A pass-through
 * message goes to MediaPushMessageService as a foreground service, unless push is switched off in
 * settings, in which case the app unregisters again. A successful register result stores the id in
 * the PushManager singleton, and onCommandResult then also sets the alias and default topic and
 * notifies the xmsf package. mResultCode and mReason hold the outcome of the last command.
 */
package com.pritenor.video.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.service.ServiceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送消息接收器
 *
 */
public class MediaPushMessageReceiver extends PushMessageReceiver {

    private static final String APP_ID = "app_id";
    private static final String SOURCE_PACKAGE = "source_package";
    private static final String ACTION_APP_REGISTERED = "com.xiaomi.xmsf.push.APP_REGISTERED";
    private static final String COMPONENT_NAME = "com.xiaomi.xmsf.push.service.MiuiPushActivateService";
    private static final String COMPONENT = "com.xiaomi.xmsf";

    private String TAG = MediaPushMessageReceiver.class.getName();
    /**
     * Stays -1 until the first command result arrives; onCommandResult overwrites it each time.
     */
    private long mResultCode = -1;
    public String mReason;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String topic = null;
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            topic = message.getAlias();
        }

        String content = message.getContent();
        // The message content is opened as a link, with "Push" as the source tag.
        VUtils.getInstance().openLink(context, content, null, null, "Push", 0);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG,"onNotificationMessageArrived is called. " + message.toString());
        String topic = null;
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            topic = message.getAlias();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context,MiPushMessage message) {
        if (message == null) {
            return;
        }

        Log.d(TAG, "onReceivePassThroughMessage message : " + message.toString());

        // The settings switch wins over an incoming message: when push is off, the message is
        // dropped and unregisterPush is called again.
        if (!Settings.isMiPushOn(VApplication.getAppContext())) {
            MiPushClient.unregisterPush(VApplication.getAppContext());
            Log.e(TAG, "mipush is off, why i receive mipush message. unregister again ");
            return;
        }

        String topic = null;
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            topic = message.getAlias();
        }
        processMessage(context, message);
    }


    @Override
    public void onReceiveRegisterResult(Context context,MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument, or null when there is none; for a register command this is
        // the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Stored only on result code 0; on failure mRegId keeps its earlier value.
            if (message.getResultCode() == 0) {
                SingletonManager.get(PushManager.class).mRegId = cmdArg1;
            }
        }
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "command result" + message.toString());
        if (message == null) {
            return;
        }
        mResultCode = message.getResultCode();
        mReason = message.getReason();

        String command = message.getCommand();

        String MiPushClient_COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
        if (TextUtils.isEmpty(MiPushClient_COMMAND_SUBSCRIBE_TOPIC)) {
            return;
        }
        List<String> arguments = message.getCommandArguments();
        // With missing or empty arguments, both the register steps and the error log below are
        // skipped.
        if (arguments != null && arguments.size() != 0) {
            // The register branch runs only on result code 0; a non-zero code is logged
            // below. It stores the id, then sets the alias and default topic, then notifies xmsf.
            if ("register".equals(command) && mResultCode == 0) {
                SingletonManager.get(PushManager.class).mRegId = arguments.get(0);
                SingletonManager.get(PushManager.class).setAlias(context);
                SingletonManager.get(PushManager.class).setDefaultTopic(context);
                notifyXmsfSuccess(context);
            }
            if (mResultCode != 0) {
                Log.e(TAG, "onCommandResult message:" + message.toString());
            }
        }
    }

	/**
	 * Sends an explicit service intent to the xmsf package carrying this app's application id and
	 * push APP_ID. Any exception from startService is printed and swallowed, so registration still
	 * counts as done here.
	 */
	private void notifyXmsfSuccess(Context context) {
        try {
            Intent intent = new Intent(ACTION_APP_REGISTERED);
            intent.setComponent(new ComponentName(COMPONENT,COMPONENT_NAME));
            intent.putExtra(SOURCE_PACKAGE, AppConfig.APPLICATION_ID);
            intent.putExtra(APP_ID, SingletonManager.get(PushManager.class).APP_ID);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Forwards the whole MiPushMessage as a Serializable extra under ACTION_PROCESS_PUSH_MESSAGE.
     * The service reads it back with getSerializableExtra. Failures to start the service are
     * printed and dropped.
     */
    private void processMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPushMessageService.class);
            intent.setAction(MediaPushMessageService.ACTION_PROCESS_PUSH_MESSAGE);
            intent.putExtra(MediaPushMessageService.EXTRA_PUSH_MESSAGE, miPushMessage);
            ServiceUtils.getInstance().startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
