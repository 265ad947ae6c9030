/*
 * A play context for casting that holds no content logic of its own. attachLocalFragment links it
 * to a local context and copies that context's uri. After that, the view factory, episode loader,
 * titles, play-history load and save, and episode switching are all delegated to the local
 * context. The local context must be attached before any delegating method runs, because each one
 * dereferences it.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.widget.FrameLayout;

import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.videoview.VideoViewFactory;

/**
 * The play context while casting: the video, loader and titles stay those of the local play
 * context it was made from.
 */
public class MilinkContext extends VideoPlayContext {
    private VideoPlayContext mLocalContext;

    public MilinkContext(Context context, FrameLayout anchor) {
        super(context, anchor);
    }

    public void attachLocalFragment(VideoPlayContext localContext) {
        mLocalContext = localContext;
        // Takes the local context's current uri once, at attach time.
        setUri(localContext.getUri());
    }

    public VideoPlayContext getLocalPlayContext() {
        return mLocalContext;
    }

    public MediaPlayerControl getLocalPlayer() {
        // Returns the local context's player, not one belonging to this context.
        return mLocalContext.getPlayer();
    }

    @Override
    public VideoViewFactory getVideoViewFactory(BaseUri uri) {
        return mLocalContext.getVideoViewFactory(uri);
    }

    @Override
    public UriLoader getVideoInfoLoader() {
        return mLocalContext.getVideoInfoLoader();
    }

    @Override
    public CharSequence getVideoTitle() {
        return mLocalContext.getVideoTitle();
    }

    @Override
    public CharSequence getVideoSubtitle() {
        return mLocalContext.getVideoSubtitle();
    }

    @Override
    protected int onLoadPlayHistoryOffset(PlayHistoryManager playMgr) {
        // History is both loaded and saved through the same local context, so a position saved
        // while casting is the one a later load returns, and vice versa.
        return mLocalContext.onLoadPlayHistoryOffset(playMgr);
    }

    @Override
    protected void onSavePlayHistory(PlayHistoryManager playMgr, boolean hasDataSource) {
        mLocalContext.onSavePlayHistory(playMgr, hasDataSource);
    }

    @Override
    public void onVideoSwitchEpisode(VideoProxy videoProxy, int index) {
        // The switch runs in the local context with the proxy passed here.
        mLocalContext.onVideoSwitchEpisode(videoProxy, index);
    }
}
