/*
 * Declares the playback operations a controller drives. These cover data sources, start and pause,
 * position and buffering queries, capability checks, play ratio and resolution, ad state, and
 * handing playback to a cast device.
 */
package com.pritenor.videoplayer.media;

import android.net.Uri;

import com.milink.api.v1.IMilinkClientManager;

import java.util.List;
import java.util.Map;

/**
 * Playback control the controllers drive: play state, position, ratio, resolution and casting.
 */
public interface MediaPlayerControl {
    void setDataSource(String path);

    void setDataSource(String path, Map<String, String> headers);

    void setDataSource(String path, int offset, Map<String, String> headers);

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    /**
     * The parameter is named msec, and values from getCurrentPosition are passed back here to
     * seek.
     */
    void seekTo(int msec);

    boolean isPlaying();

    boolean isInPlaybackState();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    boolean canBuffering();

    boolean canChangePlayRatio();

    /**
     * The boolean reports whether the ratio was applied; VideoFragment.setPlayRatio ignores it.
     */
    boolean setPlayRatio(float ratio);

    float getCurrentRatio();

    boolean isAirkanEnable();

    Uri getUri();

    boolean isAdsPlaying();

    /**
     * VideoFragment uses -1 in place of this value when it has no view.
     */
    int getCurrentResolution();

    List<Integer> getSupportedResolutions();

    void setResolution(int resolution);

    ICastControl getCastControl();

    /**
     * Starts playback on the device given by deviceId through the supplied client manager and
     * source type.
     */
    void startMilinkPlay(IMilinkClientManager milinkManager, String deviceId, int milinkSourceType);

    int supportCastType();

    boolean supportPrepare();

    void close();
}
