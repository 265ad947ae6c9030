/*
 * Callbacks an inline player receives while an ad plays: start, time, duration, preparation,
 * timeout, display and end.
 */
package com.pritenor.video.core.feature.inlineplay.ui.controller;

/**
 * inline 广告播放回调
 */

public interface InlineAdListener {

    void onAdsPlayStart();

    void onAdsTimeUpdate(int currentTime);

    void onAdsDuration(int duration);

    void onAdsPlayEnd();

    void onAdPrepared();

    void onAdPrepareTimeout();

    void onAdShow();

}
