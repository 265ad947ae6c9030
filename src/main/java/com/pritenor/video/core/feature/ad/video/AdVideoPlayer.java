/*
 * A RelativeLayout that plays an ad video on a TextureView and keeps an image cover above it until
 * playback begins. Playback starts only when two independent events have both happened: the media
 * player finishing its async prepare (mMpPrepared) and the TextureView's surface becoming
 * available (mSurface). Whichever arrives second calls onPreparedAndTextureViewReady, which
 * attaches the surface, seeks to the progress saved on the ad entity, starts playback and the
 * progress timer, and fades the cover out. release saves the position back onto the entity, so a
 * later play resumes from it. setAdInfo must be called before play, play_ or setImageCover.
 */
package com.pritenor.video.core.feature.ad.video;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayLoadingView;
import com.pritenor.video.core.ui.MyViewOuntLineProvider;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.videoplayer.ads.LocalAdCache;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.common.MiAudioManager;
import com.pritenor.videoplayer.engine.model.MiMediaPlayer;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdVideoPlayer extends RelativeLayout {
    private static final String TAG = "AdVideoPlayer";
    private static final boolean DEBUG = true;
    private IMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private TextureView vTextureView;
    private ImageView vCover;
    private PlayerAdItemEntity mAdInfo;
    private String mCacheUrl;
    /**
     * Set true only by the prepared callback, and cleared at the start of each play call and in
     * release; together with mSurface it decides which of the two callbacks starts playback.
     */
    private boolean mMpPrepared = false;
    private OnStateChangedListener mOnStateChangedListener;
    private boolean mIsSoundOn = false;
    private OnSoundStateChangedListener mOnSoundStateChangedListener;
    /**
     * Set by play and play_ and cleared only by release, so isPlaying reports true from the moment
     * play is requested, even before the player has prepared.
     */
    private boolean mIsPlaying = false;
    private boolean islooping;
    /**
     * When false, release stores 0 as the entity's progress, so the next play starts from the
     * beginning instead of resuming.
     */
    private boolean mIsCachePlayProgress = true;

    /**
     * Lifetime of the progress timer, so ticks continue for up to 24*60*60*1000 = 86,400,000 ms
     * after each start.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long COVER_ANIMATION_TIME = 500;
    private AudioManager mAudioManager;
    /**
     * Stream volume recorded by the volume receiver while sound is on; recoverStreamSound writes
     * it back when the music stream has been muted.
     */
    private int mBeforeFocusVolume;
    private MiAudioManager mMiAudioManager;
    private VolumeChangeReceiver mVolumeReceiver;
    private IMediaPlayer.OnInfoListener mOnCacheInfoListener;
    private IMediaPlayer.OnErrorListener mOnCacheErrorListener;
    private InlinePlayLoadingView mLoadingView;
    private OnAnimationEndListener iOnAnimationEndListener;


    public AdVideoPlayer(Context context) {
        super(context);
        initView();

    }

    public AdVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public AdVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Rounds the whole view, so video and cover are clipped to the outline built with 12f; it does
     * nothing unless SDKUtils.equalAPI_21_LOLLIPOP() returns true.
     */
    @TargetApi(21)
    public void SetConer() {
        if (SDKUtils.equalAPI_21_LOLLIPOP()) {
            setOutlineProvider(new MyViewOuntLineProvider(12f));
            setClipToOutline(true);
        }
    }


    /**
     * Child order matters: the texture view is added first and the cover second, so the cover
     * draws over the video until changeCoverVisibility(false) fades it out.
     */
    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.c_black));
        vTextureView = new TextureView(getContext());
        vTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        vTextureView.setKeepScreenOn(true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(vTextureView, lp);

        vCover = new ImageView(getContext());
        vCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(vCover, lp2);

    }

    /**
     * adInfo must not be null, since it is dereferenced at once; mCacheUrl, taken from it here, is
     * the source that play hands to the player.
     */
    public void setAdInfo(PlayerAdItemEntity adInfo) {
        mAdInfo = adInfo;
        mCacheUrl = mAdInfo.getVideo_url();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    public void setIsCachePlayProgress(boolean progress) {
        this.mIsCachePlayProgress = progress;
    }

    /**
     * Only the texture view is resized and centred; the cover keeps filling the whole layout.
     */
    public void resetVideoSize(int width, int height) {

        RelativeLayout.LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        vTextureView.setLayoutParams(lp);
    }

    /**
     * Shows and loads the cover, fires onFirstTimeShowCover once per entity (the flag lives on the
     * entity, so it holds across player instances), then resets the player and wires a fresh
     * source and listeners. Playback itself begins later, from a callback.
     */
    public void play() {
        mIsPlaying = true;
        changeCoverVisibility(true);
        ImgUtils.load(vCover, mAdInfo.getImage_url());
        if (!mAdInfo.isCoverShowOnce()) {
            mAdInfo.setCoverShowOnce(true);
            LogUtils.d(TAG, "onFirstTimeCoverShow " + mAdInfo);
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onFirstTimeShowCover();
            }
        }

        // Cleared before the reset so a surface arriving now cannot start the player before the
        // new source has prepared.
        mMpPrepared = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = createMediaPlayer();
        }
        // Returns a reused player to its idle state so setDataSource may be called again.
        mMediaPlayer.reset();
        try {
            LocalAdCache.getInstance(getContext()).getCachePath(mAdInfo.getVideo_url());

            HashMap<String, String> headers = new HashMap<>(1);
            headers.put("codec-level", "3");// 指定 level
            headers.put("prepare-paused", "1");  // 设置起桥面为暂停状态
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(mCacheUrl), headers);

            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mMpPrepared = true;
                    LogUtils.d(TAG, "MediaPlayer onPrepared");
                    // If the surface is not ready yet, onSurfaceTextureAvailable sees mMpPrepared
                    // and starts playback instead.
                    if (mSurface != null) {
                        onPreparedAndTextureViewReady();
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnCompletionListener(new AdCompletionListener(this));
            mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "onVideoSizeChanged: w=" + width + " h=" + height);
                    }
                    if (vTextureView != null && vTextureView.getSurfaceTexture() != null) {
                        // Zero sizes are skipped so the buffer is never set to an empty dimension.
                        if (width == 0 || height == 0) {
                            return;
                        }
                        // Sizes the surface buffer to the video resolution; the view's layout
                        // params still decide the size shown on screen.
                        vTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
                    }
                }
            });
            mMediaPlayer.prepareAsync();
            // Reapplies the current sound state; the volume itself is set on the player 100 ms
            // later by setSoundOn.
            prepareAudio();
        } catch (IOException e) {
            LogUtils.d(TAG, "onError");
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onError();
            }
            e.printStackTrace();
        }
    }


    /**
     * Like play, but it neither shows nor loads the cover, fires no first-cover event, reads the
     * URL straight from the entity instead of mCacheUrl, and sets no info or error listener, so
     * buffering does not drive the loading view and the cache listeners are not called on this
     * path.
     */
    public void play_() {
        mIsPlaying = true;
        mMpPrepared = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = createMediaPlayer();
        }
        LogUtils.d(TAG, "play_: ");
        mMediaPlayer.reset();
        try {
            LocalAdCache.getInstance(getContext()).getCachePath(mAdInfo.getVideo_url());

            HashMap<String, String> headers = new HashMap<>(1);
            headers.put("codec-level", "3");// 指定 level
            headers.put("prepare-paused", "1");  // 设置起桥面为暂停状态
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(mAdInfo.getVideo_url()), headers);

            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mMpPrepared = true;
                    LogUtils.d(TAG, "MediaPlayer onPrepared");
                    if (mSurface != null) {
                        onPreparedAndTextureViewReady();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new AdCompletionListener(this));
            mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "onVideoSizeChanged: w=" + width + " h=" + height);
                    }
                    if (vTextureView != null && vTextureView.getSurfaceTexture() != null) {
                        if (width == 0 || height == 0) {
                            return;
                        }
                        vTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
                    }
                }
            });
            mMediaPlayer.prepareAsync();
            prepareAudio();
        } catch (IOException e) {
            LogUtils.d(TAG, "onError");
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onError();
            }
            e.printStackTrace();
        }
    }


    private IMediaPlayer createMediaPlayer() {
        MiMediaPlayer ijkMediaPlayer = new MiMediaPlayer(getContext().getApplicationContext());
        return ijkMediaPlayer;
    }

    /**
     * Shows the cover and fires the first-cover event without touching the player, for a
     * still-image display.
     */
    public void setImageCover() {
        changeCoverVisibility(true);
        ImgUtils.load(vCover, mAdInfo.getImage_url());
        if (!mAdInfo.isCoverShowOnce()) {
            mAdInfo.setCoverShowOnce(true);
            LogUtils.d(TAG, "onFirstTimeCoverShow " + mAdInfo);
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onFirstTimeShowCover();
            }
        }
    }

    /**
     * Detaches listeners before reading the position, so no player callback reaches this view
     * after release; the player is then handed off and the field cleared so the next play creates
     * a new one.
     */
    public void release() {
        LogUtils.d(TAG, "release");

        mMpPrepared = false;
        mIsPlaying = false;
        mIsSoundOn = false;
        // Drops any pending delayed volume change, which would otherwise run after the player is
        // gone.
        hander.removeCallbacksAndMessages(null);

        hideLoadingView();

        if (mMediaPlayer != null) {
            clearMediaListener();
            if (mAdInfo != null) {
                if (!mIsCachePlayProgress) {
                    mAdInfo.setPlayProgress(0);
                } else {
                    // The position in milliseconds is divided by 1000 before comparing with the
                    // entity's duration: with a duration of 30, a position of 30500 ms gives 30 >=
                    // 30 and progress resets to 0, while 29999 ms gives 29 and 29999 is saved.
                    if ((mMediaPlayer.getCurrentPosition() / 1000) >= mAdInfo.getDuration()) {
                        mAdInfo.setPlayProgress(0);
                    } else {
                        mAdInfo.setPlayProgress(mMediaPlayer.getCurrentPosition());
                    }
                }
            }
            // Reset and release of the native player run on an IO task, so this method returns
            // without waiting for them.
            AsyncTaskUtils.exeIOTask(new ReleaseRunnable(mMediaPlayer));
            mMediaPlayer = null;
        }
        mCountDownTimer.cancel();

        if (mMiAudioManager != null) {
            // Passing false gives up audio focus before the manager is dropped; a later setSoundOn
            // creates a new one.
            mMiAudioManager.requestAudioFocus(false, null);
            mMiAudioManager = null;
        }
    }

    private void clearMediaListener() {
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
    }

    /**
     * Read only in onPreparedAndTextureViewReady, so it must be set before playback starts to
     * affect the current run.
     */
    public void Setloop(boolean isloop) {
        islooping = isloop;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Requests or gives up audio focus at once, but applies the volume (1 for on, 0 for off) 100
     * ms later. Earlier pending posts are removed first, so with rapid toggles only the last
     * call's volume is applied.
     */
    public void setSoundOn(boolean soundOn) {
        LogUtils.d("xxxxx", "setSoundOn: ==" + soundOn);
        mIsSoundOn = soundOn;
        float volume = mIsSoundOn ? 1f : 0f;
        if (mMiAudioManager == null) {
            mMiAudioManager = new MiAudioManager(getContext());

        }
        mMiAudioManager.requestAudioFocus(mIsSoundOn, null);

        hander.removeCallbacksAndMessages(null);
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Checked at run time because release may have cleared the player during the 100
                // ms delay.
                if (mMediaPlayer != null) {
                    Log.d(TAG, "set sound volume = " + volume);
                    mMediaPlayer.setVolume(volume, volume);
                }
            }
        }, 100);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d(TAG, "onSurfaceTextureAvailable width = " + i + " height = " + i1);
            // Wraps the new texture; if the player has already prepared, this is the second event
            // and playback starts here.
            mSurface = new Surface(surfaceTexture);
            if (mMpPrepared) {
                onPreparedAndTextureViewReady();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d(TAG, "onSurfaceTextureSizeChanged width = " + i + " height = " + i1);
        }

        // Returning true lets the TextureView release the SurfaceTexture itself; the Surface
        // wrapper is released and nulled so a later prepare waits for a new surface.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.d(TAG, "onSurfaceTextureDestroyed");
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onSurfaceDestroyed();
            }
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    // Reports playback progress once per second
    private CountDownTimer mCountDownTimer = new CountDownTimer(ONE_DAY, 1000) {
        // Falls back to the saved progress while the player reports 0 or less, for example just
        // after the seek: player position 0 and saved 15000 reports 15000 to the listener.
        public void onTick(long millisUntilFinished) {
            LogUtils.d(TAG, "onTick is called");
            if (mMediaPlayer != null) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                LogUtils.d(TAG, "MediaPlayer#getCurrentPosition = " + currentPosition);
                if (currentPosition <= 0 && mAdInfo.getPlayProgress() > 0) {
                    currentPosition = mAdInfo.getPlayProgress();
                }
                LogUtils.d(TAG, "onProgress = " + currentPosition);
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onProgress(currentPosition);
                }
            }
        }

        public void onFinish() {
        }
    };

    /**
     * Runs only once both the prepare and the surface exist; it returns early if release has
     * already cleared the player.
     */
    private void onPreparedAndTextureViewReady() {
        if (mMediaPlayer == null) {
            return;
        }
        LogUtils.d(TAG, "onPreparedAndTextureViewReady");
        mMediaPlayer.setSurface(mSurface);
        int playProgress = mAdInfo.getPlayProgress();
        mMediaPlayer.setLooping(islooping);
        // Seeks before start so playback resumes at the progress saved by release, which is 0 for
        // a fresh or finished ad.
        mMediaPlayer.seekTo(playProgress);
        prepareAudio();
        mMediaPlayer.start();
        // The countdown is cancelled before start() restarts it from a full day, so calling it
        // again after a second prepare does not leave two timers running.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
        // Fades the cover out only after start, so the first frames are hidden behind the image.
        changeCoverVisibility(false);
        // The start flag is kept on the entity, so onFirstTimeStart fires once per ad even across
        // replays and new player instances.
        if (!mAdInfo.isStartOnce()) {
            mAdInfo.setIsStartOnce(true);
            LogUtils.d(TAG, "onFirstTimeStart " + mAdInfo);
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onFirstTimeStart();
            }
        }
    }


    /**
     * Returns the live position while a player exists, the saved progress after release, and -1
     * when neither is available.
     */
    public int getCurrentDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else if (mAdInfo != null) {
            return mAdInfo.getPlayProgress();
        }
        return -1;
    }

    /**
     * Prefers the player's own duration and falls back to the entity's; -1 when there is neither a
     * player nor ad info.
     */
    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else if (mAdInfo != null) {
            return mAdInfo.getDuration();
        }
        return -1;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
    }

    /**
     * Bound to the looper of the thread that constructs the view; it runs only the delayed volume
     * runnables, and release clears it.
     */
    Handler hander = new Handler(Looper.myLooper());

    /**
     * Callbacks from the player's life: the two first-time events fire once per entity, onProgress
     * once per timer tick with milliseconds.
     */
    public interface OnStateChangedListener {
        void onFirstTimeStart();

        void onFirstTimeShowCover();

        void onComplete();

        void onError();

        void onProgress(int progress);

        void onSurfaceDestroyed();
    }

    /**
     * Static, holding the view only weakly, so the player's listener does not keep the view alive;
     * if the view has been collected, the completion is ignored.
     */
    private static class AdCompletionListener implements IMediaPlayer.OnCompletionListener {
        private WeakReference<AdVideoPlayer> mReference;

        AdCompletionListener(AdVideoPlayer reference) {
            mReference = new WeakReference<>(reference);
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.d(TAG, "onCompletion");
            if (mReference.get() != null) {
                AdVideoPlayer player = mReference.get();
                if (player.mOnStateChangedListener != null) player.mOnStateChangedListener.onComplete();

            }
        }
    }

    private static class ReleaseRunnable implements Runnable {
        private WeakReference<IMediaPlayer> mediaPlayer;
        // Keeps the player reachable until run() has reset and released it.
        private final IMediaPlayer mPlayer;

        ReleaseRunnable(IMediaPlayer player) {
            mPlayer = player;
            mediaPlayer = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (mediaPlayer.get() != null) {
                mediaPlayer.get().reset();
                mediaPlayer.get().release();
                Log.d(TAG, "release exit.");
            }
        }
    }

    /**
     * Showing is immediate (alpha 1 and visible); hiding fades alpha to 0 over
     * COVER_ANIMATION_TIME, then sets the cover GONE and notifies iOnAnimationEndListener.
     */
    public void changeCoverVisibility(boolean show) {
        if (show) {
            vCover.setAlpha(1f);
            vCover.setVisibility(VISIBLE);
        } else {
            vCover.animate().alpha(0f).setDuration(COVER_ANIMATION_TIME).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (vCover != null) {
                        vCover.setVisibility(GONE);
                    }
                    if (iOnAnimationEndListener != null)
                        iOnAnimationEndListener.onAnimationEnd();

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    public void setAnimationEndListener(OnAnimationEndListener iOnAnimationEndListener) {
        this.iOnAnimationEndListener = iOnAnimationEndListener;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * The field is read on each info event, so the listener may be set at any time; it is
     * forwarded every event before this view's own handling.
     */
    public void setOnCacheInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        mOnCacheInfoListener = onInfoListener;
    }

    /**
     * Forwarded every player error; the return value of false is kept regardless of what the
     * forwarded listener returns.
     */
    public void setOnCacheErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        mOnCacheErrorListener = onErrorListener;
    }

    /**
     * Forwards each event, then drives the loading view from the buffering events; it returns
     * false in every case.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnCacheInfoListener != null) mOnCacheInfoListener.onInfo(mp, what, extra);
            switch (what) {
                case 701: // buffering start
                    showLoadingView();
                    break;
                case 702: // buffering end
                    hideLoadingView();
                    break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (mOnCacheErrorListener != null) mOnCacheErrorListener.onError(mp, what, extra);
            return false;
        }
    };

    public boolean isSoundOn() {
        return mIsSoundOn;
    }

    public void setOnSoundStateChangedListener(OnSoundStateChangedListener onSoundStateChangedListener) {
        mOnSoundStateChangedListener = onSoundStateChangedListener;
    }

    public interface OnSoundStateChangedListener {
        void onChange(boolean isSoundOn);
    }

    /**
     * Ignores broadcasts while sound is off. Otherwise it records the music stream volume and
     * switches sound off once that volume reaches 0, notifying the sound listener of the new
     * state.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!mIsSoundOn) return;

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前系统音量
                if (mIsSoundOn) mBeforeFocusVolume = volume;
                LogUtils.d(TAG, "onReveive action= " + intent.getAction()
                        + "; current Volume = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                mIsSoundOn = volume > 0;
                if (mOnSoundStateChangedListener != null) mOnSoundStateChangedListener.onChange(mIsSoundOn);
            }
        }
    }

    /**
     * Re-runs setSoundOn with the current flag, so focus and the delayed volume match mIsSoundOn
     * after a new source or start.
     */
    private void prepareAudio() {
        setSoundOn(mIsSoundOn);
    }

    /**
     * Restores mBeforeFocusVolume only when the music stream is at 0 or below, then unregisters
     * the volume receiver once and clears it.
     */
    private void recoverStreamSound() {
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mBeforeFocusVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        if (mVolumeReceiver != null) {
            getContext().unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
    }


    /**
     * Skips a destroyed or finishing Activity; otherwise it creates the loading view once, full
     * size and centred, and brings it above the cover and the video on each show.
     */
    private void showLoadingView() {
        Context context = getContext();
        if (context == null || isActivityDestory(context)) return;
        if (mLoadingView == null) {
            mLoadingView = new InlinePlayLoadingView(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(mLoadingView, lp);
        }
        mLoadingView.onLoadingShow();
        mLoadingView.bringToFront();
    }

    private void hideLoadingView() {
        if (mLoadingView == null) return;
        mLoadingView.onLoadingHide();

    }

    /**
     * Contexts that are not an Activity are always treated as alive.
     */
    private boolean isActivityDestory(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }


    }

}
