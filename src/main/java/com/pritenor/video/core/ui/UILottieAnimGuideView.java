/*
 * A guide overlay that plays a looping Lottie animation while it is attached to a window. The
 * animation is loaded from assets each time the view is attached, and loading and playback are
 * cancelled when it is detached. The caller supplies one click listener, which is set on both the
 * container and the animation view.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.LottieCompat;
import com.pritenor.video.framework.ui.UIBase;

public class UILottieAnimGuideView extends UIBase{
    private LottieAnimationView mLottieAnimationView;

    public UILottieAnimGuideView(Context context) {
        super(context);
    }

    public UILottieAnimGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILottieAnimGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.lottie_anim_guide);
        mLottieAnimationView = (LottieAnimationView) findViewById(R.id.guide);

        // Play the guide animation only while attached to a window
        mLottieAnimationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Image assets referenced by the animation JSON are resolved from the "images"
                // assets folder.
                mLottieAnimationView.setImageAssetsFolder("images");
                mLottieAnimationView.setAnimation("small_video_guide.json");
                // Integer.MAX_VALUE repeats make the guide loop for as long as the view stays
                // attached.
                mLottieAnimationView.setRepeatCount(Integer.MAX_VALUE);
                mLottieAnimationView.playAnimation();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancels a load that may still be pending, as well as playback, so that nothing
                // keeps running after the view leaves the window.
                LottieCompat.cancelLoaderTask(mLottieAnimationView);
                mLottieAnimationView.cancelAnimation();
            }
        });
    }

    /**
     * The same listener goes on both views, so a tap on the animation or on the surrounding layout
     * reaches it.
     */
    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.layout).setOnClickListener(listener);
        mLottieAnimationView.setOnClickListener(listener);
    }
}
