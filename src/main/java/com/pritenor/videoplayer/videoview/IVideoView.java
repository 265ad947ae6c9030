/*
 * Declares what a video view offers beyond MediaPlayerControl: switching to a new URL with request
 * headers, reporting the video's size and sample aspect ratio, returning itself as an Android
 * View, and taking the activity pause, resume and destroy, picture-in-picture and layout calls its
 * screen forwards. Player events reach callers through one listener setter per event, alongside a
 * loading listener and an ad listener.
 */
package com.pritenor.videoplayer.videoview;

import android.content.res.Configuration;
import android.view.View;

import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.media.MediaPlayerControl;

import java.util.Map;

/**
 * A video view: playback control plus the listeners, activity life cycle and layout calls a
 * player screen makes on it.
 */
public interface IVideoView extends MediaPlayerControl {
    interface OnVideoLoadingListener {
        void onVideoLoading(IVideoView videoView);

        void onVideoHideLoading(IVideoView videoView);
    }

    void changeDataSource(String url, Map<String, String> headers);

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Numerator of the sample aspect ratio; over getVideoSarDen it gives the pixel shape, e.g. 4
     * over 3 for pixels wider than tall.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    View asView();

    void continuePlay(int position);

    void onActivityPause();

    void onActivityResume();

    void onActivityDestroy();

    void setForceFullScreen(boolean forceFullScreen);

    void requestVideoLayout();

    void setAdsPlayListener(AdsPlayListener adsPlayListener);

    void setOnVideoLoadingListener(OnVideoLoadingListener listener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l);

    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l);

    void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l);

    void onPIPModeChanged(boolean isInPIPMode, Configuration newConfig);

    Object runVideoAction(String action, int what, Object value);

    boolean hasLoadingAfterAd();
}
