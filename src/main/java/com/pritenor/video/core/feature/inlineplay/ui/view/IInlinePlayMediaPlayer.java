/*
 * The minimal playback contract that IInlinePlayContainerView builds on: set a source, seek, query
 * state, start and pause.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

public interface IInlinePlayMediaPlayer {
    void setDataSource(String path);

    void seekTo(int msec);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    boolean canPause();

    boolean isInPlaybackState();

    boolean isPreparing();

    void pause();

    void start();
}
