/*
 * Callbacks reporting ad playback start, end, duration and position updates.
 */
package com.pritenor.videoplayer.media;

public interface AdsPlayListener {

    public void onAdsPlayStart();

    public void onAdsPlayEnd();

    public void onAdsDuration(int duration);

    public void onAdsTimeUpdate(int position);
}
