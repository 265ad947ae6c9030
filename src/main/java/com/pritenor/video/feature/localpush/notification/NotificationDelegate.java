/*
 * Builds the local-push Notification objects and hands each one to a caller-supplied
 * NotificationCallback instead of returning it, since most styles first load an image before they
 * can build. assemblingNotification picks the builder from the entity's card style: NORMAL gives a
 * plain or single-button notification, BIG gives a collapsed view paired with an expanded button
 * view, and any other type gives the small image card. Every variant posts to one
 * maximum-importance channel that the constructor creates on Android O and later, is public on the
 * lock screen, and carries the notification id in its PendingIntents so NotificationReceiver can
 * act on the matching notification. Image-load failures go to the ErrorCallback, and no
 * notification is built for them.
 */
package com.pritenor.video.feature.localpush.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.request.RequestOptions;
import com.pritenor.video.R;
import com.pritenor.video.entity.BtnConfigEntity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.feature.localpush.ErrorCallback;
import com.pritenor.video.feature.localpush.notification.data.BtnType;
import com.pritenor.video.feature.localpush.notification.data.CardType;
import com.pritenor.video.feature.localpush.notification.data.LocalNotifiactionTrackFactory;
import com.pritenor.video.feature.localpush.notification.data.LocalNotificationTrackParam;
import com.pritenor.video.feature.localpush.notification.data.PendingIntentBuild;
import com.pritenor.video.feature.localpush.notification.utils.NotificationBitmapUtil;
import com.pritenor.video.framework.log.LogUtils;

import java.util.List;

public class NotificationDelegate {
    private static final String TAG = NotificationDelegate.class.getName();
    /**
     * Shared by every builder here and also used as the MediaSessionCompat tag; a new id makes a
     * new channel, and devices keep any channel already created under the old one.
     */
    private static final String CHANNEL_ID = "midavia_local_push";

    /**
     * Only assemblingOriginNotification reads this constructor entity, and only for its title;
     * everything else comes from the entity passed to each call.
     */
    private final LocalNotificationEntity wrapper;
    private final Context context;

    public NotificationDelegate(Context context, LocalNotificationEntity wrapper) {
        this.context = context;
        this.wrapper = wrapper;
        // Runs in the constructor so the channel exists before any builder posts to CHANNEL_ID;
        // creating a channel whose id already exists leaves the user's importance settings as they
        // were.
        registerChannel();
    }

    private void registerChannel() {
        // Channels exist only from API 26; below that, each builder's PRIORITY_MAX sets how
        // intrusive the notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(CHANNEL_ID,
                    "push", NotificationManagerCompat.IMPORTANCE_MAX);
            // Public visibility lets the full content show on a secure lock screen, matching
            // setVisibility on every builder.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * CardType.getCardType maps the raw cardStyle string to a type, and anything that is neither
     * NORMAL nor BIG takes the small-card path. The notification arrives through callback.onNext,
     * synchronously for NORMAL and after the image load for the other two.
     */
    public void assemblingNotification(LocalNotificationTrackParam intent,
                                       int notificationId, LocalNotificationEntity entity,
                                       NotificationCallback callback, ErrorCallback errorCallback) {
        LogUtils.d(TAG, "assemblingNotification() called with: notificationId = [" + notificationId + "], entity = [" + entity + "], callback = [" + callback + "], errorCallback = [" + errorCallback + "]");
        String cardStyle = entity.getCardStyle();
        CardType cardType = CardType.getCardType(cardStyle);
        LogUtils.d(TAG, " assemblingNotification: cardStyle=" + cardStyle + " cardType=" + cardType.name());
        if (cardType == CardType.NORMAL) {
            assemblingOriginNotification(intent, notificationId, entity, callback, errorCallback);
        } else if (cardType == CardType.BIG) {
            assemblingBigSmallNotification(intent, notificationId, entity, callback, errorCallback);
        } else {
            assemblingSmallNotification(intent, notificationId, entity, callback, errorCallback);
        }


    }

    /**
     * 渲染小视频的通知
     */
    private void assemblingSmallNotification(LocalNotificationTrackParam intent, int notificationId, LocalNotificationEntity entity,
                                             NotificationCallback callback, ErrorCallback errorCallback) {
        LogUtils.d(TAG, "assemblingSmallNotification()");
        // The cover is downloaded with the small-size request options, rounded in the success
        // lambda, then passed through toMainThread before any RemoteViews are built.
        RequestOptions options = NotificationBitmapUtil.getSmallImageRequestOptions(context);
        NotificationBitmapUtil.prepareImage(context, options, entity.getImageUrl(), bitmap -> {
            float raduis = context.getResources().getDimension(R.dimen.dp_6);
            // The corner radius scales with the bitmap width over 300: with dp_6 resolving to 18
            // px and a 600-px-wide bitmap, the radius is 600 * 18 / 300 = 36 px.
            Bitmap bigBitmap = NotificationBitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth() * raduis / 300);
            NotificationBitmapUtil.toMainThread(bigBitmap,
                    radiusBitmap -> {

                        // Only a collapsed custom view is set for this style; there is no big
                        // content view.
                        RemoteViews smallView = new RemoteViews(context.getPackageName(),
                                R.layout.layout_local_push_notification_small);
                        smallView.setImageViewBitmap(R.id.iv_cover, radiusBitmap);
                        smallView.setTextViewText(R.id.tv_title, entity.getTitle());
                        //点击通知栏
                        PendingIntent click = new PendingIntentBuild().
                                setAction("drawer_video_click").
                                setTarget(entity.getTarget())
                                .setActivity(true)
                                .setNotificationId(notificationId)
                                .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, null))
                                .build(context);
                        smallView.setOnClickPendingIntent(R.id.root, click);
                        // autoCancel removes the notification on tap, and onlyAlertOnce keeps a
                        // re-post under the same id from sounding again.
                        Notification notification = new NotificationCompat.Builder(
                                context.getApplicationContext(), CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_local_push_app)
                                .setCustomContentView(smallView)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setAutoCancel(true)
                                .setOnlyAlertOnce(true)
                                .setDeleteIntent(new PendingIntentBuild().
                                        setAction("drawer_cancel").setActivity(false)
                                        .setNotificationId(notificationId)
                                        .build(context)).build();
                        callback.onNext(notification);

                    });
        }, e -> {
            errorCallback.onError(e);
        });
    }

    /**
     * 渲染大视频和小视频的通知
     */
    private void assemblingBigSmallNotification(LocalNotificationTrackParam intent, int notificationId, LocalNotificationEntity entity,
                                                NotificationCallback callback, ErrorCallback errorCallback) {

        LogUtils.d(TAG, " assemblingBigSmallNotification: ");
        // BIG card: one download with the big-size request options feeds both the collapsed and
        // the expanded view.
        RequestOptions coverOptions = NotificationBitmapUtil.getBigImageRequestOptions(context);
        NotificationBitmapUtil.prepareImage(context, coverOptions, entity.getImageUrl(), bitmap -> {
            float raduis = context.getResources().getDimension(R.dimen.dp_6);
            // Only the collapsed view gets this rounded copy; the expanded view receives the
            // bitmap passed to toMainThread, named pair in the lambda.
            Bitmap smallBitmap = NotificationBitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth() * raduis / 300);
            NotificationBitmapUtil.toMainThread(bitmap,
                    pair -> {
                        // THR_BTN, TWO_BTN and ONE_BTN select the btn3, btn2 and btn1 layouts; any
                        // other value keeps btn0.
                        BtnType btnType = BtnType.getBtnType(entity.getBtnStyle());
                        int layoutId = R.layout.layout_local_push_notification_btn0;
                        if (btnType == BtnType.ONE_BTN) {
                            layoutId = R.layout.layout_local_push_notification_btn1;
                        } else if (btnType == BtnType.TWO_BTN) {
                            layoutId = R.layout.layout_local_push_notification_btn2;
                        } else if (btnType == BtnType.THR_BTN) {
                            layoutId = R.layout.layout_local_push_notification_btn3;
                        }
                        RemoteViews bigView =
                                new RemoteViews(context.getPackageName(), layoutId);
                        RemoteViews smallView = new RemoteViews(context.getPackageName(),
                                R.layout.layout_local_push_notification_small);
                        bigView.setImageViewBitmap(R.id.iv_cover, pair);
                        smallView.setImageViewBitmap(R.id.iv_cover, smallBitmap);
                        String title = entity.getTitle();
                        // Both views get the same title and tap action. An empty title is replaced
                        // by the top title on the first pass, and because title is reassigned, the
                        // second view and the later top-title fallback see that value too.
                        for (RemoteViews view : new RemoteViews[]{smallView, bigView}) {
                            if (TextUtils.isEmpty(title)) {
                                title = entity.getTopTitle();
                            }
                            view.setTextViewText(R.id.tv_title, title);
                            PendingIntent click = new PendingIntentBuild().
                                    setAction("drawer_video_click").
                                    setTarget(entity.getTarget())
                                    .setActivity(true)
                                    .setNotificationId(notificationId)
                                    .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, null))
                                    .build(context);
                            view.setOnClickPendingIntent(R.id.root, click);
                        }

                        // The close icon sends "drawer_close" to a receiver rather than an
                        // activity, with a close track bean; NotificationReceiver records the
                        // close time, cancels this id and sends the bean.
                        PendingIntent pendingIntent = new PendingIntentBuild().
                                setAction("drawer_close")
                                .setNotificationId(notificationId).setActivity(false)
                                .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClose(intent))
                                .
                                        build(context);
                        bigView.setOnClickPendingIntent(R.id.iv_close, pendingIntent);
                        // The close icon is hidden unless the entity's showCloseButton field is
                        // true.
                        bigView.setViewVisibility(R.id.iv_close, entity.showCloseButton ? View.VISIBLE : View.GONE);
                        bigView.setImageViewResource(R.id.iv_app, R.drawable.ic_logo);
                        String topTitle = entity.getTopTitle();
                        // The top title falls back to title, which may itself have fallen back to
                        // the top title; if both are empty the layout's own text stays.
                        if (TextUtils.isEmpty(topTitle)) {
                            topTitle = title;
                        }
                        if (!TextUtils.isEmpty(topTitle)) {
                            bigView.setTextViewText(R.id.tv_title_top, topTitle);
                        }
                        String duration = entity.getDuration();
                        if (!TextUtils.isEmpty(duration)) {
                            bigView.setTextViewText(R.id.tv_duration, duration);
                        }
                        String playCount = entity.getPlayCount();
                        if (!TextUtils.isEmpty(playCount)) {
                            bigView.setTextViewText(R.id.tv_play_count, playCount);
                        }
                        // The separator and play icon are hidden unless both values exist; for
                        // example, duration "03:12" with no play count shows the duration but
                        // hides both icons.
                        if (TextUtils.isEmpty(duration) || TextUtils.isEmpty(playCount)) {
                            bigView.setViewVisibility(R.id.iv_info_split, View.GONE);
                            bigView.setViewVisibility(R.id.iv_play_icon, View.GONE);
                        }
                        List<BtnConfigEntity> careLine = entity.getBtnConfig();
                        // CareLineAdapter fills the button slots of bigView from btnConfig. The
                        // notification is built only inside its completion callback, whatever
                        // isSuccess reports.
                        CareLineAdapter careLineAdapter = new CareLineAdapter(careLine, notificationId);
                        careLineAdapter.loadData(intent, context, bigView, isSuccess -> {
                            LogUtils.d(TAG, " assemblingNotification: careLineAdapter.loadData back");
                            // Both custom views are set: smallView for the collapsed state and
                            // bigView for the expanded one.
                            Notification notification = new NotificationCompat.Builder(
                                    context.getApplicationContext(), CHANNEL_ID)
                                    .setSmallIcon(R.drawable.ic_local_push_app)
                                    .setCustomContentView(smallView)
                                    .setCustomBigContentView(bigView)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setAutoCancel(true).setOnlyAlertOnce(true)
                                    .setDeleteIntent(new PendingIntentBuild().
                                            setAction("drawer_cancel")
                                            .setActivity(false)
                                            .setNotificationId(notificationId).build(context)).build();
                            callback.onNext(notification);
                        });
                    });
        }, e -> {
            errorCallback.onError(e);
        });

    }

    /**
     * The title comes from the constructor entity and falls back to its top title, while the
     * subtitle, buttons and target come from the entity argument; a null lock subtitle becomes ""
     * before it is shown.
     */
    public void assemblingOriginNotification(LocalNotificationTrackParam intent, final int notificationId,
                                             LocalNotificationEntity entity,
                                             NotificationCallback notificationCallback,
                                             ErrorCallback errorCallback) {
        String title = wrapper.getTitle();
        String subTitle = entity.getLockSubTitle();
        if (subTitle == null) {
            subTitle = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = wrapper.getTopTitle();
        }
        List<BtnConfigEntity> btns = entity.getBtnConfig();
        // Only the first button config is used; with a null or empty list, the standard title and
        // text template is built instead of a custom layout.
        boolean isHasBtn = btns != null && btns.size() > 0;
        LogUtils.d(TAG, " assemblingOriginNotification: isHasBtn =" + isHasBtn);
        if (isHasBtn) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.layout_local_push_notification);
            remoteViews.setTextViewText(R.id.tv_title_top, title);
            remoteViews.setTextViewText(R.id.tv_sub_title, subTitle);
            BtnConfigEntity btnConfigEntity = btns.get(0);
            String config = null;
            String target = null;
            if (btnConfigEntity != null) {
                config = btnConfigEntity.getTitle();
                target = btnConfigEntity.getTarget();
                String colorC = btnConfigEntity.getColor();
                // A missing button color falls back to the default hex. If Color.parseColor
                // rejects the string, the exception is logged and neither the text color nor the
                // tint is applied, so the layout's own colors stay.
                if (TextUtils.isEmpty(colorC)) {
                    colorC = "#FF1495FF";
                }
                try {
                    int color = Color.parseColor(colorC);
                    remoteViews.setTextColor(R.id.tv_look, ContextCompat.getColor(context, R.color.white));
                    // RemoteViews can call view methods only by name, so the background ImageView
                    // is tinted through its setColorFilter(int).
                    remoteViews.setInt(R.id.iv_look_bg, "setColorFilter", color);
                } catch (Exception e) {
                    LogUtils.catchException(TAG, e);
                }
            }
            // The button gets its own activity intent, with its own target and a track bean tagged
            // "7", only when its config has a target.
            if (!TextUtils.isEmpty(target)) {
                PendingIntent clickViewLook = new PendingIntentBuild().
                        setAction("drawer_video_click").
                        setTarget(target)
                        .setActivity(true).setNotificationId(notificationId)
                        .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, "7"))
                        .build(context);
                remoteViews.setOnClickPendingIntent(R.id.tv_look, clickViewLook);

            }
            // An empty button title keeps the layout's default label.
            if (!TextUtils.isEmpty(config)) {
                remoteViews.setTextViewText(R.id.tv_look, config);
            }

            // A tap on the root opens the entity's target, unlike the button, which opens its own
            // config target.
            PendingIntent click = new PendingIntentBuild().
                    setAction("drawer_video_click").
                    setTarget(entity.getTarget())
                    .setActivity(true)
                    .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, null))
                    .setNotificationId(notificationId).build(context);
            remoteViews.setOnClickPendingIntent(R.id.root, click);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context.getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_local_push_app)
                    .setCustomContentView(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true).setOnlyAlertOnce(true)
                    .setDeleteIntent(new PendingIntentBuild().
                            setAction("drawer_cancel")
                            .setActivity(false)
                            .setNotificationId(notificationId).build(context));
            notificationCallback.onNext(builder.build());
        } else {
            // Without buttons, the standard template shows the title and subtitle, and the content
            // intent plays the role of the root click.
            notificationCallback.onNext(new NotificationCompat.Builder(
                    context.getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_local_push_app)
                    .setContentTitle(title)
                    .setContentText(subTitle)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    //在锁屏显示通知
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true).setOnlyAlertOnce(true)
                    .setDeleteIntent(new PendingIntentBuild().
                            setAction("drawer_cancel")
                            .setActivity(false)
                            .setNotificationId(notificationId).build(context))
                    .setContentIntent(new PendingIntentBuild()
                            .setAction("drawer_video_click")
                            .setTarget(entity.getTarget())
                            .setActivity(true)
                            .setNotificationId(notificationId)
                            .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, null))
                            .build(context)
                    ).build());
        }


    }

    /**
     * Lock-screen variant: the app icon resource goes through the same image pipeline, and the
     * notification is built in the toMainThread callback with MediaStyle. The delete and tap
     * actions are "lock_screen_cancel" and "lock_screen_click".
     */
    public void assemblingLockScreenNotification(LocalNotificationTrackParam intent, int notificationId, LocalNotificationEntity entity,
                                                 NotificationCallback notificationCallback,
                                                 ErrorCallback errorCallback) {
        LogUtils.i(TAG, "assemblingLockScreenNotification() called with: notificationCallback = [" + notificationCallback + "], errorCallback = [" + errorCallback + "]");
        NotificationBitmapUtil.prepareImage(context, R.drawable.ic_local_push_app, bitmap -> {
            NotificationBitmapUtil.toMainThread(bitmap,
                    pair -> {
                        MediaStyle mediaStyle = new MediaStyle();
                        String title = "";
                        String subTitle = "";
                        // entity may be null here; the title and subtitle then stay empty and the
                        // tap target is null.
                        if (entity != null) {
                            title = entity.getTitle();
                            subTitle = entity.getLockSubTitle();
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                                .setContentTitle(title)
                                .setContentText(subTitle)
                                .setSmallIcon(R.drawable.ic_local_push_app).setPriority(NotificationCompat.PRIORITY_MAX)
                                //在锁屏显示通知
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setOnlyAlertOnce(true).
                                        setAutoCancel(true)
                                .setDeleteIntent(new PendingIntentBuild().
                                        setAction("lock_screen_cancel")
                                        .setActivity(false)
                                        .setNotificationId(notificationId).build(context));
                        builder.setContentIntent(new PendingIntentBuild()
                                .setAction("lock_screen_click")
                                .setTarget(entity != null ? entity.getTarget() : null)
                                .setNotificationId(notificationId)
                                .setActivity(true)
                                .setLocalNotificationTrackBean(LocalNotifiactionTrackFactory.buildTrackerClick(intent, null))
                                .build(context));
                        // A new MediaSessionCompat, tagged with CHANNEL_ID, is created on each
                        // call, and its token is attached to the MediaStyle.
                        MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(context, CHANNEL_ID);
                        mediaStyle.setMediaSession(mediaSessionCompat.getSessionToken());
                        builder.setStyle(mediaStyle);
                        notificationCallback.onNext(builder.build());

                    });
        }, e -> {
            errorCallback.onError(e);
        });


    }

    /**
     * Receives each built notification. For NORMAL cards it is called synchronously on the
     * caller's thread, and for the other styles from the toMainThread callback.
     */
    public interface NotificationCallback {
        void onNext(Notification notification);
    }

}
