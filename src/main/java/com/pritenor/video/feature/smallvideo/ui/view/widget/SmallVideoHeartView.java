/*
 * Like button with a count. When SDKUtils.equalAPI_24_NOUGAT() returns true, liking plays a Lottie
 * animation over a hidden static heart. Otherwise the static image switches between red and white
 * heart drawables and runs a scale animator. onLikeClick toggles the state and moves the count by
 * one; like only sets the state. Children are looked up in onFinishInflate, so the view must be
 * inflated from XML.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.R;
import com.pritenor.video.framework.utils.SDKUtils;

public class SmallVideoHeartView extends FrameLayout {

    private ImageView mImage;
    private LottieAnimationView mAnimView;
    private TextView mLikeCount;
    private boolean isLiked = false;
    /**
     * Starts true and is decided in onFinishInflate; until then updateView would take the
     * drawable-swap path.
     */
    private boolean isOldDevice = true;
    private int mCount;
    private ObjectAnimator mLowLikeAnim;

    public SmallVideoHeartView(Context context) {
        this(context, null);
    }

    public SmallVideoHeartView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_heart_view_lay, this);
        mImage = (ImageView) findViewById(R.id.heart_img);
        mAnimView = (LottieAnimationView) findViewById(R.id.heart_anim);
        mLikeCount = (TextView) findViewById(R.id.heart_count);
        // On the drawable-swap path the Lottie view is hidden for good, and only mImage is used.
        isOldDevice = SDKUtils.equalAPI_24_NOUGAT() ? false : true;
        if (isOldDevice) {
            mAnimView.setVisibility(GONE);
        }
        // Applies the initial state, not liked, to the children.
        updateView();

    }

    public void like(boolean like) {
        isLiked = like;
        updateView();
    }

    private void updateView() {
        if (!isOldDevice) {
            switchLike();
        } else {
            switchLikeLowAnim();
        }
    }

    public boolean isLike() {
        return isLiked;
    }

    /**
     * Toggles and adjusts the count by one, e.g. count 5 not liked becomes liked with 6, and a
     * second call returns to 5. It returns the new state.
     */
    public boolean onLikeClick() {
        isLiked = !isLiked;
        updateView();
        if (isLiked) {
            mCount++;
        } else {
            mCount--;
        }
        setLikeCount(mCount);
        return isLiked;
    }

    public void setLikeCount(int count) {
        mCount = count;
        mLikeCount.setText(calLikeCount(mCount));
    }

    /**
     * Same shortening as the comment view without a separate zero case, which gives the same text:
     * 20500 gives wan 2, qian 0, "2.0w"; 12345 gives "1.2w".
     */
    private String calLikeCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            int wan = count / 10000;
            int qian = (count % 10000) / 1000;
            return wan + "." + qian + "w";
        }
    }

    /**
     * Stops the scale animator when detached; its cancel listener resets the image scale to 1.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLowLikeAnim != null && mLowLikeAnim.isRunning()) {
            mLowLikeAnim.cancel();
        }
    }

    /**
     * When liked, the animation plays only if the Lottie view was not already visible, so repeated
     * like(true) calls do not replay it. Unliking pops the static heart from 0.85 back to 1 over
     * 100 ms.
     */
    private void switchLike() {
        if (isLiked) {
            mImage.setVisibility(INVISIBLE);
            if (mAnimView.getVisibility() != VISIBLE) {
                mAnimView.setVisibility(VISIBLE);
                mAnimView.playAnimation();
            }
        } else {
            mImage.animate().cancel();
            mImage.setScaleX(0.85f);
            mImage.setScaleY(0.85f);
            mImage.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
            mImage.setVisibility(VISIBLE);
            mAnimView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The animator is built once and reused. Each path point has equal x and y, so both scales
     * follow 1.5, then 0.75, 1.25 and finally 1 over 300 ms at linear speed. Unliking swaps in the
     * white heart and cancels a running animation.
     */
    private void switchLikeLowAnim() {
        if (isLiked) {
            mImage.setImageDrawable(getResources().getDrawable(R.drawable.small_video_red_heart));
            if (mLowLikeAnim == null) {
                Path pathy = new Path();
                pathy.moveTo(1.5f, 1.5f);
                pathy.lineTo(0.75f, 0.75f);
                pathy.lineTo(1.25f, 1.25f);
                pathy.lineTo(1, 1);
                // With a Path, the x coordinate drives the first property named and y the second;
                // with x equal to y the order makes no difference.
                mLowLikeAnim = ObjectAnimator.ofFloat(mImage, "scaleY", "scaleX", pathy);
                mLowLikeAnim.setDuration(300);
                mLowLikeAnim.setInterpolator(new LinearInterpolator());
                mLowLikeAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mImage.setScaleY(1);
                        mImage.setScaleX(1);
                    }
                });
            }
            mLowLikeAnim.start();
        } else {
            mImage.setImageDrawable(getResources().getDrawable(R.drawable.small_video_white_heart));
            if (mLowLikeAnim != null && mLowLikeAnim.isRunning()) {
                mLowLikeAnim.cancel();
            }
        }
    }
}
