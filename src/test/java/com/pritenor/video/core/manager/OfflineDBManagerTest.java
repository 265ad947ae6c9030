/*
 * Exercises OfflineDBManager on download rows that all share the vendor name "dm" and differ in
 * vendor download id, so each vendor-keyed update must pick its row by that id. One test checks
 * three things: progress and status land only on the named row, the running-task query counts just
 * one row afterwards, and deleting by episode id leaves the other row. The other test checks that
 * a finished row with an empty vid is still found by its episode id.
 */
package com.pritenor.video.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.ConnectivityManager;

import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Offline rows: a vendor's progress and status reach the row it names; deleting by episode keeps the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDBManagerTest {

    /** Flag -200: the row keeps the status it is added with. */
    private static OfflineEntity row(String vid, String eid, String vendorId, int status) {
        // Every row gets vendor name "dm", so only the vendor download id tells two rows apart in
        // the vendor-keyed updates.
        return new OfflineEntity().setVid(vid).setEid(eid).setVendorName("dm").setVendorDownloadId(vendorId).setDownloadStatus(status).setDownloadFlag(-200);
    }

    @Test
    public void vendorUpdatesReachTheirRowAndDeletesKeepTheOthers() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        db.addDownloadTask(row("a", "e1", "7", 0));
        db.addDownloadTask(row("b", "e2", "8", 1));

        // Progress of 50 out of 100 goes to vendor id "7", which is row "a"; the status update on
        // the next line takes id and name in the opposite order to this call.
        db.updateDownloadProgress("dm", "7", 50, 100);
        db.updateStatusByVendorNameAndVendorDownloadId("7", "dm", 6);
        assertEquals(50L, (long) db.getTaskByVid("a").getCurrentBytes());
        assertEquals(6, db.getTaskByVid("a").getDownloadStatus());
        assertEquals(1, db.getTaskByVid("b").getDownloadStatus());
        // After a's status changes to 6, only one of the two rows counts as running.
        assertEquals(1, db.getAllRunningTasks().size());
        // An empty vid matches neither row, so the update reports 0 changed rows.
        assertEquals(0, db.updateStatusByVid("", 3));

        db.deleteTaskByEid(Collections.singletonList("e1"));
        assertNull(db.getTaskByVid("a"));
        assertNotNull(db.getTaskByVid("b"));
    }

    @Test
    public void completedRowWithoutVidStillListsItsEpisode() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        // Status 6 with an empty vid, plus a subtitle and a poster string of "{}", is enough for
        // the row to be listed under its episode id.
        db.addDownloadTask(row("", "e9", "9", 6).setSubTitle("Ep").setPoster("{}"));

        assertEquals(1, db.getOnlineEpisodeByEid("e9").size());
    }
}
