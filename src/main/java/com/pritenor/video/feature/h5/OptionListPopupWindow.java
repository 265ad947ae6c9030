/*
 * Popup offering two options, share (tag 0) and open in browser (tag 1), plus a close button,
 * shown full-width at the anchor window's origin. The content view is inflated on first show and
 * reused later. Showing and hiding fade the root container while a ValueAnimator with the same
 * duration dims the host activity window between alpha 1 and 0.5. dismiss() only starts the
 * fade-out; the real PopupWindow dismissal happens from the animation end callback.
 */
package com.pritenor.video.feature.h5;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;

/**
 * 选择窗口。例如分享或者 在浏览器中打开。
 */
public class OptionListPopupWindow extends PopupWindow {
    /**
     * Container that holds the options view and receives both fade animations.
     */
    private RelativeLayout mRootView;
    /**
     * Dimming casts this to Activity; any other context makes that step do nothing.
     */
    private Context mContext;
    /**
     * One listener is shared by both directions; animateInOut sets its direction flag before each
     * animation starts.
     */
    private AnimationListener mAnimationListener;
    private ViewGroup mContentView;

    public interface OnOptionSelectListener {
        /**
         * optionId is the view's tag: 0 for share, 1 for browser.
         */
        void onOptionSelect(int optionId, View which);
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.mOptionSelectListener = listener;
    }

    private OnOptionSelectListener mOptionSelectListener;

    public OptionListPopupWindow(Context context) {
        // The last argument makes the popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.ui_content_container, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mContext = context;
        mAnimationListener = new AnimationListener();

        setBackgroundDrawable(new BitmapDrawable());

        mRootView = (RelativeLayout) getContentView().findViewById(R.id.v_content_container);
    }

    private View.OnClickListener optionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionSelectListener != null) {
                // The tag set in show is unboxed to int; the callback runs before the fade-out
                // starts.
                mOptionSelectListener.onOptionSelect((int) v.getTag(), v);
            }
            animateInOut(false);
        }
    };

    public void show(View anchor) {
        if (anchor == null)
            return;

        if (mContentView == null) {
            // Inflated against mRootView for layout params, but not attached here.
            mContentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ui_option_list_popup, mRootView, false);
            mContentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the overridden dismiss, so closing is animated too.
                    dismiss();
                }
            });
            TextView textView = (TextView) mContentView.findViewById(R.id.option_share);
            textView.setTag(0);
            textView.setOnClickListener(optionListener);
            textView = (TextView) mContentView.findViewById(R.id.option_browser);
            textView.setTag(1);
            textView.setOnClickListener(optionListener);
        }
        // Re-adds the content only when the root does not hold exactly that one view.
        if (mRootView.getChildCount() != 1 || mRootView.getChildAt(0) != mContentView) {
            mRootView.removeAllViews();
            mRootView.addView(mContentView);
        }
        animateInOut(true);
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void dismiss() {
        // Not shown: nothing happens. Shown: the fade-out starts and the popup closes when it
        // ends.
        if (isShowing()) {
            animateInOut(false);
        }
    }

    /**
     * @param show true：进场。false：退场
     */
    private void animateInOut(boolean show) {
        Animation animation = AnimationUtils.loadAnimation(mContext, show ? R.anim.popup_fade_in : R.anim.popup_fade_out);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(mAnimationListener);
        // The flag must be set before startAnimation so onAnimationStart sees the direction.
        mAnimationListener.setIsInAnimation(show);
        mRootView.startAnimation(animation);
    }

    /**
     * Show dims from 1 to 0.5, hide restores from 0.5 to 1, over the view animation's duration.
     */
    private Animator getBackgroundAnimator(Animation animation, boolean show) {
        ValueAnimator valueAnimator;
        if (show) {
            valueAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha((Float) (animation.getAnimatedValue()));
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(animation.getDuration());
        return valueAnimator;
    }

    /**
     * Exceptions, such as a failed Activity cast, are swallowed, leaving the window alpha
     * unchanged.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        try {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        } catch (Exception e){
        }
    }

    private class AnimationListener implements Animation.AnimationListener {
        private Animator mBackgroundAnimator;
        private boolean mInAnimation;

        public void setIsInAnimation(boolean isInAnimation) {
            this.mInAnimation = isInAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // A fresh background animator is built at each start, matching the current direction.
            mBackgroundAnimator = getBackgroundAnimator(animation, mInAnimation);
            if (mBackgroundAnimator != null)
                mBackgroundAnimator.start();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mBackgroundAnimator != null) {
                // end() jumps the alpha to its final value, exactly 0.5 or 1.
                mBackgroundAnimator.end();
                mBackgroundAnimator = null;
            }

            // Only the fade-out closes the popup. It is posted so the call runs after this
            // callback, and it calls super.dismiss to skip the override, which would start another
            // fade-out.
            if (!mInAnimation) {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionListPopupWindow.super.dismiss();

                    }
                });
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
