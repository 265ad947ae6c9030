/*
 * Ad variant of SmallVideoView that adds ad reporting to the base playback hooks. The first
 * reportPlayStart of a session, when the entity has a log time, starts a runnable that rounds the
 * playback position to whole seconds every second and reports each listed log second through
 * SmallVideoAdStatics. Completion and close are reported as well. Close resets the start flag and
 * cancels the runnable, so the next start can begin the loop again.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pritenor.video.feature.smallvideo.utils.SmallVideoAdStatics;
import com.pritenor.video.framework.log.LogUtils;

import java.util.List;

public class SmallVideoAdView extends SmallVideoView {
    private static final String TAG = "SmallVideoAdView";
    private int mAdLeft = 0;
    private int mAdDuration = 0;
    /**
     * Last second already reported, so a second listed in getLogTimeList is reported once even if
     * two checks round to it.
     */
    private int lastLogedTime;

    /**
     * Makes sure the countdown runnable starts only once per session; cleared in reportPlayClose.
     */
    private boolean mHasReportPlayStart = false;
    private Runnable mUpdateAdCountDown = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, which ends the loop, when the entity is missing, is not
            // an ad video, or the player is not in playback state.
            if (mSmallVideoEntity == null || !mSmallVideoEntity.isAdVideoType() ||
                    !mVideoView.isInPlaybackState()) {
                return;
            }
            // Rounds to the nearest second, so 2499 ms reads 2 and 2500 ms reads 3.
            int currentPosition = Math.round(mVideoView.getCurrentPosition() / 1000f);
            LogUtils.d(TAG, "currentPosition：" + currentPosition);
            List<Integer> timeList = mSmallVideoEntity.getLogTimeList();
            for (int i = 0; i < timeList.size(); i++) {
                if (currentPosition == timeList.get(i) && lastLogedTime != currentPosition) {
                    LogUtils.d(TAG, "logPlayerAdTimer: " + currentPosition);
                    SmallVideoAdStatics.logPlayerAdTimer(mSmallVideoEntity, currentPosition);
                    lastLogedTime = currentPosition;
                }
            }
            // Duration is read lazily because it may still be unknown at start. It stays 0 and is
            // read again on each check until it is positive.
            if (mAdDuration <= 0) {
                mAdDuration = Math.round(mVideoView.getDuration() / 1000f);
                LogUtils.d(TAG, "duration is " + mAdDuration);
            }
            if (mAdDuration > 0) {
                // For example, duration 15, position 3 and mAdLeft 0 leave 12 s, and the next
                // check runs after one second.
                int left = mAdDuration - currentPosition - mAdLeft;
                if (left > 0) {
                    // next check after one second while time remains
                    postDelayed(mUpdateAdCountDown, 1000);
                    return;
                }
                if (!mIsBuffering) {
                    // counter only decreases while not buffering
                    mAdLeft--;
                    mAdLeft = Math.max(mAdLeft, 0);
                }
            }
            // otherwise check again after 1000ms
            postDelayed(mUpdateAdCountDown, 1000);
        }
    };

    public SmallVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmallVideoAdView(Context context) {
        this(context, null);
    }

    public SmallVideoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected boolean isDefaultScale() {
        return true;
    }

    @Override
    protected void reportPlayStart() {
        if (mHasReportPlayStart) {
            return;
        }
        mHasReportPlayStart = true;
        LogUtils.d(TAG, "logTime:" + mSmallVideoEntity.getLogTime());
        if (!TextUtils.isEmpty(mSmallVideoEntity.getLogTime())) {
            postDelayed(mUpdateAdCountDown, 1000);
        }
    }

    @Override
    protected void reportPlayComplete() {
        SmallVideoAdStatics.logPlayerAdCompleted(mSmallVideoEntity);
    }

    @Override
    protected void reportPlayClose() {
        // Logs the unrounded position, unlike the per-second timer, and only while the player is
        // in playback state.
        if (mVideoView.isInPlaybackState()) {
            SmallVideoAdStatics.logPlayerAdClose(mSmallVideoEntity, mVideoView.getCurrentPosition());
        }
        mHasReportPlayStart = false;
        // Removing the runnable stops the per-second loop. With the flag reset, the next
        // reportPlayStart starts the loop again.
        removeCallbacks(mUpdateAdCountDown);
    }

}
