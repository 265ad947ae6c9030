/*
 * Callback that receives play-button state, flagged by whether playback has completed.
 */
package com.pritenor.videoplayer.media;

public interface UpdatePlayButtonState {
    void updatePlayButtonState(boolean isPlayComplete);
}
