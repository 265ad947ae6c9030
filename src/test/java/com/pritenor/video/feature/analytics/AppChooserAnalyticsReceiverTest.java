/*
 * Sends two broadcasts to the app's own package and then idles the main looper so registered
 * receivers run. The first is an item-select with chooser id, selected item, type and display
 * package list; the second is a shown action with no extras. It then reads StatisticsUtils2's
 * private mCacheEntityQueue by reflection, because statistics were never started and reported
 * events wait there. Exactly one event, built from the select broadcast, must be queued.
 */
package com.pritenor.video.feature.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;

/** The app-chooser broadcast is recorded as an event (queued until statistics start); one without an id is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppChooserAnalyticsReceiverTest {

    @Test
    public void selectIsRecordedAndIdlessDropped() {
        Application app = RuntimeEnvironment.getApplication();
        Intent select = new Intent(AppConfig.APPLICATION_ID + ".action_app_chooser_item_select")
                .setPackage(app.getPackageName())
                .putExtra("chooserId", 3).putExtra("selectedItem", 1).putExtra("selectedType", "once")
                .putStringArrayListExtra("displayPackages", new ArrayList<>(Arrays.asList("other", AppConfig.APPLICATION_ID)));
        app.sendBroadcast(select);
        app.sendBroadcast(new Intent(AppConfig.APPLICATION_ID + ".action_app_chooser_shown").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        Queue<StatisticsEntity> queue = ReflectionHelpers.getField(StatisticsUtils2.getInstance(), "mCacheEntityQueue");
        // One event from two broadcasts means the shown broadcast, which carries no chooserId,
        // added nothing.
        assertEquals(1, queue.size());
        StatisticsEntity event = queue.peek();
        // The key contains the selectedType "once" between its prefix and "click".
        assertEquals("appcs_once_click", event.getEventKey());
        // The name is the app's own id, entry 1 of displayPackages counting from zero, matching
        // selectedItem 1.
        assertEquals(AppConfig.APPLICATION_ID, event.getParams().get("name"));
        assertEquals("appcs_hit", event.getParams().get("from_ref"));
        // The integer extra 3 is stored as the string "3".
        assertEquals("3", event.getParams().get("chooserId"));
        // No from key is set while from_ref is; version is only checked for presence, not value.
        assertNull(event.getParams().get("from"));
        assertTrue(event.getParams().containsKey("version"));
    }
}
