/*
 * Single-method callback that receives a play URL string.
 */
package com.pritenor.videoplayer.main;

public interface IAutoSwitchSourceListener {
    public void onSwitchSourceListener(final String playUrl);
}
