/*
 * Tests how OnlineVideoInfoManager finds the next and previous episode over a fixed four-episode
 * list, and how it retries a failed play source. Navigation calls return a ci, or -1 when there is
 * none. VIP status is global state held by NewBossManager, and tearDown resets it so later tests
 * run as a non-VIP.
 */
package com.pritenor.videoplayer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Episode navigation of the online player, and its VIP gate: a payable episode is next (or
 * previous) only for a VIP; anyone else gets the trial clip after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class OnlineVideoInfoManagerTest {

    @After
    public void tearDown() {
        // The VIP flag is static, so it is cleared after every test.
        NewBossManager.getInstance().setVipUser(false);
    }

    private static OnlineEpisode episode(int ci, boolean payable, String type) {
        OnlineEpisode episode = new OnlineEpisode();
        episode.setCi(ci);
        episode.setPayable(payable);
        episode.setEpisodeType(type);
        return episode;
    }

    /** Episodes 1 (free), 2 (payable), 3 (trial clip), 4 (free), playing the given ci. */
    private static OnlineVideoInfoManager loader(int playingCi) {
        // Media id m1 with cp "cp", and null passed as the extras.
        OnlineVideoInfoManager loader = new OnlineVideoInfoManager(RuntimeEnvironment.getApplication(),
                "m1", "cp", 0, Arrays.asList(episode(1, false, null), episode(2, true, null),
                episode(3, false, "type_clip"), episode(4, false, null)), null);
        // The playing ci is the point from which next and previous are counted.
        loader.setPlayingUri(new OnlineUri(null, playingCi, "t", 1, 0, null));
        return loader;
    }

    @Test
    public void nextEpisodeOfFreeEpisodeIsTheFollowingOne() {
        // From 3 the next is 4, and from 4 the previous is 3; neither step crosses the payable
        // episode.
        assertEquals(4, loader(3).getNextEpisode());
        assertEquals(3, loader(4).getPreviousEpisode());
    }

    @Test
    public void lastEpisodeHasNoNextAndFirstNoPrevious() {
        assertFalse(loader(4).hasNext());
        // At the last episode the next is -1, matching hasNext false; episode 1 likewise has no
        // previous.
        assertEquals(-1, loader(4).getNextEpisode());
        assertEquals(-1, loader(1).getPreviousEpisode());
    }

    @Test
    public void payableEpisodeGivesTheTrialClipToNonVip() {
        // From 1, a non-VIP skips payable episode 2 and lands on 3, the trial clip.
        assertEquals(3, loader(1).getNextEpisode());
    }

    @Test
    public void failedSourceIsRetriedWithTheEpisodesNextCp() throws Exception {
        CoreServerTestSupport.start();
        OnlineEpisode episode = episode(1, false, null);
        episode.setId("tv1_1");
        // Two cps; after a failure on cp, the retry must load from cp2.
        episode.setCps(Arrays.asList("cp", "cp2"));
        // a player opened without extras
        OnlineVideoInfoManager loader = new OnlineVideoInfoManager(RuntimeEnvironment.getApplication(),
                "tv1", "cp", 0, Arrays.asList(episode), null);
        BaseUri[] loaded = new BaseUri[1];
        // retryOtherSource must return true, and the new uri arrives later through the listener.
        assertTrue(loader.retryOtherSource(1, new UriLoader.OnUriLoadedListener() {
            public void onUriLoaded(int ci, BaseUri uri) { loaded[0] = uri; }
            public void onUriLoadError(int error) { }
        }));
        CoreServerTestSupport.waitFor(() -> loaded[0] != null);
        assertEquals("cp2", ((OnlineUri) loaded[0]).getSource());
    }

    @Test
    public void payableEpisodeIsNextForVip() {
        NewBossManager.getInstance().setVipUser(true);
        // For a VIP, 2 is the next after 1 and the previous before 3.
        assertEquals(2, loader(1).getNextEpisode());
        assertEquals(2, loader(3).getPreviousEpisode());
    }
}
