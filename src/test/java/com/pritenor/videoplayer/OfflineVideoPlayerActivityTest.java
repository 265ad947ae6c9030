/*
 * Drives OfflineVideoPlayerActivity on a downloaded file. The test writes a minimal MP4 header to
 * a temporary file, wraps it in an OnlineEpisode marked offline, builds the launch intent through
 * Player, and reads the VideoFragment from the player container. Saved positions flow through
 * PlayHistoryManager: setUp routes each history save into the local store. The first test stops
 * the activity, waits for offset 6000 to be stored for vid v1, then relaunches with the same
 * intent and expects playback to start there. The second launches in screensaver mode with service
 * unbinding set to throw, and expects the activity to finish.
 */
package com.pritenor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.videoview.IVideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/**
 * The offline player screen plays a downloaded episode, pauses from its controller, seeks, and
 * starts again where it was left the next time the episode is opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class OfflineVideoPlayerActivityTest {
    /**
     * Gives each test its own directory for the downloaded file, removed after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;
    /**
     * Holds the activity launched last, so a test can drive its lifecycle (pause, stop, destroy)
     * after launch has returned only the fragment.
     */
    private ActivityController<OfflineVideoPlayerActivity> mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // FrameworkConfig is initialised before any player code runs; every argument besides the
        // application is passed as zero, null or false.
        FrameworkConfig.getInstance().initBase(mApp, 0, null, false, null, false);
        // the app hands saved positions to its local history store (HistoryPlayOfflineData)
        final PlayHistoryManager history = PlayHistoryManager.getInstance(mApp);
        // Each entry the player saves is written locally through savePlayPositionToLocal, and
        // queryHistoryOffsetByVid in the resume test then reads that stored offset.
        history.setSavePlayPositionListener(new PlayHistoryManager.SavePlayPositionListener() {
            @Override
            public void onHistorySave(PlayHistoryEntry entry) {
                history.savePlayPositionToLocal(entry, true);
            }
        });
        // Grants the phone-state and accounts permissions up front, so code that checks them finds
        // them granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    /** A file whose MP4 header (moov/mvhd) gives a 10 s movie. */
    private File downloadedFile() throws IOException {
        File file = mFolder.newFile("episode.mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The outer moov box is 36 bytes: its own 4-byte size and 4-byte type, plus the
            // 28-byte mvhd box inside it.
            out.writeInt(36);
            out.writeBytes("moov");
            // mvhd is 28 bytes: 8 bytes for its size and type, then five 4-byte fields.
            out.writeInt(28);
            out.writeBytes("mvhd");
            // Version and flags, creation time and modification time, all zero.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            // Timescale 1000 units per second and duration 10000 units give 10000 / 1000 = 10 s,
            // the 10000 ms the test expects as the duration.
            out.writeInt(1000);
            out.writeInt(10000);
        }
        return file;
    }

    private Intent offlineIntent(File file) {
        OnlineEpisode episode = new OnlineEpisode();
        episode.setCi(1);
        episode.setId("v1");
        episode.setGroupMediaId("m1");
        episode.setName("Episode 1");
        episode.setOfflineFlag(true);
        episode.setOfflineFileName(file.getPath());
        episode.setOfflineDownloadId("d1");
        // as a row the app's own downloader finished: its vendor, and the url it was fetched from
        episode.setOfflineTaskVidJson("http://127.0.0.1/media/v1.wav");
        episode.setPluginId("inner");
        // Builds the intent for a one-episode list; the first launch and the relaunch both use the
        // intent returned here.
        return Player.getPlayOfflineVideoIntent(mApp, 0, Collections.singletonList(episode), "", "");
    }

    private VideoFragment launch(Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs posted work, so the fragment and its video view exist before they are looked up.
        mController = Robolectric.buildActivity(OfflineVideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its container id through the platform fragment manager.
        return (VideoFragment) mController.get().getFragmentManager()
                .findFragmentById(R.id.video_player_container);
    }

    @Test
    public void playsPausesSeeksAndResumesWhereItWasLeft() throws Exception {
        Intent intent = offlineIntent(downloadedFile());
        VideoFragment fragment = launch(intent);
        IVideoView video = fragment.getVideoView();
        assertTrue(video.isPlaying());
        // Advances the main looper's clock by 2 s; while playing, the position must have moved at
        // least 2000 ms, and the duration must match the file header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(10000, video.getDuration());
        assertTrue(video.getCurrentPosition() >= 2000);

        // Pauses through the media controller's pause button, as a user would.
        fragment.getMediaController().findViewById(R.id.vp_mc_pause).performClick();
        assertFalse(video.isPlaying());
        video.seekTo(6000);
        // Idling lets the seek take effect before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6000, video.getCurrentPosition());

        // The activity is only paused and stopped here; destroy waits until the loop below has
        // seen offset 6000 stored for v1.
        mController.pause().stop();
        PlayHistoryManager history = PlayHistoryManager.getInstance(mApp);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms until the stored offset is 6000 or 5 s have passed; on timeout the
        // loop simply ends and the relaunch assertions report the failure.
        while (history.queryHistoryOffsetByVid("v1") != 6000 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        mController.destroy();

        // The relaunch uses the same intent and must resume playing at the 6000 ms read back from
        // history.
        IVideoView again = launch(intent).getVideoView();
        assertTrue(again.isPlaying());
        assertEquals(6000, again.getCurrentPosition());
    }

    @Test
    public void screensaverStartWithoutTheGalleryServiceClosesCleanly() throws Exception {
        // as on a device, unbinding a connection that was never bound throws
        shadowOf(mApp).setUnbindServiceShouldThrowIllegalArgument(true);
        // The screensaver extra starts the activity in screensaver mode without any gallery
        // service being bound.
        Intent intent = offlineIntent(downloadedFile())
                .putExtra(OfflineVideoPlayerActivity.INTENT_KEY_BOOLEAN_SCREENSAVER, true);
        launch(intent);
        // Launch must return without an exception, leaving the activity already finishing.
        assertTrue(mController.get().isFinishing());
        // The remaining lifecycle steps also run, so the activity's teardown happens with
        // unbinding set to throw.
        mController.pause().stop().destroy();
    }
}
