package com.pritenor.videoplayer.videoview;

import com.pritenor.videoplayer.media.DuoKanPlayer;

/**
 * A video view that hands out its player, so the container can stop and release it on close.
 */
public interface SdkVideoView extends IVideoView {
    DuoKanPlayer getPlayer();
}
