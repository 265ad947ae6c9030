/*
 * Checks that MiniVideoListPlayer plays a tapped feed card. Each tap loads a one-episode list with
 * show_ad set to 0 and plays episode 1, and the test server supplies the video. The second tap
 * replaces the list on the same player and card. The test then waits until the playing uri's media
 * id matches the new card.
 */
package com.pritenor.videoplayer.engine.innerplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The feed's list player: a tapped card's video is fetched from the server and plays in the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class MiniVideoListPlayerTest {

    /** As the feed does on a tap: a one-video list without ads, its first episode played. */
    private static void tap(MiniVideoListPlayer player, String id) {
        OnlineEpisode card = new OnlineEpisode();
        // The card's id also serves as its name.
        card.setId(id);
        card.setName(id);
        Map<String, String> extras = new HashMap<>();
        // The extras carry show_ad 0, so the card is played as a list without ads.
        extras.put("show_ad", "0");
        player.updateVideoList(Collections.<Episode>singletonList(card), extras);
        // Episodes are numbered from 1 here, so 1 plays the single card.
        player.playEpisode(1);
    }

    private static boolean playing(MiniVideoListPlayer player, String id) {
        // The && chain checks the uri type and that a player exists before casting and calling it;
        // true only when the player is playing the given media id.
        return player.getUri() instanceof OnlineUri && player.getPlayer() != null && player.getPlayer().isPlaying()
                && id.equals(((OnlineUri) player.getUri()).getMediaId());
    }

    @Test
    public void tappedCardsPlayTheirVideosFromTheServer() throws Exception {
        CoreServerTestSupport.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout card = new FrameLayout(activity);
        activity.setContentView(card);
        MiniVideoListPlayer player = new MiniVideoListPlayer(activity, card);

        tap(player, "sv1");
        CoreServerTestSupport.waitFor(() -> playing(player, "sv1"));
        assertTrue(playing(player, "sv1"));
        // The player must have put exactly one view into the card container.
        assertEquals(1, card.getChildCount());

        tap(player, "sv2");
        CoreServerTestSupport.waitFor(() -> playing(player, "sv2"));
        // The same player and card switch to sv2.
        assertTrue(playing(player, "sv2"));
    }
}
