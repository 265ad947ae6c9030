/*
 * Notified whenever the player state changes, with the previous and current state values.
 */
package com.pritenor.video.core.feature.inlineplay.interfaces;

public interface IVideoPlayListener {

    void onStateChanged(int preState, int currentState);

}
