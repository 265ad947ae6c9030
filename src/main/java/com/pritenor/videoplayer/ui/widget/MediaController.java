/*
 * Binds a bottom control bar to a MediaPlayerControl and keeps its seek bar and time labels in
 * step with the player. While the view is shown, a self-reposting runnable refreshes position,
 * buffer and duration every second. User drags and gesture seeks set mSeeking, which pauses that
 * refresh, and store a pending position that seekStepEnd sends to the player. The play button
 * toggles the player and informs the registered listeners; the other buttons hand off to the video
 * proxy and the orientation updater.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.DKTimeFormatter;
import com.pritenor.videoplayer.main.IVideoPlayListener;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.media.MediaPlayerControl;
import com.pritenor.videoplayer.ui.controller.OrientationUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's bottom bar: play/pause, position, seek bar, duration, next episode and full
 * screen. While shown it refreshes the position every second; a drag or a gesture seek moves the
 * bar and seeks when it ends.
 */
public class MediaController extends LinearLayout {
    /**
     * Seek bar scale: positions map to 0..1000 of the duration.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final long UPDATE_INTERVAL = 1000;

    public interface OnPauseOrStartButtonClickListener {
        void onPauseButtonClicked();

        void onStartButtonClicked();
    }

    /** True while the video is paused (the button shows "play"). */
    public boolean mVideoPause = false;

    private MediaPlayerControl mPlayer;
    private VideoProxy mVideoProxy;
    private OrientationUpdater mOrientationUpdater;
    private IVideoPlayListener mVisibilityMonitor;
    private ViewGroup mGestureSeekAnchor;
    /**
     * Called in order of registration; nulls and duplicates are not added.
     */
    private final List<OnPauseOrStartButtonClickListener> mPauseStartListeners = new ArrayList<>();

    private TextView mPauseButton;
    private TextView mCurrentTime;
    private SeekBar mSeekBar;
    private TextView mDuration;
    private View mNextButton;
    private View mFullScreenButton;

    /**
     * Cached duration in ms; while it is 0 or less, getDuration asks the player again.
     */
    private int mDurationSnapshot = 0;
    private boolean mSeeking = false;
    /**
     * Pending seek target in ms, or -1 when no seek is pending.
     */
    private int mSeekPosition = -1;
    private boolean mIsTvLive = false;
    private boolean mSecondProgressVisible = true;

    /**
     * Reposts itself only while the view is shown, so the refresh chain stops on its own once the
     * bar is hidden.
     */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShown()) {
                postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vp_media_controller, this, true);
        mPauseButton = findViewById(R.id.vp_mc_pause);
        mCurrentTime = findViewById(R.id.vp_mc_current_time);
        mSeekBar = findViewById(R.id.vp_mc_seekbar);
        mDuration = findViewById(R.id.vp_mc_duration);
        mNextButton = findViewById(R.id.vp_mc_next);
        mFullScreenButton = findViewById(R.id.vp_mc_full_screen);
        mSeekBar.setMax(PROGRESS_MAX);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoProxy != null) {
                    mVideoProxy.playNext();
                }
            }
        });
        mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrientationUpdater != null) {
                    mOrientationUpdater.requestLandscape();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is turned back into milliseconds, widened to long to avoid
                    // overflow. For example, duration 120000 and progress 250 give 30000.
                    mSeekPosition = (int) ((long) getDuration() * progress / PROGRESS_MAX);
                    mCurrentTime.setText(DKTimeFormatter.getInstance().stringForTime(mSeekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops updateProgress from moving the bar under the user's finger.
                mSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekStepEnd();
            }
        });
    }

    public void attachPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // A null player, or one that is not playing, shows the play label.
        updatePlayingState(player == null || !player.isPlaying());
        updateProgress();
    }

    public void attachVideoProxy(VideoProxy videoProxy) {
        mVideoProxy = videoProxy;
    }

    public void attachOrientationUpdater(OrientationUpdater updater) {
        mOrientationUpdater = updater;
    }

    public void addOnPauseOrStartListener(OnPauseOrStartButtonClickListener listener) {
        if (listener != null && !mPauseStartListeners.contains(listener)) {
            mPauseStartListeners.add(listener);
        }
    }

    public void setVisibilityMonitor(IVideoPlayListener monitor) {
        mVisibilityMonitor = monitor;
    }

    public void setGestureSeekAnchor(ViewGroup anchor) {
        mGestureSeekAnchor = anchor;
    }

    public void setIsTvLive(boolean isTvLive) {
        mIsTvLive = isTvLive;
    }

    public void togglePause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            updatePlayingState(true);
            // Iterates over a copy, so a listener may add or remove listeners from its callback.
            for (OnPauseOrStartButtonClickListener l : new ArrayList<>(mPauseStartListeners)) {
                l.onPauseButtonClicked();
            }
        } else {
            mPlayer.start();
            updatePlayingState(false);
            for (OnPauseOrStartButtonClickListener l : new ArrayList<>(mPauseStartListeners)) {
                l.onStartButtonClicked();
            }
        }
    }

    /** The same toggle, from a gesture (double tap); the count is the gesture's. */
    public void togglePause(int count) {
        togglePause();
    }

    public void updatePlayingState(boolean isPause) {
        mVideoPause = isPause;
        mPauseButton.setText(isPause ? R.string.vp_play : R.string.vp_pause);
    }

    public int getDuration() {
        // The first positive duration is kept, so later calls do not query the player;
        // setDurationSnapshot replaces it.
        if (mDurationSnapshot <= 0 && mPlayer != null) {
            mDurationSnapshot = mPlayer.getDuration();
        }
        return mDurationSnapshot;
    }

    public void setDurationSnapshot(int duration) {
        mDurationSnapshot = duration;
    }

    public void updateProgress() {
        // With no player there is nothing to show. During a seek the bar holds the seek position
        // instead of the playing one.
        if (mPlayer == null || mSeeking) {
            return;
        }
        int duration = getDuration();
        int position = mPlayer.getCurrentPosition();
        if (duration > 0) {
            // A duration of 0 leaves the bar as it is. The long cast keeps position times 1000
            // from overflowing, for example at 3000000 ms.
            mSeekBar.setProgress((int) ((long) position * PROGRESS_MAX / duration));
        }
        // Buffer percent is scaled to the bar: 40% gives 400.
        mSeekBar.setSecondaryProgress(mSecondProgressVisible ? mPlayer.getBufferPercentage() * PROGRESS_MAX / 100 : 0);
        mCurrentTime.setText(DKTimeFormatter.getInstance().stringForTime(position));
        mDuration.setText(DKTimeFormatter.getInstance().stringForTime(duration));
    }

    /** A gesture seek moved to this position (ms); the bar follows until seekStepEnd. */
    public void seekStepStart(int position) {
        // Keeps mSeeking set, so the periodic refresh leaves the bar at this position until
        // seekStepEnd or setSeekEnd.
        mSeeking = true;
        mSeekPosition = position;
        int duration = getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) ((long) position * PROGRESS_MAX / duration));
        }
        mCurrentTime.setText(DKTimeFormatter.getInstance().stringForTime(position));
    }

    public void seekStepEnd() {
        // Without a player or a pending position nothing is sought, but the seek state is still
        // cleared.
        if (mPlayer != null && mSeekPosition >= 0) {
            mPlayer.seekTo(mSeekPosition);
        }
        setSeekEnd();
    }

    /**
     * Clears the seek without seeking and redraws from the player's real position.
     */
    public void setSeekEnd() {
        mSeeking = false;
        mSeekPosition = -1;
        updateProgress();
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    /** A live stream cannot be sought past what has been played; the pending seek is kept inside it. */
    public void checkSeekPosition() {
        // For example, a pending 90000 ms while playback is at 60000 ms becomes 60000.
        if (mIsTvLive && mPlayer != null && mSeekPosition > mPlayer.getCurrentPosition()) {
            mSeekPosition = mPlayer.getCurrentPosition();
        }
    }

    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public void setNextButtonVisible(boolean visible) {
        mNextButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPauseButtonVisible(boolean visible) {
        mPauseButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSeekBarVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE for the buttons.
        mSeekBar.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setSeekBarEnable(boolean enable) {
        mSeekBar.setEnabled(enable);
    }

    public void setSecondProgressBarVisible(boolean visible) {
        // updateProgress reads the flag; hiding also zeroes the secondary bar at once.
        mSecondProgressVisible = visible;
        if (!visible) {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /** The width of the screen cutout on the left or right side, while the player may use it. */
    public int getDisplayCutPadding(Activity activity, boolean isLeft) {
        // Display.getCutout needs Android Q. The player setting can also turn cutout padding off,
        // and a view not yet on a display has no display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || activity == null
                || !SingletonManager.get(PlayerSettings.class).isNotchEnable()
                || activity.getWindow().getDecorView().getDisplay() == null) {
            return 0;
        }
        DisplayCutout cutout = activity.getWindow().getDecorView().getDisplay().getCutout();
        if (cutout == null) {
            return 0;
        }
        return isLeft ? cutout.getSafeInsetLeft() : cutout.getSafeInsetRight();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing the runnable first keeps a single refresh chain when visibility changes
        // repeatedly; this callback also runs for an ancestor's visibility change.
        removeCallbacks(mUpdateProgress);
        if (isShown()) {
            post(mUpdateProgress);
        }
        // The monitor hears only this view's own visibility changes, not those of its ancestors.
        if (changedView == this && mVisibilityMonitor != null) {
            mVisibilityMonitor.onControllerViewVisibilityChanged(visibility == VISIBLE);
        }
    }

    public void onDestroy() {
        // Stops the refresh and drops the player, proxy and listeners; the other attached objects
        // are kept.
        removeCallbacks(mUpdateProgress);
        mPauseStartListeners.clear();
        mPlayer = null;
        mVideoProxy = null;
    }
}
