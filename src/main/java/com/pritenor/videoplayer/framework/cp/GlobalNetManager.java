/*
 * Checks whether a global network service can be offered, opens that service through a deep link
 * into the VIRTUAL_PACKAGE_NAME app, and logs the user's choice. The checks read two secure
 * settings, the installed package and an A/B preference. Launching is skipped when the package is
 * not installed. The tracked event stores the given value under use_global_service.
 */
package com.pritenor.videoplayer.framework.cp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class GlobalNetManager {
    private GlobalNetManager() {
    }

    public static final String VIRTUAL_SIM_IMSI = "virtual_sim_imsi";
    public static final String MI_SIM_IMSI = "misim_imsi";
    public static final String GLOBAL_SERVICE_INTENT = "misim://router?launchfrom=mi_video&recommendBack=true";
    public static final String VIRTUAL_PACKAGE_NAME = "com.miui.virtualsim";

    public static boolean isMiSimEnabled(Context context) {
        String miSimImsi = Settings.Secure.getString(context.getContentResolver(), MI_SIM_IMSI);
        String virtualSimImsi = Settings.Secure.getString(context.getContentResolver(), VIRTUAL_SIM_IMSI);
        // True only when both secure settings are non-empty and equal, so one missing or the two
        // differing gives false. The emptiness checks run first, so equals is never called on
        // null.
        return !TextUtils.isEmpty(miSimImsi) && !TextUtils.isEmpty(virtualSimImsi) && miSimImsi.equals(virtualSimImsi);
    }

    public static boolean isGNSEnable(Context context) {
        int versionCode = AppUtils.getAppVersionCode(context, VIRTUAL_PACKAGE_NAME);
        boolean vulcanSupport = FrameworkPreference.getInstance().isAbTestGSOpen(context);
        // All three must hold: the deep link resolves in the package, its version code is at least
        // 541, and the A/B preference is on.
        return AppUtils.haveAppSupportDeepLink(context, VIRTUAL_PACKAGE_NAME, GLOBAL_SERVICE_INTENT)
                && versionCode >= 541
                && vulcanSupport;
    }

    public static void recordUserAction(String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("use_global_service", value);
        TrackerUtils.trackMiDev("v2_user", "key_global_service", map);
    }

    public static void gotoGlobalNetService(Context context) {
        if (AppUtils.isPackageInstalled(context, VIRTUAL_PACKAGE_NAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GLOBAL_SERVICE_INTENT));
            // NEW_TASK lets this start from a non-Activity context, which Android otherwise
            // rejects.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
