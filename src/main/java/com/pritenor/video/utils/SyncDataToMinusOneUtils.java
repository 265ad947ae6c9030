package com.pritenor.video.utils;

/**
 * Hands the app's data to the launcher's minus-one screen, a host program of the device. That host
 * is not part of this build and takes nothing here, so the sync is a plain stand-in that sends
 * nothing.
 */
public class SyncDataToMinusOneUtils {
    private static final SyncDataToMinusOneUtils sInstance = new SyncDataToMinusOneUtils();

    public static SyncDataToMinusOneUtils getInstance() {
        return sInstance;
    }

    public void syncDataToMinusOne() {
    }
}
