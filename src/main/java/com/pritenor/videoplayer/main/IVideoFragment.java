/*
 * Operations a playback fragment exposes; OnlineVideoObjectProxy forwards VideoProxy calls to
 * these methods.
 */
package com.pritenor.videoplayer.main;

import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.videoview.IVideoView;

public interface IVideoFragment {
    public void play(final BaseUri dataSource);

    public void playNext(boolean showTips);

    public void changeResolution(int resolution);

    /**
     * Receives the episode index and source string exactly as VideoProxy.playCi gets them.
     */
    public void playEpisode(int ci, String sourceNum);

    public int getCurrentResolution();

    public IVideoView getVideoView();

    /**
     * The boolean result is dropped by OnlineVideoObjectProxy.requestAudioFocus.
     */
    public boolean requestAudioFocus(boolean gain);

    public void finish();

    public void showErrorDialog(int errorType);

    public boolean isShowAlertDlgView();

    public void hideController();

    public void setPlayRatio(float ratio, int left);
}
