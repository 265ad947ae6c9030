/*
 * Extends the small-video player contract with preview, resume and pause-or-continue controls, and
 * with setters for the IMediaPlayer prepared, completion, info and error listeners.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import com.pritenor.videoplayer.media.IMediaPlayer;

public interface ISmallVideoView extends ISmallMediaPlayer {
    void preview(String duration);

    void resume();

    void pauseOrContinue(boolean explicitly);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);
}
