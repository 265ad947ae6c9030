/*
 * VideoCycleManager relays each of these calls to all its added listeners, and LoadingCycle passes
 * each one on to its loading view.
 */
package com.pritenor.videoplayer.ui.controller;

import com.pritenor.videoplayer.videoview.IVideoView;

/**
 * Playback events a player page passes on to its controllers and loading views.
 */
public interface IVideoLifeCycle {
    void onEpLoadingStart();

    void onVideoLoadingStart(IVideoView videoView);

    void onCpPluginInstallStart(String name);

    void onCpPluginInstallEnd();

    void onPrepared(IVideoView videoView);

    void onAdsPlayStart(IVideoView videoView);

    void onAdsPlayEnd(IVideoView videoView);

    void onBufferingStart(IVideoView videoView);

    void onBufferingPercent(IVideoView videoView, int percent);

    void onBufferingEnd(IVideoView videoView);

    void onCompletion(IVideoView videoView);
}
