/*
 * Ramps an ad's volume up in steps while it plays. onAdPlayStart stores the callback and sets the
 * player volume to 0.4. onAdPrepare schedules a runnable one second later that raises the volume
 * and reschedules itself each second. onAdPlayEnd drops the callback and cancels pending ticks.
 * The ramp only starts if onAdPrepare follows onAdPlayStart, since it does nothing without a
 * callback.
 */
package com.pritenor.videoplayer.ads;

import android.os.Handler;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.AndroidUtils;

/**
 * Controller that gradually raises the volume while an ad plays.
 */
public class VideoVolumeController {

    public interface VolumeCallBack {
        void updatePlayerVolume(float volume);
    }

    public static final VideoVolumeController INSTANCE = new VideoVolumeController();

    public static VideoVolumeController getInstance(){
        return INSTANCE;
    }

    private float mCurrentPlayerVolume = 0f;
    private int mCurrentSystemVolume = 0;
    private int mDefaultSystemVolume = 0;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that initializes
     * this class.
     */
    private Handler mHandler = new Handler();

    private VolumeCallBack mVolumeCallBack;

    private boolean useSystem = false;

    public void onAdPlayStart(VolumeCallBack volumeCallBack) {
        mVolumeCallBack = volumeCallBack;
        mCurrentPlayerVolume = 0.4f;

        // Saved as the ceiling for the system-volume ramp.
        mDefaultSystemVolume = AndroidUtils.getCurrentVolume(FrameworkApplication.getAppContext());

        if (useSystem) {
            AndroidUtils.setVolume(FrameworkApplication.getAppContext(), mCurrentSystemVolume);
        } else {
            if (mVolumeCallBack != null) {
                mVolumeCallBack.updatePlayerVolume(mCurrentPlayerVolume);
            }
        }
    }

    public void onAdPrepare() {
        if (mVolumeCallBack != null) {
            // Clearing pending posts first keeps a repeated prepare call from running two ramps at
            // once.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    public void onAdPlayEnd() {
        mVolumeCallBack = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (useSystem) {
                mCurrentSystemVolume += 3;
                // Past the ceiling, the value is clamped and no further tick is posted. setVolume
                // runs in both cases.
                if (mCurrentSystemVolume > mDefaultSystemVolume) {
                    mCurrentSystemVolume = mDefaultSystemVolume;
                } else {
                    mHandler.postDelayed(mRunnable, 1000);
                }
                AndroidUtils.setVolume(FrameworkApplication.getAppContext(), mCurrentSystemVolume);
            } else {
                // Starting from 0.4, the first tick sends 0.8 and reschedules, and the second
                // sends about 1.2 and stops. So the last value handed to the callback can exceed
                // 1.0.
                mCurrentPlayerVolume += 0.4f;
                if (mVolumeCallBack!= null) {
                    mVolumeCallBack.updatePlayerVolume( mCurrentPlayerVolume);
                }
                if (mCurrentPlayerVolume < 1.0f) {
                    mHandler.postDelayed(mRunnable, 1000);
                }
            }
        }
    };
}
