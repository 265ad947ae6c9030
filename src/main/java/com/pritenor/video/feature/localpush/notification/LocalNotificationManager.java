/*
 * Decides whether, and under which id, to post local notifications for two streams, new-user and
 * normal, and posts them through NotificationManagerCompat. notificationSendState compares the
 * incoming entity with the last one LocalPushDataManager stored and yields 0 to skip, 1 to re-post
 * the same content, or 2 for new content. nextNoticePos turns that into a slot, and the slot plus
 * a stream base is the notification id. Slots, the last posted id, a close time and a lock-screen
 * canceled flag persist in VPreference. A separate path posts a lock-screen notification under id
 * 10000 and registers a LockScreenReceiver.
 */
package com.pritenor.video.feature.localpush.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pritenor.video.VPreference;
import com.pritenor.video.core.entity.PushCommonEntity;
import com.pritenor.video.core.entity.localpush.ConfigEntity;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.feature.localpush.LocalPushDataManager;
import com.pritenor.video.feature.localpush.PushConfig;
import com.pritenor.video.feature.localpush.notification.data.LocalNotifiactionTrackFactory;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackBean;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackParam;
import com.pritenor.video.feature.localpush.notification.utils.NotificationUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalNotificationManager {

    private static final String TAG = LocalNotificationManager.class.getName();

    /**
     * The holder class is loaded, and the single instance built, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LocalNotificationManager INSTANCE = new LocalNotificationManager();
    }

    private LocalNotificationManager() {

    }

    public static final LocalNotificationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //content不能为空
    public void cancelNotification(Context context, int id) {
        LogUtils.i(TAG, "cancelNotification() called with: context = [" + context + "], lastNotificationId = [" + id + "]");
        // Ids of 0 or below are skipped without calling the system.
        if(id > 0) {
            NotificationManagerCompat.from(context.getApplicationContext()).cancel(id);
        }
    }


    public void handleNewUserNotification(final Context context, final LocalNotificationEntity entity) {
        LogUtils.i(TAG, "handleNewUserNotification() called with entity=" + entity);
        if (entity == null) {
            return;
        }

        final int selfState = notificationSendState(true, entity);
        LogUtils.i(TAG, " handleNewUserNotification: state =" + selfState);
        if (selfState == 0) {
            return;
        }

        NotificationDelegate notificationDelegate = new NotificationDelegate(context, entity);
        // State 2 advances to the next slot. State 1 keeps the stored slot, so the new post
        // replaces the earlier notification under the same id; slot 1 gives id 10011.
        final int pos = nextNoticePos(true, selfState);

        final int notificationId = pos + 10010;
        final LocalNotificationTrackParam param = new LocalNotificationTrackParam(entity,false,true);
        notificationDelegate.assemblingNotification(param,notificationId,entity,
                (notification -> {
            LogUtils.i(TAG, "assemblingNotification() callback with");
            NotificationUtils.disableSysLockScreen(notification);
            int showNum = 1;
            // The advanced slot is saved only here, after assembly has succeeded, so a failed
            // assembly leaves the stored slot unchanged. New content also sends one fetch tracking
            // event and restarts its show count at 1.
            if (selfState == 2) {
                LogUtils.d(TAG, " handleNewUserNotification: maxNoticeNum=" + getMaxNoticeNum(true));
                //尝试次数
                setNotificationNewUserPos(pos);
                LocalNotificationTrackBean trackerBean = LocalNotifiactionTrackFactory.buildTrackerFetch(param);
                LocalPushDataManager.getInstance().sendTrackBean(trackerBean);
                showNum = 1;
            } else {
                // A re-post of the same content adds one showing to the count LocalPushDataManager
                // reports for the last active entity, so 2 becomes 3.
                showNum = 1 + LocalPushDataManager.getInstance().getLastActiveNotificationEntityShowNum();
            }

            //缓存通知
            entity.setShowNum(showNum);
            // The stored entity, with its show count, is what the next notificationSendState call
            // compares against.
            LocalPushDataManager.getInstance().setLastUserNotificationEntity(entity);
            sendSysNotification(context, notification, notificationId);
        }), e -> {
            LogUtils.e(TAG,e);
        });

    }

    public void handleNormalNotification(final Context context, final LocalNotificationEntity entity) {
        LogUtils.i(TAG, "handleNormalNotification() called with: context = [" + context + "], entity = [" + entity + "]");
        if (entity == null) {
            return;
        }
        int state = notificationSendState(false, entity);
        LogUtils.d(TAG, " handleNormalNotification: state=" + state);
        if (state == 0) {
            return;
        }

        final LocalNotificationTrackParam param = new LocalNotificationTrackParam(entity,false,false);
        NotificationDelegate notificationDelegate = new NotificationDelegate(context, entity);
        final int pos = nextNoticePos(false, state);
        // Same flow as the new-user path, but with the normal-stream slot key and an id base of
        // 10020, so slot 0 gives id 10020.
        final int notificationId = pos + 10020;
        notificationDelegate.assemblingNotification(param,notificationId,entity,
                notification-> {
            LogUtils.i(TAG, "assemblingNotification() callback with");
            NotificationUtils.disableSysLockScreen(notification);
            int showNum;
            if (state == 2) {
                LogUtils.d(TAG, " handleNormalNotification: maxNoticeNum=" + getMaxNoticeNum(false));
                //尝试次数
                setNotificationNormalPos(pos);
                LocalNotificationTrackBean trackerBean = LocalNotifiactionTrackFactory.buildTrackerFetch(param);
                LocalPushDataManager.getInstance().sendTrackBean(trackerBean);
                showNum = 1;
            } else {
                // A re-post of the same content takes the stored normal show count plus one.
                showNum = LocalPushDataManager.getInstance().getLastNormalNotificationEntityShowNum() + 1;
            }

            //缓存通知
            entity.setShowNum(showNum);
            LocalPushDataManager.getInstance().setLastNormalNotificationEntity(entity);
            sendSysNotification(context, notification, notificationId);
        }, e -> {
            LogUtils.e(TAG,e);
        });


    }

    /**
     * First broadcasts the unregister action and cancels id 10000, which marks the lock screen as
     * canceled. If the keyguard is up, it assembles a lock-screen notification, posts it under
     * 10000, clears the canceled flag and registers a receiver for unlock; the fetch event is sent
     * only when sendState is 2. If the screen is not locked, it only registers a receiver whose
     * filter also includes screen-off.
     */
    public void sendLockNotificationAndListener(int sendState,LocalNotificationTrackParam param,int notificationId, Context context, LocalNotificationEntity entity) {
        LogUtils.i(TAG, "sendLockNotificationAndListener()");
        cancelLockListener(context);
        cancelLockScreenNotification(context);
        if(isLockScreen(context)){
            NotificationDelegate notificationDelegate = new NotificationDelegate(context, entity);
            notificationDelegate.assemblingLockScreenNotification(param,notificationId,entity,
                    notification-> {
                LogUtils.i(TAG,"assemblingLockScreenNotification() callback with");
                NotificationUtils.disableFloat(notification);
                NotificationUtils.disableSysLockScreen(notification);
                sendSysNotification(context, notification, 10000);
                setLockScreenCanceled(false);
                listenLockScreen(context, false);
                //曝光打点
                LocalNotificationTrackBean trackerBean = LocalNotifiactionTrackFactory.buildTrackerFetch(param);
                if (sendState == 2) {
                    LocalPushDataManager.getInstance().sendTrackBean(trackerBean);
                }
            }, e -> {
                LogUtils.catchException(TAG,e);
                // A failed assembly leaves the flag set to canceled, which matches the cancel done
                // at the start.
                setLockScreenCanceled(true);
            });

        }else {
            listenLockScreen(context,true);
        }
    }

    /**
     * Reads the flag written by setLockScreenCanceled. It is true after a cancel or a failed
     * lock-screen assembly, and false once a lock-screen notification has been posted.
     */
    public boolean isLockScreenCanceled() {
        return VPreference.getInstance().getBooleanValue("KEY_LOCAL_PUSH_PRE_LOCK_CANCELED");
    }

    public void cancelLockScreenNotification(Context context) {
        LogUtils.i(TAG, "cancelLockScreenNotification() called with: context = [" + context + "]");
        setLockScreenCanceled(true);
        cancelNotification(context, 10000);
    }

    public void cancelLockListener(Context context) {
        LogUtils.i(TAG, "cancelLockListener() called with: context = [" + context + "]");
        // The same action string is added to every filter built in listenLockScreen, so registered
        // LockScreenReceivers receive this broadcast.
        Intent intent = new Intent("com.pritenor.video.feature.localpush.notification.LockScreenReceiver.ACTION_UN_REGISTER");
        context.sendBroadcast(intent);
    }

    public long getLastUserCloseTime() {
        return VPreference.getInstance().getLongValue("KEY_LOCAL_PUSH_PRE_CLOSE_TIME", 0L);
    }

    public void setLastUserCloseTime(long time) {
        // The formatted date is only for the log line; the raw millisecond value is what gets
        // stored.
        LogUtils.d(TAG, " setLastUserCloseTime: time =" + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(time)));
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_CLOSE_TIME", time);
    }
    /**
     * New content (state 2) moves to the next slot and wraps at the configured maximum, so stored
     * slot 2 with maximum 3 gives 0. Any other state returns the stored slot unchanged. The result
     * is not saved here; callers store it after the notification is assembled.
     */
    private int nextNoticePos(boolean isNewUser, int state) {
        int pos = isNewUser ? getNotificationNewUserPos() : getNotificationNormalPos();
        if (state == 2) {
            int maxNoticeNum = getMaxNoticeNum(isNewUser);
            LogUtils.d(TAG, " handleNewUserNotification: maxNoticeNum=" + maxNoticeNum);
            //尝试次数
            pos = (++pos) % maxNoticeNum;
        }
        return pos;
    }

    /**
     * Both branches apply one rule to their own stored entity. No stored entity, or a different
     * md5 id, gives 2. The same md5 id already clicked gives 0. Otherwise whitelisted permission
     * gives 1, and without it the stored show count must be under getMaxUpdateNum. With the
     * default maximum of 3, a show count of 2 gives 1 and a show count of 3 gives 0.
     */
    private int notificationSendState(boolean isNewUser, LocalNotificationEntity entity) {
        if (isNewUser) {
            LocalNotificationEntity lastEntity = LocalPushDataManager.getInstance().getLastUserNotificationEntity();
            LogUtils.d(TAG, " notificationSendState: lastEntity=" + lastEntity);
            if (lastEntity == null) {
                return 2;
            } else {
                // TextUtils.equals returns true for two null ids, so two entities without md5 ids
                // count as the same content.
                if (TextUtils.equals(lastEntity.getMd5Id(), entity.getMd5Id())) {
                    if (lastEntity.isClicked()) {
                        return 0;
                    } else {
                        int showNum = lastEntity.getShowNum();
                        if (PushConfig.isWhitePermission()) {
                            return 1;
                        }
                        if (showNum < getMaxUpdateNum(isNewUser)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    return 2;
                }
            }
        } else {
            LocalNotificationEntity lastEntity = LocalPushDataManager.getInstance().getLastNormalNotificationEntity();
            LogUtils.d(TAG, " notificationSendState: lastEntity=" + lastEntity);
            if (lastEntity == null) {
                //第一次
                return 2;
            } else {
                if (TextUtils.equals(lastEntity.getMd5Id(), entity.getMd5Id())) {
                    if (lastEntity.isClicked()) {
                        return 0;
                    } else {
                        int showNum = lastEntity.getShowNum();
                        if (PushConfig.isWhitePermission()) {
                            return 1;
                        }
                        if (showNum < getMaxUpdateNum(false)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    return 2;
                }
            }

        }
    }


    private void setLockScreenCanceled(boolean canceled) {
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_LOCK_CANCELED", canceled);
    }

    /**
     * SCREEN_OFF is added only on the unlocked path of sendLockNotificationAndListener, while
     * USER_PRESENT and the unregister action are always in the filter.
     */
    private LockScreenReceiver listenLockScreen (final Context context, boolean listenScreenOff) {
        LogUtils.i(TAG, "listenLockScreen() called with: context = [" + context + "], screenOff = [" + listenScreenOff + "]");
        IntentFilter mScreenOnFilter = new IntentFilter();
        if (listenScreenOff) {
            mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }
        mScreenOnFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenOnFilter.addAction("com.pritenor.video.feature.localpush.notification.LockScreenReceiver.ACTION_UN_REGISTER");
        LockScreenReceiver receiver =  new LockScreenReceiver();
        context.registerReceiver(receiver, mScreenOnFilter);
        return receiver;
    }

    private void sendSysNotification(Context context, Notification notification, int id) {
        LogUtils.i(TAG, "sendSysNotification()  id = [" + id + "]");
        // The id is recorded before posting, so the stored last id reflects the most recent post
        // attempt.
        setLastNotificationId(id);
        NotificationManagerCompat.from(context.getApplicationContext()).notify(id, notification);
    }

    /**
     * Walks from the push entity to the per-stream notice to its config. Any missing link, or a
     * configured 0, falls back to 3.
     */
    private int getMaxUpdateNum(boolean isNewUser) {
        int defaultTopNum = 3;
        LocalPushEntity localPushEntity = LocalPushDataManager.getInstance().getLocalPushEntity();
        if (localPushEntity == null) {
            return defaultTopNum;
        }
        PushCommonEntity commonEntity = isNewUser ? localPushEntity.getActiveNotice() : localPushEntity.getNormalNotice();
        if (commonEntity == null) {
            return defaultTopNum;
        }
        ConfigEntity configEntity = commonEntity.getConfig();
        if (configEntity == null) {
            return defaultTopNum;
        }
        int maxUp2TopNum = configEntity.getMaxUp2TopNum();
        if (maxUp2TopNum == 0) {
            maxUp2TopNum = defaultTopNum;
        }
        return maxUp2TopNum;
    }

    /**
     * Gives the number of slots per stream and is read the same way as getMaxUpdateNum. It
     * defaults to 3 for new-user and 2 for normal when the value is missing or 0, and it serves as
     * the modulus in nextNoticePos.
     */
    private static int getMaxNoticeNum(boolean isNewUser) {
        int defaultNoticeNom = isNewUser ? 3 : 2;
        LocalPushEntity localPushEntity = LocalPushDataManager.getInstance().getLocalPushEntity();
        if (localPushEntity == null) {
            return defaultNoticeNom;
        }
        PushCommonEntity commonEntity = isNewUser ? localPushEntity.getActiveNotice() : localPushEntity.getNormalNotice();
        if (commonEntity == null) {
            return defaultNoticeNom;
        }
        ConfigEntity configEntity = commonEntity.getConfig();
        if (configEntity == null) {
            return defaultNoticeNom;
        }
        int maxNativeNoticeNum = configEntity.getMaxNativeNoticeNum();
        return maxNativeNoticeNum != 0 ? maxNativeNoticeNum : defaultNoticeNom;
    }

    private static int getNotificationNewUserPos() {
        int intValue = VPreference.getInstance().getIntValue("KEY_LOCAL_PUSH_PRE_NEW_USER_NOTIFICATION_POS", 0);
        LogUtils.i(TAG, "getNotificationNewUserPos() called intValue="+intValue);
        return intValue;
    }

    private static void setNotificationNewUserPos(int id) {
        LogUtils.i(TAG, "setNotificationNewUserPos() called with: id = [" + id + "]");
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_NEW_USER_NOTIFICATION_POS", id);
    }

    private static int getNotificationNormalPos() {
        return VPreference.getInstance().getIntValue("KEY_LOCAL_PUSH_PRE_NORMAL_NOTIFICATION_POS", 0);
    }

    private void setNotificationNormalPos(int id) {
        LogUtils.i(TAG, "setNotificationNormalPos() called with: id = [" + id + "]");
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_NORMAL_NOTIFICATION_POS", id);
    }
    private int getLastNotificationId() {
        return VPreference.getInstance().getIntValue("KEY_LOCAL_PUSH_PRE_NEW_USER_NOTIFICATION_LAST_ID", 0);
    }

    /**
     * Written by every sendSysNotification call under one key, for both streams and for the
     * lock-screen id.
     */
    private void setLastNotificationId(int id) {
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_NEW_USER_NOTIFICATION_LAST_ID", id);
    }

    /**
     * 判断是否处于锁屏界面
     */

    private boolean isLockScreen(Context context) {
        // inKeyguardRestrictedInputMode is true while the keyguard is showing or input is
        // otherwise restricted.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Builds a test entity whose md5 id is the current time in milliseconds. It normally differs
     * from the stored entity, so notificationSendState yields 2.
     */
    public static LocalNotificationEntity mockNotiData() {
        LocalNotificationEntity localNotificationEntity = new LocalNotificationEntity();
        localNotificationEntity.setTitle("video title " + DateUtils.getVideoNameTime());
        localNotificationEntity.setTarget("");
        localNotificationEntity.setMd5Id(System.currentTimeMillis() + "");
        return localNotificationEntity;
    }

}
