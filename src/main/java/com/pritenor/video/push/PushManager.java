/*
 * A singleton that owns Mi Push registration, aliases, topics and showing notifications. initPush
 * registers or unregisters according to the settings switch. The mIsRegistered flag makes register
 * and unregister act only when the state changes. After a successful register, the receiver calls
 * setAlias and setDefaultTopic and writes mRegId. Forwarded messages reach
 * processVersion2Notification, which builds a NotificationData and posts it through notify.
 */
package com.pritenor.video.push;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.framework.impl.IPushAction;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.miui.os.BuildV9;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.util.List;

public class PushManager implements
        IPushAction, SingletonClass {
    private final String TAG = PushManager.class.getName();

    /**
     * Changed by registerMiPushEnv and unregisterMiPushEnv; the unregister call in initPush also
     * clears it.
     */
    private boolean mIsRegistered = false;
    /**
     * Fetched from the app context on the first notify call and kept after that.
     */
    public NotificationManager mNotificationManager;
    public final String APP_ID = AppMagicConfig.AppID;
    public final String APP_KEY = AppMagicConfig.AppKey;
    public final String APP_Category = "YOUR_PUSH_CATEGORY";

    /**
     * Written by MediaPushMessageReceiver when a register command returns result code 0.
     */
    public String mRegId;
    public String mTopic;
    private final String DEFAULT_TOPIC_ID = ":MidaVia";
    public final String AdSPREFIX = "com.xiaomi.miui.pushads.sdk";

    @Override
    public void init(Context context) {
        initPush(context);
    }


    @Override
    public void connect(Activity activity) {

    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    public void notify(int id, Notification notification) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) VApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.notify(id, notification);
    }

    @Override
    public void initPush(Context context) {
        if (Settings.isMiPushOn(context)) {
            registerMiPushEnv();
        } else {
            // Cleared whatever its earlier value, so a later registerMiPushEnv will call
            // registerPush again.
            mIsRegistered = false;
            MiPushClient.unregisterPush(context);
        }
    }

    @Override
    public void registerMiPushEnv() {
        if (mIsRegistered) {
            return;
        }
        // Set before registerPush, so the flag marks that a request was sent, not that it
        // succeeded. The result arrives later in the receiver.
        mIsRegistered = true;
        MiPushClient.registerPush(VApplication.getAppContext(), APP_ID, APP_KEY);
    }

    @Override
    public void unregisterMiPushEnv() {
        if (!mIsRegistered) {
            return;
        }
        mIsRegistered = false;
        MiPushClient.unregisterPush(VApplication.getAppContext());
    }

    /**
     * Saves the device id and the value from getImeiMd5 as settings. With GET_ACCOUNTS granted, at
     * least one Xiaomi account and a network connection, it sets two aliases from the first
     * account name: one with the AdSPREFIX prefix and one without. Otherwise it sets one alias,
     * AdSPREFIX plus the device value.
     */
    public void setAlias(Context context) {
        String imeiId = DeviceUtils.getImeiId(context);

        VideoDataORM.addSetting(context, "device_id", imeiId);

        String device_id_md5 = DeviceUtils.getImeiMd5(imeiId);
        VideoDataORM.addSetting(context, "device_id_md5", device_id_md5);
        MiAccountManager accountManager = MiAccountManager.get(context);

        Account[] accounts = null;
        if (PermissionUtils.checkSelfPermission(context, "android.permission.GET_ACCOUNTS")) {
            accounts = accountManager.getAccountsByType("com.xiaomi");
        }
        if (accounts != null && accounts.length > 0 && AndroidUtils.isNetworkConncected(context)) {
            MiPushClient.setAlias(context, AdSPREFIX + accounts[0].name, APP_Category);
            MiPushClient.setAlias(context, accounts[0].name, APP_Category);
        } else {
            MiPushClient.setAlias(context, AdSPREFIX + device_id_md5, APP_Category);
        }
    }

    public void setDefaultTopic(Context context) {
        // Becomes "com.xiaomi.miui.pushads.sdk:MidaVia". It is subscribed before the try block,
        // so it holds even if the group topic step fails.
        mTopic = AdSPREFIX + DEFAULT_TOPIC_ID;
        MiPushClient.subscribe(context, mTopic, APP_Category);
        try {
            // Picks a group topic: "video_xiaomi" when any exchange account name ends with
            // "xiaomi.com" or the build is alpha. Otherwise the topic depends on whether the
            // package "com.xiaomi.d.aclient" is installed.
            Account[] accounts = null;
            if (PermissionUtils.checkSelfPermission(context, "android.permission.GET_ACCOUNTS")) {
                accounts = MiAccountManager.get(context)
                        .getAccountsByType("com.android.exchange");
            }
            // 是否存在小米企业邮箱账号
            boolean alikeXm = false;
            if (accounts != null && accounts.length > 0) {
                for (Account acnt : accounts) {
                    if (!TextUtils.isEmpty(acnt.name.trim())
                            && acnt.name.trim().endsWith("xiaomi.com")) {
                        alikeXm = true;
                        break;
                    }
                }
            }
            if (alikeXm || (BuildV9.IS_ALPHA_BUILD)) {
                MiPushClient.subscribe(context, "video_xiaomi", null);
            } else {
                String testPkg = "com.xiaomi.d.aclient";
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which lands in the catch below.
                PackageInfo info = context.getPackageManager().getPackageInfo(testPkg, 0);
                MiPushClient.subscribe(context, info != null ? "video_xiaomi" : "video_nonexiaomi",
                        null);
            }
        } catch (Exception e) {
            // Any failure, including the missing test package, falls back to the
            // "video_nonexiaomi" topic.
            MiPushClient.subscribe(context, "video_nonexiaomi", null);
        }
    }

    @Override
    public void unsubscribeFollowTopics() {
        // Unsubscribes only topics starting with uppercase "V". The default topic (starting
        // "com.") and the lowercase "video_" group topics stay subscribed.
        List<String> topics = MiPushClient.getAllTopic(VApplication.getAppContext());
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic) && topic.startsWith("V")) {
                MiPushClient.unsubscribe(VApplication.getAppContext(), topic, null);
            }
        }
    }

    /**
     * A new NotificationData is made for each message. A null notification, for example when the
     * content URL is missing, means nothing is posted, and otherwise the message's notify id
     * becomes the notification id.
     */
    public void processVersion2Notification(MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return;
        }
        NotificationData notificationData = new NotificationData(VApplication.getAppContext());
        Notification notification = notificationData.getNotification(miPushMessage);
        if (notification == null) {
            return;
        }
        notify(notificationData.getNotificationId(), notification);
    }
}
