/*
 * Bundles the inputs the tracking factory needs: the notification entity, whether it shows on the
 * lock screen, and whether it is active. The fields are public and can be changed after
 * construction.
 */
package com.pritenor.video.feature.localpush.notification.data;

import com.pritenor.video.entity.LocalNotificationEntity;

/**
 * 本地通知的各种打点的参数
 */
public class LocalNotificationTrackParam {
    private static final String TAG = LocalNotificationTrackParam.class.getName();
    public LocalNotificationEntity entity;
    public boolean isLockScreen;
    public boolean isActive;
    public LocalNotificationTrackParam(LocalNotificationEntity entity, boolean isLockScreen, boolean isActive){
        this.entity = entity;
        this.isLockScreen = isLockScreen;
        this.isActive = isActive;
    }
}
