/*
 * Holds two checks of the local push receivers. In the first, the periodic task is scheduled with
 * an open switch, then the timer receiver's action is broadcast, and the task must be cancelled
 * and enqueued anew. In the second, the keyguard is put in restricted input mode and the test
 * activity's lock button is clicked twice. The test follows the LockScreenReceiver instances that
 * the shadow application records as registered. A final ACTION_USER_PRESENT broadcast must leave
 * no notification and no such receiver.
 */
package com.pritenor.video.feature.localpush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.localpush.LocalPushManager;
import com.pritenor.video.feature.localpush.LocalPushTestActivity;
import com.pritenor.video.feature.localpush.LocalPushTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

/** The timer broadcast wakes local push (an expired plan restarts); unlocking clears the lock-screen notice and ends its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushReceiversTest {

    @Test
    public void timerBroadcastRestartsAnExpiredPlan() throws Exception {
        Application app = LocalPushTestSupport.start();
        LocalPushEntity open = new LocalPushEntity();
        open.setSwitchOpen(true);
        LocalPushManager.getInstance().startUpAwake(open);
        LocalPushTestSupport.assertWorks("[ENQUEUED]");

        // setPackage limits delivery of the custom action to this app's own receivers.
        app.sendBroadcast(new Intent(LocalPushTimerReceiver.ACTION_LOCAL_PUSH_AWAKE).setPackage(app.getPackageName()));
        LocalPushTestSupport.assertWorks("[CANCELLED, ENQUEUED]"); // the task never ran: expired
    }

    @Test
    public void unlockClearsTheLockScreenNotice() throws Exception {
        Application app = CoreServerTestSupport.start();
        // Makes KeyguardManager report the locked state, which is the premise of the lock-screen
        // notice.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Activity test = Robolectric.buildActivity(LocalPushTestActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        test.findViewById(R.id.tv_lock_notification).performClick();
        // The receiver list is read only once the notice is posted.
        CoreServerTestSupport.waitFor(() -> notifications.getNotification(10000) != null);
        // Kept so the receiver seen after the second click can be compared by identity.
        BroadcastReceiver first = receivers(app).get(0);
        // A second notice ends the first one's listener and listens anew.
        test.findViewById(R.id.tv_lock_notification).performClick();
        // Both conditions are awaited together, so a moment when the old receiver is gone and the
        // new one is not yet registered, or when both are present, does not pass.
        CoreServerTestSupport.waitFor(() -> receivers(app).size() == 1 && receivers(app).get(0) != first);
        assertNotSame(first, receivers(app).get(0));
        assertEquals(1, receivers(app).size());

        // ACTION_USER_PRESENT is the system broadcast sent when the user unlocks the device.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        CoreServerTestSupport.waitFor(() -> notifications.size() == 0);
        assertEquals(0, notifications.size());
        assertEquals(0, receivers(app).size());
    }

    /**
     * Only LockScreenReceiver instances count, so other receivers the app registers do not change
     * the sizes asserted above.
     */
    private static List<BroadcastReceiver> receivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
                .filter(r -> r instanceof LockScreenReceiver).collect(Collectors.toList());
    }
}
