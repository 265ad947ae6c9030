/*
 * Checks the feedback screen against the stub server. A send with no text must not reach the
 * server and must leave the send button enabled. A send with a chosen tag and text must post once
 * and close the screen. The server's received-feedback list is read by reflection from its static
 * STORE, and a static build flag is switched for the test and set back afterwards.
 */
package com.pritenor.video.feature.mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UITagListView;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Feedback: the text and the chosen tags reach the server; an empty text is refused and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFeedbackJobTest {

    @After
    public void tearDown() {
        // isForMiUi is static and outlives this test, so it is set back to true for the tests that
        // run after it in the same JVM.
        AppMagicConfig.isForMiUi = true;
    }

    @Test
    public void textAndTagsAreSentEmptyRefused() throws Exception {
        Application app = CoreServerTestSupport.start();
        // A build for other systems (channel "third") keeps the account that the login dialog signed in.
        AppMagicConfig.isForMiUi = false;
        // Signs in directly through UserManager, so no login dialog is involved.
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        List<String> received = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "STORE"), "feedback");
        // The list is cleared first because it is shared, and sends from earlier tests would
        // otherwise be counted.
        received.clear();

        activity.findViewById(R.id.tv_send).performClick();
        assertTrue(received.isEmpty());
        // A refused send leaves the button enabled for another try.
        assertTrue(activity.findViewById(R.id.tv_send).isEnabled());

        UITagListView tags = activity.findViewById(R.id.ui_tag_list);
        // The third tag (index 2) is expected to put "type":"3" in the payload checked below.
        tags.getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("no sound");
        activity.findViewById(R.id.tv_send).performClick();
        // The screen finishing is the signal that the send went through, so the received list is
        // checked only after it.
        CoreServerTestSupport.waitFor(() -> activity.isFinishing());

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("no sound"));
        assertTrue(received.get(0), received.get(0).contains("\"type\":\"3\""));
    }
}
