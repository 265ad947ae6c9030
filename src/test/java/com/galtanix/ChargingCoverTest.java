/*
 * Checks the charging cover end to end under Robolectric. The test sets up a wallpaper provider
 * and a sticky charging battery state, starts MiFGService with the charger plug-in action while
 * the screen is off, and then builds the activity that the service launched. The cover must show
 * the wallpaper's caption and picture, the content pane and the clock. A click on the unlock area
 * must finish the cover and broadcast the secure keyguard action.
 */
package com.galtanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.stubserver.LockWallpaperProvider;
import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargingCoverTest {

    @Test
    public void chargerPluggedWithScreenOff_showsCoverWithWallpaperClockAndUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, "", false);
        CoreServerTestSupport.resetRouter();
        // Registers the wallpaper provider under the authority the app queries, so the cover has a
        // caption and a picture link to load.
        Robolectric.setupContentProvider(LockWallpaperProvider.class, MiFGEnvironment.CONTENT_AUTHORITY);
        // Sticky, so any later read of the current battery state sees the phone charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        Robolectric.buildService(MiFGService.class, new Intent(MiFGService.ACTION_CHARGER_PLUGIN))
                .create().startCommand(0, 1);
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        // Advances three seconds of fake time so delayed posts run, then drains every looper and
        // the main one again, since background work may post back to main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started activity instead of launching it, so the test builds it
        // itself below.
        Intent cover = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), cover.getComponent().getClassName());

        ChargingActivity activity = Robolectric.buildActivity(ChargingActivity.class, cover).setup().get();
        assertEquals("Harbour at dawn", ((TextView) activity.findViewById(R.id.player_pager_title)).getText().toString());
        // the wallpaper's picture, which the provider links on the stand-in server, is loaded under its caption
        ImageView picture = activity.findViewById(R.id.front_cover_img);
        // The picture arrives asynchronously, so this polls until a drawable is set before
        // asserting.
        CoreServerTestSupport.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertTrue(activity.findViewById(R.id.player_pager_content).isShown());
        assertTrue(activity.findViewById(R.id.lock_screen_digital_clock).isShown());
        activity.findViewById(R.id.unLock_container).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "xiaomi.intent.action.SHOW_SECURE_KEYGUARD".equals(i.getAction())));
    }
}
