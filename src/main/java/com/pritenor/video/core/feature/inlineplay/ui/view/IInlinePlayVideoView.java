/*
 * Extends MediaPlayerControl for the video view that a container hands out from getVideoView. It
 * adds setters for outer error, completion, prepared and info listeners, a forced full-screen
 * switch, a layout request and a preparing-state query.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.media.MediaPlayerControl;

public interface IInlinePlayVideoView extends MediaPlayerControl {
    void setOutOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOutOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOutOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setForceFullScreen(boolean isForceFullScreen);

    void requestVideoLayout();

    boolean isPreparing();
}
