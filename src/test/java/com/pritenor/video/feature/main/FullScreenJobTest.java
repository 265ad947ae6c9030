/*
 * Checks that entering full screen turns the same activity instead of making a new one, both for
 * inline play on MainTabActivity's Hot tab and for the player of NewShortVideoDetailActivity. Each
 * test waits for playback, taps the controller to show its controls, and clicks full screen. It
 * checks the requested orientation, then calls turn, which applies the qualifier and a
 * configuration change. The screen qualifiers give 360dp by 720dp at xhdpi, a scale of 2, so the
 * pixel sizes are 720 by 1440 upright and 1440 by 720 on its side. Back then reverses each step,
 * and playback must go on throughout.
 */
package com.pritenor.video.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.inlineplay.ui.view.InlinePlayContainer;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.framework.ext.BaseTabHost;
import com.pritenor.videoplayer.main.BaseVideoFragment;
import com.pritenor.videoplayer.ui.controller.ControllerView;
import com.pritenor.videoplayer.videoview.IVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Full screen from inline play on the main screen's Hot tab, and from a detail page's player, turns the same screen, as the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FullScreenJobTest {

    @Test
    public void hotVideoGoesFullScreenAndBackInTheSameMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreServerTestSupport.useWifi(app);
        ActivityController<MainTabActivity> screen = CoreServerTestSupport.laterStart(app);
        MainTabActivity main = screen.get();
        CoreServerTestSupport.settle();
        BaseTabHost tabs = main.findViewById(R.id.v_tabhost);
        // The tab is found by its tag string and clicked like a user would.
        tabs.findViewWithTag("Hot").performClick();
        CoreServerTestSupport.settle();
        View decor = main.getWindow().getDecorView();
        CoreServerTestSupport.find(decor, R.id.ui_video_stat).performClick();
        CoreServerTestSupport.waitFor(() -> first(decor, InlinePlayContainer.class) != null);
        InlinePlayContainer player = first(decor, InlinePlayContainer.class);
        TextureView texture = first(player, TextureView.class); // the device's renderer hands the video its surface
        // Robolectric never renders, so the surface callback is fired by hand with a 640x360
        // texture; playback is awaited only after this call.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        CoreServerTestSupport.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());

        touch(first(player, ControllerView.class)); // shows the full-screen icon
        player.findViewById(R.id.video_portrait_fullscreen).performClick();
        // Only the request changes here; the configuration stays portrait until turn applies it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        turn(screen, "+land");
        // Robolectric's configurationChange recreates an activity unless the manifest declares
        // that it handles the change, so the same instance proves the declaration.
        assertSame(main, screen.get()); // not made anew: the manifest declares the change
        assertEquals("Hot", tabs.getCurrentTabTag());
        assertTrue(player.isFullScreen());
        // 720dp × 2 (xhdpi) = 1440 px wide and 360dp × 2 = 720 px high once landscape: the player
        // fills the screen.
        assertEquals(1440, player.getWidth());
        assertEquals(720, player.getHeight());
        assertTrue(player.isPlaying());

        // the device's back key leaves full screen
        pressBack(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        turn(screen, "+port");
        assertSame(main, screen.get());
        assertFalse(player.isFullScreen());
        // Back upright, the width is 360dp × 2 = 720 px again.
        assertEquals(720, player.getWidth());
        assertTrue(player.isPlaying());
        View card = player; // back in its row
        // Walks up the parents until it reaches a UIInlinePlayVideo, or stops at the top of the
        // view tree, to prove the player went back into its list row rather than staying in the
        // window.
        while (card.getParent() instanceof View && !(card instanceof UIInlinePlayVideo)) {
            card = (View) card.getParent();
        }
        assertTrue(card instanceof UIInlinePlayVideo);
    }

    @Test
    @Config(application = Application.class) // the page on its own, as the detail pages' tests start it
    public void longVideoGoesFullScreenAndBackInTheSameDetailPage() throws Exception {
        CoreServerTestSupport.useWifi(CoreServerTestSupport.start());
        // The detail page reads its content link from the "link" extra.
        ActivityController<NewShortVideoDetailActivity> screen = Robolectric.buildActivity(NewShortVideoDetailActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://VideoLong?url=entity/tv2")).setup();
        NewShortVideoDetailActivity page = screen.get();
        // video returns null until the player fragment has a video view, so it is checked for null
        // before isPlaying.
        CoreServerTestSupport.waitFor(() -> video(page) != null && video(page).isPlaying());
        View area = page.findViewById(R.id.v_video_layout);
        // The portrait height of the video area is recorded, to be compared after the return from
        // full screen.
        assertEquals(420, area.getHeight());

        touch(page.findViewById(R.id.controller)); // shows the player's bar
        CoreServerTestSupport.withText(area, "Full screen").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        turn(screen, "+land");
        assertSame(page, screen.get());
        assertEquals(1440, area.getWidth());
        assertEquals(720, area.getHeight());
        assertTrue(video(page).isPlaying());

        pressBack(page);
        // While in full screen, back leaves full screen and does not close the page.
        assertFalse(page.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        turn(screen, "+port");
        assertSame(page, screen.get());
        assertEquals(720, area.getWidth());
        assertEquals(420, area.getHeight());
        assertTrue(video(page).isPlaying());
    }

    /** The video view of the page's player. */
    private static IVideoView video(NewShortVideoDetailActivity page) {
        // Uses the platform FragmentManager (android.app.Fragment), not the support one, and
        // returns the first BaseVideoFragment that already has a video view.
        for (Fragment fragment : page.getFragmentManager().getFragments()) {
            if (fragment instanceof BaseVideoFragment && ((BaseVideoFragment) fragment).getVideoView() != null) {
                return ((BaseVideoFragment) fragment).getVideoView();
            }
        }
        return null;
    }

    /** The device's back key, pressed and let go. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger's tap on the video: down, up, then the double-tap wait runs out. */
    private static void touch(View view) {
        // Both events share one down time, and the up comes 50 ms after the down, at the same
        // point, so they read as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // 400 ms is longer than the platform's default double-tap timeout of 300 ms, so the tap is
        // handled as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The device turns the screen as the app asked: the configuration changes and the activity hears of it. */
    private static void turn(ActivityController<?> screen, String orientation) throws Exception {
        // The leading + merges the orientation into the current qualifiers instead of replacing
        // the width, height and density.
        RuntimeEnvironment.setQualifiers(orientation);
        screen.configurationChange();
        // Lets the layout and the player settle in the new orientation before the sizes are read.
        CoreServerTestSupport.settle();
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Searches with the type's isInstance, then casts, so a caller gets the view typed, or
        // null when none matches.
        return type.cast(CoreServerTestSupport.first(root, type::isInstance));
    }
}
