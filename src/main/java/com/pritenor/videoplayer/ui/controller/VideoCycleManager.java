/*
 * Listeners are kept in adding order, with nulls and duplicates refused. Each event method loops
 * over a copy of the list and calls the same method on every listener with the same arguments.
 */
package com.pritenor.videoplayer.ui.controller;

import com.pritenor.videoplayer.videoview.IVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each playback event to every added IVideoLifeCycle, in the order they were added.
 */
public class VideoCycleManager implements IVideoLifeCycle {
    private final List<IVideoLifeCycle> mQueue = new ArrayList<>();

    /**
     * A null or already added cycle is ignored, so each cycle gets every event once.
     */
    public void add(IVideoLifeCycle cycle) {
        if (cycle != null && !mQueue.contains(cycle)) {
            mQueue.add(cycle);
        }
    }

    public void remove(IVideoLifeCycle cycle) {
        mQueue.remove(cycle);
    }

    /**
     * After this, events reach no listener until new ones are added.
     */
    public void clearQueue() {
        mQueue.clear();
    }

    /**
     * Looping over a copy lets a listener add or remove cycles while it handles an event without a
     * ConcurrentModificationException; the change applies from the next event.
     */
    private List<IVideoLifeCycle> queue() {
        return new ArrayList<>(mQueue);
    }

    @Override
    public void onEpLoadingStart() {
        for (IVideoLifeCycle c : queue()) {
            c.onEpLoadingStart();
        }
    }

    @Override
    public void onVideoLoadingStart(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onVideoLoadingStart(videoView);
        }
    }

    @Override
    public void onCpPluginInstallStart(String name) {
        for (IVideoLifeCycle c : queue()) {
            c.onCpPluginInstallStart(name);
        }
    }

    @Override
    public void onCpPluginInstallEnd() {
        for (IVideoLifeCycle c : queue()) {
            c.onCpPluginInstallEnd();
        }
    }

    @Override
    public void onPrepared(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onPrepared(videoView);
        }
    }

    @Override
    public void onAdsPlayStart(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onAdsPlayStart(videoView);
        }
    }

    @Override
    public void onAdsPlayEnd(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onAdsPlayEnd(videoView);
        }
    }

    @Override
    public void onBufferingStart(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onBufferingStart(videoView);
        }
    }

    @Override
    public void onBufferingPercent(IVideoView videoView, int percent) {
        for (IVideoLifeCycle c : queue()) {
            c.onBufferingPercent(videoView, percent);
        }
    }

    @Override
    public void onBufferingEnd(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onBufferingEnd(videoView);
        }
    }

    /**
     * Because the copy is taken first, a cycle removed by an earlier listener during this event
     * still receives it.
     */
    @Override
    public void onCompletion(IVideoView videoView) {
        for (IVideoLifeCycle c : queue()) {
            c.onCompletion(videoView);
        }
    }
}
