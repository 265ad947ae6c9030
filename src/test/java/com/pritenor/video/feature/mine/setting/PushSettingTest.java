/*
 * Opens push settings from the settings screen and toggles its two check boxes. Each time, the
 * page is reopened from the same intent, so the boxes show what was stored. Turning MiPush off
 * also unchecks local push, and turning it back on checks it again. Local push can then be turned
 * off on its own. VApplication's static context is set before anything runs.
 */
package com.pritenor.video.feature.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.localpush.PushSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Settings -> push settings: switching MiPush off forces local push off and remembers it; both persist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSettingTest {

    @Test
    public void pushSwitchesPersist() throws Exception {
        Application app = CoreServerTestSupport.start();
        ReflectionHelpers.setStaticField(VApplication.class, "mAppContext", app); // as VApplication.onCreate does
        Settings.setMiPushOn(app, true);
        PushSwitch.getInstance().setPushUserSwitch(true);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.v_push_setting).performClick();
        // getNextStartedActivity pops the intent the click recorded; it is kept and reused to
        // build the push page each time.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), next.getComponent().getClassName());

        PreferenceFragment push = open(next);
        // Local push starts checked because the user switch was set to true before the page
        // opened.
        assertTrue(box(push, "receive_local_push").isChecked());
        click(box(push, "receive_mipush"));
        assertFalse(Settings.isMiPushOn(app));
        assertFalse(box(push, "receive_local_push").isChecked());

        // A new activity built from the same intent reads state again, so the unchecked boxes show
        // that both values were stored.
        push = open(next);
        assertFalse(box(push, "receive_mipush").isChecked());
        assertFalse(box(push, "receive_local_push").isChecked());
        click(box(push, "receive_mipush"));
        assertTrue(Settings.isMiPushOn(app));
        assertTrue(box(push, "receive_local_push").isChecked());
        click(box(push, "receive_local_push"));
        assertFalse(Settings.isLocalPushOn(app));
        // Read on a freshly opened page, so the off state comes from storage and not from the open
        // page.
        assertFalse(box(open(next), "receive_local_push").isChecked());
    }

    /**
     * executePendingTransactions forces any pending fragment transaction to run, so
     * findFragmentById can find the fragment in v_fragment_layout.
     */
    private static PreferenceFragment open(Intent intent) {
        Activity activity = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.v_fragment_layout);
    }

    private static CheckBoxPreference box(PreferenceFragment fragment, String key) {
        return (CheckBoxPreference) fragment.findPreference(key);
    }

    /** What a tap does: the box toggles itself, then its click listener runs. */
    private static void click(CheckBoxPreference box) {
        box.setChecked(!box.isChecked());
        box.getOnPreferenceClickListener().onPreferenceClick(box);
    }
}
