package com.pritenor.video.feature.localpush;

import android.app.Application;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.main.MainData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The startup answer carries the local push config (switch open): LocalPushManager schedules the periodic job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushManagerTest {

    @Test
    public void startupSchedulesThePeriodicJob() throws Exception {
        Application app = LocalPushTestSupport.start();
        new MainData(app, new CoreServerTestSupport.Listener(), null).runStartupInfo(); // as MainTabActivity does
        LocalPushTestSupport.assertWorks("[ENQUEUED]");
    }
}
