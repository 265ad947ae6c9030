/*
 * Drives LocalPushTestActivity only through its buttons and, after each click, reads back the
 * states of the push tag's work records with LocalPushTestSupport.assertWorks.
 */
package com.pritenor.video.feature.localpush;

import android.app.Activity;
import android.app.Application;

import com.pritenor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local push test screen's buttons start the periodic task and cancel all work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushTestActivityTest {

    @Test
    public void buttonsStartAndCancelTheTask() throws Exception {
        LocalPushTestSupport.start();
        Activity test = Robolectric.buildActivity(LocalPushTestActivity.class).setup().get();
        test.findViewById(R.id.tv_circle_periodic_work).performClick();
        LocalPushTestSupport.assertWorks("[ENQUEUED]");
        // A second click on the same button cancels the earlier record and enqueues a new one, so
        // two records exist.
        test.findViewById(R.id.tv_circle_periodic_work).performClick();
        LocalPushTestSupport.assertWorks("[CANCELLED, ENQUEUED]");
        test.findViewById(R.id.tv_cancel_all_work).performClick();
        // Expects no record under the tag at all, not even a cancelled one.
        LocalPushTestSupport.assertWorks("[]");
    }
}
