/*
 * Shows an overlay during a seek gesture with the target time as "position / duration" and a
 * 0–1000 bar. Swipe distances are turned into millisecond steps, added to the controller's current
 * or pending position, clamped, and passed to the controller's adjustProgress, which only caches
 * them. adjustProgressEnd makes the controller seek and hides the overlay. adjustProgressUseBar
 * maps a 0–1000 bar value straight to a time.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.common.play.utils.GestureSeekUtil;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.videoplayer.R;

/**
 * 更改视频播放进度View
 */
public class VerticalVideoProgressView extends FrameLayout {
    private View mLayoutView;
    private TextView mTimeProgressTv;
    private ProgressBar mTimeProgress;
    private VerticalVideoProgressController mVideoController;

    /**
     * 累计小于5的滑动距离（以0.01像素为单位保存），累计超过5后转换为1000ms的步长
     */
    private int mLegacyDistance;

    public VerticalVideoProgressView(@NonNull Context context, VerticalVideoProgressController videoController) {
        super(context);
        this.mVideoController = videoController;
        initView();
    }

    private void initView() {
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_progress_view, this);
        mTimeProgressTv = (TextView)mLayoutView.findViewById(R.id.time_progress_tv);
        mTimeProgress = (ProgressBar)mLayoutView.findViewById(R.id.time_progress);
    }

    private void showView() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    private void hideView() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * 调整视频播放进度
     *
     * @param distance 滑动屏幕的距离
     */
    public void adjustProgress(float distance) {
        if (mVideoController == null) {
            return;
        }

        // A zero duration stops here, which also keeps updatePosition from dividing by zero.
        if (mVideoController.getDuration() == 0) {
            return;
        }
        int duration = mVideoController.getDuration();
        // This includes any pending target, so repeated swipe steps add up.
        int currentPosition = mVideoController.getCurrentPosition();

        //计算调整步长
        int steptime = getStepPosition(distance, duration);
        int newPosition = getSeekToPosition(steptime, currentPosition, duration);

        mVideoController.adjustProgress(newPosition);
        updatePosition(newPosition, duration);
        showView();
    }

    public void adjustProgressUseBar(int progress) {
        if (mVideoController == null) {
            return;
        }
        if (mVideoController.getDuration() == 0) {
            return;
        }
        int duration = mVideoController.getDuration();
        // e.g. progress 250 with duration 200000 gives 50000 ms.
        int newPosition = (int)((float)duration * progress / 1000f);
        mVideoController.adjustProgress(newPosition);
        updatePosition(newPosition, duration);
        showView();
    }

    /**
     * 滑动屏幕结束触发视频进度跳转
     */
    public void adjustProgressEnd() {
        if (mVideoController == null) {
            return;
        }

        mVideoController.adjustProgressEnd();
        hideView();
    }

    private void updatePosition(int position, int duration) {
        String positionTime = FormatUtils.formatPlayTime(position);
        String durationTime = FormatUtils.formatPlayTime(duration);
        // Falls back to "00:00" when the formatter returns an empty string.
        if ("".equals(positionTime)) {
            positionTime = "00:00";
        }
        mTimeProgressTv.setText(positionTime + " / " + durationTime);
        mTimeProgress.setProgress((int)((float)position / duration * 1000));
    }

    /**
     * 获取视频前进或后退的距离
     *
     * @param distance 滑动屏幕的距离
     * @return 视频前进或后退的距离
     */
    public int getStepPosition(float distance, int duration) {
        //根据视频总长度计算策略
        float stepTime = GestureSeekUtil.countStepTime(duration);
        //屏幕宽度与步长时间（秒）之比
        float hlRate = getResources().getDisplayMetrics().widthPixels / (stepTime / 1000f);
        float displayDistance = Math.abs(distance);
        int ret = 0;
        // Moves under 5 px are added up in hundredths of a pixel with their sign. Once the total
        // passes 500 (5 px), it resets and yields a 1000 ms step. For example, three 2 px moves
        // give 200, 400 and 600, so the third move returns 1000.
        if (displayDistance < 5) {
            //累积小于5的滑动距离
            mLegacyDistance += Math.round(distance * 100);
            if (Math.abs(mLegacyDistance) > 500) {
                mLegacyDistance = 0;
                ret = 1000;
            }
        } else {
            //滑动距离不小于5
            mLegacyDistance = 0;
            // The step is the distance divided by pixels-per-second of step time. For example, a
            // 1080 px wide screen with a 10000 ms step time gives 108 px per second, so a 54 px
            // swipe gives 500 ms.
            ret = (int)(Math.abs(distance) / hlRate * 1000);
        }

        //distance为负数时后退
        if (distance < 0) {
            return -ret;
        }
        return ret;
    }

    /**
     * 获取视频前进或后退到的位置
     *
     * @param offset          快进或者快退的毫秒数
     * @param currentPosition 当前播放进度
     * @param duration        视频总时长
     * @return 快进或者快退到的位置，单位：毫秒
     */
    private int getSeekToPosition(int offset, int currentPosition, int duration) {
        int newPosition = currentPosition + offset;
        //调整前进、后退参数，使范围在0-duration毫秒之间
        if (offset < 0) {
            if (newPosition < 0) {
                newPosition = 0;
            }
        } else {
            if (newPosition > duration) {
                newPosition = duration;
            }
        }
        return newPosition;
    }
}
