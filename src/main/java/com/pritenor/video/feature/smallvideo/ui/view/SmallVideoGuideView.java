/*
 * A full-screen overlay that plays one of three Lottie guide animations with a caption, and hides
 * when the animation ends or the overlay is touched. startGuideAnim picks the animation and text
 * by type and records it in mCurrentAnim. On a touch, endGuideAnim marks that guide as shown in
 * SmallVideoSettings, reports the end and fades out; on a natural end, LottieCallback does the
 * same without the fade. mCurrentAnim is the state shared by saveSettings and both callbacks.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.R;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.feature.smallvideo.data.SmallVideoSettings;

import java.lang.ref.WeakReference;

public class SmallVideoGuideView extends RelativeLayout {


    public static final int GUIDE_SLIDE_LEFT_RIGHT = 0;
    public static final int GUIDE_SLIDE_TOP_BOTTOM = 1;
    public static final int GUIDE_CLICK_HEART = 2;

    public static final int GUIDE_SLIDE_LEFT_RIGHT_COUNTS = 2;

    private LottieAnimationView mAnimView;
    private TextView mTitle;

    /**
     * -1 means no guide is running; saveSettings stores nothing for it.
     */
    private int mCurrentAnim = -1;

    public SmallVideoGuideView(Context context) {
        this(context, null);

    }

    public SmallVideoGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallVideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_guide_lay, this);
        mTitle = findViewById(R.id.small_video_guide_text);
        mAnimView = findViewById(R.id.small_video_guide_anim);
        setBackgroundColor(getResources().getColor(R.color.guide_bg_color));
        // Scales the animation by the inverse of the system display density, for example 1/3 ≈
        // 0.33 on a density-3 screen.
        mAnimView.setScale(1 / Resources.getSystem().getDisplayMetrics().density);
        // The listener holds the view only through a WeakReference, so it does not keep the view
        // reachable.
        mAnimView.addAnimatorListener(new LottieCallback(this));

    }


    public void startGuideAnim(int type) {
        // Returns at once while the view is VISIBLE, so the view has to be hidden, as it is after
        // a finished guide, before any guide can start.
        if (getVisibility() == VISIBLE) {
            return;
        }
        switch (type) {
            case GUIDE_SLIDE_LEFT_RIGHT:
                mAnimView.setAnimation(R.raw.left_guide);
                mTitle.setText(getResources().getString(R.string.small_video_guide_slide_left_right));
                break;
            case GUIDE_SLIDE_TOP_BOTTOM:
                mAnimView.setAnimation(R.raw.slide_up_down_guide);
                mTitle.setText(getResources().getString(R.string.small_video_guide_slide_top_bottom));
                break;
            case GUIDE_CLICK_HEART:
                mAnimView.setAnimation(R.raw.like_guide);
                mTitle.setText(getResources().getString(R.string.small_video_guide_click_heart));
                break;
        }
        mCurrentAnim = type;
        setVisibility(VISIBLE);
        mAnimView.enableMergePathsForKitKatAndAbove(true);
        mAnimView.playAnimation();
    }

    public void endGuideAnim() {
        // Saved first, while mCurrentAnim still holds the guide type that the fade-out later
        // clears.
        saveSettings();
        // Captured before the cancel because cancelAnimation stops playback; the end is reported
        // only if the guide was still playing.
        boolean wasPlaying = mAnimView.isAnimating();
        mAnimView.cancelAnimation();
        if (wasPlaying && mAnimCallBack != null) {
            mAnimCallBack.onAnimEnd(mCurrentAnim);
        }
        // Fades out over 100 ms, then hides the view, restores alpha to 1 so the next guide
        // appears opaque, and resets mCurrentAnim.
        animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                setAlpha(1);
                mCurrentAnim = -1;
            }
        }).start();
    }

    /**
     * Stores a true flag for the guide type that was showing; -1 and unknown types store nothing.
     */
    private void saveSettings() {
        switch (mCurrentAnim) {
            case SmallVideoGuideView.GUIDE_CLICK_HEART:
                SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_like", true);
                break;
            case SmallVideoGuideView.GUIDE_SLIDE_LEFT_RIGHT:
                SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_left_slide", true);
                break;
            case SmallVideoGuideView.GUIDE_SLIDE_TOP_BOTTOM:
                SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_up_down", true);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        endGuideAnim();
        return true;
    }

    public void setCallBack(GuideAnimCallBack callBack) {
        this.mAnimCallBack = callBack;
    }

    private GuideAnimCallBack mAnimCallBack;

    public interface GuideAnimCallBack {
        void onAnimStart(int type);

        void onAnimEnd(int type);
    }

    public static class LottieCallback extends AnimatorListenerAdapter {
        private WeakReference<SmallVideoGuideView> mGuideViewRef;

        public LottieCallback(SmallVideoGuideView guideView) {
            this.mGuideViewRef = new WeakReference<>(guideView);
        }

        /**
         * On a natural end the view is hidden without a fade and the setting is saved, but
         * mCurrentAnim is not reset here.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            SmallVideoGuideView guideView = mGuideViewRef.get();
            if (guideView != null) {
                if (guideView.mAnimCallBack != null) {
                    guideView.mAnimCallBack.onAnimEnd(guideView.mCurrentAnim);
                }
                guideView.setVisibility(GONE);
                guideView.saveSettings();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            SmallVideoGuideView guideView = mGuideViewRef.get();
            if (guideView != null && guideView.mAnimCallBack != null) {
                guideView.mAnimCallBack.onAnimStart(guideView.mCurrentAnim);
            }
        }
    }

}
