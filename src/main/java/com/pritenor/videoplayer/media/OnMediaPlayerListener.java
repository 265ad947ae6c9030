/*
 * Declares a source of callbacks for a media player: an implementer hands out one listener for
 * each event, such as prepared, completion, video size, seek, buffering, info and error.
 */
package com.pritenor.videoplayer.media;

public interface OnMediaPlayerListener {
    IMediaPlayer.OnPreparedListener getOnPreparedListener();

    IMediaPlayer.OnCompletionListener getOnCompletionListener();

    IMediaPlayer.OnVideoSizeChangedListener getOnVideoSizeChangedListener();

    IMediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener();

    IMediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener();

    IMediaPlayer.OnInfoListener getOnInfoListener();

    IMediaPlayer.OnErrorListener getOnErrorListener();
}
