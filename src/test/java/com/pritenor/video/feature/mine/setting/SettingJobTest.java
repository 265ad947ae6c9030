/*
 * Builds a fresh SettingActivity before each case, with VApplication's static context set first,
 * and exercises its rows through clicks. Clear cache is checked through a file placed in
 * NetConfig's cache directory and through the toast. About and message settings are checked
 * through the intents they start, which are then built into activities. The last case declines the
 * agreement dialog shown by the freshly built settings screen, then builds the screen again and
 * expects a new dialog.
 */
package com.pritenor.video.feature.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Settings screen: clear cache empties the cache and says so; About opens the about page; message settings persist;
 * refusing the agreement there closes the screen and stores no consent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingJobTest {
    /**
     * Both fields are set in setUp and serve one case only, because JUnit creates a new instance
     * for each test.
     */
    private Application app;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        app = CoreServerTestSupport.start();
        ReflectionHelpers.setStaticField(VApplication.class, "mAppContext", app); // as VApplication.onCreate does
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void clearCacheDeletesFiles() throws Exception {
        // mkdirs creates the cache directory in case it does not exist yet, and createNewFile must
        // return true, so the file is new.
        File cached = new File(NetConfig.getCacheDir(), "entry");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.v_clear_cache).performClick();
        // Waiting for the toast first means the file check runs only after the screen has reported
        // the clear.
        CoreServerTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensAboutPage() {
        settings.findViewById(R.id.v_about).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // Only the start of the version text is pinned: it must begin with the app name.
        assertTrue(((TextView) about.findViewById(R.id.v_about_version)).getText().toString()
                .startsWith(app.getString(R.string.app_name)));
    }

    @Test
    public void unreadMessageSettingPersists() {
        // The started intent is popped next, and unread() builds MessageSettingActivity from it
        // twice.
        VUtils.getInstance().openLink(settings, "fv://MessageSetting", null, null, null, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        CheckBoxPreference unread = unread(next);
        assertTrue(unread.isChecked());
        unread.setChecked(false);
        // setChecked does not fire the change listener, so the listener is called by hand with
        // false to store the choice.
        unread.getOnPreferenceChangeListener().onPreferenceChange(unread, false);
        assertFalse(CPreference.getInstance().getMessageCenterUnreadSetting());
        assertFalse(unread(next).isChecked());
    }

    @Test
    public void refusingTheAgreementClosesSettingsAndAsksAgainNextTime() {
        // The latest dialog is the agreement shown when setUp built the settings screen.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.v_dialog_exit_btn).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(settings.isFinishing());
        assertFalse(Settings.isUserDeclarationAccepted(app));

        // A second screen, built with the system app-settings action, must show a different dialog
        // that is visible, so the refusal was not stored as consent.
        Robolectric.buildActivity(SettingActivity.class, new Intent("miui.intent.action.APP_SETTINGS")).setup();
        assertTrue(ShadowDialog.getLatestDialog() != agreement && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the message settings page from the intent, forces its fragment transaction to run,
     * and returns the unread_message box, so each call reads stored state anew.
     */
    private static CheckBoxPreference unread(Intent intent) {
        Activity activity = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        activity.getFragmentManager().executePendingTransactions();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.v_fragment_layout);
        return (CheckBoxPreference) fragment.findPreference("unread_message");
    }
}
