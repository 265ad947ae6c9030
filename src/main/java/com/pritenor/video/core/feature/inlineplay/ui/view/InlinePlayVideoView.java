/*
 * Plays one inline video inside a FrameLayout. A TextureView child supplies the SurfaceTexture,
 * and an IMediaPlayer draws into a Surface built on it. Player callbacks go to inner listeners,
 * which update mCurrentState and then forward to the optional outer listeners. initMediaPlayer
 * needs both a URI and a Surface: setDataSource supplies the URI from a JSON description, usually
 * routed through VideoCacheManager, and onSurfaceTextureAvailable supplies the Surface. Both call
 * it, so the later of the two starts preparation. setResolution swaps the source between
 * per-resolution URLs, the child's onMeasure fits the video by aspect ratio and grows it toward
 * full size by mForceScreenValue, and close releases the player on an IO task and clears all URL
 * and cache state.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.danikula.videocache.ICacheManager;
import com.pritenor.video.core.feature.inlineplay.entity.InlineUrlEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.videoplayer.engine.VideoCacheManager;
import com.pritenor.videoplayer.engine.model.MiMediaPlayer;
import com.pritenor.videoplayer.media.ICastControl;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.milink.api.v1.IMilinkClientManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InlinePlayVideoView extends FrameLayout implements IInlinePlayVideoView {
    private static final String TAG = "InlineVideoView";
    /**
     * Sent to the outer info listener, with extra 2000, when the TextureView's surface texture is
     * destroyed.
     */
    public static final int INFO_SURFACE_DESTROY = 1001;
    //播放的时候,view 没有attach在window上
    public static final int INFO_SURFACE_DETACHED = 1003;

    /**
     * mCurrentState moves from IDLE to PREPARING in initMediaPlayer and to PREPARED in onPrepared.
     * start and pause set PLAYING and PAUSED, completion sets PLAYBACK_COMPLETED, errors set
     * ERROR, and close returns it to IDLE.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private TextureVideoView vTextureView;
    private IMediaPlayer mMediaPlayer;
    private Uri mCurrentUri;

    /**
     * Set true once the player reports prepared; canPause returns it as is.
     */
    private boolean isCanPause;

    //实例若回收切换丢失内部状态
    private SurfaceTexture mOldSurfaceTexture;
    /**
     * Wraps the first SurfaceTexture and is the target the player renders into; it is released
     * only in onSurfaceTextureAvailable's first branch or onActivityDestroy.
     */
    private Surface mSurface;

    //视频原始大小
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Local URL returned by the cache manager for mRealUrl, or mRealUrl itself when caching gave
     * nothing; the player opens this when not in preview.
     */
    private String mCacheUrl;

    /**
     * Network URL chosen from the JSON data, either the entry for mCurrentResolution or the
     * top-level "url" field.
     */
    private String mRealUrl;
    /**
     * True when the headers carry "is_prepare" = "1"; setDataSource then only starts caching and
     * returns without opening the player.
     */
    private boolean isPrePared;

    private static final String CODEC_LEVER = "codec-level";
    /**
     * Keyed by resolution, so a repeated resolution in the JSON replaces the earlier entry while
     * mResolutions still gets it a second time.
     */
    private Map<Integer, InlineUrlEntity> mUrls = new HashMap<>();
    private Map<String, String> mHeaders = new HashMap<>();

    /**
     * Kept in JSON order; convertResolution treats the first element as the lowest and the last as
     * the highest.
     */
    private ArrayList<Integer> mResolutions = new ArrayList<>();

    /**
     * Source URLs whose cache manager result differed from the source; clearCache stops and
     * deletes each of them.
     */
    private HashSet<String> mCacheUrls = new HashSet<>();

    private ValueAnimator mForceScreenAnim = null;

    private int mCurrentState = STATE_IDLE;

    private int mCurrentResolution;
    private int mCurrentPos;
    /**
     * -1 means no cache progress yet; CacheListenerImpl writes the reported percent here.
     */
    private int mCachePercent = -1;
    /**
     * 0 gives the aspect-fitted size and 1 the full offered size; the animations briefly go past
     * both ends.
     */
    private float mForceScreenValue = 0.0f;
    private boolean mForceFullScreen = false;
    private boolean isPreView;

    private IMediaPlayer.OnCompletionListener mOuterCompletionListener;
    private IMediaPlayer.OnErrorListener mOuterOnErrorListener;
    private IMediaPlayer.OnInfoListener mOuterInfoListener;
    private IMediaPlayer.OnPreparedListener mOuterPreparedListener;

    /**
     * Watches the child TextureView's surface so the player gets a Surface to draw into.
     */
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height + "--"+mOldSurfaceTexture+"--"+ mCurrentState);
            // First texture: wrap it in a new Surface and try to prepare. Later textures: put the
            // retained one back instead, so the player's existing Surface stays valid, and resume
            // if playback was running.
            if (mOldSurfaceTexture == null) {
                mOldSurfaceTexture = surface;
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = new Surface(mOldSurfaceTexture);
                initMediaPlayer(false);
            } else {
                vTextureView.setSurfaceTexture(mOldSurfaceTexture);
                if (isPlayingState()) {
                    start();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.d(TAG, "onSurfaceTextureDestroyed");
            if (mMediaPlayer != null) {
                // Saved for getCurrentPosition, which falls back to it once the player is gone.
                mCurrentPos = mMediaPlayer.getCurrentPosition();
            }
            postInfo(INFO_SURFACE_DESTROY, 2000);
            mOldSurfaceTexture = surface;
            // Returning false tells TextureView not to release the texture, so it can be
            // reattached in onSurfaceTextureAvailable.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            // Every player info event is forwarded, including the first-frame one handled below.
            postInfo(what, extra);
            // first frame rendered
            if (what == 100001) {
                // canBuffering depends on this flag through hasShowFirstFrame(); close resets it.
                hasShowFirstFrame = true;
            }
            return false;
        }
    };

    private boolean hasShowFirstFrame;

    private IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            setKeepScreenOn(true);
            isCanPause = true;
            // Makes isInPlaybackState true, so start, pause, seekTo and getDuration begin to reach
            // the player.
            mCurrentState = STATE_PREPARED;

            if (mSurface != null) {
                onPreparedAndTextureViewReady();
            }

            if (mOuterPreparedListener != null) {
                mOuterPreparedListener.onPrepared(player);
            }
        }
    };

    private boolean isComplete = false;

    private IMediaPlayer.OnCompletionListener mInnerOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer player) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            isComplete = true;
            if (mOuterCompletionListener != null) {
                mOuterCompletionListener.onCompletion(player);
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // ERROR makes isInPlaybackState false, so later start, pause and seekTo calls do
            // nothing; returning true reports the error as handled.
            mCurrentState = STATE_ERROR;
            postError(what, extra);
            return true;
        }
    };

    private int mBufferUpdated;

    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            // Only positive sizes overwrite the stored size, so a zero report keeps the previous
            // values.
            if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                LogUtils.d(TAG, "onVideoSizeChanged " + mVideoWidth + "---" + mVideoHeight);
            }
            if (mVideoWidth != 0 && mVideoHeight != 0 && vTextureView != null) {
                if (vTextureView.getSurfaceTexture() != null) {
                    // The texture buffer is set to the video's own size, and relayout lets
                    // TextureVideoView.onMeasure recompute the fitted size from the player.
                    vTextureView.getSurfaceTexture().setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
                vTextureView.requestLayout();
            }
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mInnerBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            LogUtils.d(TAG, "onBufferingUpdate : " + percent);
            // Used by getBufferPercentage only while no cache progress has arrived.
            mBufferUpdated = percent;
        }
    };

    /**
     * Holds the view weakly, so the registration with the cache manager does not keep the view
     * reachable; reports are dropped once it is collected.
     */
    private static class CacheListenerImpl implements ICacheManager.ICacheAvailableListener {
        private WeakReference<InlinePlayVideoView> mVideoView;

        CacheListenerImpl(InlinePlayVideoView view) {
            mVideoView = new WeakReference<>(view);
        }

        @Override
        public void onCacheAvailable(String url, int percentsAvailable) {
            if (mVideoView.get() == null) {
                return;
            }
            mVideoView.get().mCachePercent = percentsAvailable;
        }
    }

    public InlinePlayVideoView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        // The other constructors chain into this one, and this one builds the child TextureView.
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    public InlinePlayVideoView(Context context) {
        this(context, null);
    }

    public InlinePlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initVideoView() {
        vTextureView = new TextureVideoView(getContext());
        vTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // MATCH_PARENT with CENTER gravity centres the child whenever onMeasure gives it less than
        // the full space, which produces the letterbox bars.
        LayoutParams vGravity = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vGravity.gravity = Gravity.CENTER;
        addView(vTextureView, vGravity);
        mCurrentState = STATE_IDLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the saved position is dropped, and the outer listener is told with
        // INFO_SURFACE_DETACHED and extra 2000.
        mCurrentPos = 0;
        postInfo(INFO_SURFACE_DETACHED, 2000);
    }

    @Override
    public void setOutOnCompletionListener(IMediaPlayer.OnCompletionListener mOuterCompletionListener) {
        this.mOuterCompletionListener = mOuterCompletionListener;
    }

    @Override
    public void setOutOnErrorListener(IMediaPlayer.OnErrorListener mOuterOnErrorListener) {
        this.mOuterOnErrorListener = mOuterOnErrorListener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener mOuterInfoListener) {
        this.mOuterInfoListener = mOuterInfoListener;
    }

    @Override
    public void setOutOnPreparedListener(IMediaPlayer.OnPreparedListener mOuterPreparedListener) {
        this.mOuterPreparedListener = mOuterPreparedListener;
    }

    @Override
    public void setForceFullScreen(boolean isForceFullScreen) {
        LogUtils.d(TAG, "setForceFullScreen " + isForceFullScreen);
        // Same value again: snap the scale to its end value without relayout, which also stops an
        // animation's value from lingering in the next layout. A change while playing animates;
        // otherwise it snaps to 0 or 1 and relayouts at once.
        if (mForceFullScreen == isForceFullScreen) {
            mForceScreenValue = !isForceFullScreen ? 0f : 1f;
            return;
        }
        mForceFullScreen = isForceFullScreen;
        if (vTextureView != null) {
            if (mMediaPlayer != null && isPlayingState()) {
                animForceScreen();
            } else {
                mForceScreenValue = !isForceFullScreen ? 0f : 1f;
                vTextureView.requestLayout();
            }
        }
    }

    @Override
    public void start() {
        // Outside a playback state only the screen-on flag changes; from PLAYBACK_COMPLETED this
        // restarts the player and sets PLAYING.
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
        // Returns -1 until prepared, which makes canSeekBackward and canSeekForward false.
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        // Reads the live player when present; otherwise returns the position saved at surface
        // destruction, or 0 after detach.
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return mCurrentPos;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean canPause() {
        return isCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCurrentUri != null && getDuration() > 0;
    }

    @Override
    public boolean canSeekForward() {
        return mCurrentUri != null && getDuration() > 0;
    }

    @Override
    public boolean canBuffering() {
        // True once a URI is set and either no player exists yet or the first frame has rendered.
        return mCurrentUri != null && hasShowFirstFrame();
    }


    @Override
    public void close() {
        LogUtils.d(TAG, "close");
        mCurrentState = STATE_IDLE;
        // Listeners are cleared before the pause so late callbacks from the old player cannot
        // change the state just reset. Reset and release then run on an IO task through
        // ReleaseRunnable.
        if (mMediaPlayer != null) {
            clearMediaListener();
            mMediaPlayer.pause();
            ReleaseRunnable releaseRunnable = new ReleaseRunnable(mMediaPlayer);
            AsyncTaskUtils.exeIOTask(releaseRunnable);
        }
        isComplete = false;
        hasShowFirstFrame = false;
        mMediaPlayer = null;
        // Clearing the retained texture makes the next onSurfaceTextureAvailable build a fresh
        // Surface and prepare again.
        mOldSurfaceTexture = null;

        mCurrentUri = null;
        mCacheUrl = null;
        clearCache();
        mRealUrl = null;
        mUrls.clear();
        mHeaders.clear();
        mResolutions.clear();
    }

    private static class ReleaseRunnable implements Runnable {
        private WeakReference<IMediaPlayer> mediaPlayer;
        // Keeps the player reachable until the task has run.
        private final IMediaPlayer player;

        ReleaseRunnable(IMediaPlayer player) {
            this.player = player;
            mediaPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (mediaPlayer.get() != null) {
                mediaPlayer.get().reset();
            }
            if (mediaPlayer.get() != null) {
                mediaPlayer.get().release();
                LogUtils.d(TAG, "release exit.");
            }
        }
    }


    @Override
    public Uri getUri() {
        return mCurrentUri;
    }

    @Override
    public int getCurrentResolution() {
        // Reports 1 when the data had no "urls" list.
        return mResolutions.isEmpty() ? 1 : mCurrentResolution;
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        return mResolutions;
    }

    @Override
    public void setResolution(int resolution) {
        LogUtils.d(TAG, "setResolution : " + resolution);
        if (this.mCurrentResolution == resolution) {
            return;
        }
        this.mCurrentResolution = resolution;
        convertResolution();
        if (!mUrls.isEmpty()) {
            stopCache();
            mRealUrl = getUrlFromMaps();
            startCache();
        }

        if (isPlayingState()) {
            String url = TextUtils.isEmpty(mCacheUrl) ? mRealUrl : mCacheUrl;
            //走本地
            if (url.startsWith("file://")) {
                url = url.replace("file://", "");
            }
            changeDataSource(url, null);
        }
    }

    @Override
    public boolean setPlayRatio(float ratio) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayRatio(ratio);
        }
        // Reports success even when no player exists to receive the ratio.
        return true;
    }

    @Override
    public boolean canChangePlayRatio() {
        return true;
    }

    @Override
    public float getCurrentRatio() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentRatio();
        } else {
            return -1;
        }
    }

    @Override
    public boolean isAirkanEnable() {
        return false;
    }

    @Override
    public int supportCastType() {
        return 0;
    }

    @Override
    public boolean isAdsPlaying() {
        return false;
    }

    @Override
    public void startMilinkPlay(IMilinkClientManager clientManager, String controllerId, int resolution) {

    }

    @Override
    public ICastControl getCastControl() {
        return null;
    }

    @Override
    public boolean supportPrepare() {
        return true;
    }

    @Override
    public boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states, as long as a
        // player exists.
        return (mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING);
    }

    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer == null) {
            return 0;
        }
        // Cache progress is scaled to the range 0 to 1000: 45 percent gives 450. Without cache
        // progress, the player's last buffering percent is returned unscaled.
        return mCachePercent > 0 ? (int) (mCachePercent / 100f * 1000f)
                : mBufferUpdated;
    }

    @Override
    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    @Override
    public void requestVideoLayout() {
        if (vTextureView != null) {
            vTextureView.requestLayout();
        }
    }

    @Override
    public void setDataSource(String dataSource) {
        setDataSource(dataSource, null);
    }

    @Override
    public void setDataSource(String data, Map<String, String> headers) {
        setDataSource(data, -1, headers);
    }

    @Override
    public void setDataSource(String data, int from_ad, Map<String, String> headers) {
        // Empty input is reported through the outer error listener, just as unparsable JSON is.
        if (TextUtils.isEmpty(data)) {
            handleParseUrlFailed();
            return;
        }
        LogUtils.d(TAG, "setDataSource");
        if (headers != null) {
            // The caller's map is kept by reference, so the header puts in initMediaPlayer and
            // changeDataSource write into it.
            mHeaders = headers;
            isPrePared = TextUtils.equals(headers.get("is_prepare"), "1");
        } else {
            isPrePared = false;
        }

        if (!parseUrl(data)) {
            return;
        }

        if (TextUtils.isEmpty(mRealUrl)) {
            handleParseUrlFailed();
            return;
        }

        // Preview plays the network URL directly; otherwise the player opens the cache manager's
        // local URL, or mRealUrl if caching returned nothing.
        if (isPreView) {
            mCurrentUri = Uri.parse(mRealUrl);
        } else {
            if (isPrePared) {
                startCache();
                return;
            }
            if (TextUtils.isEmpty(mCacheUrl)) {
                LogUtils.d(TAG, "Start cache .");
                startCache();
                LogUtils.d(TAG, "end cache .");
            }

            if (TextUtils.isEmpty(mCacheUrl)) {
                mCacheUrl = mRealUrl;
            }

            mCurrentUri = Uri.parse(mCacheUrl);
        }

        // Prepares only if a Surface already exists; otherwise onSurfaceTextureAvailable will call
        // it once the texture arrives.
        initMediaPlayer(true);

        requestLayout();

        invalidate();
    }

    /**
     * Resumes caching of mRealUrl; paired with onActivityPause, which stops it.
     */
    public void onActivityResume() {
        startCache();
    }

    public void onActivityPause() {
        stopCache();
    }

    /**
     * Releases the Surface and the cache files but leaves the player to close.
     */
    public void onActivityDestroy() {
        LogUtils.d(TAG, "onActivityDestroy");
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        clearCache();
    }

    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setVolumn(float v1, float v2) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(v1, v2);
        }
    }

    public void setPreView(boolean preView) {
        isPreView = preView;
    }

    private void initMediaPlayer(boolean autoPrepare) {
        // Returning early here is normal: the second of setDataSource and
        // onSurfaceTextureAvailable retries.
        if (mCurrentUri == null || mSurface == null) {
            LogUtils.d(TAG, "not ready for playback just yet, will try again later " + "" + mSurface);
            return;
        }
        try {
            if (mMediaPlayer == null) {
                // The player is created once and reused across data sources until close drops it.
                mMediaPlayer = new MiMediaPlayer(getContext().getApplicationContext());
            }
            mMediaPlayer.setOnPreparedListener(mInnerPreparedListener);
            mMediaPlayer.setOnCompletionListener(mInnerOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInnerInfoListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);
            mHeaders.put(CODEC_LEVER, "3");
            mHeaders.put("prepare-paused", "1");
            // The player receives the headers after the codec-level and "prepare-paused" entries
            // are added.
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), mCurrentUri, mHeaders);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returns, so a synchronous exception leaves the ERROR
            // state below in place instead.
            mCurrentState = STATE_PREPARING;
        } catch (IOException ex) {
            LogUtils.w(TAG, "Unable to open content: " + mCurrentUri, ex);
            mCurrentState = STATE_ERROR;
            // Open failures reach the outer error listener as what 1, extra 0; other exception
            // types propagate to the caller.
            mErrorListener.onError(mMediaPlayer, 1, 0);
            return;
        } catch (IllegalArgumentException ex) {
            LogUtils.w(TAG, "Unable to open content: " + mCurrentUri, ex);
            mCurrentState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
            return;
        }
    }

    public boolean isPlayingState() {
        return mCurrentState == STATE_PLAYING;
    }

    public boolean isPlayComplete() {
        return isComplete;
    }

    /**
     * Requires a non-null player; close calls it only after that check.
     */
    private void clearMediaListener() {
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
    }

    private void postError(int what, int extra) {
        //外部状态改变
        if (mOuterOnErrorListener != null) {
            mOuterOnErrorListener.onError(getMediaPlayer(), what, extra);
        }
    }

    /**
     * Passes the current player, which may be null, for example when a surface event arrives after
     * close.
     */
    private void postInfo(int what, int extra) {
        //外部状态改变
        if (mOuterInfoListener != null) {
            mOuterInfoListener.onInfo(mMediaPlayer, what, extra);
        }
    }


    private void onPreparedAndTextureViewReady() {
        if (mMediaPlayer == null) {
            return;
        }
    }

    /**
     * Inner (non-static) class, so measuring reads the enclosing view's player and
     * force-fullscreen fields.
     */
    class TextureVideoView extends TextureView {
        public TextureVideoView(Context context) {
            this(context, null);
        }

        public TextureVideoView(Context context, AttributeSet attrs) {
            this(context, attrs, -1);
        }

        public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
            LogUtils.d(TAG, "onMeasure  widthMeasureSpec size: " + widthMeasureSize + "x" + heightMeasureSize);

            int videoWidth = getVideoWidth();
            int videoHeight = getVideoHeight();
            int vSarNum = getVideoSarNum();
            int vSarDen = getVideoSarDen();

            // Fills the offered space when forced fullscreen or while the video size is still
            // unknown.
            if (mForceFullScreen || (videoWidth == 0 || videoHeight == 0)) {
                super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } else {
                LogUtils.d(TAG, "videoWidth videoHeight  size: " + videoWidth + "x" + videoHeight + " sar: " + vSarNum + "x" + vSarDen);
                float viewRatio = widthMeasureSize / (float) heightMeasureSize;
                float videoRatio = videoWidth / (float) videoHeight;
                if (vSarNum > 0 && vSarDen > 0) {
                    // Sample aspect ratio correction: a 720x576 video with SAR 16:15 gives 1.25 *
                    // 16 / 15, which is about 1.333.
                    videoRatio = videoRatio * vSarNum / vSarDen;
                }
                int width, height;
                if (videoRatio > viewRatio) {
                    width = widthMeasureSize;
                    height = (int) (width / videoRatio);
                } else {
                    height = heightMeasureSize;
                    width = (int) (height * videoRatio);
                }

                LogUtils.d(TAG, "setting size: " + width + "x" + height);
                // Values above 1 during the grow animation make the video briefly larger than the
                // view; values at or below 0 leave the fitted size unchanged.
                if (mForceScreenValue > 0) {
                    width = (int) (width + (widthMeasureSize - width) * mForceScreenValue);
                    height = (int) (height + (heightMeasureSize - height) * mForceScreenValue);
                }

                setMeasuredDimension(width, height);
            }
        }
    }

    private int getVideoWidth() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    private int getVideoHeight() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoHeight();
        }

        return 0;
    }

    /**
     * Falls back to 1 when there is no player or the player throws, so the ratio is left
     * unchanged.
     */
    private int getVideoSarNum() {
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getVideoSarNum();
            }
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }

    private int getVideoSarDen() {
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getVideoSarDen();
            }
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }

    private boolean hasShowFirstFrame() {
        // With no player this reports true, so canBuffering depends only on the URI.
        return mMediaPlayer == null || hasShowFirstFrame;
    }


    private void changeDataSource(String url, Map<String, String> headers) {
        LogUtils.d(TAG, "changeDataSource : " + url);
        // Null headers empty the stored map; only the codec level is then re-added, not
        // "prepare-paused".
        if (headers != null) {
            mHeaders = headers;
        } else {
            mHeaders.clear();
        }

        mHeaders.put(CODEC_LEVER, "3");

        if (mMediaPlayer != null) {
            mMediaPlayer.changeDataSource(url, mHeaders);
        }
    }

    private String getUrlFromMaps() {
        // Returns "" when the list is empty or has no entry for mCurrentResolution, since the null
        // lookup throws and is caught.
        if (mUrls == null || mUrls.isEmpty()) {
            return "";
        }
        try {
            return mUrls.get(mCurrentResolution).getUrl();
        } catch (Throwable t) {
            LogUtils.catchException(TAG, t);
            return "";
        }
    }

    /**
     * Example input: {"urls":[{"url":...,"resolution":2,"size":...}]} selects by resolution;
     * {"url":...} is used only when no "urls" entries parsed. Returns false after reporting any
     * failure.
     */
    private boolean parseUrl(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            parseUrls(jsonObject);
            convertResolution();
            if (!mUrls.isEmpty()) {
                mRealUrl = getUrlFromMaps();
                return true;
            }

            String url = jsonObject.optString("url");
            if (!TextUtils.isEmpty(url)) {
                mRealUrl = url;
                return true;
            }
            handleParseUrlFailed();
        } catch (JSONException e) {
            LogUtils.d(TAG, "json parse error: " + e.getMessage());
            handleParseUrlFailed();
        }

        return false;
    }

    private void handleParseUrlFailed() {
        // Parse failures reach the outer error listener as what INFO_SURFACE_DETACHED, extra 1999;
        // mCurrentState is not changed.
        postError(INFO_SURFACE_DETACHED, 1999);
    }

    private void parseUrls(JSONObject jsonObject) throws JSONException {
        mUrls.clear();
        mResolutions.clear();
        if (jsonObject.has("urls")) {
            JSONArray urls = jsonObject.getJSONArray("urls");
            // Each entry needs "url", "resolution" and "size"; a missing field throws, keeping the
            // entries already added and aborting parseUrl.
            for (int i = 0; i < urls.length(); i++) {
                InlineUrlEntity url = new InlineUrlEntity();
                JSONObject jsonUrl = urls.getJSONObject(i);
                url.setUrl(jsonUrl.getString("url"));
                url.setResolution(jsonUrl.getInt("resolution"));
                url.setSize(jsonUrl.getLong("size"));
                mUrls.put(url.getResolution(), url);
                mResolutions.add(url.getResolution());
            }
        }
    }

    private void convertResolution() {
        LogUtils.d(TAG, "convertResolution start: " + mCurrentResolution + ", array: " + mResolutions);
        // Clamps only values outside the first-to-last range. A gap inside stays unchanged: with
        // [1,2,4] and current 3, it stays 3 and getUrlFromMaps gives "".
        if (!mResolutions.isEmpty() && !mUrls.containsKey(mCurrentResolution)) {
            if (mCurrentResolution > mResolutions.get(mResolutions.size() - 1)) {
                mCurrentResolution = mResolutions.get(mResolutions.size() - 1);
            } else if (mCurrentResolution < mResolutions.get(0)) {
                mCurrentResolution = mResolutions.get(0);
            }
        }
        LogUtils.d(TAG, "convertResolution end: " + mCurrentResolution);
    }

    /**
     * Synchronized dispatcher: type 0 starts caching a Uri and returns the local URL, type 1 stops
     * caching a URL, anything else returns null.
     */
    private synchronized Object prepareCache(String request, int type, Object arg) {
        if (TextUtils.equals("prepare_cache", request)) {
            if (type == 0) {
                return startCache((Uri) arg);
            } else if (type == 1) {
                stopCache((String) arg);
            }
        }
        return null;
    }

    private String startCache(Uri uri) {
        VideoCacheManager.getInstance().setCacheAvailableListener(new CacheListenerImpl(this), uri.toString());
        LogUtils.i(TAG, "startCache : " + uri.toString());
        String localUrl = VideoCacheManager.getInstance().preCache(uri.toString());
        // Only URLs the cache manager actually mapped to a different address are recorded for
        // later deletion.
        if (!TextUtils.equals(localUrl, uri.toString())) {
            mCacheUrls.add(uri.toString());
        }
        return localUrl;
    }

    private void stopCache(String url) {
        LogUtils.d(TAG, "stop cache : " + url);
        VideoCacheManager.getInstance().stopCache(url);
    }

    private void clearCache() {
        // Resets progress to "none", then stops and deletes every recorded cache entry.
        mCachePercent = -1;
        for (String url : mCacheUrls) {
            VideoCacheManager.getInstance().stopCache(url);
            VideoCacheManager.getInstance().deleteCache(url);
        }
        mCacheUrls.clear();
    }

    private void startCache() {
        // Does nothing until a real URL is known; otherwise it replaces mCacheUrl with the cache
        // manager's result.
        if (!TextUtils.isEmpty(mRealUrl)) {
            mCacheUrl = (String) prepareCache("prepare_cache", 0, Uri.parse(mRealUrl));
            LogUtils.d(TAG, "cache url : " + mCacheUrl);
        }
    }

    private void stopCache() {
        // Stops only when both URLs are set; any throwable from the cache manager is printed and
        // swallowed.
        if (!TextUtils.isEmpty(mCacheUrl) && !TextUtils.isEmpty(mRealUrl)) {
            try {
                prepareCache("prepare_cache", 1, mRealUrl);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void animForceScreen() {
        // A 500 ms animation overshoots, 0 to 1.2 to 1 when growing and 1 to -0.2 to 0 when
        // shrinking. A running animation is cancelled first so two never write mForceScreenValue
        // at once.
        if (mForceFullScreen) {
            if (mForceScreenAnim != null) {
                mForceScreenAnim.cancel();
            }
            mForceScreenAnim = ValueAnimator.ofFloat(0f, 1.2f, 1f);
            mForceScreenAnim.setDuration(500);
            mForceScreenAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mForceScreenValue = (float) animation.getAnimatedValue();
                    if (vTextureView != null) {
                        vTextureView.requestLayout();
                    }
                }
            });
            mForceScreenAnim.start();
        } else {
            if (mForceScreenAnim != null) {
                mForceScreenAnim.cancel();
            }
            mForceScreenAnim = ValueAnimator.ofFloat(1f, -0.2f, 0f);
            mForceScreenAnim.setDuration(500);
            mForceScreenAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mForceScreenValue = (float) animation.getAnimatedValue();
                    if (vTextureView != null) {
                        vTextureView.requestLayout();
                    }
                }
            });
            mForceScreenAnim.start();
        }
    }
}
