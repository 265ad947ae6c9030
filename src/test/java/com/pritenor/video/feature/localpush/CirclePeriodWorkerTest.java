/*
 * Checks that a local push config with its switch open, an all-day window and a normal notice
 * leads to a posted notification through the periodic worker. LocalPushTestSupport.start brings up
 * the server, the app context and WorkManager. startUpAwake hands the config to LocalPushManager,
 * which schedules the work. The test then polls the shadow NotificationManager until one notice
 * exists and reads its title and text from the notification's extras. The last check reads the
 * states of the push tag's work records, which are sorted, so the order in which the records were
 * made does not matter.
 */
package com.pritenor.video.feature.localpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.entity.PushCommonEntity;
import com.pritenor.video.core.entity.localpush.AllowTimeRegionEntity;
import com.pritenor.video.core.entity.localpush.ConfigEntity;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** WorkManager runs the scheduled CirclePeriodWorker at once in the app's process; its wake posts the due normal notice (title and text) and keeps the job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CirclePeriodWorkerTest {

    @Test
    public void workerPostsTheDueNotice() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.pritenor.video"; // the main process, as on a device
        Application app = LocalPushTestSupport.start();
        Settings.setOnlineServerOn(app, true);
        LocalPushDataManager.getInstance().setLastOnlineTime(System.currentTimeMillis()); // a recent user: the normal notice is due
        LocalPushEntity entity = new LocalPushEntity();
        entity.setSwitchOpen(true);
        AllowTimeRegionEntity allDay = new AllowTimeRegionEntity();
        // 24 * 60 = 1440, the number of minutes in a day; with the start time left unset, the
        // window covers the whole clock, so the current time falls inside it.
        allDay.endTime = 24 * 60;
        entity.setAllowTimeRegion(allDay);
        PushCommonEntity normal = new PushCommonEntity();
        // The normal notice gets a config object with none of its fields set.
        normal.setConfig(new ConfigEntity());
        entity.setNormalNotice(normal);

        LocalPushManager.getInstance().startUpAwake(entity);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The worker runs on WorkManager's threads, so the count is polled rather than read once.
        CoreServerTestSupport.waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Weekend pick", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Star Lantern", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        LocalPushTestSupport.assertWorks("[CANCELLED, ENQUEUED]");
    }
}
