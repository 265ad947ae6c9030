package com.pritenor.video.feature.localpush;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pritenor.video.VApplication;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local push tests start like the app: the stand-in server, VApplication's context, and WorkManager
 * started by the manifest's InitializationProvider, as a device does (Robolectric creates no manifest
 * provider by itself).
 */
public final class LocalPushTestSupport {

    public static Application start() throws Exception {
        Application app = CoreServerTestSupport.start();
        ReflectionHelpers.setStaticField(VApplication.class, "mAppContext", app); // as VApplication.onCreate does
        CoreServerTestSupport.startWorkManager();
        return app;
    }

    /** The sorted states of the push task's work records, e.g. "[CANCELLED, ENQUEUED]". */
    public static String works() throws Exception {
        List<String> states = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(LocalPushWorkManager.TAG_PERIODIC_WORK_REQUEST).get()) {
            states.add(info.getState().name());
        }
        Collections.sort(states);
        return states.toString();
    }

    public static void assertWorks(String expected) throws Exception {
        CoreServerTestSupport.waitFor(() -> works().equals(expected));
        assertEquals(expected, works());
    }
}
