/*
 * Declares the contract a caller uses to drive an inline card: the playback calls inherited from
 * IInlinePlayMediaPlayer, plus closing, listener registration, resolution switching, audio focus
 * requests, error display and playing the next item. BaseContainer implements it with mostly
 * default or empty bodies.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import com.pritenor.videoplayer.media.IMediaPlayer;

import java.util.List;

public interface IInlinePlayContainerView extends IInlinePlayMediaPlayer {

    void close();

    void hideController();

    boolean isShowAlertDlgView();

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    IInlinePlayVideoView getVideoView();

    void playNext();

    void playCi(int curVideoPosition, String errTips);

    void changeResolution(int qualityLevel);

    int getCurrentResolution();

    List<Integer> getSupportedResolutions();

    void requestAudioFocus(boolean isAudioFocus);

    void finishPlayer();

    void showErrorDialog(int code);

    void setPlayRatio(float playRatio, int playPosition);
}
