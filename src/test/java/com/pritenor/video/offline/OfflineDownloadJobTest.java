/*
 * Runs whole offline-download flows under Robolectric. OfflineTestSupport.start prepares the app
 * on a chosen network type. Requests go through the screens, OfflineManager or
 * EpisodeDownloadData, and inside waitFor loops OfflineTestSupport.runStartedServices drives the
 * started download service until the table shows status 6. Results are checked in the offline
 * table, on disk, and in toasts, notifications and play history. The vid sv1_1 comes from
 * OfflineTestSupport.shortVideo; the tv2 episodes come from the search flow.
 */
package com.pritenor.video.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.detail.EpisodeDownloadData;
import com.pritenor.video.feature.mine.history.utils.HistoryDataListener;
import com.pritenor.video.feature.mine.offline.FinishedOfflineActivity;
import com.pritenor.video.feature.mine.offline.MyOfflineActivity;
import com.pritenor.video.feature.mine.vip.VipCenterScreensTest;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.feature.search.SearchActivity;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.offline.download.DownloadPluginLoader;
import com.pritenor.videoplayer.OfflineVideoPlayerActivity;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.videoview.IVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** Offline downloads from the stand-in server, through the app's screens and its download service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadJobTest {

    /**
     * Reads the short video's only episode row; it is null once no task exists, so callers check
     * for null before reading the status.
     */
    private OfflineEntity task(Application app) {
        return OfflineDBManager.getInstance(app).getTaskByVid("sv1_1");
    }

    /**
     * Bytes under f: a file's length, or the sum over a folder's children, recursing into
     * subfolders. listFiles gives null for a missing path, which counts as 0, so a missing task
     * folder fails the > 0 checks.
     */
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

    @Test
    public void twoEpisodesOfASearchResultDownloadListInMyDownloadsAndPlayOffline() throws Exception {
        // Mobile data, so Download in the picker raises the mobile-data reminder that the flow
        // confirms below.
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_MOBILE);
        // as the user allowed at the app's start, and as the app's start-up hands saved positions on
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        HistoryDataListener.setPlaySavePositionListener();

        // search, the result's download button, episodes 1 and 2, Download, OK on the mobile-data reminder
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://Search?key=Night%20Market")).setup().get();
        View root = search.getWindow().getDecorView();
        // Search results load asynchronously; the result's download button exists only once they
        // are shown.
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.find(root, R.id.tv_right_button) != null);
        CoreServerTestSupport.find(root, R.id.tv_right_button).performClick();
        View picker = CoreDialogUtils.getDialog(search, CoreDialogUtils.KEY_SHOWOFFINEVIDEO).getWindow().getDecorView();
        // Waits until the picker's list has laid out 8 episode rows, so children 0 and 1 are the
        // first two episodes.
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.find(picker, R.id.ui_recyclerview) != null
                && ((UIRecyclerListView) picker.findViewById(R.id.ui_recyclerview)).getRefreshableView().getChildCount() == 8);
        RecyclerView episodes = ((UIRecyclerListView) picker.findViewById(R.id.ui_recyclerview)).getRefreshableView();
        episodes.getChildAt(0).findViewById(R.id.v_title).performClick();
        episodes.getChildAt(1).findViewById(R.id.v_title).performClick();
        // the Download bar slides over the storage bar: its Check lies hidden, not drawn over the button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 1 s idle lets the bars' slide finish; getGlobalVisibleRect returns false when no
        // part of the storage bar is on screen.
        assertFalse(picker.findViewById(R.id.ui_cacheclearbar).getGlobalVisibleRect(new Rect()));
        picker.findViewById(R.id.ui_actionbar).findViewById(R.id.v_ok).performClick();
        // The latest dialog is the mobile-data reminder; its OK lets the two downloads start.
        ShadowDialog.getLatestDialog().findViewById(R.id.v_ok).performClick();

        // My downloads shows the two tasks in progress, then lists the series as finished
        MyOfflineActivity mine = Robolectric.buildActivity(MyOfflineActivity.class, MyOfflineActivity.createIntent(app)).setup().get();
        View statusBar = mine.findViewById(R.id.v_offline_status_bar);
        OfflineTestSupport.waitFor(() -> statusBar.isShown());
        // The plural for a count of 2, formatted with 2, must match the status bar's title.
        assertEquals(app.getResources().getQuantityString(R.plurals.downloading_task_num, 2, 2),
                ((TextView) statusBar.findViewById(R.id.v_title)).getText().toString());
        OfflineDBManager db = OfflineDBManager.getInstance(app);
        // Each round hands any started service intents to their services, since the downloads
        // advance only while the service runs; both tv2 rows must reach status 6.
        OfflineTestSupport.waitFor(() -> {
            OfflineTestSupport.runStartedServices(app);
            return db.getTaskByVid("tv2_1").getDownloadStatus() == 6 && db.getTaskByVid("tv2_2").getDownloadStatus() == 6;
        });
        assertTrue(new File(db.getTaskByVid("tv2_1").getLocalPath()).length() > 0);
        assertTrue(new File(db.getTaskByVid("tv2_2").getLocalPath()).length() > 0);
        UIMineGridView finished = mine.findViewById(R.id.v_grid);
        // Once both are finished the grid holds one entry for the series, and the in-progress bar
        // hides.
        OfflineTestSupport.waitFor(() -> finished.getAdapter().getCount() == 1 && !statusBar.isShown());
        assertFalse(statusBar.isShown());
        mine.findViewById(R.id.v_issue).performClick(); // its Q&A
        VipCenterScreensTest.assertPageOpens("Downloads are kept");

        // the series opens its finished episodes; the first plays in the offline player
        finished.getAdapter().getView(0, null, finished).performClick();
        FinishedOfflineActivity series = Robolectric.buildActivity(FinishedOfflineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = series.findViewById(R.id.v_list);
        // The series' list has 4 adapter rows; position 1 opens tv2_1, the episode whose history
        // is checked below.
        OfflineTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        list.getAdapter().getView(1, null, list).performClick();
        ActivityController<OfflineVideoPlayerActivity> player = Robolectric.buildActivity(OfflineVideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        IVideoView video = ((VideoFragment) player.get().getFragmentManager()
                .findFragmentById(R.id.video_player_container)).getVideoView();
        // 3 s on the main looper's clock must carry playback to at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(video.isPlaying());
        assertTrue(video.getCurrentPosition() >= 3000);

        // leaving the player saves how far the episode was played
        player.pause().stop();
        PlayHistoryManager history = PlayHistoryManager.getInstance(app);
        OfflineTestSupport.waitFor(() -> history.queryHistoryOffsetByVid("tv2_1") >= 3000);
        assertTrue(history.queryHistoryOffsetByVid("tv2_1") >= 3000);
        player.destroy();

        // back in My downloads, a long press and Delete remove the series and its files
        File file = new File(db.getTaskByVid("tv2_1").getLocalPath());
        finished.getChildAt(0).performLongClick();
        // The delete entry is found by its visible text and clicked through its nearest clickable
        // parent.
        OfflineTestSupport.clickableWithText(mine.getWindow().getDecorView(), app.getString(R.string.v_menu_delete)).performClick();
        OfflineTestSupport.waitFor(() -> db.getTaskByVid("tv2_1") == null && db.getTaskByVid("tv2_2") == null);
        assertNull(db.getTaskByVid("tv2_2"));
        assertFalse(file.exists());
    }

    @Test
    public void anEpisodeIsFetchedIntoItsTaskFolderAndASecondStartIsRefused() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        MediaData.Media media = OfflineTestSupport.shortVideo();

        // On Wi-Fi no reminder appears: the first start shows the add-success toast and the
        // service then fetches the episode.
        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.add_offline_task_success), ShadowToast.getTextOfLatestToast());
        OfflineTestSupport.waitFor(() -> {
            OfflineTestSupport.runStartedServices(app);
            return task(app) != null && task(app).getDownloadStatus() == 6;
        });

        OfflineEntity done = task(app);
        assertEquals(6, done.getDownloadStatus());
        assertEquals("inner", done.getVendorName());
        // The local path is the task's folder, so size sums the files inside it.
        assertTrue(size(new File(done.getLocalPath())) > 0);
        // the finished download is announced in the status bar
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Keeps running services until at least one notification is posted, then looks among all
        // of them for the finished title built from the episode name.
        OfflineTestSupport.waitFor(() -> {
            OfflineTestSupport.runStartedServices(app);
            return !shadowOf(nm).getAllNotifications().isEmpty();
        });
        String finished = app.getString(R.string.notification_title, "Sunrise over the ridge");
        boolean announced = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            announced |= finished.equals(String.valueOf(shadowOf(n).getContentTitle()));
        }
        assertTrue(announced);

        // A second start for the finished episode shows offline_success and adds no row, so the
        // table still holds one task.
        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> app.getString(R.string.offline_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.offline_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, OfflineDBManager.getInstance(app).getCursorCount(OfflineDBManager.getInstance(app).getAllTasksCursor()));
    }

    @Test
    public void aDeletedTaskLeavesTheTableAndItsFiles() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        MediaData.Media media = OfflineTestSupport.shortVideo();
        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> {
            OfflineTestSupport.runStartedServices(app);
            return task(app) != null && task(app).getDownloadStatus() == 6;
        });
        // Kept before the delete, because the row holding the path is removed.
        File folder = new File(task(app).getLocalPath());

        // Deletes by the pair ("vid", "sv1_1"), the same vid the task helper reads; the wait ends
        // when that row is gone.
        MVDownloadManager.getInstance(app).cancelAndDeleteDownloadByIds(
                Collections.singletonList(new Pair<>("vid", "sv1_1")));
        OfflineTestSupport.waitFor(() -> task(app) == null);

        assertNull(task(app));
        // Deleting the task must also remove its folder on disk.
        assertFalse(folder.exists());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersConfirmation() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_MOBILE);
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaData.Media media = OfflineTestSupport.shortVideo();

        // On mobile data, with the user's confirmation cleared by OfflineTestSupport.start,
        // preparing the download only shows a dialog and writes no row yet.
        new EpisodeDownloadData(activity, null, "detail").prepareDownloadSingle(media);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(task(app));

        // OK adds the task at once, with no looper idle in between.
        dialog.findViewById(R.id.v_ok).performClick();
        assertNotNull(task(app));
    }

    @Test
    public void queuedVendorsWithoutAPluginEachReportTheLoadFailure() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        DownloadPluginLoader loader = DownloadPluginLoader.getInstance(app);
        AtomicBoolean secondFailed = new AtomicBoolean();
        // The callback for vendor b is registered before the queue is built; secondFailed records
        // its onLoadError.
        loader.checkPlugin("b", new DownloadPluginLoader.OfflineVendorLoadCallback() {
            public void onLoaded(IOfflineVendor vendor) {
            }

            public void onLoadError() {
                secondFailed.set(true);
            }
        });
        // With b second in the queue, its error shows that the failure of a did not stop the
        // vendors after it from being reported.
        loader.prepareDownloadVendorDex(new ArrayList<>(Arrays.asList(
                new OfflineEntity().setVendorName("a"), new OfflineEntity().setVendorName("b"))));
        loader.reloadUnLoadedDownloadPlugin(); // queues them where no free network is known
        // 10 s on the main looper's clock lets the queued loads be tried and fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(secondFailed.get());
    }
}
