/*
 * Plays two long videos online and a downloaded short video offline, then checks three history
 * entry points: the Mine tab's history strip, the Play history rows and the history content
 * provider's rows. Each entry must reopen the right screen. playOnline and the offline steps
 * record in mPlayed which episode each eid played, with 0 for the download. assertReopens takes
 * the next started intent, builds its activity and checks it against that record, so every play
 * must happen before any check.
 */
package com.pritenor.video.feature.mine.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.detail.LongVideoDetailJobTest;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.mcc.provider.HistoryProvider;
import com.pritenor.video.feature.mine.MineData;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.videoplayer.OfflineVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Two long videos played online and a downloaded episode played offline: the Mine history strip's item,
 * the Play history row and the history provider's row of each reopen it (online: its detail page playing
 * that episode; downloaded: the offline player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class HistoryReopenJobTest {
    /** eid -> the episode its detail page plays again, 0 for the downloaded one. */
    private final Map<String, Integer> mPlayed = new HashMap<>();

    /** Opens the video's detail page by its link, plays the episode (from its episode grid) and leaves the page. */
    private void playOnline(Application app, String eid, int episode) throws Exception {
        // The router starts the detail page, so the page's activity is built from the intent the
        // application recorded.
        VUtils.getInstance().openLink(app, "fv://VideoLong?url=entity/" + eid, null, null, null, 0);
        ActivityController<? extends Activity> page = CoreServerTestSupport.buildStarted(app, shadowOf(app).getNextStartedActivity()).setup();
        View episodes = page.get().findViewById(R.id.tv_episodes);
        View grid = page.get().findViewById(R.id.ui_detail_dialog_episode);
        // Matches views in the grid whose tag is the episode with the wanted number.
        Predicate<View> chosen = v -> v.getTag() instanceof MediaData.Episode && ((MediaData.Episode) v.getTag()).episode == episode;
        // Episode 1 plays on opening, so the grid is opened only for later episodes; for tv1 with
        // episode 3, the episodes button is tapped and then the tagged view is clicked.
        if (episode > 1) {
            OfflineTestSupport.waitFor(episodes::isShown);
            episodes.performClick();
            OfflineTestSupport.waitFor(() -> CoreServerTestSupport.first(grid, chosen) != null);
            CoreServerTestSupport.first(grid, chosen).performClick();
        }
        // Waits until the page is actually playing the wanted episode before leaving it.
        OfflineTestSupport.waitFor(() -> LongVideoDetailJobTest.playingEpisode(page.get()) == episode);
        // The history entry is expected after the page is paused and stopped; the poll below waits
        // for the key eid_episode, for example tv1_3.
        page.pause().stop();
        OfflineTestSupport.waitFor(() -> PlayHistoryManager.getInstance(app).queryPlayHistoryByVid(eid + "_" + episode) != null);
        // The eid is recorded only after its history exists, and assertReopens looks it up here.
        mPlayed.put(eid, episode);
    }

    /** The screen the app started last is the one eid's history reopens. */
    private void assertReopens(Application app, String eid) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(eid, started);
        ActivityController<? extends Activity> screen = CoreServerTestSupport.buildStarted(app, started).setup();
        // Unboxing assumes the eid was recorded; an unknown eid would throw a NullPointerException
        // here.
        int episode = mPlayed.get(eid);
        // 0 marks the downloaded video, which must reopen in the offline player rather than on a
        // detail page.
        if (episode == 0) {
            assertTrue(eid, screen.get() instanceof OfflineVideoPlayerActivity);
        } else {
            assertTrue(eid, screen.get() instanceof NewShortVideoDetailActivity);
            // Reopening must play the same episode that was played before, not just open the page.
            OfflineTestSupport.waitFor(() -> LongVideoDetailJobTest.playingEpisode(screen.get()) == episode);
            assertEquals(eid, episode, LongVideoDetailJobTest.playingEpisode(screen.get()));
        }
    }

    @Test
    public void eachPlaysHistoryLinksReopenItOnlineOnItsDetailPageOrDownloadedInTheOfflinePlayer() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        LongVideoDetailJobTest.freshHistoryStart();
        // permissions as the user allowed them at the app's start
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);

        playOnline(app, "tv1", 3);
        playOnline(app, "mv3", 1);
        // sv1 downloaded, then played from My downloads' link in the offline player
        MediaData.Media media = OfflineTestSupport.shortVideo();
        // The episode image points at the stub server so that the download can fetch it.
        media.episodes.get(0).imageUrl = "http://" + StubServer.baseUrl() + "/img/sv1.png";
        OfflineManager.getInstance().startDownload(app, media, media.episodes.get(0));
        OfflineTestSupport.waitFor(() -> {
            // Started download services do not run by themselves here, so each poll runs them
            // before reading the task's status, until it reaches 6, the value asserted next.
            OfflineTestSupport.runStartedServices(app);
            return OfflineDBManager.getInstance(app).getTaskByVid("sv1_1").getDownloadStatus() == 6;
        });
        OfflineEntity task = OfflineDBManager.getInstance(app).getTaskByVid("sv1_1");
        assertEquals(6, task.getDownloadStatus());
        // Opens the offline play link built from the finished task's eid, vid and vendor.
        VUtils.getInstance().openLink(app, CEntitys.createLinkPlayDownloadOffline(task.getEid(), task.getVid(), task.getVendorName(), "mini"), null, null, null, 0);
        ActivityController<? extends Activity> player = CoreServerTestSupport.buildStarted(app, shadowOf(app).getNextStartedActivity()).setup();
        // Idling the main looper for three seconds lets playback move, so stopping the player
        // leads to a saved offset above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.pause().stop();
        OfflineTestSupport.waitFor(() -> PlayHistoryManager.getInstance(app).queryHistoryOffsetByVid("sv1_1") > 0);
        player.destroy();
        // The download is recorded under the task's eid with episode 0.
        mPlayed.put(task.getEid(), 0);

        // the Mine tab's history strip (its second row)
        MineData mine = new MineData(app, new CoreServerTestSupport.Listener(), new Intent());
        // Loads the history strip directly through MineData, using a test listener, without
        // building the tab.
        mine.runUpdateHistoryList(null, true);
        // Index 1 is the strip row, and the poll below watches this same object as it fills.
        FeedRowEntity strip = mine.getMineEntity().getList().get(1);
        OfflineTestSupport.waitFor(() -> strip.getList().size() == 3);
        assertEquals(3, strip.getList().size());
        for (TinyCardEntity item : strip.getList()) {
            VUtils.getInstance().openLink(app, item.getTarget(), null, null, null, 0);
            // Each strip item's topic is the eid it was played under, which decides the expected
            // screen.
            assertReopens(app, item.getTopic());
        }

        // the Play history screen's rows
        HistoryPlayActivity page = Robolectric.buildActivity(HistoryPlayActivity.class, HistoryPlayActivity.createIntent(app, "2")).setup().get();
        RecyclerView rows = ((UIRecyclerView) page.findViewById(R.id.ui_recyclerview)).getRecyclerView();
        List<?> data = ((UIRecyclerAdapter) rows.getAdapter()).getData();
        OfflineTestSupport.waitFor(() -> data.size() == 4);
        assertEquals(4, data.size()); // today's group title, then the three
        rows.measure(0, 0);
        // Layout creates the view holders for the four rows so that each can be clicked.
        rows.layout(0, 0, 1080, 4000);
        // Starts at 1 to skip the group title row.
        for (int i = 1; i < data.size(); i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertReopens(app, ((PlayHistoryEntry) data.get(i)).getEid());
        }

        // the history provider's rows, whose links come to IntentActivity
        Robolectric.setupContentProvider(HistoryProvider.class, "com.pritenor.video.mcc.history");
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.pritenor.video.mcc.history"), null, null, null, null)) {
            // Three rows are expected, one for each played video.
            assertEquals(3, cursor.getCount());
            while (cursor.moveToNext()) {
                // Each row's video_uri is sent as a VIEW intent aimed at IntentActivity.
                Robolectric.buildActivity(IntentActivity.class, new Intent(Intent.ACTION_VIEW,
                        Uri.parse(cursor.getString(cursor.getColumnIndex("video_uri")))).setClass(app, IntentActivity.class)).setup();
                // settle runs pending work before the started intent is read.
                CoreServerTestSupport.settle();
                assertReopens(app, cursor.getString(cursor.getColumnIndex("eid")));
            }
        }
    }
}
