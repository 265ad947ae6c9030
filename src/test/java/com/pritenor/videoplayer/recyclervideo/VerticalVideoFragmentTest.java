/*
 * Drives ShortVideoPlayer under Robolectric with two online episodes, sv1 and sv2, and waits until
 * the expected one is actually playing. playFirst sets up the shared preconditions (Wi-Fi, cleared
 * picture-in-picture statics, detail-page metadata) and starts sv1. One test then moves the
 * vertical pager one page forward; the other gives a second player a ready sv2 uri and hands it to
 * the fragment's playSwitch. The same playing check is both polled and asserted in every case.
 */
package com.pritenor.videoplayer.recyclervideo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.FrameLayout;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.common.net.NetConfig;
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
import com.pritenor.videoplayer.ui.controller.pip.PipController;
import com.pritenor.videoplayer.ui.widget.VerticalSwitchPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The vertical swipe page of the short-video player: plays the first video, a swipe plays the next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class VerticalVideoFragmentTest {

    /**
     * True only when the current uri is an OnlineUri with media id id and the inner player exists
     * and reports playing; each condition guards the next, so a null player or another uri type
     * gives false instead of throwing.
     */
    private static boolean playing(ShortVideoPlayer player, String id) {
        return player.getUri() instanceof OnlineUri && player.getPlayer() != null && player.getPlayer().isPlaying()
                && id.equals(((OnlineUri) player.getUri()).getMediaId());
    }

    /** A portrait short-video player on the activity, with videos sv1 and sv2. */
    private static ShortVideoPlayer player(Activity activity, FrameLayout box) {
        ShortVideoPlayer player = new ShortVideoPlayer(activity, box);
        // NoListener answers canPlayVideo with true and ignores every callback.
        player.setVideoPlayListener(new NoListener());
        player.setVideoOrientation(Configuration.ORIENTATION_PORTRAIT);
        List<Episode> episodes = new ArrayList<>();
        // ci runs from 1 to 2, giving episodes sv1 and sv2 with id and name equal.
        for (int ci = 1; ci <= 2; ci++) {
            OnlineEpisode episode = new OnlineEpisode();
            episode.setCi(ci);
            episode.setId("sv" + ci);
            episode.setName("sv" + ci);
            episodes.add(episode);
        }
        player.updateVideoData(episodes, null);
        return player;
    }

    /** Plays sv1 in a new player, as the detail page does. */
    private static ShortVideoPlayer playFirst() throws Exception {
        // on Wi-Fi: on mobile data the page asks before playing
        OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        // a new process: an earlier test's receiver was registered on that test's application
        ReflectionHelpers.setStaticField(PipController.class, "sPipEventReceiver", null);
        // The listener holder is cleared along with the receiver, so neither refers to an earlier
        // test's objects.
        ReflectionHelpers.setStaticField(PipController.class, "sPipEventListenerWr", null);
        // A plain Activity hosts the player; setup() takes it through create, start and resume
        // before the content view is set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the detail page that hosts this player starts its load statistics first
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(MediaData.TYPE_SHORTVIDEO, "d1"));
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        ShortVideoPlayer player = player(activity, box);
        // Episode 1 is sv1; the assert after waitFor repeats the check in case waitFor returns
        // without it having become true.
        player.playEpisode(1);
        CoreServerTestSupport.waitFor(() -> playing(player, "sv1"));
        assertTrue(playing(player, "sv1"));
        return player;
    }

    @Test
    public void swipingUpPlaysTheNextVideo() throws Exception {
        ShortVideoPlayer player = playFirst();
        // The pager is looked up through the player's activity, which is the one playFirst
        // created.
        VerticalSwitchPager pager = player.getFragmentActivity().findViewById(R.id.vertical_viewpager);
        // Setting the next item is the swipe up; the page change is expected to start sv2 in the
        // same player.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        CoreServerTestSupport.waitFor(() -> playing(player, "sv2"));
        assertTrue(playing(player, "sv2"));
    }

    @Test
    public void aNewPlayContextIsPlayedInsteadOfTheOldOne() throws Exception {
        // Reuses the activity from playFirst, where sv1 is already playing in the first player.
        Activity activity = playFirst().getFragmentActivity();
        // other gets its own container, which is never added to the activity's content view.
        ShortVideoPlayer other = player(activity, new FrameLayout(activity));
        ServerPlayInfo info = new ServerPlayInfo();
        info.id = "sv2";
        info.cp = "stub";
        info.app_info = new JsonObject();
        // app_info carries the play URL under the key url, pointing at media/sv2.wav on the server
        // NetConfig names.
        info.app_info.addProperty("url", NetConfig.getServerUrl() + "media/sv2.wav");
        // other is given the sv2 uri before the switch, so playing(other, "sv2") can match its
        // media id.
        other.onNewUri(new OnlineUri(info, 2, "sv2", 1, 0, null));
        ((VerticalVideoFragment) activity.getFragmentManager().getFragments().get(0)).playSwitch(other);
        CoreServerTestSupport.waitFor(() -> playing(other, "sv2"));
        assertTrue(playing(other, "sv2"));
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
