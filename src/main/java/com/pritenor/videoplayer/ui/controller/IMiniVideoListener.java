/*
 * Single-method callback that passes a listener a boolean mini-video state.
 */
package com.pritenor.videoplayer.ui.controller;

public interface IMiniVideoListener {
    void onMiniVideoCallback(boolean isMiniVideo);
}
