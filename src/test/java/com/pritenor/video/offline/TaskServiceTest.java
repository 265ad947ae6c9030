/*
 * Checks TaskService's ACTION_SDK_GET_URL handling from two sides. A request run straight through
 * onHandleIntent produces no broadcast, either app-wide or through LocalBroadcastManager. A reply
 * sent with sendSdkGetUrlMessage reaches OfflineManager through a receiver that lunchDownload
 * registers inside the app.
 */
package com.pritenor.video.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritenor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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
        List<Intent> replies = new ArrayList<>();
        // The local receiver listens for the same action, so any local reply would land in
        // replies.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(TaskService.ACTION_SDK_GET_URL));
        // Called directly on the test thread rather than through a started service; the idle below
        // runs anything it posted.
        service.onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void belowAndroid13TheUrlReplyReachesTheOfflineManagerOnlyInsideTheApp() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 only around lunchDownload, so its registration takes the branch
        // for versions below Android 13; the finally puts the real value back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            OfflineManager.getInstance().lunchDownload();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No app-wide receiver answers the action, so the receiver lunchDownload registered is
        // local to the app.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TaskService.ACTION_SDK_GET_URL)));

        // the service's reply for an id with no task reaches the manager, which fails that download
        Robolectric.buildService(TaskService.class).create().get().sendSdkGetUrlMessage("stub", "sv1_9", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.offline_failed), ShadowToast.getTextOfLatestToast());
    }
}
