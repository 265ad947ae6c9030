/*
 * Tells whether the device runs at or above a fixed Android API level by comparing
 * Build.VERSION.SDK_INT with a constant; each method stands alone and keeps no state.
 */
package com.pritenor.video.framework.utils;

import android.os.Build;

/**
 * equalAPI_N: the device runs API level N or later.
 */
public class SDKUtils {

    /**
     * Each check uses >=, so on API 24, for example, this method and every lower-level one return
     * true while the 25 and later ones return false.
     */
    public static boolean equalAPI_9_GINGERBREAD() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean equalAPI_11_HONEYCOMB() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean equalAPI_16_JELLY_BEAN() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean equalAPI_17_JELLY_BEAN_MR1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean equalAPI_19_KITKAT() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean equalAPI_21_LOLLIPOP() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean equalAPI_22_LOLLIPOP_MR1() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean equalAPI_23_MARSHMALLOW() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean equalAPI_24_NOUGAT() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean equalAPI_25_NOUGAT() {
        return Build.VERSION.SDK_INT >= 25;
    }

    public static boolean equalAPI_26_OREO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean equalAPI_28_P() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * API 29 is Android 10.
     */
    public static boolean equalAPI_29_Q() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
