package com.pritenor.video;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The host here is the MIUI phone the app is built for: before each test's Application starts, Robolectric's
 * device carries the MIUI version property a MIUI 12 phone has, which MiuiUtils.isMIUI() reads. The app then
 * signs in with the system account as on that phone. Robolectric finds this plugin through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin and resets the device's
 * properties after each test.
 */
public class MiuiHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
    }
}
