/*
 * Brightness overlay that create adds into a FrameLayout. The presenter pushes levels into
 * setPercent, which drives both an optional progress bar and a Lottie animation, and gone fades
 * the overlay out.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.videoplayer.R;

public class GestureBrightness extends GestureView {

    private ProgressBar vProgressBar;
    private LottieAnimationView vLottieProgress;

    @Override
    protected int inflateViewId() {
        return R.layout.vp_player_gesture_brightness;
    }

    @Override
    protected void initFindViews() {
        vLottieProgress = (LottieAnimationView) findViewById(R.id.brightness_progress);
        vProgressBar = (ProgressBar) findViewById(R.id.pb_gesture_progress);
    }

    public GestureBrightness(Context context) {
        super(context);
    }

    public static GestureContract.IView create(FrameLayout frameLayout) {
        GestureBrightness gestureBrightness = new GestureBrightness(frameLayout.getContext());
        frameLayout.addView(gestureBrightness);
        return gestureBrightness;
    }

    @Override
    public void setPercent(int percent, int total) {
        super.setPercent(percent, total);
        if (isNotNull(vProgressBar)) {
            vProgressBar.setMax(total);
            vProgressBar.setProgress(percent);
        }
        // The Lottie progress takes a fraction, so level 120 of 240 sets it to 0.5.
        vLottieProgress.setProgress(percent * 1.0f / total);
    }

    @Override
    public void gone() {
        // Fades out only while shown and then clears the flag, so repeated calls do nothing.
        if (mIsShowing) {
            GestureBrightness.this.animateOut();
            mIsShowing = false;
        }
    }
}
