/*
 * Extends the engine's player to remember two things callers can query later: whether release has
 * been called, and which info listener was last set. The info listener is copied into a nested
 * holder before it is passed to the superclass, so getMediaPlayerListener exposes it.
 */
package com.pritenor.videoplayer.media;

import android.content.Context;

import com.pritenor.videoplayer.engine.model.MiMediaPlayer;

/**
 * The player behind DuoKanVideoView: the engine adapter plus the released flag and the listeners
 * it was given.
 */
public class DuoKanPlayer extends MiMediaPlayer {
    private final MediaPlayerListener mMediaPlayerListener = new MediaPlayerListener();
    private boolean mReleased = false;

    public DuoKanPlayer(Context context) {
        super(context);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayerListener.mOnInfoListener = listener;
        super.setOnInfoListener(listener);
    }

    @Override
    public void release() {
        // The flag is set before super.release, so it is already true even if that call throws.
        mReleased = true;
        super.release();
    }

    public boolean isReleased() {
        return mReleased;
    }

    public MediaPlayerListener getMediaPlayerListener() {
        return mMediaPlayerListener;
    }

    public static class MediaPlayerListener {
        /**
         * Null until setOnInfoListener is first called; only info listeners are recorded here.
         */
        private OnInfoListener mOnInfoListener;

        public OnInfoListener getOnInfoListener() {
            return mOnInfoListener;
        }
    }
}
