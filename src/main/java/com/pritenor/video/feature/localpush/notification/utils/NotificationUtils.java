/*
 * Turns off extra display modes on a Notification by reflection. Each method reads a declared
 * field named extraNotification and calls a boolean setter on it with false. Any reflection
 * failure is caught and printed, and the notification is left as it was.
 */
package com.pritenor.video.feature.localpush.notification.utils;

import android.app.Notification;

import java.lang.reflect.Method;

public class NotificationUtils {

    /**
     * 禁止浮屏显示
     */
    public static void disableFloat(Notification n) {
        try {
            // If the field or the setter does not exist, the exception is caught below and nothing
            // changes.
            Object extraNotification = n.getClass().getDeclaredField("extraNotification").get(n);
            Method method = extraNotification.getClass().getDeclaredMethod("setEnableFloat", boolean.class);
            method.invoke(extraNotification, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止锁屏时显示
     */
    public static void disableSysLockScreen(Notification n) {
        try {
            Object extraNotification = n.getClass().getDeclaredField("extraNotification").get(n);
            Method method = extraNotification.getClass().getDeclaredMethod("setEnableKeyguard", boolean.class);
            method.invoke(extraNotification, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
