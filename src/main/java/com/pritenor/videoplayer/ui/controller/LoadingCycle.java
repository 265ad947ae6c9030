/*
 * The constructor builds the loading view and adds it over the whole root; after that each
 * IVideoLifeCycle callback is passed unchanged to the view, so this object can be added to a
 * VideoCycleManager like any other listener. The URI and the explicit show, hide and isLoading
 * calls go to the same view, which keeps all the loading state.
 */
package com.pritenor.videoplayer.ui.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.videoview.IVideoView;

/**
 * Puts a PlayerLoadingView over a page's root and passes it the playback events.
 */
public class LoadingCycle implements IVideoLifeCycle {
    /**
     * Created once in the constructor and kept for this object's lifetime.
     */
    private final PlayerLoadingView mLoadingView;

    public LoadingCycle(FrameLayout root) {
        mLoadingView = PlayerLoadingView.fromXml(root, root.getContext());
        // Full size in both directions, and added after the root's existing children, so a
        // FrameLayout draws it above them.
        root.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Each cycle starts with the default loading type; callers can change it through the view
        // returned by getLoadingView.
        mLoadingView.setLoadingType(PlayerLoadingView.LOADING_TYPE_DEFAULT);
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public void setUri(BaseUri uri) {
        mLoadingView.setUri(uri);
    }

    public void showLoading(String text) {
        mLoadingView.showLoading();
    }

    public void hideLoading() {
        mLoadingView.hideLoading();
    }

    public boolean isLoading() {
        return mLoadingView.isLoading();
    }

    /**
     * From here on each callback forwards its arguments to the loading view with no other work.
     */
    @Override
    public void onEpLoadingStart() {
        mLoadingView.onEpLoadingStart();
    }

    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        mLoadingView.onVideoLoadingStart(videoView);
    }

    @Override
    public void onCpPluginInstallStart(String name) {
        mLoadingView.onCpPluginInstallStart(name);
    }

    @Override
    public void onCpPluginInstallEnd() {
        mLoadingView.onCpPluginInstallEnd();
    }

    @Override
    public void onPrepared(IVideoView videoView) {
        mLoadingView.onPrepared(videoView);
    }

    @Override
    public void onAdsPlayStart(IVideoView videoView) {
        mLoadingView.onAdsPlayStart(videoView);
    }

    @Override
    public void onAdsPlayEnd(IVideoView videoView) {
        mLoadingView.onAdsPlayEnd(videoView);
    }

    @Override
    public void onBufferingStart(IVideoView videoView) {
        mLoadingView.onBufferingStart(videoView);
    }

    @Override
    public void onBufferingPercent(IVideoView videoView, int percent) {
        mLoadingView.onBufferingPercent(videoView, percent);
    }

    @Override
    public void onBufferingEnd(IVideoView videoView) {
        mLoadingView.onBufferingEnd(videoView);
    }

    @Override
    public void onCompletion(IVideoView videoView) {
        mLoadingView.onCompletion(videoView);
    }
}
