/*
 * Rejects clicks arriving within 500 ms of the previous click.
 */
package com.pritenor.video.feature.smallvideo.utils;

import com.pritenor.video.framework.log.LogUtils;

public class QuickClickChecker {

    private final static String TAG = "QuickClickChecker";
    private long mClickTime;

    public boolean isTooQuick() {
        long currentTime = System.currentTimeMillis();
        // The timestamp updates on both branches, so clicks 400 ms apart keep being rejected; the
        // first call passes since mClickTime starts at 0.
        if (currentTime - mClickTime > 500) {
            mClickTime = currentTime;
            return false;
        } else {
            LogUtils.i(TAG, "click is too quick, abort");
            mClickTime = currentTime;
            return true;
        }
    }

}
