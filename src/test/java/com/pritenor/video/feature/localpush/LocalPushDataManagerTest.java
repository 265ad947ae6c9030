package com.pritenor.video.feature.localpush;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.entity.LocalNotificationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Local push fetches its notice from notice/feed; when nothing newer comes back the cached one is used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushDataManagerTest {

    @Test
    public void fetchesNoticeThenFallsBackToCache() throws Exception {
        CoreServerTestSupport.start();
        List<LocalNotificationEntity> got = new ArrayList<>();
        LocalPushDataManager data = LocalPushDataManager.getInstance();
        data.loadNetOrLocalNotificationData(false, got::add);
        CoreServerTestSupport.waitFor(() -> got.size() == 1);
        assertEquals("Weekend pick", got.get(0).getTitle());
        assertEquals("fv://VideoLong?url=entity/mv3", got.get(0).getTarget());
        assertEquals("Weekend pick", data.getLastFetchNotificationEntity(false).getTitle());

        // The cached notice's timestamp is sent: nothing newer, so the cached notice is delivered.
        data.loadNetOrLocalNotificationData(false, got::add);
        CoreServerTestSupport.waitFor(() -> got.size() == 2);
        assertEquals("Weekend pick", got.get(1).getTitle());
    }
}
