/*
 * Provides the shared base for an inline feed video card. It is a FrameLayout that passes host
 * activity lifecycle calls and player queries on to an optional InlinePlayVideoView, and it stores
 * the listeners and presenter that callers set. It reacts to audio focus and connectivity changes
 * by calling start() or pause(). Construction runs initView and then initValue, which registers a
 * connectivity receiver at once; visibility changes register or unregister that receiver, and
 * onActivityDestory tears everything down. The base start() only logs, so playback resumes on
 * focus gain or reconnection only if a subclass overrides it.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.interfaces.IContainerLifeCycle;
import com.pritenor.video.core.feature.inlineplay.interfaces.IVideoPlayListener;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPresenter;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.videoplayer.common.MiAudioManager;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.media.IMediaPlayer;
import com.pritenor.videoplayer.ui.dialog.playError.RecommendData;

import java.util.Collections;
import java.util.List;

public abstract class BaseContainer extends FrameLayout implements IInlinePlayContainerView, View.OnClickListener,
                                                                   IContainerLifeCycle {
    protected static final String TAG = "BaseInlineContainer";
    protected InlineDataSource mDataSource;
    protected InlinePlayVideoView mVideoView;  //视频的播放view
    protected MiAudioManager mMiAudioManager;
    /**
     * Written by onActivityPause (true) and by onActivityResume and onActivityDestory (false).
     */
    protected boolean isActivityPaused = false;  //当前宿主Activy 是否处于暂停状态
    /**
     * Written only by setUserVisibleHint; when it is false, an audio focus gain records the focus
     * but does not call start().
     */
    protected boolean isViewVisibleToUser   = false;  //当前卡片是否可见
    /**
     * Set by requestAudioFocus from its argument, then overwritten by later focus-change callbacks
     * (GAIN sets true, LOSS and LOSS_TRANSIENT set false).
     */
    protected boolean isAudioFocus          = false;  //是否允许获取音频焦点
    /**
     * -1 marks the duration and the position below as unknown; close() resets both fields to -1.
     */
    protected int     mVideoDuration        = -1;
    protected int     mCurrentPosition      = -1;
    protected int     mPausePosition        = 0;
    protected boolean isUseMute             = false; //是否使用静音
    /**
     * Starts true, so the first broadcast after the receiver is registered in initValue is
     * ignored. Hiding the card sets it back to true so the next registration skips its first
     * broadcast as well.
     */
    protected boolean isFirstReceive        = true; //是否第一次接受广播
    private   WifiListener mWifiListener;  // 网络监听
    protected boolean isInMultiWindowMode;  //是否处于多窗口模式

    protected OnlineUri mOnlineUri;
    /**
     * Bound to the main looper; close() removes every pending callback and message on it.
     */
    protected WeakHandler mHandler;
    protected AudioFocusListener mAudioFocusListener;

    protected InlinePlayPresenter mPlayPresenter;

    protected RecommendData mErrRecommendData;

    /**
     * These outer listeners are only stored by the setters and dropped in onActivityDestory; this
     * class never invokes them.
     */
    protected IMediaPlayer.OnCompletionListener mOutCompletionListener;
    protected IMediaPlayer.OnErrorListener mOutErrorListener;
    protected IMediaPlayer.OnInfoListener mOutInfoListener;
    protected IMediaPlayer.OnPreparedListener mOutPreparedListener;
    protected IVideoPlayListener mOutVideoPlayListener;


    public BaseContainer(Context context) {
        this(context, null);
    }

    public BaseContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    /**
     * initView runs before initValue. Both run inside this constructor, so a subclass override
     * executes before the subclass's own field initializers have run.
     */
    public BaseContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initValue();
    }


    protected void initView() {

    }

    protected void initValue() {
        // The handler must exist before close() is called, because close() uses it without a null
        // check.
        mHandler = new WeakHandler(Looper.getMainLooper());
        mWifiListener = new WifiListener();
        // The mute preference is read once here; later changes to the setting do not reach an
        // existing container.
        isUseMute = SingletonManager.get(PlayerSettings.class).isInlineFeedMute();
        // The receiver is registered while the view is still being constructed, even before any
        // visibility hint arrives.
        registerWifiListener();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResume() {
        LogUtils.d(TAG, "inline play onActivityResume");
        isActivityPaused = false;
        if(mVideoView != null) {
            mVideoView.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        LogUtils.d(TAG, "inline play isActivityPaused");
        isActivityPaused = true;
        if(mVideoView != null) {
            mVideoView.onActivityPause();
        }
    }

    /**
     * Unregisters the receiver first so that no connectivity callback can call start() or pause()
     * during teardown. The audio manager is nulled so that a later requestAudioFocus builds a
     * fresh one.
     */
    @Override
    public void onActivityDestory() {
        LogUtils.d(TAG, "inline play onActivityDestory");
        unregisterWifiListener();
        if(mVideoView != null) {
            mVideoView.onActivityDestroy();
        }
        if(mMiAudioManager != null) {
            mMiAudioManager.destroyListen();
            mMiAudioManager = null;
        }
        removeAllViews();
        mAudioFocusListener = null;
        mOutCompletionListener = null;
        mOutErrorListener = null;
        mOutInfoListener = null;
        mOutPreparedListener = null;
        mOutVideoPlayListener = null;
        mPlayPresenter = null;

        isActivityPaused = false;
    }

    /**
     * Example: hide, then show. Hiding sets isFirstReceive to true and unregisters the receiver.
     * Showing registers it again, the broadcast delivered on registration is swallowed, and only
     * the next real connectivity change calls start() or pause().
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.d(TAG, "inline play setUserVisibleHint: " + isVisibleToUser);
        this.isViewVisibleToUser = isVisibleToUser;
        if(isViewVisibleToUser) {
            registerWifiListener();
        } else {
            isFirstReceive = true;
            unregisterWifiListener();
        }
    }

    public void resetChildView() {

    }

    @Override
    public void onOutConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged: " + newConfig);
    }

    /**
     * 宿主Activity MultiWindowMode 回调分发
     *
     * @param isMultiWindowMode
     */
    @Override
    public void onOutMultiWindowModeChanged(boolean isMultiWindowMode) {
        LogUtils.d(TAG, "onMultiWindowModeChanged: " + isMultiWindowMode);
    }

    /**
     * Maps focus changes onto playback. GAIN calls start() only when the card is visible. LOSS and
     * LOSS_TRANSIENT clear the flag and pause. CAN_DUCK and any other code leave playback
     * unchanged.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        AudioFocusListener() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.d(TAG, "onAudioFocusChange   focusChange == :" + focusChange);
            switch(focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    isAudioFocus = true;
                    if(isViewVisibleToUser) {
                        start();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.d(TAG, "audio loss AUDIOFOCUS_LOSS/TRANSIENT, pause video & release focus");
                    isAudioFocus = false;
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.d(TAG, "audio loss AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, do not pause!");
                    break;
            }
        }
    }

    /**
     * Uses the container's context for both registration and removal, listening only for
     * CONNECTIVITY_ACTION.
     */
    protected class WifiListener extends BroadcastReceiver {

        public void register() {
            if(getContext() != null) {
                getContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }

        public void unregister() {
            // Any exception is logged and swallowed. Android throws when removing a receiver that
            // is not registered, so repeated hide or destroy calls do not crash.
            try {
                if(getContext() != null) {
                    getContext().unregisterReceiver(this);
                }
            } catch(Exception e) {
                LogUtils.catchException(TAG, e);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //注册时会立即收到一次广播，浪费性能拦住
            if(isFirstReceive) {
                isFirstReceive = false;
                return;
            }
            if(intent != null) {
                String action = intent.getAction();
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Reads the network info extra by its key. A missing extra or a disconnected
                    // network both lead to pause().
                    NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                    if(networkInfo != null && networkInfo.isConnected()) {
                        start();
                    } else {
                        pause();
                    }
                }
            }
        }
    }

    public View asView() {
        return this;
    }

    /**
     * Clears the view background to transparent before closing it. It then cancels all queued
     * handler work so that no delayed task touches the closed player, and it marks the duration
     * and position as unknown.
     */
    @Override
    public void close() {
        LogUtils.d(TAG, "inline play close");
        if(mVideoView != null) {
            mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            mVideoView.close();
        }
        mHandler.removeCallbacksAndMessages(null);
        mVideoDuration = -1;
        mCurrentPosition = -1;
    }

    @Override
    public void hideController() {

    }


    public boolean isPlayingAd() {
        return false;
    }

    public int getAfterAdTime() {
        return -1;
    }

    public int getMidAdTime() {
        return -1;
    }

    public void changeTopVisibility(boolean isShow) {

    }

    @Override
    public boolean isShowAlertDlgView() {
        return false;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOutCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOutErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOutInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOutPreparedListener = listener;
    }

    public void setOnVideoPlayListener(IVideoPlayListener listener) {
        mOutVideoPlayListener = listener;
    }

    /**
     * Only logs. Subclasses must override this to begin playback, including the restarts triggered
     * by focus gain and reconnection.
     */
    @Override
    public void start() {
        LogUtils.d(TAG, "inline play start");
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "inline play pause");
        if(mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Returns -1 when no video view is attached; getCurrentPosition and getCurrentResolution use
     * the same sentinel.
     */
    @Override
    public int getDuration() {
        if(mVideoView != null) {
            return mVideoView.getDuration();
        }
        return -1;
    }


    @Override
    public int getCurrentPosition() {
        if(mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public void seekTo(int i) {
        LogUtils.d(TAG, "inline play seekTo: " + i);
        if(mVideoView != null) {
            mVideoView.seekTo(i);
        }
    }

    /**
     * These state queries return false when no video view is attached.
     */
    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean canPause() {
        return mVideoView != null && mVideoView.canPause();
    }

    @Override
    public boolean isInPlaybackState() {
        return mVideoView != null && mVideoView.isInPlaybackState();
    }

    @Override
    public boolean isPreparing() {
        return mVideoView != null && mVideoView.isPreparing();
    }

    /**
     * Returns null in the base class even when mVideoView is set; subclasses that expose their
     * view must override this.
     */
    @Override
    public IInlinePlayVideoView getVideoView() {
        return null;
    }

    public void registerWifiListener() {
        if(mWifiListener != null) {
            mWifiListener.register();
        }
    }

    public void unregisterWifiListener() {
        if(mWifiListener != null) {
            mWifiListener.unregister();
        }
    }

    public void setPlayPresenter(InlinePlayPresenter inlinePlayPresenter) {
        this.mPlayPresenter = inlinePlayPresenter;
    }

    @Override
    public void finishPlayer() {

    }

    @Override
    public void changeResolution(int info) {
    }

    @Override
    public int getCurrentResolution() {
        if(mVideoView != null) {
            return mVideoView.getCurrentResolution();
        }
        return -1;
    }

    public List<Integer> getSupportedResolutions() {
        if(mVideoView != null) {
            return mVideoView.getSupportedResolutions();
        }
        // With no video view, the result is the shared immutable empty list, so callers must not
        // add to it.
        return Collections.emptyList();
    }

    public void setOnPlayClickListener(OnClickListener listener) {
    }

    public void setPlayRatio(float ratio, int currentPosition) {

    }


    /**
     * Creates the audio manager and the focus listener lazily and reuses them on later calls. The
     * flag is stored before the request is made, so a focus callback arriving afterwards can
     * overwrite it.
     */
    @Override
    public void requestAudioFocus(boolean isAudioFocus) {
        if(mMiAudioManager == null) {
            mMiAudioManager = new MiAudioManager(getContext());
        }
        this.isAudioFocus = isAudioFocus;
        LogUtils.d(TAG, "requestAudioFocus " + isAudioFocus);
        if(mAudioFocusListener == null) {
            mAudioFocusListener = new AudioFocusListener();
        }
        mMiAudioManager.requestAudioFocus(isAudioFocus, mAudioFocusListener);
    }

    /**
     * The data source must be non-null because its online URI is read immediately; this stores the
     * source and URI only and starts nothing.
     */
    public void initPlay(InlineDataSource inlineDataSource) {
        this.mDataSource = inlineDataSource;
        mOnlineUri = inlineDataSource.getOnlineUri();
    }

    /**
     * A setter despite its name: it records the host's multi-window state for subclasses.
     */
    public void isInMultiWindowMode(boolean inMultiWindowMode) {
        this.isInMultiWindowMode = inMultiWindowMode;
    }

    @Override
    public void showErrorDialog(int errorType) {

    }

    public void setRecommendData(RecommendData errRecommendData) {
        this.mErrRecommendData  = errRecommendData;
    }

    public void setTopTitle(String topTitle){

    }

}
