package com.pritenor.video.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.pritenor.video.framework.utils.DateUtils;
import com.pritenor.video.framework.utils.PopupUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The framework's settings file and resources, through the app's manifest and resource APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class FrameworkPreferenceTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(mApp, 0, null, false, null, false);
    }

    @Test
    public void storedValueIsReadBackFromTheFile() {
        new FrameworkPreference().setLaunchTime(1234L);

        assertEquals(1234L, new FrameworkPreference().getLaunchTime());
        assertEquals(1234L, mApp.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getLong("KEY_LAUNCH_TIME", 0));
        assertEquals("com.pritenor.video", mApp.getPackageName());
    }

    @Test
    public void memoryValueIsNotStored() {
        FrameworkPreference preference = new FrameworkPreference();
        preference.setMemoryValue("key", "value");

        assertEquals("value", preference.getMemoryStringValue("key"));
        assertEquals("", new FrameworkPreference().getMemoryStringValue("key"));
    }

    @Test
    public void relativeTimeReadsTheFrameworkStrings() {
        long now = System.currentTimeMillis();

        assertEquals("Just now", DateUtils.getRelativeTimeFormatText(now));
        assertEquals("3 minutes ago", DateUtils.getRelativeTimeFormatText(now - 3 * 60000 - 1000));
    }

    @Test
    public void aPopupWithoutParentShowsInItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View tip = new View(activity);
        PopupUtils popup = new PopupUtils();
        popup.addPopupView("tip", tip, 10, 10, false, 0);
        assertTrue(popup.show("tip", null, Gravity.TOP, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isAttachedToWindow());
    }
}
