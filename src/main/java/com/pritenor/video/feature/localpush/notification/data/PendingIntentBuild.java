/*
 * Builds the PendingIntent attached to a local notification. It is either a broadcast to
 * NotificationReceiver carrying target, notification id and tracking bean as extras, or a launch
 * of IntentActivity whose data URI is the target with a click id and a notification id appended.
 * The activity path also stores the bean in ClickTargetCache under that click id, so it can be
 * looked up by id after launch. Setters return this for chaining, and build is called last.
 */
package com.pritenor.video.feature.localpush.notification.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.feature.localpush.LocalPushDataManager;
import com.pritenor.video.feature.localpush.notification.NotificationReceiver;
import com.pritenor.video.framework.log.LogUtils;

public class PendingIntentBuild {
    private static final String TAG = PendingIntentBuild.class.getName();
    private String action;
    private String target;
    private boolean isActivity = false;
    /**
     * Also used as the PendingIntent request code. Two builds with the same id and the same
     * action, component and data resolve to one PendingIntent, and FLAG_UPDATE_CURRENT replaces
     * its extras with the newest ones.
     */
    private int notificationId;
    private LocalNotificationTrackBean trackBean;
    public PendingIntent build(Context context) {
        if (isActivity)
            return activityAction(context);
        else
            return clickAction(context);
    }

    public PendingIntentBuild setAction(String action) {
        this.action = action;
        return this;
    }

    public PendingIntentBuild setTarget(String target) {
        this.target = target;
        return this;
    }

    public PendingIntentBuild setActivity(boolean activity) {
        this.isActivity = activity;
        return this;
    }

    public PendingIntentBuild setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public PendingIntentBuild setLocalNotificationTrackBean(LocalNotificationTrackBean trackBean) {
        this.trackBean = trackBean;
        return this;
    }

    /**
     * An empty target, a notification id of zero or below, and a null bean are each left out of
     * the bundle, so the receiver must handle their absence.
     */
    protected PendingIntent clickAction(Context context) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(target))
            bundle.putString(NotificationConst.KEY_TARGET, target);
        if (notificationId > 0)
            bundle.putInt(NotificationConst.KEY_NOTIFICATION_ID, notificationId);
        if (trackBean != null)
            bundle.putSerializable(NotificationConst.KEY_NOTIFICATION_TRACK_BEAN, trackBean);

        Intent i = new Intent(context, NotificationReceiver.class);
        i.setAction(action);
        i.putExtras(bundle);
        return PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** 用IntentActivity打开目标页面，target上追加点击id和通知id
     */
    protected PendingIntent activityAction(Context context) {
        Intent i = new Intent(context,IntentActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.setPackage(context.getPackageName());
        String appendTarget = buildAppendTarget();
        LogUtils.d(TAG," activityAction: buildAppendTarget ="+appendTarget);
        // With an empty target, no data is set. If parsing fails, the error is logged and the
        // intent is still returned without data.
        if(!TextUtils.isEmpty(appendTarget)){
            try {
                Uri data = Uri.parse(appendTarget);
                i.setData(data);
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.catchException(TAG,e);
            }
        }

        return PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //原有参数append一些数据
    private String buildAppendTarget() {
        // Example: target "t?x=1" with click id 42 and notification id 10010 becomes
        // "t?x=1&local_notification_click_id=42&local_notification_notification_id=10010". A
        // target without "?" gets "?" before the click id instead.
        String append = target;
        if (!TextUtils.isEmpty(append)) {
            try {
                // 增加点击id：local_notification_click_id=xxx
                if (!append.contains("?")) {
                    append += "?";
                } else {
                    append += "&";
                }
                // Every activity build draws a fresh click id and offers the bean to the cache. A
                // null bean draws an id but stores nothing.
                long id = LocalPushDataManager.getInstance().buildClickId();
                ClickTargetCache.getInstance().setMapClickTarget(id, trackBean);
                append += "local_notification_click_id" + "=" + id;
                append += "&" + "local_notification_notification_id" + "=" + notificationId;
                LogUtils.i(TAG, "activityAction() called with: target = [" + append + "]");
            } catch (Exception e) {
                LogUtils.catchException(TAG, e);
                // Any failure returns the target unchanged, without the appended ids.
                append = target;
            }
        }
        return append;
    }

}
