/*
 * Sets up the framework base config, the singleton registry and a named network, then drives the
 * OfflineSettingManager singleton through three checks. It reads the default limit, changes the
 * limit while a listener watches, and asks for the mobile-data reminder with no active network.
 * The listener reads the limit back from the manager itself, so what it records shows the value
 * was already stored when listeners were told.
 */
package com.pritenor.video.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile-data limit for offline downloads: 1 GiB until set, a new limit is stored and
 * announced, and no reminder is asked for without a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineSettingManagerTest {

    @Test
    public void limitIsStoredAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        CoreServerTestSupport.nameNetwork(app);
        OfflineSettingManager manager = OfflineSettingManager.getInstance();
        assertEquals(OfflineSettingManager.LIMIT_SIZE_1, manager.getCurrentSettingLimit());

        final List<Long> seen = new ArrayList<>();
        // The listener receives no value; it reads the limit from the manager, so recording
        // LIMIT_SIZE_2 proves the store happened before the notification.
        manager.addOnSettingChangeListener(() -> seen.add(manager.getCurrentSettingLimit()));
        manager.setCurrentSettingLimit(OfflineSettingManager.LIMIT_SIZE_2);
        // Exactly one entry shows a single set notified the listener once.
        assertEquals(1, seen.size());
        assertEquals(OfflineSettingManager.LIMIT_SIZE_2, (long) seen.get(0));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow's active network info makes the device appear offline, and with no
        // network the reminder must not be asked for.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(manager.isNeedRemindUseMobileNet());
    }
}
