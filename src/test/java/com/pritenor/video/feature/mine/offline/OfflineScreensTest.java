/*
 * Drives UnfinishedOfflineActivity over rows written straight into the offline table through
 * OfflineDBManager. The first case seeds one task with stored progress and starts the download
 * service. It checks the grid item's progress, paused label and storage text, then deletes the
 * task through a long press and the menu. The second case seeds a task, starts downloads, pauses
 * all, and then taps the item so the download runs until the unfinished grid is empty.
 * OfflineTestSupport.runStartedServices runs the services the app asked to start, because
 * Robolectric only records service starts.
 */
package com.pritenor.video.feature.mine.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The unfinished-downloads screen over the offline table: progress, storage bar and delete; pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineScreensTest {

    /**
     * Builds a table row with a fixed title, subtitle and cp. The caller picks vid, eid and
     * status, and can chain vendor fields onto the result because each setter returns the entity.
     */
    private static OfflineEntity task(String vid, String eid, int status) {
        return new OfflineEntity().setVid(vid).setEid(eid).setTitle("Harbor lights").setSubTitle("Episode 1")
                .setCp("c1").setDownloadStatus(status).setDownloadFlag(-200);
    }

    @Test
    public void unfinishedShowsProgressAndStorageAndDeletes() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        // Status 2 is the state the paused label is asserted for below. The vendor name and id are
        // the same pair that updateDownloadProgress is called with next.
        db.addDownloadTask(task("tv1_1", "tv1", 2).setVendorName("inner").setVendorDownloadId("42"));
        // 30 << 20 bytes done of 120 << 20, that is 31457280 of 125829120, which the item later
        // shows as 25 percent.
        db.updateDownloadProgress("inner", "42", 30L << 20, 120L << 20);
        // the download service, as the system runs it once the app asks for it
        OfflineManager.getInstance().lunchDownloadService();
        OfflineTestSupport.runStartedServices(app);

        UnfinishedOfflineActivity activity = Robolectric.buildActivity(UnfinishedOfflineActivity.class,
                UnfinishedOfflineActivity.createIntent(app)).setup().get();
        UIMineGridView grid = activity.findViewById(R.id.v_grid);
        // The adapter fills from the table asynchronously, so the test polls until the adapter
        // exists and holds exactly one row.
        OfflineTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Calling getView with a null convertView inflates a new item bound to row 0, whatever the
        // grid itself has laid out.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(25, ((ProgressBar) item.findViewById(R.id.v_pb)).getProgress());
        assertEquals(app.getString(R.string.download_paused), ((TextView) item.findViewById(R.id.v_desc)).getText().toString());
        // tv_used holds the storage bar text; only that it is non-empty is checked.
        assertFalse(((TextView) activity.findViewById(R.id.tv_used)).getText().toString().isEmpty());

        // a long press selects it, the menu's delete removes the task
        item.performLongClick();
        // clickableWithText searches the decor view for a clickable view with the delete label,
        // found in the menu the long press opened.
        OfflineTestSupport.clickableWithText(activity.getWindow().getDecorView(), app.getString(R.string.v_menu_delete)).performClick();
        OfflineTestSupport.waitFor(() -> db.getTaskByVid("tv1_1") == null);
        assertNull(db.getTaskByVid("tv1_1"));
    }

    @Test
    public void aRunningDownloadPausesAndResumesToTheEnd() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        MediaData.Media media = OfflineTestSupport.shortVideo();
        // The task comes from the short video's first episode with status 1, the state of a
        // download left running, which lunchDownload then picks up.
        db.addDownloadTask(OfflineEntity.createInstance(media, media.episodes.get(0)).setDownloadStatus(1)
                .setDownloadFlag(-200).setVendorName("inner").setVendorDownloadId("42"));
        // as the app does for a download left running (at its start, or when a network comes back)
        OfflineManager.getInstance().lunchDownload();
        OfflineTestSupport.runStartedServices(app);

        UnfinishedOfflineActivity activity = Robolectric.buildActivity(UnfinishedOfflineActivity.class,
                UnfinishedOfflineActivity.createIntent(app)).setup().get();
        UIMineGridView grid = activity.findViewById(R.id.v_grid);
        OfflineTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // A Callable, so that each call rebinds row 0 from scratch and reads the label as it is at
        // that moment.
        Callable<String> shown = () -> ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.v_desc)).getText().toString();
        // With the one task running, this button pauses it. The test then waits for the paused
        // label and checks stored status 2.
        activity.findViewById(R.id.tv_all_start_pause).performClick();
        OfflineTestSupport.waitFor(() -> app.getString(R.string.download_paused).equals(shown.call()));
        assertEquals(2, db.getTaskByVid("sv1_1").getDownloadStatus());
        assertEquals(app.getString(R.string.download_paused), shown.call());

        // a tap on the paused task fetches it again from the stand-in server to the end
        grid.getAdapter().getView(0, null, grid).performClick();
        // Each poll also runs any service started since the last poll, because the tap queues the
        // download service again. The loop ends when the row reaches status 6 and has left the
        // unfinished grid.
        OfflineTestSupport.waitFor(() -> {
            OfflineTestSupport.runStartedServices(app);
            return db.getTaskByVid("sv1_1").getDownloadStatus() == 6 && grid.getAdapter().getCount() == 0;
        });
        assertEquals(6, db.getTaskByVid("sv1_1").getDownloadStatus());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
