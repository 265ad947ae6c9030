/*
 * Commands and queries for controlling playback from outside the fragment; OnlineVideoObjectProxy
 * implements it by forwarding to an IVideoFragment.
 */
package com.pritenor.videoplayer.main;

import com.pritenor.videoplayer.engine.model.BaseUri;

import java.util.List;

public interface VideoProxy {
    public void playNext();

    /**
     * Takes an episode index and a source string, handed on as IVideoFragment.playEpisode
     * arguments.
     */
    public void playCi(int ci, String sourceNum);

    public void exitPlayer();

    public void hideController();

    public void setForceFullScreen(boolean forceFullScreen);

    public void requestAudioFocus(boolean gain);

    public List<Integer> getSupportedResolutions();

    public void changeResolution(int resolution);

    /**
     * The implementation returns -1 when it holds no fragment.
     */
    public int getCurrentResolution();

    public void playUri(BaseUri uri);

    public void showPlayError(int errorType);

    public boolean isShowAlertDlgView();

    public void setPlayRatio(float ratio, int left);
}
