package com.pritenor.video.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** TaskService takes the url-for-sdk request and, as its code stands, answers nothing back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskServiceTest {

    @Test
    public void anSdkUrlRequestBroadcastsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        TaskService service = Robolectric.buildService(TaskService.class).create().get();
        Intent request = new Intent(app, TaskService.class).setAction(TaskService.ACTION_SDK_GET_URL)
                .putExtra(TaskService.PARAMS_CP, "stub").putExtra(TaskService.PARAMS_ID, "sv1_1");
        service.onHandleIntent(request);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
