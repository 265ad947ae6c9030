/*
 * Shared keys for launch and play-source tracking, download vendor names, a broadcast action, and
 * the offline download folder used across the app.
 */
package com.pritenor.video.common.model;

import android.os.Environment;

import com.pritenor.video.framework.FrameworkApplication;

public class Constants {
    public static String Offline_Dir;
    public static final String LAUNCH_FROM = "launch";
    public static final String PLAY_FROM = "pfrom";
    public static final String REF = "ref";
    public static final String PFROM_FAVOR_PAGE = "favor";
    public static final String PFROM_HISTORY_PAGE = "history";
    public static final String PFROM_COMMON_PAGE = "common";
    public static final String PFROM_OFFLINE_PAGE = "offline";
    public static final String PFROM_AUTO_NEXT = "auto_next";
    public static final String PFROM_USER_CLICK = "user_click";
    public static final String PFROM_USER_NEXT = "user_next";
    public static final String PFROM_USER_PREVIOUS = "user_previous";
    public static final String EXPIRED_UPGRADE_BROADCAST = "com.pritenor.video_force_upgrade";
    public static final String Miui_Video_Dir = "MIUI/Video/files/";

    public static final int ONE_NUM = 1;
    public static final int TWO_NUM = 2;

    public static final String DOWNLOAD_VENDOR_INNER = "inner";
    public static final String DOWNLOAD_VENDOR_SYSTEM = "system";

    public static final String MidaviaBossSender = "midavia";

    static {
        // Runs once when the class loads. If the application context is not set yet, Offline_Dir
        // stays null and is never computed again, so this class must first be touched after the
        // application is up.
        if (FrameworkApplication.getAppContext() != null) {
            // The folder is the app-specific Downloads directory plus "/offline/", so callers can
            // append a file name directly.
            Offline_Dir = FrameworkApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/offline/";
        }
    }

    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
}
