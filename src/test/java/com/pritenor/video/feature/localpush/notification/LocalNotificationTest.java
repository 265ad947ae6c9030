package com.pritenor.video.feature.localpush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.pritenor.video.VApplication;
import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.localpush.LocalPushDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** The fetched notice is posted as a notification; its tap goes to IntentActivity with the notice's link, which clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalNotificationTest {

    @Test
    public void noticeIsPostedAndItsTapOpensTheLink() throws Exception {
        Application app = CoreServerTestSupport.start();
        ReflectionHelpers.setStaticField(VApplication.class, "mAppContext", app); // as VApplication.onCreate does
        Settings.setOnlineServerOn(app, true);
        // as LocalPushManager.workAwake does for a normal notice
        LocalPushDataManager.getInstance().loadNetOrLocalNotificationData(false,
                entity -> LocalNotificationManager.getInstance().handleNormalNotification(app, entity));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        CoreServerTestSupport.waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Weekend pick", posted.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(IntentActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getDataString(), tap.getDataString().startsWith("fv://VideoLong?url=entity/mv3&local_notification_click_id="));
        IntentActivity handler = Robolectric.buildActivity(IntentActivity.class, tap).setup().get();
        assertTrue(handler.isFinishing());
        assertEquals(0, notifications.size());
    }
}
