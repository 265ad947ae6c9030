package com.pritenor.video.common.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Tells whether the screen is also shown on another display, such as a wireless (cast) screen.
 */
public class DisplayInformationFetcher {

    public static boolean isWifiDisplayConnected(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }
}
