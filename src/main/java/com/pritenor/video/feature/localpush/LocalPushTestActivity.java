/*
 * A hand-driven test screen for the local push feature. Each button calls one piece directly: it
 * opens a fixed deep link, logs the states of the periodic WorkManager job, cancels or restarts
 * that job now or after five seconds, and posts a lock notification built from mock data. Other
 * buttons feed a chosen hour into the allowed-window check, record it as the user's close time,
 * set or zero the last-online time, and turn the overall mi push setting on or off. The activity
 * is also the target of notification action intents. For those it hands the intent to
 * NotificationReceiver and closes without showing a screen.
 */
package com.pritenor.video.feature.localpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pritenor.video.R;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.entity.LocalNotificationEntity;
import com.pritenor.video.feature.localpush.notification.LocalNotificationManager;
import com.pritenor.video.feature.localpush.notification.NotificationReceiver;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.push.PushManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class LocalPushTestActivity extends CoreOnlineAppCompatActivity {
    private static final String TAG = LocalPushTestActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An intent whose action NotificationReceiver handles is consumed here. The activity
        // finishes before setContentView, so no layout is ever inflated for it.
        if (intent != null && NotificationReceiver.handleNotificationAction(this, intent.getAction(), intent.getExtras())) {
            // super.onCreate is still called on this early-exit path, because Android throws if an
            // onCreate override never calls through to the superclass.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_push_test);
    }


    @Override
    public String getPageName() {
        return null;
    }


    @Override
    public void initViewsEvent() {
        // Built once per initViewsEvent call, so both lock-notification buttons send this same
        // entity.
        LocalNotificationEntity localNotificationEntity = LocalNotificationManager.mockNotiData();
        findViewById(R.id.send_notification).setOnClickListener(v -> {
            String link = "fv://VideoShort?_lp=%7B%22from%22%3A%22%22%2C%22from_id%22%3A%22%22%2C%22path%22%3A%22%E6%8E%A8%E8%8D%90%22%2C%22reqId%22%3A%22op-kqinzi%22%7D&ext=%7B%22caID%22%3A%22xvideo_op_cover_algorithm%22%2C%22cp%22%3A%22xigua%22%2C%22fID%22%3A%22op-kqinzi%22%2C%22indexID%22%3A0%2C%22is_purchase%22%3A0%2C%22mID%22%3A%22tab_media%22%2C%22protocol%22%3A%22VideoShort%22%2C%22sID%22%3A%22recommend.r%22%2C%22target_type%22%3A2%2C%22video_type%22%3A5%7D&url=entity%2Fxg-v02004010000bp6ghqk1n3e32ahmduqg_6795098658791490055_2_11%3Ftoken%3D30159374662416481539092490373f58%26group_id%3D6795098658791490055%26item_id%3D6795098658791490055%26category%3Dsubv_variety";
            // The fixed link is passed as is, with the trailing nulls and 0 handed to openLink
            // unchanged.
            CUtils.getInstance().openLink(this, link, null, null, null, 0);
        });

        findViewById(R.id.tv_check_periodic_work).setOnClickListener(v -> {
            // Returns every request still recorded under the periodic tag, so earlier cancelled or
            // finished requests show up next to the live one until WorkManager prunes them.
            ListenableFuture<List<WorkInfo>> futureInfos = WorkManager.getInstance().getWorkInfosByTag(LocalPushWorkManager.TAG_PERIODIC_WORK_REQUEST);
            Futures.addCallback(futureInfos, new FutureCallback<List<WorkInfo>>() {
                @Override
                public void onSuccess(@Nullable List<WorkInfo> infoList) {
                    LogUtils.i(TAG, " PeriodicWorkRequest onSuccess() called with: infoList.size = [" + infoList.size() + "]");
                    for (WorkInfo workInfo : infoList) {
                        WorkInfo.State mState = workInfo.getState();
                        LogUtils.i(TAG, "onSuccess() called with: mState = [" + mState + "]");
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    t.printStackTrace();
                }
            }, MoreExecutors.listeningDecorator((Executors.newCachedThreadPool())));
        });

        findViewById(R.id.tv_cancel_all_work).setOnClickListener(v -> {
            LocalPushManager.getInstance().cancelAllWork();
        });

        // The cancel comes first because startPeriodTask enqueues a fresh request every call, so
        // skipping it would leave several periodic jobs under the same tag.
        findViewById(R.id.tv_circle_periodic_work).setOnClickListener(v -> {
            //cancel
            LocalPushWorkManager.getInstance().cancelPeriodTask();
            //start
            LocalPushWorkManager.getInstance().startPeriodTask();
        });

        findViewById(R.id.tv_delay_circle_periodic_work).setOnClickListener(v -> {

            // The Handler is bound to the looper of the click thread, the main thread here, and
            // the restart fires after 5 * 1000 = 5000 ms.
            new Handler().postDelayed(() -> {
                //cancel
                LocalPushWorkManager.getInstance().cancelPeriodTask();
                //start
                LocalPushWorkManager.getInstance().startPeriodTask();
            }, 5 * 1000);
        });


        findViewById(R.id.tv_lock_notification).setOnClickListener(v -> {
            // The arguments 2, null and 10020 are passed to LocalNotificationManager unchanged.
            LocalNotificationManager.getInstance().sendLockNotificationAndListener(2, null, 10020, this, localNotificationEntity);
        });

        findViewById(R.id.tv_lock_one_time_work).setOnClickListener(v -> {

            // This sends the same notification as the button above, but 5000 ms later on the main
            // looper.
            new Handler().postDelayed(() -> {
                LocalNotificationManager.getInstance().sendLockNotificationAndListener(2, null, 10020, this, localNotificationEntity);
            }, 5 * 1000);


        });


        findViewById(R.id.tv_in_legal_time).setOnClickListener(v -> {
            Date currentTime = new Date();
            // This picks an hour from the clock: millis / 100 changes every tenth of a second, and
            // % 24 keeps it in 0..23. For example, 1000 ms gives 10 % 24 = 10, so the check runs
            // at 10:00 today.
            long l = (System.currentTimeMillis() / 100) % 24;

            Calendar calendar = Calendar.getInstance();
            // Only hour, minute and second are reset. The millisecond field keeps the value it had
            // when the Date was taken.
            calendar.setTime(currentTime);
            calendar.set(Calendar.HOUR_OF_DAY, (int) l);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // isInLegalTimeZone measures this time from today's midnight, so the log shows whether
            // the chosen hour lies inside the cached allowed region.
            LogUtils.d(TAG, " initViewsEvent: isInLegalTimeZone =" + PushConfig.isInLegalTimeZone(calendar.getTime().getTime()));

        });
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            Date currentTime = new Date();
            // The hour is picked the same way as above, giving a time today at l:00:00 that is
            // then stored as the close time.
            long l = (System.currentTimeMillis() / 100) % 24;
            LogUtils.i(TAG, "initViewsEvent() called l="+l);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            calendar.set(Calendar.HOUR_OF_DAY, (int) l);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // From here, isInLegalCloseTime counts its hour limit from this chosen hour instead of
            // a real close.
            long time = calendar.getTime().getTime();
            // record as the user's last notification close time
            LocalNotificationManager.getInstance().setLastUserCloseTime(time);

        });
        findViewById(R.id.tv_last_online_time).setOnClickListener(v -> {

            long currentTimeMillis = System.currentTimeMillis();
            LocalPushDataManager.getInstance().setLastOnlineTime(currentTimeMillis);
        });

        findViewById(R.id.tv_active).setOnClickListener(v -> {
            // Stores 0 instead of a timestamp.
            LocalPushDataManager.getInstance().setLastOnlineTime(0);
        });

        findViewById(R.id.tv_start_mipush).setOnClickListener(v -> {
            // The setting is written before registering. PushSwitch.isMiPushSwitchOpen reads the
            // same Settings flag, so PushConfig.isPushEnabled follows this button.
            Settings.setMiPushOn(this, true);
            SingletonManager.get(PushManager.class).registerMiPushEnv();
        });

        findViewById(R.id.tv_stop_mipush).setOnClickListener(v -> {
            // Turning the setting off makes PushConfig.isPushEnabled return false, whatever the
            // other two switches say.
            Settings.setMiPushOn(this, false);
            SingletonManager.get(PushManager.class).unregisterMiPushEnv();
        });
    }

    /**
     * The views are wired in initViewsEvent, so this lookup hook is left empty.
     */
    @Override
    public void initFindViews() {

    }

    @Override
    public void onUIRefresh(String type, int msgCode, Object obj) {

    }

    @Override
    public void runAction(String type, int msgCode, Object obj) {

    }

    @Override
    public void initViewsValue() {

    }


}
