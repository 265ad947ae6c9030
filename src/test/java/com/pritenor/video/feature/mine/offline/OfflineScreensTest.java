package com.pritenor.video.feature.mine.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.video.offline.download.DownloadService;
import com.pritenor.videoplayer.OfflineVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The offline screens over the offline table: unfinished with progress, storage bar and delete; finished opens the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineScreensTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static OfflineEntity task(String vid, String eid, int status) {
        return new OfflineEntity().setVid(vid).setEid(eid).setTitle("Harbor lights").setSubTitle("Episode 1")
                .setCp("c1").setDownloadStatus(status).setDownloadFlag(-200);
    }

    @Test
    public void unfinishedShowsProgressAndStorageAndDeletes() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        db.addDownloadTask(task("tv1_1", "tv1", 2).setVendorName("inner").setVendorDownloadId("42"));
        db.updateDownloadProgress("inner", "42", 30L << 20, 120L << 20);
        // the download service, as the system runs it once the app asks for it
        OfflineManager.getInstance().lunchDownloadService();
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

        UnfinishedOfflineActivity activity = Robolectric.buildActivity(UnfinishedOfflineActivity.class,
                UnfinishedOfflineActivity.createIntent(app)).setup().get();
        UIMineGridView grid = activity.findViewById(R.id.v_grid);
        OfflineTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(25, ((ProgressBar) item.findViewById(R.id.v_pb)).getProgress());
        assertEquals(app.getString(R.string.download_paused), ((TextView) item.findViewById(R.id.v_desc)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.tv_used)).getText().toString().isEmpty());

        // a long press selects it, the menu's delete removes the task
        item.performLongClick();
        View delete = withText(activity.getWindow().getDecorView(), app.getString(R.string.v_menu_delete));
        while (!delete.hasOnClickListeners()) {
            delete = (View) delete.getParent();
        }
        delete.performClick();
        OfflineTestSupport.waitFor(() -> db.getTaskByVid("tv1_1") == null);
        assertNull(db.getTaskByVid("tv1_1"));
    }

    @Test
    public void finishedOpensTheOfflinePlayer() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        File file = File.createTempFile("tv1_1", ".mp4");
        OfflineDBManager.getInstance(app).addDownloadTask(task("tv1_1", "tv1", 6).setLocalPath(file.getPath()).setCategory("tv"));

        FinishedOfflineActivity activity = Robolectric.buildActivity(FinishedOfflineActivity.class,
                FinishedOfflineActivity.createIntent(app, "tv1")).setup().get();
        ListView list = activity.findViewById(R.id.v_list);
        OfflineTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    }
}
