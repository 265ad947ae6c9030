package com.pritenor.video.feature.localpush;

import static com.pritenor.video.feature.localpush.LocalPushManager.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritenor.video.VPreference;
import com.pritenor.video.core.entity.localpush.LocalPushEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The push states in their order (version change, not fetched, switch off, then the task's own state) and what the wakes do with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushStateTest {

    @Test
    public void stateRules() throws Exception {
        LocalPushTestSupport.start();
        LocalPushManager push = LocalPushManager.getInstance();
        assertEquals(STATE_INIT, state(false));

        push.startUpAwake(new LocalPushEntity()); // the server's switch is closed
        assertEquals(STATE_DISABLE, state(false));

        LocalPushEntity open = new LocalPushEntity();
        open.setSwitchOpen(true);
        push.startUpAwake(open);
        LocalPushTestSupport.assertWorks("[ENQUEUED]");
        assertEquals(STATE_NORMAL, state(true));
        // The task has never run: the plan is expired, and a wake restarts it.
        assertEquals(STATE_EXPIRED, state(false));
        push.appAwake();
        LocalPushTestSupport.assertWorks("[CANCELLED, ENQUEUED]");
        CirclePeriodWorker.setLastWorkTime(System.currentTimeMillis());
        assertEquals(STATE_PASS, state(false));

        for (int i = 0; i < 99; i++) {
            LocalPushWorkManager.getInstance().cancelPeriodTask();
            LocalPushWorkManager.getInstance().startPeriodTask();
        }
        assertEquals(STATE_PRUNE_WORK, state(false));
        push.startUpAwake(open);
        LocalPushTestSupport.assertWorks("[ENQUEUED]");

        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_VERSION_CODE", 1); // scheduled by an older version
        assertEquals(STATE_UPGRADE, state(false));
        push.startUpAwake(open);
        LocalPushTestSupport.assertWorks("[ENQUEUED]");
        assertEquals(STATE_PASS, state(false));
    }

    private static int state(boolean fromWork) throws Exception {
        ArrayBlockingQueue<Integer> states = new ArrayBlockingQueue<>(1);
        LocalPushManager.getInstance().checkPushState(fromWork, states::add);
        return states.poll(10, TimeUnit.SECONDS);
    }
}
