/*
 * Shared constants for local notifications: intent action names, bundle extra keys, notification
 * ids and a request code, the tracking source tag, and send-state values.
 */
package com.pritenor.video.feature.localpush.notification.data;

public class NotificationConst {

    public static final int NOTIFICATION_COMMON_REQUEST_CODE = 1010;

    public static final String ACTION_LOCK_SCREEN_CLICK = "lock_screen_click";

    public static final String ACTION_LOCK_SCREEN_CANCEL = "lock_screen_cancel";

    public static final String ACTION_DRAWER_CLOSE = "drawer_close";

    public static final String ACTION_DRAWER_VIDEO_CLICK = "drawer_video_click";

    public static final String ACTION_DRAWER_BUTTON_CLICK = "drawer_button_click";

    public static final String ACTION_DRAWER_IGNORE_CLICK = "drawer_ignore_click";

    public static final String ACTION_DRAWER_CANCEL = "drawer_cancel";

    public static final String KEY_ACTION = "key_action";

    public static final int ID_LOCK_SCREEN = 10000;

    public static final int ID_NOTIFICATION_NEW = 10010;

    public static final int ID_NOTIFICATION_NORMAL = 10020;
    public static final String SOURCE = "local_push";
    /**
     * KEY_TARGET, along with KEY_NOTIFICATION_ID and KEY_NOTIFICATION_TRACK_BEAN, names an extra
     * that PendingIntentBuild.clickAction writes into the broadcast bundle.
     */
    public static final String KEY_TARGET = "TARGET";
    /**
     * The send states are plain ints. The SendState annotation in this package has no members.
     */
    public static final int SEND_STATE_PASS = 0;
    public static final int SEND_STATE_UPDATE = 1;
    public static final int SEND_STATE_NEW = 2;
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_NOTIFICATION_TRACK_BEAN = "notification_track_bean";
    public static final String KEY_LOCK_SCREEN_CANCELED = "lock_screen_canceled";
    public static final String KEY_NOTIFICATION_CANCELED = "notification_canceled";
}
