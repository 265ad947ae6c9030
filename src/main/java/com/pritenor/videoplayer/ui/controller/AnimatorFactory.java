/*
 * Each method builds an ObjectAnimator on one view property, starts it at once and returns it, so
 * callers can cancel it or add listeners. Show/hide pairs share the private in and out helpers,
 * and each helper leaves the view in a state the opposite one can start from. Slide distances are
 * read from the view's current size, so a view that has not been laid out yet (size 0) does not
 * move.
 */
package com.pritenor.videoplayer.ui.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Started show/hide animations of the player's bars, popups and tips. An "in" animation makes the
 * view visible first; an "out" animation hides it (GONE) when it ends.
 */
public class AnimatorFactory {
    /**
     * Length in milliseconds of each show/hide animation that is not given its own duration.
     */
    private static final long DURATION = 300;

    /**
     * The view is made visible before the animator starts, so the first frame is already drawn.
     */
    private static Animator in(View view, String property, float from, float to, long duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    private static Animator out(final View view, String property, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        // The reset runs only when the animation ends, so the view stays visible while it fades or
        // slides.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After hiding, alpha and both translations go back to rest so a later "in" of
                // another kind starts from the right place; e.g. after animateOutTopView leaves
                // translationY at -120, it is reset to 0 so animateAlphaIn shows the bar in its
                // normal position.
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        });
        animator.start();
        return animator;
    }

    public static Animator animateAlphaIn(View view) {
        return in(view, "alpha", 0f, 1f, DURATION);
    }

    public static Animator animateAlphaOut(View view) {
        return animateAlphaOut(view, DURATION);
    }

    public static Animator animateAlphaOut(View view, long duration) {
        return out(view, "alpha", 1f, 0f, duration);
    }

    public static Animator animateInTopView(View view) {
        // Starts one view height above its resting place; e.g. a 120 px bar goes from -120 to 0.
        return in(view, "translationY", -view.getHeight(), 0, DURATION);
    }

    public static Animator animateOutTopView(View view) {
        return out(view, "translationY", 0, -view.getHeight(), DURATION);
    }

    public static Animator animateInBottomView(View view) {
        return in(view, "translationY", view.getHeight(), 0, DURATION);
    }

    public static Animator animateOutBottomView(View view) {
        return out(view, "translationY", 0, view.getHeight(), DURATION);
    }

    public static Animator animateInRightView(View view) {
        // Starts one view width to the right; e.g. a 400 px panel goes from 400 to 0.
        return in(view, "translationX", view.getWidth(), 0, DURATION);
    }

    public static Animator animateOutRightView(View view) {
        return out(view, "translationX", 0, view.getWidth(), DURATION);
    }

    /**
     * Same slide as animateInTopView.
     */
    public static Animator animateInTopViewSetting(View view) {
        return animateInTopView(view);
    }

    public static Animator animateOutTopViewSetting(View view) {
        return animateOutTopView(view);
    }

    /** Keeps the long-press speed icon pulsing until it is cancelled. */
    public static Animator animatorLongpressSpeedView(View view) {
        // Alpha goes from 1 to 0.3 and back, each half taking 500 ms. It never ends on its own and
        // no listener restores alpha, so after cancelling the icon keeps the alpha it had reached.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        return animator;
    }
}
