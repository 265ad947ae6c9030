/*
 * Runs the full-screen player inside OfflineVideoPlayerActivity using a PlayInfo intent for the
 * series tv1. launch sets Player's static episode list, builds PlayInfo with source info JSON
 * pointing at the test server's media URL, starts the activity and returns its VideoFragment.
 * Tests then drive the fragment's VideoPlayContext through next episode, the menu and the episode
 * popup. They wait on the playing uri's ci and on the video view's state. Two tests call
 * OnErrorAlertDialog directly on plain activities; because its dialog field is static, setUp
 * clears it before every test.
 */
package com.pritenor.videoplayer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.OfflineVideoPlayerActivity;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;
import com.pritenor.videoplayer.ui.menu.MenuIds;
import com.pritenor.videoplayer.ui.menu.MenuItem;
import com.pritenor.videoplayer.ui.menu.popup.SeriesEpListPopup;
import com.pritenor.video.common.net.NetConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The full-screen online player: plays the episode it is started with, takes the next one's play
 * info from the server, switches episodes from its episode popup, and plays on when no ad is served.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class OnlineVideoFullScreenPlayerTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The application from the server test support, used to aim the launch intent.
        mApp = CoreServerTestSupport.start();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        OnErrorAlertDialog.dialog = null; // a static: the last test's dialog stays behind
    }

    /**
     * Each episode gets id tv1_<ci> in group tv1 and a single cp, stub, matching the cp given to
     * setSdkDetail.
     */
    private static OnlineEpisode episode(int ci) {
        OnlineEpisode ep = new OnlineEpisode();
        ep.setCi(ci);
        ep.setId("tv1_" + ci);
        ep.setGroupMediaId("tv1");
        ep.setName("Ep " + ci);
        ep.setCps(Collections.singletonList("stub"));
        return ep;
    }

    /** Episodes 1..3 of the server's "tv1", playing episode 1 with the given ad flag (-1: no ads). */
    private VideoFragment launch(int adFlag) {
        List<OnlineEpisode> eps = new ArrayList<>();
        // ci runs from 1 to 3 inclusive, so the list holds three episodes.
        for (int ci = 1; ci <= 3; ci++) {
            eps.add(episode(ci));
        }
        return launch(adFlag, eps, "");
    }

    /** Plays episode 1 of the given list; moreInfo adds fields to the play source's info. */
    private VideoFragment launch(int adFlag, List<OnlineEpisode> eps, String moreInfo) {
        // setEpisodeList is static, so each launch replaces the list left by an earlier test.
        Player.setEpisodeList(eps);
        // moreInfo is spliced in before the closing brace of the info JSON, so it must begin with
        // a comma, as in the head and tail time test.
        Player.PlayInfo info = new Player.PlayInfo.Builder().setTitle("Ep 1")
                .setSdkDetail("tv1", "tv1_1", "", "{\"url\":\"" + NetConfig.getServerUrl() + "media/tv1_1.wav\"" + moreInfo + "}",
                        "stub", "stub", 1, eps).setADFlag(adFlag).build();
        // The intent built by wrapAsIntent is redirected to OfflineVideoPlayerActivity with
        // setClass.
        Intent intent = info.wrapAsIntent(null).setClass(mApp, OfflineVideoPlayerActivity.class);
        OfflineVideoPlayerActivity activity = Robolectric.buildActivity(OfflineVideoPlayerActivity.class, intent)
                .setup().get();
        // Idling runs the posted startup work before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoFragment) activity.getFragmentManager().findFragmentById(R.id.video_player_container);
    }

    /**
     * Depth-first search in child order: the first AbsListView found, even inside a nested group,
     * is returned before later siblings are visited; null when the tree has none.
     */
    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            AbsListView found = child instanceof AbsListView ? (AbsListView) child
                    : child instanceof ViewGroup ? findList((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int playingCi(VideoFragment fragment) {
        // The episode number of the uri the play context currently holds.
        return fragment.getPlayContext().getUri().getCi();
    }

    @Test
    public void nextPlaysTheFollowingEpisodeFromTheServer() throws Exception {
        VideoFragment fragment = launch(-1);
        assertEquals(1, playingCi(fragment));
        assertTrue(fragment.getVideoView().isPlaying());
        // Moving to the next episode takes a server round trip, so the wait checks both the new ci
        // and that playback has started.
        fragment.getPlayContext().getVideoProxy().playNext();
        CoreServerTestSupport.waitFor(() -> playingCi(fragment) == 2 && fragment.getVideoView().isPlaying());
        assertEquals(2, playingCi(fragment));
        assertTrue(fragment.getVideoView().isPlaying());
    }

    @Test
    public void episodePopupSwitchesToThePickedEpisode() throws Exception {
        VideoFragment fragment = launch(-1);
        VideoPlayContext context = fragment.getPlayContext();
        context.onMenuClick(new MenuItem(MenuIds.MENU_ID_ONLINE_EP));
        // The popup is taken as the last child added to the anchor; the cast fails if anything
        // else was added after it.
        SeriesEpListPopup popup = (SeriesEpListPopup) context.mAnchor.getChildAt(context.mAnchor.getChildCount() - 1);
        assertTrue(popup.isShowing());
        AbsListView list = findList(popup);
        // Position 2 in the list of ci 1 to 3 is episode 3, which the wait below expects.
        list.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        CoreServerTestSupport.waitFor(() -> playingCi(fragment) == 3 && fragment.getVideoView().isPlaying());
        assertEquals(3, playingCi(fragment));
        assertTrue(fragment.getVideoView().isPlaying());
    }

    @Test
    public void episodePopupScrollsToThePlayingEpisodeWhenClipsAreLeftOut() throws Exception {
        List<OnlineEpisode> eps = new ArrayList<>();
        // Ten clips, ci 101 to 110, come before twenty regular episodes, all with media style 2.
        for (int ci = 101; ci <= 110; ci++) {
            OnlineEpisode clip = episode(ci);
            clip.setEpisodeType("type_clip");
            clip.setMediaStyle(2);
            eps.add(clip);
        }
        for (int ci = 1; ci <= 20; ci++) {
            OnlineEpisode ep = episode(ci);
            ep.setMediaStyle(2);
            eps.add(ep);
        }
        VideoFragment fragment = launch(-1, eps, "");
        VideoPlayContext context = fragment.getPlayContext();
        context.onMenuClick(new MenuItem(MenuIds.MENU_ID_ONLINE_EP));
        SeriesEpListPopup popup = (SeriesEpListPopup) context.mAnchor.getChildAt(context.mAnchor.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView list = findList(popup);
        // A count of 20 shows the ten clips are left out of the popup; first visible position 0
        // shows the list sits at its top, where episode 1 is, rather than being offset by the
        // clips.
        assertEquals(20, list.getCount());
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void menuOffersTheEpisodeListOfASeries() {
        List<MenuItem> menu = launch(-1).getPlayContext().getMenu();
        // For this series the menu holds exactly one entry, the online episode list.
        assertEquals(1, menu.size());
        assertEquals(MenuIds.MENU_ID_ONLINE_EP, menu.get(0).getId());
    }

    @Test
    public void errorDialogOfALaterPageShowsOnThatPage() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Shows a code-401 error dialog on the first page and presses its positive button.
        OnErrorAlertDialog.build(first.get(), null, 401).show();
        ShadowDialog.getLatestDialog().findViewById(com.pritenor.video.common.R.id.dlg_btn_positive).performClick();
        first.pause().stop().destroy(); // OK closed the page
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        OnErrorAlertDialog.build(second, null, 401).show();
        // The newest dialog's context wraps the second activity, so the dialog kept for the closed
        // page was not shown again.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void errorDialogAfterAClosedTryAgainHasNoCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A try-again dialog with an empty listener, closed through its negative button.
        OnErrorAlertDialog.showTryAgainDialog(activity, (dialog, which) -> { }).show();
        ShadowDialog.getLatestDialog().findViewById(com.pritenor.video.common.R.id.dlg_btn_negative).performClick();
        // A dialog built afterwards with false as the last argument must hide its negative button,
        // even though a try-again dialog was shown earlier.
        OnErrorAlertDialog.build(activity, null, 401, false).show();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(com.pritenor.video.common.R.id.dlg_btn_negative).getVisibility());
    }

    @Test
    public void episodeWithEmptyHeadAndTailTimePlays() throws Exception {
        // Empty head_time and tail_time strings in the source info must not stop the episode from
        // playing.
        VideoFragment fragment = launch(-1, Collections.singletonList(episode(1)), ",\"head_time\":\"\",\"tail_time\":\"\"");
        CoreServerTestSupport.waitFor(() -> fragment.getVideoView().isPlaying());
        assertTrue(fragment.getVideoView().isPlaying());
    }

    @Test
    public void frontAdTheServerDoesNotServeLetsTheEpisodePlay() throws Exception {
        // Unlike -1, flag 7 does not turn ads off; the wait passes only once the main video plays
        // with no ad running, and it must still be episode 1.
        VideoFragment fragment = launch(7);
        CoreServerTestSupport.waitFor(() -> fragment.getVideoView().isPlaying() && !fragment.getVideoView().isAdsPlaying());
        assertTrue(fragment.getVideoView().isPlaying());
        assertFalse(fragment.getVideoView().isAdsPlaying());
        assertEquals(1, playingCi(fragment));
    }
}
