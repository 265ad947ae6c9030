/*
 * Plays one video from a URI into a TextureView, implementing the inline-play view interface on
 * top of an IMediaPlayer. A player is built only once both a data source and a surface exist, so
 * setDataSource and onSurfaceTextureAvailable may come in either order and the second one starts
 * preparation. Player callbacks go first to inner listeners that update an integer state machine
 * and a buffering flag, then to optional outer listeners. When the surface is destroyed its
 * SurfaceTexture is kept and reattached later, and stopping detaches all callbacks and releases
 * the player on an IO task.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.videoplayer.engine.model.MiMediaPlayer;
import com.pritenor.videoplayer.media.ICastControl;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.milink.api.v1.IMilinkClientManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InlineTextureView extends TextureView implements IInlinePlayVideoView {
    private String TAG = "InlineTextureView";

    /**
     * Set by setDataSource; a non-null value is one of the two preconditions initMediaPlayer
     * checks before building a player.
     */
    private Uri mCurrentUri;

    /**
     * Last known position, refreshed only when the surface is destroyed; getCurrentPosition
     * returns it while no player exists, and it is 0 before that.
     */
    private int mCurrentPos;

    /**
     * Headers handed to the player; initMediaPlayer adds its own entries into this same map, which
     * is the caller's map when one was passed to setDataSource.
     */
    private Map<String, String> mHeaders;

    private int mCurrentBufferPercentage;

    // position saved when the surface is destroyed
    private int mResumeProgress;

    /**
     * The prepared, completion and error outer listeners are passed mMediaPlayer rather than the
     * callback argument, and are called after the inner listener has updated the state.
     */
    private IMediaPlayer.OnCompletionListener mOutOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOutOnErrorListener;
    private IMediaPlayer.OnPreparedListener mOutOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOuterInfoListener;

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Transitions: PREPARING after prepareAsync, PREPARED in the prepared callback, PLAYING and
     * PAUSED from start and pause, PLAYBACK_COMPLETED or ERROR from callbacks, and IDLE again when
     * the player is stopped.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;


    /**
     * Wraps the first SurfaceTexture this view receives; the same Surface is given to every player
     * created later.
     */
    private Surface mSurface = null;


    private IMediaPlayer mMediaPlayer = null;

    private boolean mIsBuffering = false;

    /**
     * Once set, a later onSurfaceTextureAvailable reattaches this texture instead of building a
     * new Surface and player.
     */
    private SurfaceTexture mOldSurfaceTexture;

    public boolean isPlayingState() {
        return mCurrentState == STATE_PLAYING;
    }


    private TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d(TAG, "onSurfaceTextureAvailable width = " + i + " height = " + i1);

            // First availability: wrap the texture and try to build the player, which only
            // proceeds if a URI was already set; otherwise setDataSource builds it later.
            if(mOldSurfaceTexture == null){
                mOldSurfaceTexture = surfaceTexture;
                mSurface = new Surface(mOldSurfaceTexture);
                initMediaPlayer();
            }else {
                // Later availability: put the retained texture back on the view so the existing
                // player's Surface is shown again, and resume only if the state was PLAYING when
                // it went away.
                setSurfaceTexture(mOldSurfaceTexture);
                if(isPlayingState()){
                    start();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d(TAG, "onSurfaceTextureSizeChanged");

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.d(TAG, "onSurfaceTextureDestroyed");
            if (mMediaPlayer != null) {
                mCurrentPos = mMediaPlayer.getCurrentPosition();
            }
            mResumeProgress = mCurrentPos;
            mOldSurfaceTexture = surfaceTexture;
            // Returning false tells TextureView not to release the SurfaceTexture, which is what
            // allows it to be reattached in onSurfaceTextureAvailable.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            LogUtils.d(TAG, "onSurfaceTextureUpdated");
        }
    };


    IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {

            Log.d(TAG, "onPrepared : target state " + mTargetState + "mSeekWhenPrepared:" + mResumeProgress);

            // Moving to PREPARED is what lets start, pause, seekTo and getDuration reach the
            // player.
            mCurrentState = STATE_PREPARED;

            if (mOutOnPreparedListener != null) {
                mOutOnPreparedListener.onPrepared(mMediaPlayer);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mInnerCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

            Log.d(TAG, "OnCompletionListener");


            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            // A finished video has nothing to resume, so the saved progress is cleared.
            mResumeProgress = 0;

            if (mOutOnCompletionListener != null) {
                mOutOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    private IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            // Code 701 sets the buffering flag and 702 and 100001 clear it; every code, handled or
            // not, is then forwarded to the outer listener.
            switch (i) {
                case 100001:
                    mIsBuffering = false;
                    break;
                case 701:
                    mIsBuffering = true;
                    break;
                case 702:
                    mIsBuffering = false;
                    break;
                default:
                    break;
            }

            if (mOuterInfoListener != null) {
                mOuterInfoListener.onInfo(iMediaPlayer, i, i1);
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mInnerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            // ERROR makes isInPlaybackState false, so control calls do nothing until a new player
            // is built.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            if (mOutOnErrorListener != null) {
                mOutOnErrorListener.onError(mMediaPlayer, what, extra);
            }

            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mInnerBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    mCurrentBufferPercentage = percent;
                }
            };


    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height) {
            // Dimensions are read from the player rather than the callback arguments, and a zero
            // width or height is ignored so the buffer is never sized to 0.
            if(iMediaPlayer.getVideoHeight() == 0 || iMediaPlayer.getVideoWidth() == 0){
                return;
            }
            if(getSurfaceTexture() != null){
                // Sizing the texture buffer to the video, for example 1280 by 720, makes frames
                // arrive at the video's own resolution whatever the view's size.
                getSurfaceTexture().setDefaultBufferSize(iMediaPlayer.getVideoWidth(),iMediaPlayer.getVideoHeight());
            }
            requestLayout();
        }
    };


    public InlineTextureView(Context context) {
        super(context);
        init();
    }

    public InlineTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InlineTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    /**
     * Shared by all constructors: registers the surface listener that drives player creation and
     * starts in IDLE.
     */
    private void init(){
        setSurfaceTextureListener(mSurfaceTextureListener);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    private void initMediaPlayer() {

        // Whichever of setDataSource or onSurfaceTextureAvailable comes second passes this check;
        // for example setDataSource before the texture exists returns here, and the player is
        // built when the texture arrives.
        if (mCurrentUri == null || mSurface == null) {
            LogUtils.d(TAG, "not ready for playback just yet, will try again later " + mSurface);
            return;
        }

        // Any previous player is released first, so at most one player is held at a time.
        stopPlayBackAsync();
        mMediaPlayer = new MiMediaPlayer(getContext().getApplicationContext());
        mMediaPlayer.setOnPreparedListener(mInnerPreparedListener);
        mMediaPlayer.setOnInfoListener(mInnerInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mInnerCompletionListener);
        mMediaPlayer.setOnErrorListener(mInnerErrorListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);

        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        // These entries are written on every call, overwriting same-named values the caller
        // supplied.
        mHeaders.put("codec-level", "3");
        mHeaders.put("prepare-paused", "1");


        try {
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), mCurrentUri, mHeaders);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            // A failed setDataSource goes through the inner error listener so the state becomes
            // ERROR and the outer listener is told; the return keeps PREPARING from overwriting
            // it.
            mInnerErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }

        mCurrentState = STATE_PREPARING;
    }

    public void stopPlayBackAsync() {
        Log.d(TAG, "stopPlayback");
        if (mMediaPlayer != null) {
            // Callbacks are detached before release so a player being torn down can no longer
            // change this view's state or reach the outer listeners.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            // Release runs on an IO task rather than the calling thread, and the field is cleared
            // right after handing the player over.
            AsyncTaskUtils.exeIOTask(new ReleaseRunnable(new WeakReference<>(mMediaPlayer)));
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Releases the referenced player when run, provided it is still reachable through the weak
     * reference.
     */
    static class ReleaseRunnable implements Runnable {

        private WeakReference<IMediaPlayer> mediaPlayer;

        ReleaseRunnable(WeakReference<IMediaPlayer> mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            if (mediaPlayer.get() != null) {
                mediaPlayer.get().release();
            }
        }
    }

    @Override
    public void requestVideoLayout() {
        requestLayout();
    }

    @Override
    public void setOutOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOutOnCompletionListener = listener;
    }

    @Override
    public void setOutOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOutOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOuterInfoListener = listener;
    }

    @Override
    public void setOutOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        mOutOnPreparedListener = onPreparedListener;
    }

    /**
     * The ratio, cast, resolution, prepare, ad and capability methods below return fixed values or
     * only log, without touching the player.
     */
    @Override
    public boolean canChangePlayRatio() {
        return false;
    }

    @Override
    public int supportCastType() {
        return 0;
    }

    @Override
    public void setForceFullScreen(boolean fullScreen) {
        LogUtils.d(TAG, "setForceFullScreen");
    }

    @Override
    public boolean supportPrepare() {
        return false;
    }

    @Override
    public boolean setPlayRatio(float ratio) {
        return false;
    }

    @Override
    public float getCurrentRatio() {
        return 0;
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(path , null);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path , -1, headers);
    }

    @Override
    public void setDataSource(String path, int seekPosition, Map<String, String> headers) {
        // Empty or null paths are ignored, leaving any current player untouched.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        mCurrentUri = Uri.parse(path);
        mHeaders = headers;
        // Replaces any existing player; if no surface exists yet this only stores the URI and
        // headers for later.
        initMediaPlayer();
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        Log.d(TAG, "start : ");
        // Before the player is prepared nothing is started, though keep-screen-on is still set.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        setKeepScreenOn(true);
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        setKeepScreenOn(false);
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        // With a player, even one still preparing, its own position is reported; otherwise the
        // value saved when the surface was destroyed.
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }

        return mCurrentPos;
    }

    @Override
    public void seekTo(int position) {
        // Seeks requested before PREPARED are dropped, not queued.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // isInPlaybackState checks mMediaPlayer for null first, so isPlaying is reached only with
        // a player.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void close() {
        stopPlayBackAsync();
    }

    @Override
    public boolean isInPlaybackState() {
        // True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, provided a player exists.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public int getCurrentResolution() {
        return 0;
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        return Collections.emptyList();
    }

    @Override
    public void setResolution(int resolution) {
        LogUtils.d(TAG, "setResolution");
    }

    @Override
    public void startMilinkPlay(IMilinkClientManager manager, String deviceId, int decoderType) {
        LogUtils.d(TAG, "startMilinkPlay");
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public boolean isPreparing() {
        return false;
    }

    @Override
    public ICastControl getCastControl() {
        return null;
    }

    @Override
    public boolean canBuffering() {
        return false;
    }

    @Override
    public boolean isAirkanEnable() {
        return false;
    }

    @Override
    public boolean isAdsPlaying() {
        return false;
    }


    /**
     * Applies to the current player only; the volume is not stored, so a player built later is not
     * given it.
     */
    public void setVolumn(float va, float vb) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(va, vb);
        }
    }

    public void changeDataSource(String path , Map<String, String> headers) {
        LogUtils.d(TAG, "changeDataSource : " + path);

        // With null headers, the previously stored headers (an empty map if none yet) are kept and
        // only the codec level is updated.
        if(headers != null){
            mHeaders = headers;
        } else if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        // Unlike setDataSource, prepare-paused is not added, mCurrentUri is not updated and the
        // player is switched in place rather than rebuilt; with no player only the headers change.
        mHeaders.put("codec-level" , "3");

        if (mMediaPlayer != null) {
            mMediaPlayer.changeDataSource(path, mHeaders);
        }
    }

    /**
     * Reflects the last buffering info code received; stopping the player does not reset it.
     */
    public boolean isBuffering(){
        return mIsBuffering;
    }
}
