/*
 * Drives SplashFetcher's show-if-necessary check with no ad available and counts dismiss events.
 * The show helper backdates the static last-foreground time by reflection, registers the listener,
 * asks for a splash and advances the main looper by 2 seconds. mEvents collects events across all
 * calls, so each assertion counts from the start of the test. A cold start dismisses at once.
 * Coming back after 2 minutes shows nothing, and coming back after 4 minutes shows the splash
 * again, so the interval lies between those two times.
 */
package com.pritenor.video.core.feature.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** With no ad to show, the splash lets the start go on at once, and shows again only after its interval in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashJobTest {
    /**
     * Shared by every show call in a test; the listener appends one entry per callback.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final SplashFetcher.OnSplashDismissListener mListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            mEvents.add("dismiss");
        }

        @Override
        public void onClick() {
            mEvents.add("click");
        }
    };

    /** The app comes back to the foreground after the given time away (the app's clock is the real one). */
    private void show(Activity activity, Duration away) {
        // With zero the field is left as it is, so the first call acts as a plain start.
        if (!away.isZero()) {
            // Time away becomes a past timestamp in milliseconds: for 4 minutes, now minus 240000.
            ReflectionHelpers.setStaticField(SplashFetcher.class, "onLastAppForegroundTime", System.currentTimeMillis() - away.toMillis());
        }
        SplashFetcher.addOnSplashDismissListener(mListener);
        SplashFetcher.showSplashIfNecessary(activity, false);
        // Runs any main-thread tasks due within the next 2 seconds, such as the splash's delayed
        // dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void withNoAdTheStartGoesOnAndTheIntervalRuleHolds() throws Exception {
        CoreServerTestSupport.start();
        Settings.setOneTimeAccept();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity, Duration.ZERO);
        assertEquals(1, mEvents.size());
        assertFalse(SplashFetcher.isShowing());

        // Two minutes is under the interval, so no splash shows and the count stays at one.
        show(activity, Duration.ofMinutes(2));
        assertEquals(1, mEvents.size());

        // Four minutes is over the interval, so the splash shows again and dismisses again.
        show(activity, Duration.ofMinutes(4));
        assertEquals("[dismiss, dismiss]", mEvents.toString());
        assertFalse(SplashFetcher.isShowing());
    }
}
