/*
 * A volume overlay that shows a level both as a ProgressBar and as Lottie animation progress. When
 * dismissed through gone(), it fades out instead of vanishing at once. create() builds one and
 * adds it to the given root.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.videoplayer.R;

public class GestureVolume extends GestureView {

    private ProgressBar vProgressBar;
    private LottieAnimationView vVolumeProgress;

    @Override
    protected int inflateViewId() {
        return R.layout.vp_player_gesture_volume;
    }

    @Override
    protected void initFindViews() {
        vProgressBar = findViewById(R.id.pb_gesture_progress);
        vVolumeProgress = findViewById(R.id.volume_progress);
    }

    public GestureVolume(Context context) {
        super(context);
    }

    public static GestureContract.IView create(FrameLayout root) {
        GestureVolume view = new GestureVolume(root.getContext());
        root.addView(view);
        return view;
    }

    @Override
    public void setPercent(int current, int max) {
        // Calling super restarts the 1500 ms auto-dismiss. The Lottie progress is the fraction
        // current/max; for example, 6 of 15 gives 0.4.
        super.setPercent(current, max);
        if (isNotNull(vProgressBar)) {
            vProgressBar.setMax(max);
            vProgressBar.setProgress(current);
        }
        vVolumeProgress.setProgress(current * 1f / max);
    }

    @Override
    public void gone() {
        if (mIsShowing) {
            // Fades out over 1500 ms. The flag is cleared at once, so a following show() can start
            // a new fade-in.
            animateOut();
            mIsShowing = false;
        }
    }
}
