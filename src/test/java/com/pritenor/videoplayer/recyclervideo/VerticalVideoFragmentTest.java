package com.pritenor.videoplayer.recyclervideo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.FrameLayout;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.innerplayer.ShortVideoPlayer;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.main.IVideoPlayListener;
import com.pritenor.videoplayer.ui.widget.VerticalSwitchPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The vertical swipe page of the short-video player: plays the first video, a swipe plays the next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class VerticalVideoFragmentTest {

    private static boolean playing(ShortVideoPlayer player, String id) {
        return player.getUri() instanceof OnlineUri && player.getPlayer() != null && player.getPlayer().isPlaying()
                && id.equals(((OnlineUri) player.getUri()).getMediaId());
    }

    @Test
    public void swipingUpPlaysTheNextVideo() throws Exception {
        // on Wi-Fi: on mobile data the page asks before playing
        OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        // the detail page that hosts this player starts its load statistics first
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(MediaData.TYPE_SHORTVIDEO, "d1"));
        ShortVideoPlayer player = new ShortVideoPlayer(activity, box);
        player.setVideoPlayListener(new NoListener());
        player.setVideoOrientation(Configuration.ORIENTATION_PORTRAIT);
        List<Episode> episodes = new ArrayList<>();
        for (int ci = 1; ci <= 2; ci++) {
            OnlineEpisode episode = new OnlineEpisode();
            episode.setCi(ci);
            episode.setId("sv" + ci);
            episode.setName("sv" + ci);
            episodes.add(episode);
        }
        player.updateVideoData(episodes, null);
        player.playEpisode(1);
        CoreServerTestSupport.waitFor(() -> playing(player, "sv1"));
        assertTrue(playing(player, "sv1"));

        VerticalSwitchPager pager = activity.findViewById(R.id.vertical_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        CoreServerTestSupport.waitFor(() -> playing(player, "sv2"));
        assertTrue(playing(player, "sv2"));
    }

    /** The host's listener; this page reports to it. */
    private static class NoListener implements IVideoPlayListener {
        public void onPlayStateChanged(int state, Uri curUri, long position) { }
        public void onStateChanged(int playerType, int event, String sourceId) { }
        public void onControllerViewVisibilityChanged(boolean visible) { }
        public void onPlayFragmentStateChange(int eventType) { }
        public boolean canPlayVideo() { return true; }
        public String getCurrentVideoName() { return ""; }
        public boolean isReadComment() { return false; }
    }
}
