/*
 * Singleton that owns the NotificationManager, keeps the app's notification channels and hands out
 * Notification.Builder objects tied to them. init must run first: it stores the context and
 * manager, and when SDKUtils.equalAPI_26_OREO() holds it creates the common channel and registers
 * a receiver that refreshes channel names on locale change. Each create*NotifyChannel method
 * reuses its cached channel, falls back to the one the system already holds under that id, or
 * builds a new one, then submits it when its localized name no longer matches. Every builder
 * getter goes through getBuilder, which picks the channel id, and sendNotice, cancelNotice and
 * sendForegroundServiceNotification post or remove notifications through the same manager.
 */
package com.pritenor.video.framework.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.R;

public class NotificationUtils {
    /**
     * 渠道说明：
     * 1，midavia_channel_common
     * 重要性：提示音重要性（2-低：正常显示，无提示音）
     * 2，midavia_channel_push
     * 重要性：提示音重要性（3-中）
     * 3，midavia_channel_apklaunch
     * 重要性：提示音重要性（3-中：正常显示及其提示音）
     * 4，midavia_channel_appupdate
     * 重要性：提示音重要性（2-低）；
     * 5，midavia_channel_offline
     * 重要性：提示音重要性（3-中）；
     */
    private static final String PRE_ID = "midavia_";
    /**
     * Channel ids; init registers only the common one, and while useCommonChannel is true
     * getBuilder uses the common id whichever of these is requested.
     */
    private static final String ID_CHANNEL_PUSH = PRE_ID + "channel_push";
    private static final String ID_CHANNEL_APKLAUNCH = PRE_ID + "channel_apklaunch";
    private static final String ID_CHANNEL_APPUPDATE = PRE_ID + "channel_appupdate";
    private static final String ID_CHANNEL_OFFLINE = PRE_ID + "channel_offline";
    private static final String ID_CHANNEL_COMMON = PRE_ID + "channel_common";
    public static final String ID_CHANNEL_LOCAL_PUSH = PRE_ID + "local_push";
    private static final String ID_CHANNEL_OFFLINE_TO_ONLINE = PRE_ID + "offline_to_online";

    /**
     * Initially true, which makes getBuilder ignore the requested key on the channel-capable path.
     */
    private boolean useCommonChannel = true; // 默认使用统一渠道

    /**
     * 硬件呼吸灯时间
     */
    public static final int LIGHTS_TIME = 5000;
    /**
     * Public id constant for callers; sendForegroundServiceNotification uses its own fixed id,
     * 1024.
     */
    public static final int NOTIFY_ID_APP_DOWNLOAD = 1000;
    private NotificationManager mNotificationManager;
    /**
     * volatile so the double-checked locking in getInstance does not publish a partly constructed
     * instance.
     */
    private static volatile NotificationUtils mInstance;
    /**
     * Each channel field caches the channel after its first lookup or creation, so later calls
     * only compare names.
     */
    private NotificationChannel mChannelCommon;
    private NotificationChannel mChannelAppUpdate;
    private NotificationChannel mChannelOffline;

    private NotificationChannel mChannelPush;
    private NotificationChannel mChannelApkLaunch;
    /**
     * Each value picks one defaults combination in getNotice.
     */
    public enum NoticeType {
        TYPE_NORMAL, // 正常通知
        TYPE_LIGHTS, // 灯光
        TYPE_SOUNDS, // 声音
        TYPE_VIBRATE, // 震动
        TYPE_SOUNDS_VIBRATE// 声音+震动
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static NotificationUtils getInstance() {
        if (null == mInstance) {
            synchronized (NotificationUtils.class) {
                if (null == mInstance) {
                    mInstance = new NotificationUtils();
                }
            }
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * Call before any other instance method: sendNotice returns early without it, but cancelNotice
     * and the builders use the fields unguarded. Each call registers one more locale receiver.
     */
    public void init(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (SDKUtils.equalAPI_26_OREO()) {
            createChannels();
            initLocalBroadCaseReceiver(context);
        }
    }

    /**
     * Only the common channel is created here, so a locale change refreshes only that channel's
     * name.
     */
    private void createChannels() {
        createCommonNotifyChannel();
    }
    
    private void createCommonNotifyChannel() {
        if (SDKUtils.equalAPI_26_OREO()) {
            // Lookup order is the cached field, then the channel the system already holds under
            // this id, which persists across app restarts, then a new IMPORTANCE_LOW channel.
            if (mChannelCommon == null) {
                mChannelCommon = mNotificationManager
                        .getNotificationChannel(ID_CHANNEL_COMMON);
                if (mChannelCommon == null) {
                    mChannelCommon = new NotificationChannel(
                            ID_CHANNEL_COMMON, mContext
                            .getString(R.string.notification_name_common),
                            NotificationManager.IMPORTANCE_LOW);
                    mNotificationManager.createNotificationChannel(mChannelCommon);
                }
            }
            // The name is compared on every call so a new locale is picked up; submitting the
            // channel again under the same id is how the system updates its displayed name.
            if (!TxtUtils.equals(mChannelCommon.getName(), mContext.getString(R.string.notification_name_common))) {
                // 语言切换后，更新渠道名称
                mChannelCommon.setName(mContext.getString(R.string.notification_name_common));
                mNotificationManager.createNotificationChannel(mChannelCommon);
            }
        }
    }

    /**
     * An inner, non-static class so onReceive can reach this instance's createChannels.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                createChannels();
            }
        }
    }

    private void initLocalBroadCaseReceiver(Context context) {
        if (SDKUtils.equalAPI_26_OREO()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            // Registered on the context passed to init, with a new receiver object per call.
            context.registerReceiver(new LocalBroadcastReceiver(), filter);
        }
    }

    /**
     * 应用升级通知渠道
     */
    @TargetApi(26)
    private void createAppUpdateNotifyChannel() {
        // Same pattern and IMPORTANCE_LOW as the common channel: submitted when first built and
        // again only when its name changes.
        if (SDKUtils.equalAPI_26_OREO()) {
            if (mChannelAppUpdate == null) {
                mChannelAppUpdate = mNotificationManager
                        .getNotificationChannel(ID_CHANNEL_APPUPDATE);
                if (mChannelAppUpdate == null) {
                    mChannelAppUpdate = new NotificationChannel(
                            ID_CHANNEL_APPUPDATE, mContext
                            .getString(R.string.notification_name_appupdate),
                            NotificationManager.IMPORTANCE_LOW);
                    mNotificationManager.createNotificationChannel(mChannelAppUpdate);
                }
            }
            if (!TxtUtils.equals(mChannelAppUpdate.getName(), mContext.getString(R.string.notification_name_appupdate))) {
                // 语言切换后，更新渠道名称
                mChannelAppUpdate.setName(mContext.getString(R.string.notification_name_appupdate));
                mNotificationManager.createNotificationChannel(mChannelAppUpdate);
            }
        }
    }

    /**
     * 离线缓存通知渠道
     */
    @TargetApi(26)
    private void createOfflineNotifyChannel() {
        // This channel gets IMPORTANCE_DEFAULT and a description, and is submitted on every call
        // rather than only when new or renamed.
        if (SDKUtils.equalAPI_26_OREO()) {
            if (mChannelOffline == null) {
                mChannelOffline = mNotificationManager
                        .getNotificationChannel(ID_CHANNEL_OFFLINE);
                if (mChannelOffline == null) {
                    mChannelOffline = new NotificationChannel(
                            ID_CHANNEL_OFFLINE, mContext
                            .getString(R.string.notification_name_offline),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mChannelOffline.setDescription(mContext.getString(R.string.notification_desc_offline));
                }
            }
            if (!TxtUtils.equals(mChannelOffline.getName(), mContext.getString(R.string.notification_name_offline))) {
                // 语言切换后，更新渠道名称
                mChannelOffline.setName(mContext.getString(R.string.notification_name_offline));
            }
            mNotificationManager.createNotificationChannel(mChannelOffline);
        }
    }

    /**
     * apk唤起通知渠道
     */
    @TargetApi(26)
    private void createApkLaunchNotifyChannel() {
        // Same every-call submission as the offline channel, without a description.
        if (SDKUtils.equalAPI_26_OREO()) {
            if (mChannelApkLaunch == null) {
                mChannelApkLaunch = mNotificationManager
                        .getNotificationChannel(ID_CHANNEL_APKLAUNCH);
                if (mChannelApkLaunch == null) {
                    mChannelApkLaunch = new NotificationChannel(
                            ID_CHANNEL_APKLAUNCH, mContext
                            .getString(R.string.notification_name_apklaunch),
                            NotificationManager.IMPORTANCE_DEFAULT);
                }
            }
            if (!TxtUtils.equals(mChannelApkLaunch.getName(), mContext.getString(R.string.notification_name_apklaunch))) {
                // 语言切换后，更新渠道名称
                mChannelApkLaunch.setName(mContext.getString(R.string.notification_name_apklaunch));
            }
            mNotificationManager.createNotificationChannel(mChannelApkLaunch);
        }
    }


    /**
     * 消息推送通知渠道
     */
    @TargetApi(26)
    private void createPushNotifyChannel() {
        // Follows the apk-launch pattern with the push id and name.
        if (SDKUtils.equalAPI_26_OREO()) {
            if (mChannelPush == null) {
                mChannelPush = mNotificationManager
                        .getNotificationChannel(ID_CHANNEL_PUSH);
                if (mChannelPush == null) {
                    mChannelPush = new NotificationChannel(
                            ID_CHANNEL_PUSH, mContext
                            .getString(R.string.notification_name_message_push),
                            NotificationManager.IMPORTANCE_DEFAULT);
                }
            }
            if (!TxtUtils.equals(mChannelPush.getName(), mContext.getString(R.string.notification_name_message_push))) {
                // 语言切换后，更新渠道名称
                mChannelPush.setName(mContext.getString(R.string.notification_name_message_push));
            }
            mNotificationManager.createNotificationChannel(mChannelPush);
        }
    }

    /**
     * Each getter returns a fresh builder; the key it passes only matters when useCommonChannel is
     * false.
     */
    public Notification.Builder getPushBuilder() {
        return getBuilder(ID_CHANNEL_PUSH);
    }

    public Notification.Builder getApkLaunchBuilder() {
        return getBuilder(ID_CHANNEL_APKLAUNCH);
    }

    public Notification.Builder getAppUpdateBuilder() {
        return getBuilder(ID_CHANNEL_APPUPDATE);
    }

    public Notification.Builder getOfflineBuilder() {
        return getBuilder(ID_CHANNEL_OFFLINE);
    }

    public Notification.Builder getOfflineToOnlineBuilder() {
        return getBuilder(ID_CHANNEL_OFFLINE_TO_ONLINE);
    }

    private Notification.Builder getBuilder(String key) {
        // On the channel-capable path the constructor takes a channel id, the common one while
        // useCommonChannel is true and otherwise the key; on the other path the channel-less
        // constructor is used and the key is dropped. Example: getOfflineBuilder with the default
        // flag yields a builder for the common channel.
        return SDKUtils.equalAPI_26_OREO() ? (useCommonChannel ? new Notification.Builder(mContext, ID_CHANNEL_COMMON) : new Notification.Builder(mContext, key)) : new Notification.Builder(
                mContext);
    }

    public void sendNotice(String noticeTag, Bundle bundle, int noticeId, Notification notification) {
        // Does nothing until init has stored a context; posting again with the same noticeId
        // replaces the notification already shown under that id.
        if (mContext == null) {
            return;
        }
        mNotificationManager.notify(noticeId, notification);
    }

    public void cancelNotice(int noticeId) {
        // Needs init; cancelling an id with nothing showing has no effect.
        mNotificationManager.cancel(noticeId);
    }

    /**
     * Fills the legacy public fields of a bare Notification instead of using a Builder, so the
     * result carries no channel id.
     */
    public Notification getNotice(NoticeType type, int icon, String tickerText, boolean autocancel) {
        Notification notice = new Notification();
        switch (type) {
            case TYPE_LIGHTS:
                notice.defaults = Notification.DEFAULT_LIGHTS;
                break;
            case TYPE_SOUNDS:
                notice.defaults = Notification.DEFAULT_SOUND;
                break;
            case TYPE_VIBRATE:
                notice.defaults = Notification.DEFAULT_VIBRATE;
                break;
            case TYPE_SOUNDS_VIBRATE:
                notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                break;
            default:
                // TYPE_NORMAL has no case of its own and lands here, getting sound, vibration and
                // lights together.
                notice.defaults = Notification.DEFAULT_ALL;
                break;
        }

        if (autocancel) {
            // OR-ed in so any flags already on the object stay set.
            notice.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        notice.ledARGB = 0xff0000ff;
        // Keeps the LED on for LIGHTS_TIME, 5000 ms; no off time is set.
        notice.ledOnMS = LIGHTS_TIME;
        notice.icon = icon;
        notice.tickerText = tickerText;
        return notice;
    }

    public void sendForegroundServiceNotification(Service service) {
        // Asks for the common id explicitly, though getBuilder applies the same channel choice as
        // for the other getters.
        Notification.Builder builder = getBuilder(ID_CHANNEL_COMMON);
        Intent intent = new Intent();
        // An intent carrying only a data URI is resolved to whichever activity filters for that
        // scheme and host.
        intent.setData(Uri.parse("fv://Main"));
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, updating it on
        // each call.
        PendingIntent contentIntent = PendingIntent.getActivity(
                FrameworkApplication.getAppContext(),
                100,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(false)
                .setContentTitle(FrameworkApplication.getAppContext().getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis());

        // The fixed id 1024 means repeated calls update the same foreground notification.
        service.startForeground(1024, builder.build());
    }
}
