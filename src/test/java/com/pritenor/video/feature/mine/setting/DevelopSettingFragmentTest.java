/*
 * Attaches DevelopSettingFragment to a bare activity after storing the application type and the
 * switch-server setting. It then feeds the server_switch preference a StubServer address through
 * its change listener. The test checks the stored base_url, the unchanged application type, and
 * the URL NetConfig builds.
 */
package com.pritenor.video.feature.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.preference.ListPreference;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Developer settings: picking a server writes base_url, keeps the app type, and NetConfig uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevelopSettingFragmentTest {

    @Test
    public void serverSwitchWritesBaseUrl() throws Exception {
        Application app = CoreServerTestSupport.start();
        VideoDataORM.addSettingSync(app, "key_application_type", "alpha_debug");
        VideoDataORM.addSettingSync(app, "enable_switch_server", "1");
        // AppConfig is initialised only after both settings rows are written.
        SingletonManager.get(AppConfig.class).init(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DevelopSettingFragment fragment = new DevelopSettingFragment();
        // commitNow adds the fragment synchronously, so its preferences can be found right after.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListPreference server = (ListPreference) fragment.findPreference("server_switch");
        assertNotNull(server);
        String stub = StubServer.start();
        // The change listener is called directly with the new value, standing for a user's pick;
        // its boolean result is not checked.
        server.getOnPreferenceChangeListener().onPreferenceChange(server, stub);

        assertEquals(stub, VideoDataORM.getSettingStringValue(app, VideoDataORM.base_url, null));
        assertEquals("alpha_debug", VideoDataORM.getSettingStringValue(app, "key_application_type", null));
        assertEquals("http://" + stub + NetConfig.API, NetConfig.getServerUrl());
    }
}
