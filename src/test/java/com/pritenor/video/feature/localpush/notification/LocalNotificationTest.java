package com.pritenor.video.feature.localpush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * The app's start fetches the local-push plan (meta/startup), its periodic task fetches the due notice and posts
 * it; the notice's tap goes to IntentActivity with the notice's link, which clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void theStartPostsTheDueNoticeAndItsTapOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName(); // the main process, as on a device
        CoreServerTestSupport.useWifi(app);
        CoreServerTestSupport.laterStart(app);

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // the start's last step runs a second after the tabs; the clock goes on as on a device
        for (int i = 0; i < 300 && notifications.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        // the notice's card as the notification shade draws it; a user not seen for hours gets the new-user
        // notice (the first of type 1), in the default style: its image on the right of its title
        View card = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals("New episodes", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());

        card.findViewById(R.id.root).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getDataString(), tap.getDataString().startsWith("fv://VideoLong?url=entity/tv1&local_notification_click_id="));
        IntentActivity handler = Robolectric.buildActivity(IntentActivity.class, tap).setup().get();
        assertTrue(handler.isFinishing());
        assertEquals(0, notifications.size());
    }
}
