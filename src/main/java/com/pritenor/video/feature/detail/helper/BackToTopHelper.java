/*
 * Shows and hides a floating back-to-top button for a RecyclerView, and scrolls the list back to
 * its first item when the button is tapped. The constructor wires the click and scroll listeners
 * and gives the list a linear layout manager whose smooth scroll runs at a fixed speed. While the
 * list scrolls, the button slides in once the last visible item is past index 20 and slides 300 px
 * down otherwise. A position of 0 or a forced hide turns that logic off. After a tap, each time
 * scrolling comes to rest short of the top the scroll is issued again, until item 0 is fully
 * visible.
 */
package com.pritenor.video.feature.detail.helper;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class BackToTopHelper {
    private View mBackToTopView;
    private RecyclerView mRecyclerView;
    /**
     * Only ever compared with zero: a value of 0 turns off all show and hide handling in
     * onScrolled.
     */
    private int mPosition;
    /**
     * Set by hide() only when the button was visible, so show() brings back only what hide() took
     * away.
     */
    private boolean mNeedRestore;
    private boolean mForceHide;
    /**
     * Keeps a second slide in the same direction from starting while one is running; each flag is
     * cleared in its animation's onAnimationEnd.
     */
    private boolean mAnimShowing, mAnimHidding;
    /**
     * True from a tap until the list comes to rest with item 0 as its first fully visible item.
     */
    private boolean mIsBackingToTop;
    
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only idle events after a tap matter here, and the type check guards the cast on the
            // next line.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mIsBackingToTop
                    && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // If the scroll came to rest below the top, the tap is replayed. A value of 0, or
                // -1 when no item is fully visible, ends the back-to-top run.
                if (firstVisible > 0) {
                    mOnClickListener.onClick(mBackToTopView);
                } else {
                    mIsBackingToTop = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mPosition != 0 && !mForceHide) {
                // The cast is unchecked here, so replacing the constructor's layout manager with
                // one that is not linear would throw. Example: a last visible index of 21 slides
                // the button in, and 20 slides it out.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 20) {
                    if (!mAnimShowing) {
                        // Visibility is set first because hide() may have left the button GONE;
                        // translation 0 returns it to its resting place.
                        mBackToTopView.setVisibility(View.VISIBLE);
                        mAnimShowing = true;
                        mBackToTopView.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mAnimShowing = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                } else {
                    // The slide-out only moves the button and never sets GONE, so GONE here can
                    // only come from hide(), and then no animation starts.
                    if (mBackToTopView.getVisibility() != View.GONE && !mAnimHidding) {
                        mAnimHidding = true;
                        mBackToTopView.animate().translationY(300).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mAnimHidding = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag marks the scroll as a back-to-top run, so onScrollStateChanged can continue
            // it when the list comes to rest.
            mRecyclerView.smoothScrollToPosition(0);
            mIsBackingToTop = true;
        }
    };

    public BackToTopHelper(View backToTop, RecyclerView listView, int position) {
        mBackToTopView = backToTop;
        mBackToTopView.setOnClickListener(mOnClickListener);
        mRecyclerView = listView;
        // Any layout manager already set on the list is replaced here.
        mRecyclerView.setLayoutManager(new SmoothLayoutManager(backToTop.getContext()));
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mPosition = position;
    }
    
    /**
     * A forced hide takes effect at once with no animation. It blocks onScrolled until show() is
     * called and remembers whether the button was showing.
     */
    public void hide() {
        if (mBackToTopView == null) {
            return;
        }
        mForceHide = true;
        if (mBackToTopView.getVisibility() == View.VISIBLE) {
            mNeedRestore = true;
        }
        mBackToTopView.setVisibility(View.GONE);
    }

    /**
     * Does not animate or reset the translation; if the button was not showing before hide(), the
     * next onScrolled decides its state.
     */
    public void show() {
        if (mNeedRestore) {
            mBackToTopView.setVisibility(View.VISIBLE);
        }
        mNeedRestore = false;
        mForceHide = false;
    }

    /**
     * A linear layout manager whose smooth scroll uses a scroller with a fixed per-pixel speed.
     */
    class SmoothLayoutManager extends LinearLayoutManager {

        public SmoothLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                int position) {
            LinearSmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {

                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            return super.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Milliseconds per pixel, fixed and independent of displayMetrics.
                            // Example: a 2000 px run is timed at about 10 ms.
                            return 0.005F;
                        }

                    };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
