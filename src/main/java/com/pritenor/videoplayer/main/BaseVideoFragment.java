/*
 * Gives a playback fragment a no-op default for every operation, so subclasses override only what
 * they use.
 */
package com.pritenor.videoplayer.main;

import android.view.KeyEvent;
import android.view.View;

import com.pritenor.video.framework.impl.IUpdatePlayPop;
import com.pritenor.videoplayer.engine.VideoPlayContext;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.ui.dialog.playError.RecommendData;
import com.pritenor.videoplayer.videoview.IVideoView;
import com.pritenor.videoplayer.videoview.MiAdsVideoView;

/**
 * 为播放Fragment提供空的默认实现，子类只需重写需要的方法
 */
public class BaseVideoFragment extends BaseFragment {

    /**
     * Nothing in this class assigns these fields, so their getters return null unless a subclass
     * sets them.
     */
    protected VideoPlayContext mPlayContext;
    protected IVideoView mVideoView;

    public BaseVideoFragment() {
    }

    public IVideoView getVideoView() {
        return mVideoView;
    }

    public VideoPlayContext getPlayContext() {
        return mPlayContext;
    }

    /**
     * Defaults to false, so callers see no detail-screen handling unless a subclass overrides
     * this.
     */
    public boolean backDetailScreen() {
        return false;
    }

    public void setRecommendData(RecommendData data) {
    }

    public void handleDetailDataFail() {
    }

    public void setUiSyncInterface(BaseInnerPlayer.UISyncInterface uiSyncInterface) {
    }

    public void setVideoPlayListener(IVideoPlayListener listener) {
    }

    public void playSwitch(VideoPlayContext playContext) {
    }

    public void endVideoPlay() {
    }

    public void clearVideoView() {
    }

    public void setLoadingType(int type) {
    }

    public void setAdBullyScreenListener(MiAdsVideoView.AdBullyScreenListener listener) {
    }

    public void setTvPop(IUpdatePlayPop playPop) {
    }

    public void updateVideoData() {
    }

    public void showLoadPosterImage(String url) {
    }

    public void playInnerVideo(VideoPlayContext playContext) {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    /**
     * Returns null by default, so callers must handle a fragment with no controller view.
     */
    public View getMediaController() {
        return null;
    }

    public void setWindowStyle(boolean status) {
    }

    /**
     * Defaults to false, so no alert view counts as shown unless a subclass reports one.
     */
    public boolean isShowAlertDlgView() {
        return false;
    }

    public void showErrorDialog(int errorCode) {
    }

    public void play(BaseUri uri) {
    }

    /**
     * Returns false by default, so a caller gets false for every key event until a subclass
     * overrides this.
     */
    public boolean onKeyDown(KeyEvent event) {
        return false;
    }
}
