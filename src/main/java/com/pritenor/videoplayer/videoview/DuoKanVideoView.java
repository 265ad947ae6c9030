/*
 * Plays a path through a DuoKanPlayer drawn on a child SurfaceView and tracks two states:
 * mCurrentState, what the player has reached, and mTargetState, what callers asked for.
 * setDataSource releases any old player and starts an asynchronous prepare. Calls to start, pause
 * and seekTo made before preparation only record the target state or mPlayOffset, which
 * handleOnPrepared applies. The player's callbacks update state and drive the loading listener,
 * then forward to the listeners set from outside. The surface holder is kept from the
 * SurfaceHolder callbacks, so a player made before or after the surface exists gets the display.
 */
package com.pritenor.videoplayer.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.milink.api.v1.IMilinkClientManager;
import com.pritenor.videoplayer.engine.VideoCacheManager;
import com.pritenor.videoplayer.media.AdsPlayListener;
import com.pritenor.videoplayer.media.DuoKanPlayer;
import com.pritenor.videoplayer.media.ICastControl;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The core video view: a surface and a DuoKanPlayer, walking idle, preparing, prepared, playing,
 * paused and completed. A start or seek asked for before the player is prepared is applied once
 * it is.
 */
public class DuoKanVideoView extends FrameLayout implements IVideoView, SurfaceHolder.Callback {
    private static final String TAG = "DuoKanVideoView";
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Buffering start and end codes from onInfo; they drive mIsBuffering and the loading listener.
     */
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    protected Context mContext;
    protected DuoKanPlayer mMediaPlayer;
    protected SurfaceView mSurfaceView;
    protected boolean mIsBuffering = false;
    protected IMediaPlayer.OnErrorListener mOnErrorListener;
    protected IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnVideoLoadingListener mOnVideoLoadingListener;
    private SurfaceHolder mSurfaceHolder;

    private String mPath;
    private Map<String, String> mHeaders;
    private int mCurrentState = STATE_IDLE;
    /**
     * What callers asked for; it differs from mCurrentState while a start or pause waits for
     * preparation.
     */
    private int mTargetState = STATE_IDLE;
    /** Milliseconds to seek to once prepared; 0 or less plays from the start. */
    private int mPlayOffset = -1;
    private int mBufferPercent = 0;
    private int mResolution = 1;
    private boolean mPlayImageAd = false;
    /**
     * Whether onActivityResume should start playback again; set in onActivityPause.
     */
    private boolean mPlayOnResume = false;

    public DuoKanVideoView(Context context) {
        this(context, null, 0);
    }

    public DuoKanVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoKanVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mSurfaceView = new SurfaceView(context);
        // isSurfaceOverlay and drawBackground are read only here, so changing their result later
        // has no effect on the surface or background.
        mSurfaceView.setZOrderMediaOverlay(isSurfaceOverlay());
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (drawBackground()) {
            setBackgroundColor(Color.BLACK);
        }
    }

    public boolean isSurfaceOverlay() {
        return false;
    }

    protected boolean drawBackground() {
        return true;
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path, -1, headers);
    }

    @Override
    public void setDataSource(String path, int offset, Map<String, String> headers) {
        // A non-negative offset always replaces the pending one. A negative offset keeps the
        // pending one for the same path, so a seekTo made before a reopen still applies, and
        // clears it for a new path.
        if (offset >= 0) {
            mPlayOffset = offset;
        } else if (mPath == null || !mPath.equals(path)) {
            mPlayOffset = -1;
        }
        mPath = path;
        mHeaders = headers;
        openVideo();
    }

    protected void setPlayOffset(int offset) {
        mPlayOffset = offset;
    }

    protected int getPlayOffset() {
        return mPlayOffset;
    }

    private void openVideo() {
        // Releasing first drops any old player and resets mCurrentState to idle while keeping
        // mTargetState, so a start asked for before the reopen still plays the new video.
        release();
        if (mPath == null) {
            return;
        }
        try {
            // The application context is passed, so the player is not given the activity this view
            // lives in.
            mMediaPlayer = new DuoKanPlayer(mContext.getApplicationContext());
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setDataSource(mPath, mHeaders);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparing keeps isInPlaybackState false until onPrepared, so start and seekTo only
            // record their requests meanwhile.
            mCurrentState = STATE_PREPARING;
            // The loading listener hears of each open here, before prepareAsync; onPrepared or an
            // error hides it.
            if (mOnVideoLoadingListener != null) {
                mOnVideoLoadingListener.onVideoLoading(this);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "unable to open " + mPath, e);
            // A failure during setup goes through the same error path as a player error, leaving
            // both states at error.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    protected void handleOnPrepared() {
        // An offset of 0 or less is not sought. A used offset is reset to -1 so a later prepare
        // does not seek again.
        if (mPlayOffset > 0) {
            mMediaPlayer.seekTo(mPlayOffset);
            mPlayOffset = -1;
        }
        // A start requested while preparing is applied here. A pause made meanwhile set the target
        // to paused, so nothing starts.
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    }

    protected void handleOnError() {
        mCurrentState = STATE_ERROR;
        // The target also becomes error, so a pending start is dropped.
        mTargetState = STATE_ERROR;
        hideLoading();
    }

    protected void onSurfaceDestroyed(SurfaceHolder holder) {
    }

    private void hideLoading() {
        if (mOnVideoLoadingListener != null) {
            mOnVideoLoadingListener.onVideoHideLoading(this);
        }
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // State is set before the outside listener runs, so that listener already sees a
            // player in a playback state, and before handleOnPrepared starts or seeks.
            mCurrentState = STATE_PREPARED;
            hideLoading();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            handleOnPrepared();
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "error " + what + "," + extra);
            handleOnError();
            // Returns true only if an outside listener exists and reports the error as handled.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start shows the loading indicator again and buffering end hides it, with
            // mIsBuffering following.
            if (what == MEDIA_INFO_BUFFERING_START) {
                mIsBuffering = true;
                if (mOnVideoLoadingListener != null) {
                    mOnVideoLoadingListener.onVideoLoading(DuoKanVideoView.this);
                }
            } else if (what == MEDIA_INFO_BUFFERING_END) {
                mIsBuffering = false;
                hideLoading();
            }
            // Every info code is forwarded; returns false when no outside listener is set.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Kept so getBufferPercentage can answer without the player.
            mBufferPercent = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            // Asks for a new layout before the outside listener hears the new size.
            requestVideoLayout();
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    @Override
    public void start() {
        // Only prepared, playing, paused or completed players are started; otherwise the request
        // waits in mTargetState.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // The target becomes paused even when nothing is playing yet, which cancels a start
        // pending on preparation.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Both getters return 0 until the player is prepared, and after an error or release.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is kept as mPlayOffset and sought in handleOnPrepared.
        // For example, seekTo(5000) during preparing seeks to 5000 once the player is prepared.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            mPlayOffset = msec;
        }
    }

    @Override
    public void changeDataSource(String url, Map<String, String> headers) {
        // In a playback state the same player switches source and keeps its state; otherwise the
        // view reopens with a full setDataSource.
        if (isInPlaybackState()) {
            mPath = url;
            mMediaPlayer.changeDataSource(url, headers);
        } else {
            setDataSource(url, headers);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        // Prepared, playing, paused and completed count as playback states. Error, idle and
        // preparing do not, and neither does a missing player.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    protected boolean isPlayingState() {
        return isInPlaybackState();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean canBuffering() {
        return true;
    }

    @Override
    public boolean canChangePlayRatio() {
        return true;
    }

    @Override
    public boolean setPlayRatio(float ratio) {
        // Without a player the ratio is not set and false is returned; getCurrentRatio then
        // reports 1.0.
        return mMediaPlayer != null && mMediaPlayer.setPlayRatio(ratio);
    }

    @Override
    public float getCurrentRatio() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentRatio() : 1.0f;
    }

    @Override
    public boolean isAirkanEnable() {
        return false;
    }

    @Override
    public Uri getUri() {
        return mPath == null ? null : Uri.parse(mPath);
    }

    @Override
    public boolean isAdsPlaying() {
        return false;
    }

    @Override
    public int getCurrentResolution() {
        return mResolution;
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoSarNum() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoSarNum() : 0;
    }

    @Override
    public int getVideoSarDen() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoSarDen() : 0;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public ICastControl getCastControl() {
        return null;
    }

    @Override
    public void startMilinkPlay(IMilinkClientManager milinkManager, String deviceId, int milinkSourceType) {
    }

    @Override
    public int supportCastType() {
        return 0;
    }

    @Override
    public void continuePlay(int position) {
        // Before preparation this records the offset and the target, so playback starts at that
        // position once the player is prepared.
        seekTo(position);
        start();
    }

    @Override
    public boolean supportPrepare() {
        return false;
    }

    @Override
    public void onActivityPause() {
        // For example, a video that is playing or waiting to play at pause gives true, and
        // onActivityResume starts it again. A video the user paused gives false and stays paused.
        mPlayOnResume = mTargetState == STATE_PLAYING;
        pause();
    }

    @Override
    public void onActivityResume() {
        if (mPlayOnResume) {
            start();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Destroying the activity closes the view, releasing the player and clearing the target
        // state.
        close();
    }

    public void release() {
        if (mMediaPlayer != null) {
            // reset comes before release. The field is then cleared, so every later call sees no
            // player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // mTargetState is left alone here; close also resets it, so a closed view does not start
        // on its next prepare.
        mCurrentState = STATE_IDLE;
        mIsBuffering = false;
    }

    @Override
    public void close() {
        release();
        mTargetState = STATE_IDLE;
    }

    public void setVolumn(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    public void setPlayImageAd(boolean playImageAd) {
        mPlayImageAd = playImageAd;
    }

    public boolean isPlayingImageAd() {
        return mPlayImageAd;
    }

    @Override
    public void setForceFullScreen(boolean forceFullScreen) {
        // The flag is not kept; only a relayout is requested.
        requestVideoLayout();
    }

    @Override
    public void requestVideoLayout() {
        requestLayout();
    }

    @Override
    public void setAdsPlayListener(AdsPlayListener adsPlayListener) {
        // this view plays no ads
    }

    @Override
    public void setOnVideoLoadingListener(OnVideoLoadingListener listener) {
        mOnVideoLoadingListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    @Override
    public void onPIPModeChanged(boolean isInPIPMode, Configuration newConfig) {
        requestVideoLayout();
    }

    /**
     * "prepare_cache": what 0 with a Uri returns the url to play through the cache, what 1 with a
     * url string stops caching it.
     */
    @Override
    public Object runVideoAction(String action, int what, Object value) {
        if ("prepare_cache".equals(action)) {
            // Any what other than 0 takes the stop path, which casts value to String; toString on
            // the cache path accepts a Uri. Other actions return null.
            if (what == 0) {
                return VideoCacheManager.getInstance().cache(value.toString());
            }
            VideoCacheManager.getInstance().stopCache((String) value);
        }
        return null;
    }

    @Override
    public boolean hasLoadingAfterAd() {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a player created later in openVideo can be given the display.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The subclass hook runs while the holder is still set; the player is then detached from
        // the destroyed surface.
        onSurfaceDestroyed(holder);
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
