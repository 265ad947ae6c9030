/*
 * Wraps one media player behind a small state machine so callers may call start, pause and seekTo
 * at any time: requests made before the player is prepared are kept (a start flag, a resume
 * position) and applied by the prepared callback. openVideo builds a new player for each source
 * and release tears it down, resetting state but keeping the resume position, so saving the
 * position on surface loss lets the next open resume there. The surface callback and openVideo
 * both hand the surface to the player, so surface and source may arrive in either order. Video
 * size reports trigger a layout, where onMeasure scales the frame.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.engine.model.MiMediaPlayer;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * The small-video player view: one player drawing into this TextureView. The player is opened as
 * soon as a source is set and gets the surface whenever it is available. Scale type 2 fits the
 * video inside the view, 3 crops it to fill the view.
 */
public class TextureVideoView extends TextureView implements ISmallMediaPlayer {
    private static final String TAG = "TextureVideoView";

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState; the other three make player calls be skipped or deferred.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    /**
     * Set when start is asked for before the player is ready; the prepared callback reads it, and
     * release and pause clear it.
     */
    private boolean mStartWhenPrepared;
    private IMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    private Map<String, String> mHeaders;
    /**
     * Milliseconds to seek to once prepared; set by seekTo while not ready and by surface loss,
     * cleared by rePlay and clearPos.
     */
    private int mResumeProgress;
    /**
     * Last value from the buffering callback; it is not reset when a new source is opened.
     */
    private int mBufferPercentage;
    /**
     * 2 fits the whole frame, 3 crops to fill; onMeasure treats any value other than 3 as fit.
     */
    private int mScaleType = 2;
    /**
     * Both stay 0 until the player reports a size, and onMeasure skips scaling while either is 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered in the constructor so no surface event can arrive before the listener is in
        // place.
        setSurfaceTextureListener(mSurfaceTextureListener);
    }

    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the texture so the player can draw into it; kept so a player created later in
            // openVideo also gets it.
            mSurface = new Surface(surface);
            // A source set before the surface existed already has a player waiting; this attaches
            // the surface to it.
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The position is kept so that the next setDataSource resumes from it.
            if (isInPlaybackState()) {
                mResumeProgress = mMediaPlayer.getCurrentPosition();
            }
            // Releases the player before its surface so it stops drawing into a Surface that is
            // about to go away.
            release();
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /** Leaving the window ends playback as the surface's end does; a view never drawn gets no such call. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSurface == null) {
            mSurfaceTextureListener.onSurfaceTextureDestroyed(null);
        }
    }

    @Override
    public void setDataSource(Uri uri, int width, int height) {
        setDataSource(uri, null, width, height);
    }

    @Override
    public void setDataSource(Uri uri, Map<String, String> headers, int width, int height) {
        mUri = uri;
        mHeaders = headers;
        openVideo();
        // Asks for a new measure so onMeasure can use the size of the new source once known.
        requestLayout();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Drops any earlier player and resets state, so only one player exists per view.
        release();
        // The application context keeps the player from holding a reference to the activity.
        mMediaPlayer = new MiMediaPlayer(getContext().getApplicationContext());
        mMediaPlayer.setOnPreparedListener(mp -> {
            // State is set before start is called below, so start sees a playback state and plays
            // instead of deferring again.
            mCurrentState = STATE_PREPARED;
            // Restores a position saved while unprepared, e.g. 4200 ms saved on surface loss is
            // sought to before playback starts.
            if (mResumeProgress > 0) {
                mp.seekTo(mResumeProgress);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mStartWhenPrepared) {
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mCurrentState = STATE_ERROR;
            // Reports handled only when an outer listener exists and returns true; the state stays
            // ERROR either way.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        // A new size triggers layout so onMeasure rescales, e.g. a player that first reports 0x0
        // and then the real size.
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        });
        try {
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), mUri, mHeaders);
            // Handles the case where the surface came first; otherwise the surface callback
            // attaches it later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; PREPARING blocks player calls until the prepared
            // callback moves state to PREPARED.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalStateException e) {
            LogUtils.e(TAG, "openVideo fail: " + mUri, e);
            // The player object remains set but ERROR keeps isInPlaybackState false, so later
            // calls are skipped or deferred.
            mCurrentState = STATE_ERROR;
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // mResumeProgress is left untouched here, which is what lets a reopen resume where
        // playback stopped.
        mCurrentState = STATE_IDLE;
        mStartWhenPrepared = false;
    }

    /**
     * Plays the current source again from its start.
     */
    public void rePlay() {
        // Cleared first so neither path resumes from an old position.
        mResumeProgress = 0;
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(0);
            start();
        } else {
            openVideo();
            // Set after openVideo, because openVideo calls release, which would clear the flag if
            // set earlier.
            mStartWhenPrepared = true;
        }
    }

    public int getResumeProgress() {
        return mResumeProgress;
    }

    public void clearPos() {
        mResumeProgress = 0;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    @Override
    public void start() {
        // During PREPARING or ERROR only the flag is set; the prepared callback then calls start
        // again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        } else {
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Clearing the flag cancels a start still waiting for preparation.
        mStartWhenPrepared = false;
        if (isInPlaybackState()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
    }

    @Override
    public int getDuration() {
        // -1 means the duration is unknown because no player is ready.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // While unprepared, reports the position that will be restored on prepare.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mResumeProgress;
    }

    @Override
    public void seekTo(int milliseconds) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(milliseconds);
        } else {
            // Stored rather than dropped so the prepared callback seeks there.
            mResumeProgress = milliseconds;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        return isInPlaybackState();
    }

    @Override
    public boolean isInPlaybackState() {
        // IDLE, PREPARING and ERROR, or no player at all, make this false.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an unspecified spec, otherwise the size the
        // parent offers.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Fit: the smaller scale keeps the whole frame inside; crop: the larger fills the view.
            float scale = mScaleType == 3
                    ? Math.max(width * 1f / mVideoWidth, height * 1f / mVideoHeight)
                    : Math.min(width * 1f / mVideoWidth, height * 1f / mVideoHeight);
            // E.g. view 1080x1920 and video 1280x720 give scales 0.84375 and 2.667; fit yields
            // 1080x608, crop yields 3413x1920, wider than the view's spec.
            width = Math.round(mVideoWidth * scale);
            height = Math.round(mVideoHeight * scale);
        }
        setMeasuredDimension(width, height);
    }
}
