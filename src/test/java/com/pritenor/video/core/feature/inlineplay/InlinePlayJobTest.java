/*
 * Drives a feed card's inline playback under Robolectric against the server that
 * CoreServerTestSupport starts. It opens the Hot channel and taps a card, builds an
 * InlinePlayContainer by hand and feeds it a source the presenter loads, rotates to landscape, and
 * times the long-press speed animation. It also checks the presenter's play-history offset for a
 * clip, InlineTextureView preparing its source once a surface arrives, and the alert dialog's
 * free-service button. Playback waits go through CoreServerTestSupport.waitFor, and the tests play
 * the renderer's part by calling the texture's onSurfaceTextureAvailable themselves. Each helper
 * that plays first switches to Wi-Fi.
 */
package com.pritenor.video.core.feature.inlineplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.ServerPlayInfo;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPresenter;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayView;
import com.pritenor.video.core.feature.inlineplay.ui.controller.InlineFullScreenController;
import com.pritenor.video.core.feature.inlineplay.ui.view.InlinePlayContainer;
import com.pritenor.video.core.feature.inlineplay.ui.view.InlineTextureView;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayAlertDialog;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideoState;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A feed card's inline play: the presenter loads the play source, the container plays it with no pre-roll ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InlinePlayJobTest {

    @Test
    public void tappingAHotFeedCardPlaysItInTheList() throws Exception {
        Application app = onWifi();
        // The Hot tab's channel link, as the main screen hands it to its channel page.
        Intent intent = new Intent(app, FeedChannelActivity.class).putExtra("link", "fv://Hot?url=channel/hot");
        View screen = Robolectric.buildActivity(FeedChannelActivity.class, intent).setup().get().getWindow().getDecorView();
        // The feed loads asynchronously, so the test waits until a card's play-state view is in
        // the tree before clicking it.
        CoreServerTestSupport.waitFor(() -> findView(screen, UIInlinePlayVideoState.class) != null);
        findView(screen, UIInlinePlayVideoState.class).performClick();
        // Waits for the click to put an InlinePlayContainer into the screen's view tree.
        CoreServerTestSupport.waitFor(() -> findView(screen, InlinePlayContainer.class) != null);
        InlinePlayContainer container = findView(screen, InlinePlayContainer.class);
        // Hands the container's TextureView a surface before the wait for playback.
        surface(container);

        CoreServerTestSupport.waitFor(() -> container.isPlaying());
        assertTrue(container.isPlaying());
        // Walks up the parents from the container to the UIInlinePlayVideo card that holds it, so
        // the played card's entity can be read.
        View card = container;
        while (!(card instanceof UIInlinePlayVideo)) {
            card = (View) card.getParent();
        }
        assertEquals("sv5", ((UIInlinePlayVideo) card).getEntity().getId()); // the first card: the most liked small video
    }

    @Test
    public void turningToLandscapeShowsTheFullScreenController() throws Exception {
        InlinePlayContainer container = playCard();
        assertFalse(container.isPlayingAd());
        // As FeedListFragment hands on the activity's configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        // Rotation reaches the container only through this direct call, which takes the landscape
        // configuration set just above by setQualifiers.
        container.onOutConfigurationChanged(container.getResources().getConfiguration());
        assertTrue(container.isFullScreen());
        // findView searches only the container's subtree, so this also shows the controller was
        // added under the container.
        View controller = findView(container, InlineFullScreenController.class);
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertTrue(controller.isAttachedToWindow());
    }

    @Test
    public void releasingALongPressStopsTheSpeedIconPulse() throws Exception {
        InlinePlayContainer container = playCard();
        RuntimeEnvironment.setQualifiers("+land");
        container.onOutConfigurationChanged(container.getResources().getConfiguration());
        InlineFullScreenController controller = findView(container, InlineFullScreenController.class);
        // Takes the count of animations already running, so the checks below are relative to it
        // and not thrown off by others still going.
        int running = AnimationHandler.getAnimationCount();
        controller.onLongPress(false); // 2x: the speed icon pulses
        assertEquals(running + 1, AnimationHandler.getAnimationCount());
        // Passing true is the release; the count falling back to its baseline shows the pulse
        // animation was ended, not merely hidden.
        controller.onLongPress(true);
        assertEquals(running, AnimationHandler.getAnimationCount());
    }

    @Test
    public void aClipLeftMidwayResumesThere() throws Exception {
        onWifi();
        InlinePlayPresenter presenter = new InlinePlayPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        ServerPlayInfo info = new ServerPlayInfo();
        info.id = "clip1";
        OnlineUri clip = new OnlineUri(info, 1, "Trailer", 1, 0, new HashMap<>());
        clip.setEpisodeType("type_clip");
        // The saved status and the later offset lookup both concern this uri, which is set on the
        // presenter first.
        presenter.setPlayerUri(clip);
        // With 12000 ms saved out of a 60000 ms duration, loadPlayHistoryOffset is expected to
        // return exactly 12000.
        presenter.savePlayStatus(clip, false, 60000, 12000); // scrolled away at 12 s
        assertEquals(12000, presenter.loadPlayHistoryOffset());
    }

    @Test
    public void aTextureViewMadeInCodePlaysItsSource() throws Exception {
        InlineTextureView view = new InlineTextureView(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the lambda set a flag, since a captured local must be
        // effectively final.
        boolean[] prepared = new boolean[1];
        view.setOutOnPreparedListener(mp -> prepared[0] = true);
        view.setDataSource("http://host/ad.mp4");
        // Calling the listener directly with a new SurfaceTexture plays the renderer's part;
        // preparing follows from there.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        CoreServerTestSupport.waitFor(() -> prepared[0]);
        assertTrue(prepared[0]);
    }

    @Test
    public void aTextureViewTakesANewSourceWithNoHeadersBeforeItsPlayer() throws Exception {
        InlineTextureView view = new InlineTextureView(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] prepared = new boolean[1];
        view.setOutOnPreparedListener(mp -> prepared[0] = true);
        view.changeDataSource("http://host/ad2.mp4", null); // no player yet: the stored headers are kept
        // The URL is then set in the usual way; the test shows the earlier change with null
        // headers did not stop preparation.
        view.setDataSource("http://host/ad2.mp4");
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        CoreServerTestSupport.waitFor(() -> prepared[0]);
        assertTrue(prepared[0]);
    }

    @Test
    public void theFreeServiceButtonReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InlinePlayAlertDialog dialog = new InlinePlayAlertDialog.Builder(activity, "On mobile data", "Keep playing", null)
                .setFreeServiceText("Free data").create();
        List<String> keys = new ArrayList<>();
        // Results come back only through these callbacks; just onGeneralInfo records anything, the
        // key it was given.
        dialog.show(new FrameLayout(activity), new InlinePlayAlertDialog.OnAlertResult() {
            public void onPositiveButtonPressed() { }
            public void onNegativeButtonPressed() { }
            public void onGeneralInfo(String key, int value, Object extra) {
                keys.add(key);
            }
        });
        dialog.asView().findViewById(R.id.tv_free_service_btn).performClick();
        // The free-service click is reported as a general-info event keyed
        // ALERT_ACTION_FREE_SERVICE, not as a positive or negative press.
        assertTrue(keys.contains(InlinePlayAlertDialog.ALERT_ACTION_FREE_SERVICE));
    }

    /** On Wi-Fi, so no mobile-data dialog holds the play back. */
    private static Application onWifi() throws Exception {
        Application app = CoreServerTestSupport.start();
        CoreServerTestSupport.useWifi(app);
        return app;
    }

    /** The device's renderer hands the video view its surface. */
    private static void surface(InlinePlayContainer container) {
        // getVideoView is cast to View so its subtree can be searched for the TextureView that
        // takes the surface.
        TextureView texture = findView((View) container.getVideoView(), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /**
     * Builds a container in a plain activity and wires it to a presenter. It then requests the
     * play source for card mv1 and returns only once the container reports it is playing.
     */
    private static InlinePlayContainer playCard() throws Exception {
        onWifi();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InlinePlayPresenter presenter = new InlinePlayPresenter(activity);
        InlinePlayContainer container = new InlinePlayContainer(activity);
        activity.setContentView(container);
        container.setPlayPresenter(presenter);
        // Marks the container as visible to the user, as a shown feed page would.
        container.setUserVisibleHint(true);
        surface(container);
        // As the feed fragment does: the presenter's view hands the loaded source to the container.
        presenter.attachView(new InlinePlayView() {
            public void startVideo() { }
            public void pauseVideo() { }
            public void getUriFailed() { }
            public void initPlay(InlineDataSource dataSource) {
                // A play source that takes a pre-roll ad (the stand-in server's sources carry no ad flag).
                dataSource.getOnlineUri().setMiAdFlag(1);
                container.initPlay(dataSource);
            }
        });
        TinyCardEntity card = new TinyCardEntity();
        card.setId("mv1");
        card.setTitle("River Run");
        card.setTarget("fv://VideoLong?id=mv1");
        // The card must be current before requestPlayUri, which loads its source; initPlay above
        // then receives the result.
        presenter.setCurrentPlayingData(card);
        presenter.requestPlayUri();

        CoreServerTestSupport.waitFor(() -> container.isPlaying());
        return container;
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        // type.cast passes null through, so a missing view yields null, which the waitFor
        // conditions above rely on.
        return type.cast(CoreServerTestSupport.first(view, type::isInstance));
    }
}
