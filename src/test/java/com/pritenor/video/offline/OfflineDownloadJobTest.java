package com.pritenor.video.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.detail.EpisodeDownloadData;
import com.pritenor.video.framework.service.ForegroundService;
import com.pritenor.video.offline.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** Offline download of an episode from the stand-in server, through the download service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadJobTest {

    private OfflineEntity task(Application app) {
        return OfflineDBManager.getInstance(app).getTaskByVid("sv1_1");
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            total += size(children[i]);
        }
        return total;
    }

    /** The download service as the system runs it once OfflineManager asks for it. */
    private static ServiceController<DownloadService> runService() {
        OfflineManager.getInstance().lunchDownloadService();
        return Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    /** Hands the service the intents that ForegroundService would pass on to it. */
    private static void deliverServiceIntents(Application app, ServiceController<DownloadService> service) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Intent launch = started.getParcelableExtra(ForegroundService.PARAMS_LAUNCH_INTENT);
            if (launch != null && launch.hasExtra(DownloadService.OPS_KEY)) {
                service.withIntent(launch).startCommand(0, 2);
            }
        }
    }

    @Test
    public void anEpisodeIsFetchedIntoItsTaskFolderAndASecondStartIsRefused() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        ServiceController<DownloadService> service = runService();
        MediaData.Media media = OfflineTestSupport.shortVideo();

        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.add_offline_task_success), ShadowToast.getTextOfLatestToast());
        OfflineTestSupport.waitFor(() -> task(app) != null && task(app).getDownloadStatus() == 6);

        OfflineEntity done = task(app);
        assertEquals(6, done.getDownloadStatus());
        assertEquals("inner", done.getVendorName());
        assertTrue(size(new File(done.getLocalPath())) > 0);
        // the finished download is announced in the status bar
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        OfflineTestSupport.waitFor(() -> {
            deliverServiceIntents(app, service);
            return !shadowOf(nm).getAllNotifications().isEmpty();
        });
        String finished = app.getString(R.string.notification_title, "Sunrise over the ridge");
        boolean announced = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            announced |= finished.equals(String.valueOf(shadowOf(n).getContentTitle()));
        }
        assertTrue(announced);

        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> app.getString(R.string.offline_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.offline_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, OfflineDBManager.getInstance(app).getCursorCount(OfflineDBManager.getInstance(app).getAllTasksCursor()));
    }

    @Test
    public void aDeletedTaskLeavesTheTableAndItsFiles() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        runService();
        MediaData.Media media = OfflineTestSupport.shortVideo();
        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> task(app) != null && task(app).getDownloadStatus() == 6);
        File folder = new File(task(app).getLocalPath());

        MVDownloadManager.getInstance(app).cancelAndDeleteDownloadByIds(
                Collections.singletonList(new Pair<>("vid", "sv1_1")));
        OfflineTestSupport.waitFor(() -> task(app) == null);

        assertNull(task(app));
        assertFalse(folder.exists());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersConfirmation() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_MOBILE);
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaData.Media media = OfflineTestSupport.shortVideo();

        new EpisodeDownloadData(activity, null, "detail").prepareDownloadSingle(media);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(task(app));

        dialog.findViewById(R.id.v_ok).performClick();
        assertNotNull(task(app));
    }
}
