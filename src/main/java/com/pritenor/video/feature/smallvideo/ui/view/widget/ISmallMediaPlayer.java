/*
 * Playback contract for small-video players: loading a Uri with a start position, with or without
 * headers and a duration, plus start, pause, seek and queries for duration, position, buffering,
 * pause ability, playback state and audio session.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.net.Uri;

import java.util.Map;

public interface ISmallMediaPlayer {
    void setDataSource(Uri uri, int playSource, int position);

    void setDataSource(Uri uri, Map<String, String> headers, int position, int duration);

    boolean isPreparing();

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int milliseconds);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean isInPlaybackState();

    int getAudioSessionId();
}
