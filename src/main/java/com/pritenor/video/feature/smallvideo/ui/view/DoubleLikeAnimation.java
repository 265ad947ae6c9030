/*
 * Spawns a heart image at each tap position and animates it: a quick pop in scale, then after half
 * a second a 300 ms rise of 200 px while fading out and growing. Animations move between two
 * queues. Running ones wait in a FIFO queue, and finished ones go to a small idle pool for reuse.
 * When ten are running, the oldest is cancelled and recycled. The like callback fires only when a
 * tap arrives while nothing is animating. Each recycled view is re-added to the root at the new
 * spot by resetPosition before its set restarts.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritenor.video.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class DoubleLikeAnimation {
    /**
     * Cap on simultaneous hearts; the eleventh tap recycles the oldest running one instead of
     * creating a view.
     */
    private static final int MAX_RUNNING_ANIM_COUNT = 10;
    /**
     * The idle check in onAnimationEnd compares against this minus one, so at most four finished
     * animations are kept for reuse.
     */
    private static final int MAX_IDLE_ANIM_COUNT = 5;
    private Queue<LikeAnim> mAnimRunQueue = new LinkedList<>();
    private Queue<LikeAnim> mAnimIdleQueue = new LinkedList<>();
    private ViewGroup root;
    private AnimCallBack mAnimCallBack;
    private Context context;

    public DoubleLikeAnimation(Context context, ViewGroup root, AnimCallBack mAnimCallBack) {
        this.context = context;
        this.root = root;
        this.mAnimCallBack = mAnimCallBack;
    }

    public void startAnim(MotionEvent event) {
        // only the first tap of a sequence triggers the like callback
        if (mAnimRunQueue.isEmpty()) {
            mAnimCallBack.onLike();
        }

        LikeAnim anim = generateAnimView();
        // Raw screen coordinates are used as margins inside root.
        anim.resetPosition(event.getRawX(), event.getRawY());
        // The queue order matches start order, so its head is always the oldest running animation,
        // which generateAnimView evicts first.
        mAnimRunQueue.offer(anim);
        anim.set.start();
    }

    private LikeAnim createAnim() {
        final LikeAnim likeAnim = new LikeAnim();

        final ImageView imageView = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_86_3);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.small_video_double_like));

        ObjectAnimator scaleX;
        ObjectAnimator scaleY;

        Path growPath = new Path();
        growPath.moveTo(1.3f, 1.3f);
        growPath.lineTo(2f, 2f);
        growPath.lineTo(1f, 1f);
        growPath.lineTo(1.2f, 1.2f);
        // phase 1 scale: pop up, shrink back and settle at 1.2
        scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", "scaleX", growPath);
        scaleY.setDuration(200);
        scaleY.setInterpolator(new DecelerateInterpolator());


        Path growPath2 = new Path();
        growPath2.moveTo(1.2f, 1.2f);
        growPath2.lineTo(2f, 2f);   // scale 1.2 < scaleYFactor <2
        // phase 2 scale
        scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", "scaleY", growPath2);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0f,
                -200f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);

        AnimatorSet translation = new AnimatorSet();
        // With the 500 ms delay and 300 ms run, the rise, fade and growth from 1.2 to 2 end about
        // 800 ms after start, well after the 200 ms pop.
        translation.setStartDelay(500);
        translation.setDuration(300);
        translation.play(translationY).with(alpha).with(scaleX);

        final AnimatorSet set = new AnimatorSet();
        set.play(scaleY).with(translation);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                if (ViewCompat.isAttachedToWindow(imageView)) {
                    root.removeView(imageView);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (ViewCompat.isAttachedToWindow(imageView)) {
                    root.removeView(imageView);
                }
                // A cancelled animation was already polled from the run queue by generateAnimView,
                // so this check keeps it out of the idle pool; the caller reuses it directly.
                if (mAnimRunQueue.contains(likeAnim)) {
                    mAnimRunQueue.remove(likeAnim);

                    if (mAnimIdleQueue.size() < MAX_IDLE_ANIM_COUNT - 1) {
                        mAnimIdleQueue.add(likeAnim);
                    }
                }

            }
        });

        likeAnim.set = set;
        likeAnim.imageView = imageView;

        return likeAnim;
    }

    private LikeAnim generateAnimView() {
        LikeAnim anim;
        // Cancelling the evicted set triggers the cancel listener, which detaches its view;
        // resetPosition then re-adds it at the new tap.
        if (mAnimRunQueue.size() >= MAX_RUNNING_ANIM_COUNT) {
            anim = mAnimRunQueue.poll();
            anim.set.cancel();
        } else {
            if (!mAnimIdleQueue.isEmpty()) {
                anim = mAnimIdleQueue.poll();
            } else {
                anim = createAnim();
            }
        }

        return anim;

    }

    /**
     * Yields a tilt between -29 and 29 degrees, zero included.
     */
    private static int randomRotation() {
        Random random = new Random();
        boolean left = random.nextBoolean();
        int rotation = random.nextInt(30);
        return left ? rotation : -rotation;
    }

    public boolean isAnimating() {
        return !(mAnimRunQueue.size() <= 0);
    }

    public int getAnimCount() {
        return mAnimRunQueue.size();
    }

    public interface AnimCallBack {
        void onLike();
    }

    class LikeAnim {
        AnimatorSet set;
        ImageView imageView;

        /**
         * Centers the image horizontally on x and puts its bottom edge at y. For example, with
         * width and height 200 and a tap at (500, 900), the margins become left 400 and top 700.
         * Alpha, translation and scale are reset first because a reused view keeps the values its
         * last animation left.
         */
        public void resetPosition(float x, float y) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.leftMargin = (int) (x - layoutParams.width / 2);
            layoutParams.topMargin = (int) (y - layoutParams.height);

            imageView.setAlpha(1f);
            imageView.setTranslationY(0f);
            imageView.setScaleX(1);
            imageView.setScaleY(1);

            // The view is removed from any current parent before addView, since adding a view that
            // still has a parent throws.
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }

            root.addView(imageView, -1, layoutParams);

            imageView.setRotation(randomRotation());
        }
    }
}
