/*
 * Acts on a local push after a tap, a dismissal or the close button. It reads the notification id
 * and track bean from either a broadcast's extras or a deep link's parameters, sends tracking,
 * cancels the notification through LocalNotificationManager and flags the matching stored entity
 * as clicked. Both entry points share updateClicked, which compares the bean's push id with the
 * last normal and last user notifications held by LocalPushDataManager.
 */
package com.pritenor.video.feature.localpush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.feature.localpush.LocalPushDataManager;
import com.pritenor.video.feature.localpush.notification.data.ClickTargetCache;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackBean;
import com.pritenor.video.framework.log.LogUtils;

import java.io.Serializable;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are dropped before their extras are read.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        handleNotificationAction(context, action, extras);

    }

    /**
     * Link path: both parameters must be non-empty. The click id selects a cached track bean,
     * which is sent before the notification id is checked, so tracking goes out even when the id
     * turns out invalid. A click id that is not a number leaves clickId null, and that null is
     * still passed to getBean.
     */
    public static void handleNotificationAction(Context context,
                                                LinkEntity intent){
        String clickIdString = intent.getParams("local_notification_click_id");
        String notificationString = intent.getParams("local_notification_notification_id");
        LogUtils.d(TAG," handleNotificationAction: notificationIdString="
                +notificationString +" clickIdString="+clickIdString);
        if (TextUtils.isEmpty(clickIdString)){
            return ;
        }
        if (TextUtils.isEmpty(notificationString)){
            return ;
        }
        Long clickId = null;
        try {
            clickId = Long.valueOf(clickIdString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        LocalNotificationTrackBean localNotificationTrackBean = ClickTargetCache.getInstance().getBean(clickId);
        LogUtils.d(TAG," handleNotificationAction: bean="+localNotificationTrackBean);
        LocalPushDataManager.getInstance().sendTrackBean(localNotificationTrackBean);
        // An id that fails to parse stays 0; any id of 0 or below, for example from "abc" or "-3",
        // returns before marking clicked or canceling.
        int id = 0;
        try {
            id = Integer.valueOf(notificationString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG," handleNotificationAction: id="+id);
        if (id <= 0){
            return;
        }
        updateClicked(localNotificationTrackBean);
        LocalNotificationManager.getInstance().cancelNotification(context,id);
    }

    /**
     * Returns false on every path.
     */
    public static boolean handleNotificationAction(Context context, String action, Bundle extras) {
        LogUtils.i(TAG,
                "handleNotificationAction() called with: context = [" + context + "], action = [" + action + "], extras = [" + extras + "]");
        String target = null;
        if (extras != null) {
            target = extras.getString("TARGET");
        }
        // -1 stands for a missing notification id, both here and as the getInt default.
        int notificationId = -1;
        LocalNotificationTrackBean localNotificationTrackBean = null;
        if (extras != null) {
            notificationId = extras.getInt("notification_id", -1);
            Serializable serializable = extras.getSerializable("notification_track_bean");
            // Only a LocalNotificationTrackBean is kept; any other serialized value leaves the
            // bean null.
            if (serializable != null && serializable instanceof LocalNotificationTrackBean) {
                localNotificationTrackBean = (LocalNotificationTrackBean) serializable;
            }
        }
        if (action != null) {
            switch (action) {
                // This is the delete intent of drawer notifications: the lock listener is dropped
                // and the entity is flagged if its bean matches. The notification is already
                // dismissed, so nothing is canceled.
                case "drawer_cancel":
                    LocalNotificationManager.getInstance().cancelLockListener(context);
                    updateClicked(localNotificationTrackBean);
                    break;
                // The close time is stored before canceling, and tracking is sent only when a bean
                // arrived.
                case "drawer_close":
                    LocalNotificationManager.getInstance().setLastUserCloseTime(System.currentTimeMillis());
                    LocalNotificationManager.getInstance().cancelNotification(context, notificationId);
                    if (localNotificationTrackBean != null) {
                        LocalPushDataManager.getInstance().sendTrackBean(localNotificationTrackBean);
                    }
                    updateClicked(localNotificationTrackBean);
                    break;
                // Lock-screen dismissal cancels the id but sends no tracking and flags nothing;
                // any other action, including the click actions NotificationDelegate builds, has
                // no case here.
                case "lock_screen_cancel":
                    LocalNotificationManager.getInstance().cancelLockListener(context);
                    LocalNotificationManager.getInstance().cancelNotification(context,
                            notificationId);
                    break;

            }
        }
        return false;
    }

    /**
     * Both stored entities are checked on their own, and each match is written back through its
     * setter after setClicked. TextUtils.equals treats two nulls as equal, so a bean with no
     * push_id matches an entity whose push id is null.
     */
    private static void updateClicked(LocalNotificationTrackBean localNotificationTrackBean) {
        LogUtils.i(TAG, "updateClicked() called with");
        if (localNotificationTrackBean == null) {
            return;
        }
        String push_id = localNotificationTrackBean.push_id;
        LocalNotificationEntity entity = LocalPushDataManager.getInstance().getLastNormalNotificationEntity();
        if (entity != null) {
            String lastPushId = entity.getPushId();
            LogUtils.d(TAG, " updateClicked: lastPushId=" + lastPushId);
            if (TextUtils.equals(push_id, lastPushId)) {
                entity.setClicked(true);
                LocalPushDataManager.getInstance().setLastNormalNotificationEntity(entity);

            }
        }
        LocalNotificationEntity entity2 = LocalPushDataManager.getInstance().getLastUserNotificationEntity();
        if (entity2 != null) {
            String lastPushId = entity2.getPushId();
            LogUtils.d(TAG, " updateClicked: lastPushId=" + lastPushId);
            if (TextUtils.equals(push_id, lastPushId)) {
                entity2.setClicked(true);
                LocalPushDataManager.getInstance().setLastUserNotificationEntity(entity2);
            }
        }
    }
}
