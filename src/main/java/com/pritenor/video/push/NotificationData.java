/*
 * Builds a system notification from a Mi Push message on a builder taken from NotificationUtils.
 * getNotification sets the title and text, wraps the content URL in an ACTION_VIEW pending intent,
 * applies the sound and vibration defaults, and builds. The update methods change the builder or
 * the flags afterwards. The flags only take effect at the next getNotification, because
 * makeUpDefault runs there. notificationId comes from the message and is read back by PushManager
 * when posting.
 */
package com.pritenor.video.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.pritenor.video.R;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class NotificationData {

    /**
     * All three default to true, so an instance left untouched gets DEFAULT_ALL.
     */
    protected boolean isVoiceOpened = true;
    protected boolean isVibrateOpened = true;
    protected boolean showUnreadCount = true;

    protected int notificationId;

    private Context context;
    private Notification.Builder builder;

    public static final String ACTION_PUSH_MESSAGE_SCHEME = "com.pritenor.video.push.message";

    public NotificationData(Context context) {
        this.context = context;
        builder = NotificationUtils.getInstance().getPushBuilder();
    }

    public Notification getNotification(MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return null;
        }
        // Returns null only when both are null; either one alone lets the method go on.
        if (context == null && builder == null) {
            return null;
        }

        // Set before the URL check, so a message without content still updates notificationId even
        // though null is returned.
        notificationId = miPushMessage.getNotifyId();

        builder.setContentTitle(miPushMessage.getTitle());
        builder.setContentText(miPushMessage.getDescription());

        String url = miPushMessage.getContent();
        if (url == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        // The request code is url.hashCode(), so a repeated URL reuses one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes it instead of creating a second one.
        PendingIntent pi = PendingIntent.getActivity(context, url.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        makeUpDefault();

        Notification nt = null;
        // SDK above 20 means API 21 and up, which also gets priority, category and public
        // lock-screen visibility. API 16 to 20 only calls build(), and anything older uses
        // getNotification().
        if (Build.VERSION.SDK_INT > 20) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            nt = builder.build();
        } else if (Build.VERSION.SDK_INT >= 16) {
            nt = builder.build();
        } else {
            nt = builder.getNotification();
        }
        return nt;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isShowUnreadCount() {
        return showUnreadCount;
    }

    public void updateNotificationId(int id) {
        this.notificationId = id;
    }

    public void updateTitle(CharSequence title) {
        builder.setContentTitle(title);
    }

    public void updateContent(CharSequence content) {
        builder.setContentText(content);
    }

    public void updatePlaySound(boolean isVoice) {
        isVoiceOpened = isVoice;
    }

    public void updatePlayVibrate(boolean isVibrate) {
        isVibrateOpened = isVibrate;
    }

    /**
     * Uses notificationId as the request code, so call it after getNotification or
     * updateNotificationId. Otherwise it keys on a stale or zero id.
     */
    public void updateContentIntent(Intent intent) {
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
    }

    /**
     * Vibrate and voice give DEFAULT_ALL, vibrate only gives DEFAULT_VIBRATE, voice only gives
     * DEFAULT_SOUND, and neither gives 0. The method also sets the launcher icon, auto-cancel on
     * tap, and not ongoing.
     */
    protected void makeUpDefault() {
        int defaults = 0;
        if (isVibrateOpened) {
            if (isVoiceOpened) {
                defaults = Notification.DEFAULT_ALL;
            } else {
                defaults = Notification.DEFAULT_VIBRATE;
            }
        } else {
            if (isVoiceOpened) {
                defaults = Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
    }

}
