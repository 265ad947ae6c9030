/*
 * Turns touch gestures on the player into brightness, volume and seek changes and shows each one
 * in its attached overlay view. Depending on the touched region, vertical movement steps the
 * window brightness or the volume, and horizontal movement steps the playback position. Each move
 * applies one step through the Activity or the MediaController and then calls setPercent and show
 * on the matching view. Touch-up calls adjustEnd, and for seeking also seekStepEnd after the
 * seekStepStart calls. The Activity is held weakly and every view is optional, so an action does
 * nothing while its view or the Activity is missing.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.play.utils.GestureSeekUtil;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.videoplayer.statistics.PlayReport;

import java.lang.ref.WeakReference;

public class GesturePresenter implements GestureContract.IPresenter {

    private final static String TAG = "GesturePresenter";
    /**
     * Sum of small horizontal moves not yet turned into a seek step. getStepPosition keeps its
     * size at most 5 and clears it after each jump or large move.
     */
    private float mLegacyDistance;
    /**
     * Weak so the presenter does not keep the Activity alive. Each use reads it again and skips
     * the action once it is gone.
     */
    private WeakReference<Activity> mRef;
    private GestureContract.IView mBrightnessView;
    private GestureContract.IView mVolumeView;
    private GestureContract.IView mVideoProgressView;
    private MediaController mPlayerControl;

    public GesturePresenter(Activity activity) {
        mRef = new WeakReference<>(activity);
    }

    public void onTouchMove(int part, float deltaX, float deltaY) {
        // 区域0上下滑动调节亮度，区域1上下滑动调节音量，其余区域左右滑动调节进度
        Log.d(TAG, "onTouchMove region= " + part);
        if (part == 0) {
            adjustBrightness(deltaY);
        } else if (part == 1) {
            adjustVolume(deltaY);
        } else {
            adjustVideoPosition(deltaX);
        }
    }

   public void onTouchUp(int part){
       Log.d(TAG, "onTouchUp region= " + part);
       new StatisticsEntity();
       // Only brightness and volume gestures send a play report, both with the source value "2".
       // The seek region just finishes the seek.
       if (part == 0) {
           adjustBrightnessEnd();
           PlayReport.reportOnlineChangeBrightness(PlayReport.getPlayId(), GlobalValueUtil.getStringValue("video_type"),
                   "2");
       } else if (part == 1) {
           adjustVolumeEnd();
           PlayReport.reportOnlineChangeSound(PlayReport.getPlayId(), GlobalValueUtil.getStringValue("video_type"),
                   "2");
       } else {
           adjustVideoPositionEnd();
       }
   }

    /**
     * A tap passes a zero distance. That leaves brightness or volume at the current level but
     * still shows it. In the seek region it seeks to the current position, because the pending
     * small distance never exceeds 5.
     */
    public void onTap(int part) {
        Log.d(TAG, "onTap region= " + part);
        if (part == 1) {
            adjustVolume(0);
        } else if (part == 0) {
            adjustBrightness(0);
        } else {
            adjustVideoPosition(0);
        }
    }

    @Override
    public void attachBrightnessView(GestureContract.IView mBrightnessView) {
        this.mBrightnessView = mBrightnessView;
        // The view gets this presenter back through attachPresenter. A null view detaches the
        // overlay, and that gesture then does nothing.
        if (isNotNull(this.mBrightnessView)) {
            this.mBrightnessView.attachPresenter(this);
        }
    }

    @Override
    public void attachVolumeView(GestureContract.IView mVolumeView) {
        this.mVolumeView = mVolumeView;
        if (isNotNull(this.mVolumeView)) {
            this.mVolumeView.attachPresenter(this);
        }
    }

    @Override
    public void attachVideoProgress(GestureContract.IView gestureSeek, MediaController controller) {
        // The controller is stored even when the view is null, but a seek gesture needs both.
        this.mPlayerControl = controller;
        this.mVideoProgressView = gestureSeek;
        if (isNotNull(this.mVideoProgressView)) {
            this.mVideoProgressView.attachPresenter(this);
        }
    }

    @Override
    public void release() {
        // Releases each attached view but leaves the fields set.
        if (isNotNull(mVolumeView)) {
            mVolumeView.release();
        }
        if (isNotNull(mBrightnessView)) {
            mBrightnessView.release();
        }
        if (isNotNull(mVideoProgressView)) {
            mVideoProgressView.release();
        }
    }

    /**
     * 调节亮度
     * percent为正数时降低亮度，为负数时升高亮度
     *
     * @param percent 滑动距离
     */
    public void adjustBrightness(float percent) {
        // The volume overlay is hidden first so only one indicator is on screen.
        if (isNotNull(mVolumeView)) {
            mVolumeView.hide();
        }
        if (isNotNull(mBrightnessView) && isNotNull(mRef.get())) {
            setBrightness(mRef.get(), mBrightnessView, percent);
        }
    }

    /**
     * 调节音量
     * percent为正数时降低音量，为负数时升高音量
     *
     * @param percent 滑动距离
     */
    public void adjustVolume(float percent) {
        if (isNotNull(mBrightnessView)) {
            mBrightnessView.hide();
        }
        if (isNotNull(mVolumeView) && isNotNull(mRef.get())) {
            adjustVolume(mRef.get(), mVolumeView, percent);
        }
    }

   public void adjustBrightnessEnd(){
       if (isNotNull(mBrightnessView)) {
           mBrightnessView.adjustEnd();
       }
   }

   public void adjustVolumeEnd(){
       if (isNotNull(mVolumeView)) {
           mVolumeView.adjustEnd();
       }
   }

    /**
     * Closes the view's adjustment first, then tells the controller the stepped seek is over.
     * Called on touch-up in the seek region.
     */
    public void adjustVideoPositionEnd(){
        if (isNotNull(mVideoProgressView)) {
            mVideoProgressView.adjustEnd();
        }

        if(isNotNull(mPlayerControl)) {
            mPlayerControl.seekStepEnd();
        }
    }


    private boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * 亮度设置
     *
     * @param activity 当前Activity
     * @param iView    亮度进条控件
     * @param percent  滑动距离
     */
    private void setBrightness(Activity activity, GestureContract.IView iView, float percent) {
        // The caller reads the weak reference a second time, and that second read may return null.
        if (activity == null) {
            return;
        }
        // 最大亮度
        int maxBrightness = AndroidUtils.getMaxBrightness(activity.getResources());
        // 最小亮度
        int miniBrightness = AndroidUtils.getMinBrightness(activity.getResources());
        // 当前Activity的亮度
        int curBrightness = AndroidUtils.getCurrentBrightness(activity);
        // 计算新的亮度
        int newBrightness = getNewBrightnessValue(percent, curBrightness, miniBrightness, maxBrightness);
        // 计算百分比
        float tempPercent = (float) newBrightness * 1.0f / (float) maxBrightness;
        // The window brightness is set as a fraction of the maximum, e.g. level 84 of 255 gives
        // about 0.33. The same fraction is saved in PlayerSettings below.
        AndroidUtils.setActivityBrightness(activity, tempPercent);
        // 亮度百分比展示
        setBrightnessPercent(iView, newBrightness, maxBrightness);

        SingletonManager.get(PlayerSettings.class).setCurrentBrightness(tempPercent);
    }

    /**
     * 显示亮度
     */
    private void setBrightnessPercent(GestureContract.IView iView, int percent, int total) {
        if (isNotNull(iView)) {
            iView.setPercent(percent, total);
            iView.show();
        }
    }

    /**
     * 亮度调节，每次按亮度范围的1/15变化
     */
    private int getNewBrightnessValue(float percent, int curBrightness, int miniBrightness, int maxBrightness) {
        // 降低亮度
        if (percent > 0) {
            // One step per move call, whatever the distance. With min 10 and max 255 the step is
            // 245 / 15 = 16 by integer division, so a current 100 becomes 84. A range under 15
            // gives a step of 0.
            curBrightness -= (maxBrightness - miniBrightness) / 15;
        } else if (percent < 0) {
            // 升高亮度
            curBrightness += (maxBrightness - miniBrightness) / 15;
        }
        // 限制在最小与最大亮度之间
        if (curBrightness > maxBrightness) {
            // Clamping also pulls an out-of-range current level back, so a zero-distance tap can
            // still change brightness.
            curBrightness = maxBrightness;
        } else if (curBrightness < miniBrightness) {
            curBrightness = miniBrightness;
        }
        return curBrightness;
    }

    /**
     * 音量调节
     *
     * @param activity 当前Activity
     * @param iView    音量进条控件
     * @param percent  滑动距离
     */
    private void adjustVolume(Activity activity, GestureContract.IView iView, float percent) {
        // 当前音量
        int currentVolumn = AndroidUtils.getCurrentVolume(activity);
        // 最大音量
        int maxVolumn = AndroidUtils.getMaxVolume(activity);
        // Volume moves one unit per call. E.g. current 7 of 15 with a positive distance gives 6.
        int newVolume = getNewVolumeValue(percent, currentVolumn, maxVolumn);
        // 根据新旧音量值判断是否执行setVolume方法
        if (currentVolumn != newVolume) {
            // Skipped at either limit, where the clamped value equals the current one.
            AndroidUtils.setVolume(activity, newVolume);
        }
        // 显示音量百分比进度
        if (maxVolumn != 0) {
            // With a zero maximum the overlay is neither updated nor shown, though the volume may
            // already have been set.
            setVolumePercent(iView, newVolume, maxVolumn);
        }
    }

    /**
     * 显示音量
     *
     * @param iView
     * @param percent 当前音量
     * @param total   最大音量
     */
    private void setVolumePercent(GestureContract.IView iView, int percent, int total) {
        if (isNotNull(iView)) {
            iView.setPercent(percent, total);
            iView.show();
        }
    }

    /**
     * 调节video的进度
     *
     * @param percent 滑动距离
     */
    public void adjustVideoPosition(float percent) {
        if (isNotNull(mVideoProgressView)
                && isNotNull(mRef.get())
                && isNotNull(mPlayerControl)) {
            // Position and duration are read fresh from the controller on every move.
            adjustVideoPosition(mRef.get(), mPlayerControl, mVideoProgressView, percent,
                    mPlayerControl.getCurrentPosition(), mPlayerControl.getDuration());
        }
    }

    /**
     * 显示video的进度
     */
    @Override
    public void adjustVideoPosition(int percent, long total) {
        // Shows a given position on the progress overlay. Unlike the private overload, it neither
        // steps nor calls the controller.
        if (isNotNull(mVideoProgressView)) {
            setVideoProgressPercent(mVideoProgressView, percent, total);
        }
    }

    /**
     * 按滑动距离计算seek位置，RTL布局下方向取反
     */
    private void adjustVideoPosition(Activity activity, MediaController controller, GestureContract.IView iView, float percent,
                                     int currentPosition, int totalPosition) {
        // The sign is flipped only when the progress view is a View laid out right to left, so the
        // swipe direction follows the mirrored layout.
        boolean rtl = mVideoProgressView != null
                && mVideoProgressView instanceof View
                && ((View) mVideoProgressView).getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        percent = rtl ? -percent : percent;
        // 计算屏幕上滑动的距离对应的视频增加的进度值
        int stepTime = getStepPosition(activity, percent, totalPosition);
        int seekToTime = getSeekToPosition(stepTime, currentPosition, totalPosition);
        if(isNotNull(controller)){
            // The controller gets the target on every move. The stepped seek is closed by
            // seekStepEnd on touch-up.
            controller.seekStepStart(seekToTime);
        }
        setVideoProgressPercent(iView, seekToTime, totalPosition);
    }

    /**
     * 显示video当前播放的进度
     *
     * @param iView
     * @param percent 当前位置
     * @param total   总时长
     */
    private void setVideoProgressPercent(GestureContract.IView iView, int percent, long total) {
        if (isNotNull(iView)) {
            // The total is narrowed to int to match setPercent.
            iView.setPercent(percent, (int) total);
            iView.show();
        }
    }

    /**
     * 根据滑动距离和总时长，计算进度的变化值
     */
    private int getStepPosition(Activity activity, float percent, int totalPosition) {
        // 计算当前总时长的滑动需要step多少次
        float stepSize = GestureSeekUtil.countStepTime(totalPosition);
        // 具体的每次滑动的距离为
        float width = (float) activity.getResources().getDisplayMetrics().widthPixels;
        // Pixels of swipe per position unit, using the screen width minus 100. E.g. width 1080 and
        // a step count of 490 give 2 pixels per unit, so a 30-pixel move returns 15.
        float stepLength = (width - 100) / stepSize;
        int stepPos;
        // Moves under 5 pixels are summed, fractions included.
        if (Math.abs(percent) < 5) {
            // Example: moves of 2, 2 and 2 give sums of 2, 4 and 6. Only the third exceeds 5,
            // which returns a fixed 1000 and clears the sum. Signs mix, so 4 then -3 leaves 1.
            mLegacyDistance += percent;
            // 当剩余的距离超过5像素，滑动当前的位置
            if (Math.abs(mLegacyDistance) > 5) {
                // The fixed jump's direction comes from this call's distance, not from the sign of
                // the sum.
                stepPos = 1000;
                mLegacyDistance = 0;
            } else {
                stepPos = 0;
            }
        } else {
            mLegacyDistance = 0;
            // A large move drops any pending small distance, and the division truncates toward
            // zero.
            stepPos = (int) (Math.abs(percent) / stepLength);
        }
        return percent < 0 ? -stepPos : stepPos;
    }

    /**
     * 音量调节
     *
     * @param percent   滑动距离
     * @param curVolumn 当前音量
     * @param maxVolumn 最大音量
     * @return 新的音量
     */
    private int getNewVolumeValue(float percent, int curVolumn, int maxVolumn) {
        // 降低音量
        if (percent > 0) {
            curVolumn -= 1;
        } else if (percent < 0) {
            // 升高音量
            curVolumn += 1;
        }
        // 限制在0与最大音量之间
        if (curVolumn > maxVolumn) {
            curVolumn = maxVolumn;
        }
        // Both limits are checked in turn. With maximum 15, the value 16 becomes 15 and -1 becomes
        // 0.
        if (curVolumn < 0) {
            curVolumn = 0;
        }
        return curVolumn;
    }

    /**
     * 根据进度变化值，计算的最后seekTo的位置
     *
     * @return seek的目标位置
     */
    private int getSeekToPosition(int stepPos, int currentPosition, int totalPosition) {

        int position = currentPosition + stepPos;

        // The clamp is chosen by the step's sign: negative steps stop at 0, others stop at the
        // total. E.g. 3000 - 5000 gives 0, and 58000 + 4000 with total 60000 gives 60000.
        if (stepPos < 0) {
            if (position < 0) {
                position = 0;
            }
        } else {
            if (position > totalPosition) {
                position = totalPosition;
            }
        }
        return position;
    }
}
