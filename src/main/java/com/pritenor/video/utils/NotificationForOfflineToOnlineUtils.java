/*
 * Builds an ongoing custom-layout notification with weather, hot video, live video and banner
 * sections taken from a server response, and reacts to taps on it. showNotification decides
 * whether the notification may appear, fetches a NotificationEntity and passes its data to
 * handleNotificationInfo. That method stores each section in the singleton's fields and starts a
 * Glide load for each section image. Each load callback flips a readiness flag and calls
 * refreshNotificationBar, which builds and posts the RemoteViews only once all four flags are
 * true. Taps come back as VReceiver broadcasts into onReceive, which closes the notification,
 * fetches again, or opens a target and redraws.
 */
package com.pritenor.video.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VPreference;
import com.pritenor.video.VReceiver;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.entity.NotificationEntity;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationForOfflineToOnlineUtils {

    /**
     * Actions carried by the broadcasts the notification sends to VReceiver; onReceive matches on
     * exactly these four.
     */
    public static final String INTENT_FILTER_ACTION_CLOSE_OFFLINE_TO_ONLINE_NOTIFICATION = "close_offline_to_online_notification";
    public static final String INTENT_FILTER_ACTION_REFRESH_OFFLINE_TO_ONLINE_NOTIFICATION = "refresh_offline_to_online_notification";
    public static final String INTENT_FILTER_ACTION_HOT_VIDEO_CLICKED = "hot_video_clicked";
    public static final String INTENT_FILTER_ACTION_LIVE_VIDEO_CLICKED = "live_video_clicked";

    /**
     * Three days in milliseconds (3 × 24 × 3600 × 1000 = 259,200,000). After the user closes the
     * notification, showNotification stays silent until this much time has passed.
     */
    private static final long MIN_CLOSE_DURATION = 3 * 24 * 3600 * 1000L;

    /**
     * One fixed id, so each post replaces the previous notification and every cancel hits the same
     * one.
     */
    public static final int NOTIFICATION_ID = 78624;

    /**
     * Created on first use. Its fields carry state between the server fetch, the asynchronous
     * image loads and later taps on the notification.
     */
    private static NotificationForOfflineToOnlineUtils mInstance;

    /**
     * Latest server entries. A null hot, live or banner entry hides that section, and a null
     * weather entry (or one without forecast data) shows the weather placeholder instead.
     */
    private NotificationEntity.WeatherInfo mWeatherInfo;
    private NotificationEntity.HotVideoInfo mHotVideoInfo;
    private NotificationEntity.LiveVideoInfo mLiveVideoInfo;
    private NotificationEntity.BannerVideoInfo mBannerVideoInfo;

    /**
     * Loaded images, null when there is no image or the load failed. For hot, live and banner
     * views a null bitmap is simply not set, so the layout keeps its own image.
     */
    private Bitmap mWeatherIconBitmap;
    private Bitmap mHotVideoIconBitmap;
    private Bitmap mLiveVideoIconBitmap;
    private Bitmap mBannerVideoIconBitmap;

    /**
     * Readiness gates: false while a Glide load for that image is pending, true once it finishes,
     * fails, or is not needed. refreshNotificationBar posts nothing until all four are true.
     */
    private boolean isWeatherIconReady = false;
    private boolean isHotVideoIconReady = false;
    private boolean isLiveVideoIconReady = false;
    private boolean isBannerVideoIconReady = false;

    /**
     * Whether the hot or live entry shows its red dot. The value comes from the server entry, and
     * onReceive clears it when the user taps that entry.
     */
    private boolean showRedMarkerForHotVideo;
    private boolean showRedMarkerForLiveVideo;

    private NotificationForOfflineToOnlineUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so the
     * state below survives between broadcasts.
     */
    public static NotificationForOfflineToOnlineUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationForOfflineToOnlineUtils();
        }
        return mInstance;
    }

    /**
     * Handles one notification action and returns true when it is one of the four actions above,
     * false for any other action.
     */
    public boolean onReceive(Context context, Intent intent, String action) {
        if (INTENT_FILTER_ACTION_CLOSE_OFFLINE_TO_ONLINE_NOTIFICATION.equals(action)) {

            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling and recording the close time starts the MIN_CLOSE_DURATION quiet period
            // that showNotification checks.
            notificationManager.cancel(NOTIFICATION_ID);

            VPreference.getInstance().setLatestTimeCloseNotificationOfflineToOnline(
                    System.currentTimeMillis());
            MiDevUtils.addStatistics("v2_user", "key_close_notification_offline_to_online",
                    MiDevUtils.getParamsMap(MiDevUtils.getParams("time",
                            FormatUtils.formatTime(System.currentTimeMillis(), 6))));
            return true;
        } else if (INTENT_FILTER_ACTION_REFRESH_OFFLINE_TO_ONLINE_NOTIFICATION.equals(action)) {
            // Reached from a tap on the weather placeholder; runs the full check and fetch again.
            showNotification();
            return true;
        } else if (INTENT_FILTER_ACTION_HOT_VIDEO_CLICKED.equals(action)
                || INTENT_FILTER_ACTION_LIVE_VIDEO_CLICKED.equals(action)) {
            // The tapped entry's target URI arrives as the broadcast's data and is opened here as
            // a VIEW intent in a new task.
            Intent targetIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(targetIntent);
            // The shade is collapsed so the opened screen is not left hidden behind it.
            DeviceUtils.collapseStatusBar(context);

            // Only the tapped entry loses its red dot. The redraw passes through the same
            // readiness gate as any other refresh.
            if (INTENT_FILTER_ACTION_HOT_VIDEO_CLICKED.equals(action)) {
                showRedMarkerForHotVideo = false;
                refreshNotificationBar();
            }

            if (INTENT_FILTER_ACTION_LIVE_VIDEO_CLICKED.equals(action)) {
                showRedMarkerForLiveVideo = false;
                refreshNotificationBar();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns at once below API 24. Otherwise it runs three gates in order (setting recomputation,
     * on/off setting, close cooldown) before fetching.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void showNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // This block runs only while the user has not set the option themselves. It recomputes the
        // setting when no duration is stored yet or the server's notice_duration (default 7 days)
        // differs from the stored one. The setting is enabled only if an online play was recorded
        // and it lies further back than that many days.
        if (!VPreference.getInstance().isNotificationOfflineToOnlineOperationByUser()) {
            int noticeDuration = VideoDataORM.getSettingIntValue(VApplication.getAppContext(), "notice_duration", 7);
            int lastNoticeDuration = VPreference.getInstance().getNotificationOfflineToOnlineDuration();
            if (lastNoticeDuration == 0 || lastNoticeDuration != noticeDuration) {
                // Example: with 7 days, duration = 7 × 86,400,000 = 604,800,000 ms. A last online
                // play 8 days ago stores "1"; one 2 days ago, or none recorded (0), stores "0".
                long duration = noticeDuration * 24 * 60 * 60 * 1000L;
                long lastOnlinePlayTime = Settings.getLastOnlinePlayTime(VApplication.getAppContext());
                boolean isOverFlow = System.currentTimeMillis() - lastOnlinePlayTime > duration;
                if (lastOnlinePlayTime > 0 && isOverFlow) {
                    VideoDataORM.addSetting(VApplication.getAppContext(), "notification_offline_to_online", "1");
                } else {
                    VideoDataORM.addSetting(VApplication.getAppContext(), "notification_offline_to_online", "0");
                }
                // Storing the duration means the recomputation runs again only when the server
                // value changes.
                VPreference.getInstance().setNotificationOfflineToOnlineDuration(noticeDuration);
            }
        }

        // 通知开关关闭
        if(!VideoDataORM.getSettingBooleanValue(VApplication.getAppContext(), "notification_offline_to_online", true)) {
            return;
        }

        // Example: a close 2 days ago gives 172,800,000 ms, which is less than 259,200,000, so
        // nothing is shown.
        long latestTimeCloseNotificationOfflineToOnline = VPreference
                .getInstance().getLatestTimeCloseNotificationOfflineToOnline();
        if ((System.currentTimeMillis() - latestTimeCloseNotificationOfflineToOnline) < MIN_CLOSE_DURATION) {
            return;
        }

        // The request is asynchronous. A null response or body, or a failure, leaves the current
        // notification and fields as they are.
        VideoApi.get().getNotificationInfo().enqueue(new HttpCallback<NotificationEntity>() {
            @Override
            protected void onSuccess(Call<NotificationEntity> call,
                                     Response<NotificationEntity> response) {
                if (response == null || response.body() == null) {
                    return;
                }

                NotificationEntity notificationEntity = response.body();
                handleNotificationInfo(notificationEntity.getData());
            }

            @Override
            protected void onFail(Call<NotificationEntity> call, HttpException e) {
            }
        });
    }

    /**
     * Replaces every stored section from a fresh payload and starts an image load where one is
     * needed. Show type 0 selects the banner and clears hot and live; any other value selects hot
     * and live and clears the banner. A section's ready flag is set false before its load starts,
     * so refreshNotificationBar waits for it. Each callback later calls refreshNotificationBar,
     * and the one that completes the set posts the notification.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void handleNotificationInfo(NotificationEntity info) {
        mWeatherInfo = info.getWeatherInfo();
        // No weather entry means there is no icon to wait for.
        if (mWeatherInfo == null) {
            isWeatherIconReady = true;
            mWeatherIconBitmap = null;
        } else {
            isWeatherIconReady = false;
            Glide.with(VApplication.getAppContext())
                    .as(Bitmap.class)
                    .load(mWeatherInfo.getIconUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            isWeatherIconReady = true;
                            mWeatherIconBitmap = resource;
                            refreshNotificationBar();
                        }

                        // A failed load still marks the icon ready, so the notification is posted
                        // without the icon instead of never.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            isWeatherIconReady = true;
                            mWeatherIconBitmap = null;
                            refreshNotificationBar();
                        }

                        // Nothing happens on clear; the stored bitmap stays in its field.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        // Banner mode: hot and live are reset to empty and marked ready so they never hold up the
        // redraw.
        if (info.getShowType() == 0) {
            mHotVideoInfo = null;
            isHotVideoIconReady = true;
            mHotVideoIconBitmap = null;
            showRedMarkerForHotVideo = false;

            mLiveVideoInfo = null;
            isLiveVideoIconReady = true;
            mLiveVideoIconBitmap = null;
            showRedMarkerForLiveVideo = false;

            // An exception from the banner getter is logged and treated as no banner.
            try {
                mBannerVideoInfo = info.getBannerVideoInfo();
            } catch(Exception e) {
                e.printStackTrace();
                mBannerVideoInfo = null;
            }
            // A banner with no image URL stays in mBannerVideoInfo and is still shown and
            // clickable, just without a loaded bitmap.
            if (mBannerVideoInfo == null || TextUtils.isEmpty(mBannerVideoInfo.getImageUrl())) {
                isBannerVideoIconReady = true;
                mBannerVideoIconBitmap = null;
            } else {
                isBannerVideoIconReady = false;
                Glide.with(VApplication.getAppContext())
                        .as(Bitmap.class)
                        .load(mBannerVideoInfo.getImageUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                isBannerVideoIconReady = true;
                                mBannerVideoIconBitmap = resource;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                isBannerVideoIconReady = true;
                                mBannerVideoIconBitmap = null;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } else {

            // Hot and live mode: the banner is reset to empty and marked ready.
            mBannerVideoInfo = null;
            isBannerVideoIconReady = true;
            mBannerVideoIconBitmap = null;

            mHotVideoInfo = info.getHotVideoInfo();
            // As with the banner, an entry without an image URL is kept and shown without a
            // bitmap. Its red marker is forced off.
            if (mHotVideoInfo == null || TextUtils.isEmpty(mHotVideoInfo.getImageUrl())) {
                isHotVideoIconReady = true;
                mHotVideoIconBitmap = null;
                showRedMarkerForHotVideo = false;
            } else {
                isHotVideoIconReady = false;
                // The server's red-marker value is used only when an image load is started for the
                // entry.
                showRedMarkerForHotVideo = mHotVideoInfo.isShowRedMarker();
                Glide.with(VApplication.getAppContext())
                        .as(Bitmap.class)
                        .load(mHotVideoInfo.getImageUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                isHotVideoIconReady = true;
                                mHotVideoIconBitmap = resource;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                isHotVideoIconReady = true;
                                mHotVideoIconBitmap = null;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            // Same handling as the hot entry, applied to the live entry and its own flag, bitmap
            // and marker.
            mLiveVideoInfo = info.getLiveVideoInfo();
            if (mLiveVideoInfo == null || TextUtils.isEmpty(mLiveVideoInfo.getImageUrl())) {
                isLiveVideoIconReady = true;
                mLiveVideoIconBitmap = null;
                showRedMarkerForLiveVideo = false;
            } else {
                isLiveVideoIconReady = false;
                showRedMarkerForLiveVideo = mLiveVideoInfo.isShowRedMarker();
                Glide.with(VApplication.getAppContext())
                        .as(Bitmap.class)
                        .load(mLiveVideoInfo.getImageUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                isLiveVideoIconReady = true;
                                mLiveVideoIconBitmap = resource;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                isLiveVideoIconReady = true;
                                mLiveVideoIconBitmap = null;
                                refreshNotificationBar();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    /**
     * Rebuilds the whole notification from the stored fields. It returns without posting while any
     * image load is still pending.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void refreshNotificationBar() {
        if (!isWeatherIconReady || !isHotVideoIconReady ||
                !isLiveVideoIconReady || !isBannerVideoIconReady) {
            return;
        }

        // Counted as a show each time the notification is actually rebuilt, including redraws
        // after an entry tap.
        MiDevUtils.addStatistics("v2_user", "key_show_notification_offline_to_online",
                MiDevUtils.getParamsMap(MiDevUtils.getParams("time",
                        FormatUtils.formatTime(System.currentTimeMillis(), 6))));

        NotificationManager notificationManager = (NotificationManager) VApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first and then posting under the same id replaces the old notification.
        notificationManager.cancel(NOTIFICATION_ID);

        RemoteViews remoteViews = new RemoteViews(VApplication.getAppContext().getPackageName(),
                R.layout.layout_notification_offline_to_online_remote_views);
        // Without forecast data the placeholder is shown. Tapping it broadcasts the refresh
        // action, which runs showNotification again.
        if (mWeatherInfo == null || mWeatherInfo.getWeatherForecastInfo() == null) {
            remoteViews.setViewVisibility(R.id.layout_no_weather_info, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_has_weather_info, View.GONE);

            Intent updateWeatherIntent = new Intent(VApplication.getAppContext(), VReceiver.class);
            updateWeatherIntent.setAction(INTENT_FILTER_ACTION_REFRESH_OFFLINE_TO_ONLINE_NOTIFICATION);

            PendingIntent updateWeatherPendingIntent = PendingIntent.getBroadcast(VApplication.getAppContext(),
                    0, updateWeatherIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.layout_no_weather_info, updateWeatherPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.layout_no_weather_info, View.GONE);
            remoteViews.setViewVisibility(R.id.layout_has_weather_info, View.VISIBLE);

            remoteViews.setImageViewBitmap(R.id.iv_weather_info,
                    mWeatherIconBitmap);
            remoteViews.setTextViewText(R.id.tv_weather_title,
                    mWeatherInfo.getWeatherForecastInfo().getTemStr());
            // The subtitle is the forecast title and the air state joined by two spaces.
            remoteViews.setTextViewText(R.id.tv_weather_sub_title,
                    mWeatherInfo.getWeatherForecastInfo().getTitle()
                            + "  "
                            + mWeatherInfo.getWeatherForecastInfo().getAirState());

            Uri uri = Uri.parse(mWeatherInfo.getTarget());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent, so the tap uses the
            // newest target URI.
            PendingIntent pendingIntent = PendingIntent.getActivity(VApplication.getAppContext(),
                    0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.layout_has_weather_info, pendingIntent);
        }

        if (mHotVideoInfo == null) {
            remoteViews.setViewVisibility(R.id.layout_hot_video, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.layout_hot_video, View.VISIBLE);
            // When there is no bitmap the call is skipped, so the layout's own image stays.
            if (mHotVideoIconBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_hot_video,
                        mHotVideoIconBitmap);
            }
            remoteViews.setViewVisibility(R.id.iv_red_marker_hot_video, showRedMarkerForHotVideo ? View.VISIBLE : View.GONE);

            remoteViews.setTextViewText(R.id.tv_hot_video, mHotVideoInfo.getTitle());

            // Hot and live taps go through VReceiver rather than straight to an activity. That way
            // onReceive can clear the red marker before opening the target.
            Uri target = Uri.parse(mHotVideoInfo.getTarget());
            Intent intent = new Intent(VApplication.getAppContext(), VReceiver.class);
            intent.setAction(INTENT_FILTER_ACTION_HOT_VIDEO_CLICKED);
            intent.setData(target);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(VApplication.getAppContext(),
                    0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.layout_hot_video, pendingIntent);
        }

        if (mLiveVideoInfo == null) {
            remoteViews.setViewVisibility(R.id.layout_live_video, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.layout_live_video, View.VISIBLE);
            if (mLiveVideoIconBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_live_video,
                        mLiveVideoIconBitmap);
            }
            remoteViews.setViewVisibility(R.id.iv_red_marker_live_video, showRedMarkerForLiveVideo ? View.VISIBLE : View.GONE);
            remoteViews.setTextViewText(R.id.tv_live_video, mLiveVideoInfo.getTitle());

            Uri target = Uri.parse(mLiveVideoInfo.getTarget());
            Intent intent = new Intent(VApplication.getAppContext(), VReceiver.class);
            intent.setAction(INTENT_FILTER_ACTION_LIVE_VIDEO_CLICKED);
            intent.setData(target);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(VApplication.getAppContext(),
                    0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.layout_live_video, pendingIntent);
        }

        // The banner opens its target directly as an activity; no marker state needs updating.
        if (mBannerVideoInfo == null) {
            remoteViews.setViewVisibility(R.id.iv_banner, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_banner, View.VISIBLE);
            if (mBannerVideoIconBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_banner,
                        mBannerVideoIconBitmap);
            }
            Uri uri = Uri.parse(mBannerVideoInfo.getTarget());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(VApplication.getAppContext(),
                    0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_banner, pendingIntent);
        }

        // The close button broadcasts the close action, which cancels the notification and starts
        // the three-day quiet period.
        Intent closeIntent = new Intent(VApplication.getAppContext(), VReceiver.class);
        closeIntent.setAction(INTENT_FILTER_ACTION_CLOSE_OFFLINE_TO_ONLINE_NOTIFICATION);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(VApplication.getAppContext(),
                0, closeIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, closePendingIntent);

        Notification notification = NotificationUtils.getInstance().getOfflineToOnlineBuilder()
                .setCategory("msg")
                .setSmallIcon(R.drawable.ic_launcher)
                .setCustomContentView(remoteViews)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .build();
        // FLAG_NO_CLEAR keeps clear-all from removing the notification. Together with
        // setAutoCancel(false), a tap on it does not dismiss it either.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationUtils.getInstance().sendNotice("", null, NOTIFICATION_ID, notification);
    }
}
