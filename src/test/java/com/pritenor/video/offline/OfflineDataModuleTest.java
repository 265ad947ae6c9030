/*
 * Fills the offline table through OfflineDBManager and checks two OfflineDataModule helpers:
 * turning a cursor into ActionRecords, and filterCompletedDownloads, which here removes only the
 * finished row whose local file does not exist.
 */
package com.pritenor.video.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.ConnectivityManager;

import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The offline lists' records, read through the offline table, and the cleanup of gone files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDataModuleTest {

    /**
     * Eid and download flag are fixed; only vid, poster, path and status vary between rows.
     */
    private static OfflineEntity row(String vid, String poster, String path, int status) {
        return new OfflineEntity().setVid(vid).setEid("e").setPoster(poster).setLocalPath(path).setDownloadStatus(status).setDownloadFlag(-200);
    }

    @Test
    public void recordsSplitThePosterAndFinishedRowsWithoutFilesAreDropped() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        File kept = File.createTempFile("kept", ".wav");
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        // Status 6 is the finished state the other tests wait for. Row a is finished with a real
        // file, b finished with a missing path, and c has a missing path but status 1.
        db.addDownloadTask(row("a", "{\"media_poster\":\"m.png\",\"episode_poster\":\"e.png\"}", kept.getPath(), 6));
        db.addDownloadTask(row("b", "p.png", "/gone/b.wav", 6));
        db.addDownloadTask(row("c", "p.png", "/gone/c.wav", 1));

        List<OfflineDataModule.ActionRecord> records = OfflineDataModule.formatActionRecordList(db.getTasksCursorByVId("a"));
        // A JSON poster is split: media_poster becomes poster and episode_poster becomes
        // ep_poster.
        assertEquals("m.png", records.get(0).poster);
        assertEquals("e.png", records.get(0).ep_poster);

        OfflineDataModule.filterCompletedDownloads(app);
        assertNotNull(db.getTaskByVid("a"));
        assertNull(db.getTaskByVid("b"));
        assertNotNull(db.getTaskByVid("c"));
    }
}
