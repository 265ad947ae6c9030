/*
 * Drives the bottom control bar shown in vertical full-screen playback: a play/pause button,
 * current and total time labels, a seek bar scaled 0 to 1000, a resolution picker popup and an
 * exit button. Most actions do nothing until attachPlayer supplies the player and the anchor for
 * the popup. attachPlayer also starts a refresh loop on the main looper. Seeks happen in two
 * phases: a drag or a swipe gesture stores a target in mCachedSeekPosition, and seekToPosition
 * applies it when the touch ends. mVideoPause holds the paused state; start, pause and
 * updateVideoPlayStatus keep it current, and the end of a drag reads it to decide whether to
 * resume.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.DKTimeFormatter;
import com.pritenor.videoplayer.engine.model.MediaConfig;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.ui.controller.pip.PipController;

import java.util.HashMap;
import java.util.Map;

public class VerticalVideoProgressController extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "VerticalVideoController";
    private WeakHandler mHandler;
    private View mLayoutView;
    private ImageView mPauseImg;
    private TextView mCurrentTime;
    private DuoKanSeekbar mSeekBar;
    private TextView mVideoDuration;
    private TextView mVideoResolution;
    private ImageView mExitFullScreen;

    private PopupWindow mResolutionPop;
    private VerticalVideoResolutionView mResolutionView;

    private MediaPlayerControl mPlayer;
    /**
     * Pending seek target in player time units; -1 means none. seekToPosition applies and clears
     * it, and getCurrentPosition reports it in place of the player's own position.
     */
    private int mCachedSeekPosition = -1;
    private FrameLayout mAnchor;
    /**
     * Set by start, pause and updateVideoPlayStatus; read when a drag or gesture ends to decide
     * whether playback resumes.
     */
    public boolean mVideoPause = false;
    /**
     * Set when a drag ends. The next setProgress call made while playing skips its refresh once
     * and clears the flag, so the bar stays where it was dropped for that tick.
     */
    private boolean hasSeeked;

    private OnBottomViewClickListener mOnBottomViewClickListener;
    private OnSeekBarMoveListener mOnSeekBarMoveListener;

    public VerticalVideoProgressController(@NonNull Context context) {
        super(context);
        // Bound to the main looper so the posted refresh runner can update views directly.
        mHandler = new WeakHandler(Looper.getMainLooper());
        initView();
    }

    public VerticalVideoProgressController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mHandler = new WeakHandler(Looper.getMainLooper());
        initView();
    }

    public VerticalVideoProgressController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new WeakHandler(Looper.getMainLooper());
        initView();
    }

    private void initView() {
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_controller, this);
        mPauseImg = mLayoutView.findViewById(R.id.verticla_video_pause);
        mCurrentTime = mLayoutView.findViewById(R.id.verticla_video_current_time);
        mSeekBar = mLayoutView.findViewById(R.id.verticla_video_progress_bar);
        mVideoDuration = mLayoutView.findViewById(R.id.verticla_video_duration_time);
        mVideoResolution = mLayoutView.findViewById(R.id.verticla_video_resolution);
        mExitFullScreen = mLayoutView.findViewById(R.id.vertical_video_exit_fullscreen);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        // Progress is in thousandths of the duration, e.g. 250 on a 120000 ms video means 30000
        // ms.
        mSeekBar.setMax(1000);
        mPauseImg.setOnClickListener(this);
        mVideoResolution.setOnClickListener(this);
        mExitFullScreen.setOnClickListener(this);
    }

    public void attachPlayer(MediaPlayerControl player, FrameLayout anchor) {
        this.mPlayer = player;
        this.mAnchor = anchor;
        // Starts the refresh loop; the runner reposts itself every second while a player is
        // attached.
        mHandler.post(mUpdateProgressRunner);
    }

    public void setResolutionVisibility(int visibility) {
        mVideoResolution.setVisibility(visibility);
    }

    public void setExitFullScreenVisibility(int visibility) {
        mExitFullScreen.setVisibility(visibility);
    }

    public interface OnSeekBarMoveListener {
        void onMoveStart();

        void onMoveStop();

        void onMove(int progress);
    }

    public void setOnSeekBarMoveListener(OnSeekBarMoveListener listener) {
        this.mOnSeekBarMoveListener = listener;
    }

    /**
     * Applies the pending seek if there is one, then clears it. If no player is attached, the
     * cached value is left unchanged.
     */
    public void seekToPosition() {
        if (mPlayer == null) {
            return;
        }
        if (mCachedSeekPosition >= 0) {
            mPlayer.seekTo(mCachedSeekPosition);
        }
        mCachedSeekPosition = -1;
    }

    private void sendSeekMesage(int position) {
        Log.d(TAG, "seekTo " + position);
        // A target beyond the duration is ignored and any earlier cached value is kept. Both
        // callers check mPlayer for null first.
        if (position <= mPlayer.getDuration()) {
            mCachedSeekPosition = position;
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the refresh loop arrives with fromUser false, so it never caches a
            // seek.
            if (!fromUser) {
                return;
            }
            if (mPlayer != null && mPlayer.canSeekBackward() && mPlayer.canSeekForward() && mPlayer.getDuration() > 0) {
                // The multiply is done in long because an int can overflow, e.g. 3600000 ms × 1000
                // exceeds the int range. Progress 500 on that duration gives 1800000.
                long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
                sendSeekMesage((int) newPosition);

                if (mCurrentTime != null) {
                    mCurrentTime.setText(DKTimeFormatter.getInstance().stringForTime((int) newPosition));
                }
                if (mOnSeekBarMoveListener != null) {
                    mOnSeekBarMoveListener.onMove(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mPlayer == null) {
                return;
            }
            if (mOnSeekBarMoveListener != null) {
                mOnSeekBarMoveListener.onMoveStart();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the drag target, resumes playback unless the user had paused, then removes
            // and reposts the runner so that one refresh chain restarts right away.
            seekToPosition();
            if (!mVideoPause) {
                start();
            }
            hasSeeked = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(mUpdateProgressRunner);
                mHandler.post(mUpdateProgressRunner);
            }
            if (mOnSeekBarMoveListener != null) {
                mOnSeekBarMoveListener.onMoveStop();
            }
        }
    };

    /**
     * Syncs the bar, the buffer bar and the labels with the player and returns the position. It
     * returns 0 when no player is attached, on the one skipped tick after a seek, or when the
     * duration is negative. With a duration of 0 it updates only the buffer bar and returns the
     * position without touching the labels.
     */
    private int setProgress() {
        if (mPlayer == null) {
            return 0;
        }
        if (hasSeeked && mPlayer.isPlaying()) {
            hasSeeked = false;
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        if (duration < 0) {
            return 0;
        }
        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage (0–100) is scaled by 10 to fit the 0–1000 range.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        if (duration == 0) {
            return position;
        }

        if (mVideoDuration != null) {
            mVideoDuration.setText(DKTimeFormatter.getInstance().stringForTime(duration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(DKTimeFormatter.getInstance().stringForTime(position));
        }

        return position;
    }

    /**
     * End of a swipe gesture, called from VerticalVideoProgressView: applies the cached target and
     * keeps playing unless paused.
     */
    public void adjustProgressEnd() {
        if (mPlayer == null) {
            return;
        }

        seekToPosition();

        //手势拖动完毕且视频未暂停时，保持播放状态
        if (!mVideoPause) {
            start();
        }
    }

    /**
     * Only caches the gesture target; the actual seek waits for adjustProgressEnd.
     */
    public void adjustProgress(int newPosition) {
        if (mPlayer == null) {
            return;
        }
        sendSeekMesage(newPosition);
    }

    /**
     * Runs once per second. While playing, it writes the position and ratio into the play-end
     * report builder stored globally under "play_end", if one exists, and refreshes the bar. It
     * reposts itself whether or not the player is playing, and stops only when no player is
     * attached.
     */
    private Runnable mUpdateProgressRunner = new Runnable() {
        @Override
        public void run() {
            if (mHandler == null) {
                return;
            }
            FReport.PlayEndBuilder builder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    if (builder != null) {
                        int position = mPlayer.getCurrentPosition();
                        if (position >= 0) {
                            builder.setProgress(position, mPlayer.getCurrentRatio());
                        }
                    }
                    setProgress();
                }
                mHandler.postDelayed(mUpdateProgressRunner, 1000);
            }
        }
    };

    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * A pending target takes priority over the player position, so successive gesture steps build
     * on the last target rather than on the playback position.
     */
    public int getCurrentPosition() {
        return mCachedSeekPosition >= 0 ? mCachedSeekPosition : mPlayer != null ?
                mPlayer.getCurrentPosition() : 0;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the bar becomes visible it refreshes at once, restarts the single refresh chain and
        // relabels the current resolution.
        if (visibility == View.VISIBLE) {
            setProgress();
            if (mHandler != null) {
                mHandler.removeCallbacks(mUpdateProgressRunner);
                mHandler.post(mUpdateProgressRunner);
            }
            if (mPlayer != null) {
                mVideoResolution.setText((MediaConfig.getResolutionName(getContext(),
                        mPlayer.getCurrentResolution())));
            }
        }
    }

    public void resetView() {
        if (mResolutionPop != null && mResolutionPop.isShowing()) {
            mResolutionPop.dismiss();
        }
    }

    /**
     * Closes an open resolution popup and reports whether one was open.
     */
    public boolean hasPop() {
        if (mResolutionPop != null && mResolutionPop.isShowing()) {
            mResolutionPop.dismiss();
            return true;
        }
        return false;
    }

    public void onDoubleTap() {
        togglePause();
    }

    public void togglePause() {
        if (mPlayer == null) {
            return;
        }

        // Reports the click before switching, using the event that matches the state being
        // entered.
        if (mVideoPause) {
            reportClick(STATISTICS_START_PLAY, "key_vertical_start_play_click");
            start();
        } else {
            reportClick(STATISTICS_STOP_PLAY, "key_vertical_stop_play_click");
            pause();
        }
    }

    private void start() {
        Log.d(TAG, "start");
        if (mPlayer == null) {
            return;
        }
        // The flag is set before updateVideoPlayStatus runs, so the picture-in-picture notice
        // there sees no change on this path.
        mVideoPause = false;
        mPlayer.start();
        updateVideoPlayStatus(false);
    }

    private void pause() {
        Log.d(TAG, "pause");
        if (mPlayer == null) {
            return;
        }
        mVideoPause = true;
        mPlayer.pause();
        updateVideoPlayStatus(true);
    }

    public void updateVideoPlayStatus(boolean isPause) {
        // Picture-in-picture is told only when the requested state differs from the stored flag
        // and the player is in a playback state. The comparison must therefore come before the
        // flag is assigned.
        if (isPause != mVideoPause) {
            if (mPlayer != null && mPlayer.isInPlaybackState()) {
                PipController.pipPlayStateChange(!isPause);
            }
        }
        mVideoPause = isPause;
        updateVideoPlayStatus();
    }

    private void updateVideoPlayStatus() {
        if (mVideoPause) {
            mPauseImg.setImageResource(R.drawable.net_icon_play);
        } else {
            mPauseImg.setImageResource(R.drawable.net_icon_pause);
        }
    }

    private static final String STATISTICS_START_PLAY = "start_play";
    private static final String STATISTICS_STOP_PLAY = "stop_play";
    private static final String STATISTICS_RESOLUTION = "resolution";
    private static final String STATISTICS_EXIT = "exit";

    /**
     * Any exception from the tracking calls is caught and dropped, so reporting cannot break the
     * click handling.
     */
    private void reportClick(String position, String trackEvent) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("videoOrientation", "vertical");
            params.put("position", position);
            params.put("type", "click");
            TrackerUtils.trackBusiness(params);
            TrackerUtils.trackMiDev("v2_player",
                    trackEvent,
                    params);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPauseImg) {
            togglePause();
        } else if (v == mVideoResolution) {
            reportClick(STATISTICS_RESOLUTION, "key_vertical_resolution_click");
            // 如果视频流只有一个分辨率, 则提示不支持切换
            if (mPlayer != null && mPlayer.getSupportedResolutions() != null
                    && mPlayer.getSupportedResolutions().size() <= 1) {
                ToastUtils.getInstance().showToast(R.string.not_support_resolution_switching);
                return;
            }
            // A second tap on the label closes the popup that is already open.
            if (mResolutionPop != null && mResolutionPop.isShowing()) {
                mResolutionPop.dismiss();
                return;
            }
            // The picker view is built once and reused. Its listener closes the popup and forwards
            // the selected definition.
            if (mResolutionView == null) {
                mResolutionView = new VerticalVideoResolutionView(getContext());
                mResolutionView.setOnSelectResolutionListener(new VerticalVideoResolutionView.OnSelectResolutionListener() {
                    @Override
                    public void onSelectResolution(int definition) {
                        if (mResolutionPop != null && mResolutionPop.isShowing()) {
                            mResolutionPop.dismiss();
                        }
                        if (mOnBottomViewClickListener != null) {
                            mOnBottomViewClickListener.onAdjustResolution(definition);
                        }
                    }
                });
            }
            mResolutionView.attachPlayer(mPlayer);
            // A new popup is created on each open and shown at the bottom of the anchor passed to
            // attachPlayer.
            mResolutionPop = new PopupWindow(mResolutionView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mResolutionPop.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
            if (mOnBottomViewClickListener != null) {
                mOnBottomViewClickListener.onViewClick();
            }
        } else if (v == mExitFullScreen) {
            reportClick(STATISTICS_EXIT, "key_vertical_exit_click");
            if (mOnBottomViewClickListener != null) {
                mOnBottomViewClickListener.onExitFullScreen();
            }
        }
    }

    public interface OnBottomViewClickListener {
        void onViewClick();

        void onAdjustResolution(int definition);

        void onExitFullScreen();
    }

    public void setOnBottomViewClickListener(OnBottomViewClickListener listener) {
        this.mOnBottomViewClickListener = listener;
    }
}
