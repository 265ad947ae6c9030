/*
 * Runs an inline feed video preview and keeps its top, bottom and center overlays in step with the
 * player. setDataSource wires this class's player listeners onto the video view, whose prepare
 * callback starts playback and begins a once-a-second countdown task. Each tick shows the
 * remaining time and ends the preview early once a saved position is passed, and completion has
 * the same effect. Activity pause and resume stop and restart the countdown, and close resets the
 * shared duration, position and end flag so the view can be reused.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayBottomStateView;
import com.pritenor.video.core.feature.inlineplay.ui.widget.InlinePlayCenterView;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.videoplayer.media.IMediaPlayer;

public class InlinePlayCoverContainer extends BaseContainer {
    private static final String TAG = "InlinePlayCoverContainer";
    private View.OnClickListener mOutClickListener;
    // 底部控制
    private InlinePlayBottomStateView mBottomStateView;
    // 中间控制
    private InlinePlayCenterView mCenterView;
    // 顶部控制
    private RelativeLayout mTopView;
    private TextView mTopTitle;

    // 是否播放结束了
    private boolean isPlayEnd = false;

    /**
     * Only cancels the countdown for code 1001, then forwards every code outward, passing null in
     * place of the player.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == 1001) {
                // 取消进度倒计时
                mHandler.removeCallbacks(mDurationTask);
            }

            if (mOutInfoListener != null) {
                mOutInfoListener.onInfo(null, what, extra);
            }

            return false;
        }
    };

    /**
     * Starts playback before asking for audio focus and showing overlays, then notifies the outer
     * listener with a null player.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtils.d(TAG, "inline play onPrepared");
            float volume = isUseMute ? 1f : 0f;
            mVideoView.setVolumn(volume, volume);
            InlinePlayCoverContainer.this.start();

            // Focus is requested only if not already held, the view is visible and the activity is
            // running, so a prepare that finishes in the background does not take audio.
            if (!isAudioFocus && isViewVisibleToUser && !isActivityPaused) {
                requestAudioFocus(true);
            }
            initPlayView();

            if (mOutPreparedListener != null) {
                mOutPreparedListener.onPrepared(null);
            }
        }
    };

    /**
     * Forwards errors unchanged and returns false, so this class takes no recovery action of its
     * own.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (mOutErrorListener != null) {
                mOutErrorListener.onError(iMediaPlayer, i, i1);
            }

            return false;
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            handlePlayEnd();
        }
    };

    public InlinePlayCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InlinePlayCoverContainer(Context context) {
        this(context, null);
    }

    public InlinePlayCoverContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    public void initView() {
        super.initView();
        LayoutInflater.from(getContext()).inflate(R.layout.inline_play_cover_container_layout, this);
        mVideoView = findViewById(R.id.inline_play_video_view);
        mBottomStateView = findViewById(R.id.inline_play_bottom_state);
        mCenterView = findViewById(R.id.inline_play_center);
        mTopView = findViewById(R.id.inline_play_top_view);
        mTopTitle = findViewById(R.id.v_video_title);
    }

    @Override
    protected void initValue() {
        super.initValue();
        this.setOnClickListener(this);
        mCenterView.setOnClickListener(this);
        // The stored feed play time acts as a cutoff: once playback passes it, the countdown task
        // ends the preview.
        mPausePosition = Settings.getInlineFeedPlayTime(FrameworkApplication.getAppContext());
        LogUtils.d(TAG, "mPausePosition: " + mPausePosition);
        mBottomStateView.switchMuteState(isUseMute);
        mBottomStateView.setMuteListener(this);
        mVideoView.setPreView(true);
    }

    @Override
    public void start() {
        super.start();
        // The end flag and the paused activity both block the real start, so a finished preview
        // stays on its end panel even when start is called again.
        if (mVideoView != null && !isPlayEnd && !isActivityPaused) {
            mVideoView.start();
        }

    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void setDataSource(String path) {
        LogUtils.d(TAG, "inline play cover setDataSource: " + path);
        // The mute choice is re-read from player settings for each new source, so a toggle on one
        // card carries over to the next.
        isUseMute = SingletonManager.get(PlayerSettings.class).isInlineFeedMute();
        mBottomStateView.switchMuteState(isUseMute);
        // Listeners are set before the data source so that prepare and info events from this
        // source reach this class.
        this.mVideoView.setOutOnPreparedListener(mOnPreparedListener);
        this.mVideoView.setOnInfoListener(mOnInfoListener);
        this.mVideoView.setOutOnErrorListener(mOnErrorListener);
        this.mVideoView.setOutOnCompletionListener(mOnCompletionListener);
        this.mVideoView.setDataSource(path);
        float volume = isUseMute ? 1f : 0f;
        mVideoView.setVolumn(volume, volume);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        this.start();
        // Removing before posting keeps only one countdown pending if resume runs twice, and after
        // the end the countdown is not restarted.
        if (mHandler != null && !isPlayEnd) {
            mHandler.removeCallbacks(mDurationTask);
            mHandler.postDelayed(mDurationTask, 1000);
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        this.pause();
        if (mHandler != null) {
            mHandler.removeCallbacks(mDurationTask);
        }
    }

    @Override
    public void onActivityDestory() {
        super.onActivityDestory();
    }

    @Override
    public void close() {
        LogUtils.d(TAG, "inline play release");
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            mVideoView.close();
        }
        // Clears all pending handler work, including the countdown. The -1 values make the next
        // tick read the duration again from the player.
        mHandler.removeCallbacksAndMessages(null);
        mVideoDuration = -1;
        mCurrentPosition = -1;
        isPlayEnd = false;
    }

    @Override
    public void playNext() {
        LogUtils.d(TAG, "playNext");
    }

    @Override
    public void playCi(int ci, String featureId) {
        LogUtils.d(TAG, "playCi: " + ci + ", " + featureId);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // A center click is reported and then also falls through to the outer listener, because
        // only the mute button is kept from it.
        if (view == mCenterView && mPlayPresenter != null) {
            mPlayPresenter.reportLiveCardPanelClick();
        }
        if (view == mBottomStateView.getMuteButton()) {
            switchMuteState();
            //上报静音状态
            if (mPlayPresenter != null) {
                mPlayPresenter.reportSoundClick(isUseMute);
            }
        } else if (mOutClickListener != null) {
            mOutClickListener.onClick(view);
        }

    }

    @Override
    public void setOnPlayClickListener(View.OnClickListener listener) {
        mOutClickListener = listener;
    }

    @Override
    public void resetChildView() {
        super.resetChildView();
        mBottomStateView.setVisibility(GONE);
        mTopView.setVisibility(GONE);
        mCenterView.setVisibility(GONE);
        close();
    }

    @Override
    public void setTopTitle(String title) {
        mTopTitle.setText(title);
    }


    @Override
    public void changeTopVisibility(boolean visible) {
        // Alpha is set back to 1 because a hide animation may have stopped partway and left the
        // bar faded.
        if (visible) {
            mTopView.setAlpha(1);
            mTopView.setVisibility(VISIBLE);
        } else {
            // The bar fades over 1700 ms and is set to GONE only when the animation ends, so it
            // stays laid out during the fade.
            AnimUtils.animHide(getContext(), mTopView, 1700L, null, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mTopView != null) {
                        mTopView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void initPlay(InlineDataSource dataSource) {
        super.initPlay(dataSource);
        // With no online URI nothing is loaded, and the container keeps whatever state it had.
        if (dataSource.getOnlineUri() != null) {
            setDataSource(dataSource.getOnlineUri().getSdkInfo());
        }
    }

    /**
     * Flips the mute flag, sets the player volume to match, saves the flag to player settings and
     * redraws the button from the new value.
     */
    private void switchMuteState() {
        if (isUseMute) {
            mVideoView.setVolumn(0, 0);
            isUseMute = false;
            SingletonManager.get(PlayerSettings.class).setInlineFeedMute(false);
        } else {
            mVideoView.setVolumn(1, 1);
            isUseMute = true;
            SingletonManager.get(PlayerSettings.class).setInlineFeedMute(true);
        }
        mBottomStateView.switchMuteState(isUseMute);
    }

    /**
     * Called from onPrepared, when the player can report its duration.
     */
    private void initPlayView() {
        mVideoView.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        mHandler.removeCallbacks(mDurationTask);
        // Restarts the countdown at once rather than after a delay, so the bottom bar is filled as
        // soon as playback begins.
        mHandler.post(mDurationTask);
        mBottomStateView.setVisibility(VISIBLE);
        changeTopVisibility(true);
        mVideoDuration = mVideoView.getDuration();
        // Before the first tick the bar shows the full duration as the remaining time.
        mBottomStateView.setCurrentPosition(mVideoDuration);
    }

    /**
     * Shared by completion and by the cutoff check in the countdown. It pauses rather than closes,
     * so the last frame stays under the center panel.
     */
    private void handlePlayEnd() {
        LogUtils.d(TAG, "inline play handlePlayEnd");
        isPlayEnd = true;
        mBottomStateView.setVisibility(GONE);
        mVideoView.pause();
        mCenterView.setVisibility(VISIBLE);
        if (mPlayPresenter != null) {
            mPlayPresenter.reportLiveCardPanelShow();
        }
        if(mOutInfoListener!= null){
            // Tells the outer listener about the end through the info channel with code 1002 and
            // extra -1.
            mOutInfoListener.onInfo(null, 1002, -1);
        }
        mHandler.removeCallbacks(mDurationTask);
    }

    /**
     * Tick that shows the remaining time and enforces the cutoff. For example, with duration 30000
     * and position 12000 it shows 18000 and runs again in 1000 ms.
     */
    private Runnable mDurationTask = new Runnable() {
        @Override
        public void run() {
            // Duration is read again while it is unknown (-1 after close) or zero, so a player
            // that reports late still gets a countdown.
            if (mVideoDuration <= 0) {
                mVideoDuration = mVideoView.getDuration();
            }
            mCurrentPosition = mVideoView.getCurrentPosition();
            int duration = mVideoDuration - mCurrentPosition;

            // The cutoff applies only when the saved position is positive. For example, with a
            // cutoff of 15000 and position 16000, the preview ends even though time remains.
            if (mCurrentPosition > mPausePosition && mPausePosition > 0) {
                handlePlayEnd();
            } else {
                // With zero or negative time left the task returns without posting again, so
                // ticking stops until something reposts it.
                if (duration <= 0) return;

                // 更新底部进度条
                mBottomStateView.setCurrentPosition(duration);
                // Removed before being posted again, so at most one tick is ever pending.
                mHandler.removeCallbacks(mDurationTask);
                mHandler.postDelayed(mDurationTask, 1000);
            }
        }
    };
}
