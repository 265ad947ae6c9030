/*
 * Starts OfflineVideoPlayerActivity in landscape from a play intent built by Player.PlayInfo and
 * waits until its VideoFragment's video view plays. Each test then builds a control in code,
 * letting it run onFinishInflate as inflation would, anchors it on the activity's content view and
 * attaches the fragment's VideoProxy plus the video view or current uri. The test opens the
 * control's popup, finds the list inside the newest child of the anchor, picks a row and checks
 * that the player took the choice and the popup closed.
 */
package com.pritenor.videoplayer.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.OfflineVideoPlayerActivity;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.main.VideoFragment;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;
import com.pritenor.videoplayer.ui.widget.SelectResolutionView;
import com.pritenor.videoplayer.ui.widget.SpeedPlayRateTv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The full-screen player's speed (FullPlayRatioPopup) and resolution popups, opened from the
 * controls that own them as inflated, wired to the playing fragment's own proxy and video view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class, qualifiers = "land")
public class PlayerPopupsTest {
    private VideoFragment mFragment;
    private ViewGroup mAnchor;

    @Before
    public void setUp() throws Exception {
        // The media URL below is built from NetConfig after this start, so it points at the test
        // server's media/tv1_1.wav.
        Application app = CoreServerTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        String url = NetConfig.getServerUrl() + "media/tv1_1.wav";
        // The detail JSON lists the same URL twice, at resolution 1 and 3; playback starts at 1,
        // which the resolution test checks, so picking the other entry should switch to 3.
        String detail = "{\"url\":\"" + url + "\",\"urls\":[{\"url\":\"" + url + "\",\"resolution\":1,\"size\":1},"
                + "{\"url\":\"" + url + "\",\"resolution\":3,\"size\":1}]}";
        Player.PlayInfo info = new Player.PlayInfo.Builder().setTitle("Ep 1")
                .setSdkDetail("tv1", "tv1_1", "", detail,
                        "stub", "stub", 1, null).setADFlag(-1).build();
        // wrapAsIntent turns the play info into an intent, and setClass points it at the offline
        // player activity.
        Intent intent = info.wrapAsIntent(null).setClass(app, OfflineVideoPlayerActivity.class);
        OfflineVideoPlayerActivity activity = Robolectric.buildActivity(OfflineVideoPlayerActivity.class, intent)
                .setup().get();
        // Lets work posted during setup run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mFragment = (VideoFragment) activity.getFragmentManager().findFragmentById(R.id.video_player_container);
        // Waits for real playback so the proxy and video view already hold playing state when each
        // test starts.
        CoreServerTestSupport.waitFor(() -> mFragment.getVideoView().isPlaying());
        // android.R.id.content is the anchor; a popup shown over it is expected to be added as its
        // last child, which topPopup reads.
        mAnchor = activity.findViewById(android.R.id.content);
    }

    /**
     * Depth-first search for the first AbsListView among group's descendants, not group itself;
     * returns null if none is found.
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

    /**
     * Assumes the popup just opened is the anchor's last child; the cast throws ClassCastException
     * if that child is not a ViewGroup.
     */
    private ViewGroup topPopup() {
        return (ViewGroup) mAnchor.getChildAt(mAnchor.getChildCount() - 1);
    }

    @Test
    public void speedButtonPopupSetsThePickedRateOnThePlayer() {
        VideoProxy proxy = mFragment.getPlayContext().getVideoProxy();
        // Anonymous subclass whose initializer calls onFinishInflate, because a view made in code
        // is never inflated.
        SpeedPlayRateTv speed = new SpeedPlayRateTv(mAnchor.getContext()) {
            {
                onFinishInflate();
            }
        };
        speed.setAnchor(mAnchor);
        speed.attachVideoProxy(proxy);
        speed.attachPlayer(mFragment.getVideoView());
        speed.performClick();
        assertTrue(speed.isFullPopupShowing());
        // The rate is 1.0 before any pick, so the later check shows a change.
        assertEquals(1.0f, mFragment.getVideoView().getCurrentRatio(), 0f);
        AbsListView list = findList(topPopup());
        // Builds the adapter's row at position 2 and clicks it; the expected rate is
        // SpeedRateUtil.getRatioValue(2), the value for that same index.
        list.getAdapter().getView(2, null, list).performClick();
        // Picking a rate closes the popup.
        assertFalse(speed.isFullPopupShowing());
        assertEquals(SpeedRateUtil.getRatioValue(2), mFragment.getVideoView().getCurrentRatio(), 0f);
    }

    @Test
    public void resolutionPopupRequestsThePickedResolution() {
        VideoProxy proxy = mFragment.getPlayContext().getVideoProxy();
        SelectResolutionView view = new SelectResolutionView(mAnchor.getContext()) {
            {
                // A child with id select_resolution_text is added before onFinishInflate, so it is
                // present when that method runs.
                TextView text = new TextView(getContext());
                text.setId(R.id.select_resolution_text);
                addView(text);
                onFinishInflate();
            }
        };
        view.setAnchor(mAnchor);
        view.attachPlayInfo(proxy, (OnlineUri) mFragment.getPlayContext().getUri());
        // The panel is refreshed from the attached play info before the popup is opened.
        view.refreshSelectPanel(false);
        view.onClick();
        assertTrue(view.isPopupShowing());
        // Playback starts at resolution 1, the first entry in the detail JSON.
        assertEquals(1, proxy.getCurrentResolution());
        AbsListView list = findList(topPopup());
        // performItemClick with a null view at position 0 picks the list's first row; the expected
        // result of 3 means that row is resolution 3, not the JSON's first entry.
        list.performItemClick(null, 0, 0);
        // The switch finishes through posted work, so the looper is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isPopupShowing());
        // Both the fragment's preferred resolution and the proxy's current one must become 3.
        assertEquals(3, mFragment.getPlayContext().getPreferResolution());
        assertEquals(3, proxy.getCurrentResolution());
    }
}
