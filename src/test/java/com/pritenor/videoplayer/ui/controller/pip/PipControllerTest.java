/*
 * Checks PipController with a listener that records each callback as a string in mEvents, so a
 * test compares the whole call sequence at once. setUp initialises the framework, reports
 * picture-in-picture support on the package manager, creates an activity and binds the listener to
 * it; tearDown calls PipController.destroy so the controller's static state doesn't carry into the
 * next test. One test sends the window's action broadcasts; the other calls remoteEnterPip from
 * two contexts with the auto-open preference off and then on.
 */
package com.pritenor.videoplayer.ui.controller.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Picture-in-picture: the window's controls reach the bound player; outside entries obey the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class PipControllerTest {
    /**
     * Filled by mListener in call order; tests compare its toString, for example "[pause, next]".
     */
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;

    private final PipController.PipEventListener mListener = new PipController.PipEventListener() {
        public void pause() { mEvents.add("pause"); }
        public void play() { mEvents.add("play"); }
        public void next() { mEvents.add("next"); }
        public void previous() { mEvents.add("previous"); }
        public void playStateChange(boolean isPlaying) { mEvents.add("state " + isPlaying); }
        public void remoteEnterPip() { mEvents.add("enter"); }
    };

    @Before
    public void setUp() {
        FrameworkConfig.getInstance().initBase(RuntimeEnvironment.getApplication(), 0, null, false, null, false);
        // Reports FEATURE_PICTURE_IN_PICTURE as available on the Robolectric package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound anew on every setUp, after the activity exists, and undone by destroy in tearDown.
        PipController.bindEventListener(mActivity, mListener);
    }

    @After
    public void tearDown() {
        PipController.destroy();
    }

    /** Taps the window's action that was built with the given request code (1 previous, 2 play/pause, 3 next). */
    private void tap(int requestCode) throws Exception {
        // Matches the intent the controller registered by action, package and request code;
        // PendingIntent matching ignores extras, so these are enough to pick it out.
        Intent action = new Intent(mActivity.getPackageName() + ".pip_controller_receiver").setPackage(mActivity.getPackageName());
        // FLAG_NO_CREATE returns null instead of creating one when no matching PendingIntent
        // exists, so send() then throws and the test fails.
        PendingIntent.getBroadcast(mActivity, requestCode, action, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        // Runs the queued broadcast delivery on the main looper before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pipWindowControlsReachThePlayer() throws Exception {
        // Enters picture-in-picture so the three window actions exist and isInPipMode reports
        // true.
        PipController.enterPip(mActivity, true, true, false, true);
        assertTrue(PipController.isInPipMode());
        tap(2);
        tap(3);
        // no previous episode: its action is there but does nothing
        tap(1);
        // Expected sequence: tap(2) gave pause, tap(3) gave next and tap(1) added nothing; no
        // playStateChange entry is recorded either.
        assertEquals("[pause, next]", mEvents.toString());
    }

    @Test
    public void outsideEntryNeedsTheAutoOpenSetting() {
        // With auto-open off, an entry from HOME_CONTEXT must not reach the listener.
        FrameworkPreference.getInstance().setAutoOpenPipPlay(false);
        PipController.remoteEnterPip(PipController.HOME_CONTEXT);
        assertTrue(mEvents.isEmpty());
        // the player's own pip button is not an outside entry
        PipController.remoteEnterPip(PipController.DEFAULT_CONTEXT);
        assertEquals("[enter]", mEvents.toString());
        FrameworkPreference.getInstance().setAutoOpenPipPlay(true);
        PipController.remoteEnterPip(PipController.HOME_CONTEXT);
        // Once the setting is on, the same HOME_CONTEXT entry adds a second enter.
        assertEquals("[enter, enter]", mEvents.toString());
    }
}
