/*
 * Draws a rotating hint on a host view's canvas in place of an EditText hint. A list of strings is
 * cycled on a fixed-rate Timer, and each switch fades the old string out while sliding it up, and
 * fades the new one in from below. The Timer thread only posts to the UI handler. The handler
 * swaps the strings, saves the old position and restarts a one-second ValueAnimator, whose
 * fraction reaches draw through invalidate. draw recomputes positions from the bound, gravity and
 * paint on every frame, so setHintBounds must run before the first draw. Detaching the host view
 * cancels both the timer and the animator.
 */
package com.pritenor.video.feature.channel.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlipperEditTextHelper implements IFlipperHelper {
    private static final String TAG = "FlipperEditTextHelper";
    private Paint mTextPaint;
    /**
     * The mLast fields describe the outgoing string during a switch; mLastDrawnY keeps the value
     * saved at the switch, while both X values are recomputed on each draw.
     */
    private float mDrawnX, mDrawnY, mLastDrawnX, mLastDrawnY;
    private String mDrawnHint, mLastDrawnHint; // 被 draw 的文字
    private Typeface mTypeFace;
    private int mGravity;
    private int mTextColor;
    private int mTextSize;
    private Rect mBound;

    private List<String> mHintTextList;
    private int mTextIndex = 0;
    private Timer mTimer;
    private long mInterval;
    private ValueAnimator mValueAnimator;
    /**
     * Set by the animator listener; draw uses it to choose between the two-string transition and a
     * plain, fully opaque draw.
     */
    private boolean isAnimStarted = false;
    /**
     * Animated fraction of the current switch, from 0 to 1.
     */
    private float mCurrentFraction = 0;

    private View vParentView;
    private EditText vEditText;
    private Handler mUIHandler;

    public FlipperEditTextHelper(View parent, Handler handler) {
        vParentView = parent;
        isAnimStarted = false;
        mUIHandler = handler;
        mTextPaint = new Paint();
        mTimer = new Timer();
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setDuration(1000);
        mValueAnimator.setFloatValues(0, 1);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentFraction = animation.getAnimatedFraction();
                if (vParentView != null) {
                    vParentView.invalidate();
                }
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimStarted = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimStarted = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The timer thread would keep posting and hold the view after its screen is closed.
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopScrollAnimation();
            }
        });
    }

    @Override
    public void setEditText(EditText editText) {
        vEditText = editText;
    }

    @Override
    public void setHintTextColor(@ColorInt int color) {
        mTextColor = color;
        mTextPaint.setColor(mTextColor);
    }

    @Override
    public void setHintTextSize(int textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    public void setTypeFace(Typeface typeFace) {
        mTypeFace = typeFace;
        mTextPaint.setTypeface(mTypeFace);
    }

    @Override
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    public void setHintBounds(int viewLeft, int viewRight, int viewTop, int viewBottom) {
        // A negative coordinate leaves the previous bound in place.
        if (viewLeft < 0 || viewRight < 0 || viewTop < 0 || viewBottom < 0) return;
        mBound = new Rect(viewLeft, viewTop, viewRight, viewBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        calculateDrawXY();
        if (isAnimStarted) {
            // At fraction 0.25 the outgoing text gets alpha 191 and the incoming text 63, so the
            // two cross-fade over the one-second animation.
            mTextPaint.setAlpha((int) (255 - mCurrentFraction * 255));
            if (!TextUtils.isEmpty(mLastDrawnHint)) {
                // The outgoing baseline moves from its saved Y toward 0, for example from 40 to 20
                // at fraction 0.5.
                canvas.drawText(mLastDrawnHint, mLastDrawnX, mLastDrawnY - mCurrentFraction * mLastDrawnY, mTextPaint);
            }
            mTextPaint.setAlpha((int) (mCurrentFraction * 255));
            // The incoming baseline starts at twice its Y and settles on it: with Y 40 it sits at
            // 60 at fraction 0.5.
            if (!TextUtils.isEmpty(mDrawnHint))
                canvas.drawText(mDrawnHint, mDrawnX, mDrawnY + (1 - mCurrentFraction) * mDrawnY, mTextPaint);
        } else {
            mTextPaint.setAlpha(255);
            if (!TextUtils.isEmpty(mDrawnHint)) {
                canvas.drawText(mDrawnHint, mDrawnX, mDrawnY, mTextPaint);
            }
        }
    }

    @Override
    public void setHintTextList(List<String> textStrList) {
        mHintTextList = textStrList;
        // A null or empty list leaves the shown hint and the index unchanged.
        if (mHintTextList != null && mHintTextList.size() > 0) {
            mDrawnHint = mHintTextList.get(0);
            mTextIndex = 0;
        }
    }

    @Override
    public void startTextVerticalScroll() {
        // A cancelled Timer cannot be scheduled again, so each start replaces it; this also stops
        // any earlier schedule before the new one begins.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // With delay 0 the first tick fires at once and advances from index 0 to 1; mInterval must
        // already be positive, because scheduleAtFixedRate rejects a period of 0 or less.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. ValueAnimator needs a Looper thread and draw reads the
                // hint fields, so the update and the start are posted to the UI handler.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The previous text and position are kept so draw can animate them out.
                        mLastDrawnHint = mDrawnHint;
                        // Wraps to 0 after the last entry: with three hints the index runs 0, 1,
                        // 2, 0.
                        mTextIndex = (mTextIndex + 1) % mHintTextList.size();
                        mDrawnHint = mHintTextList.get(mTextIndex);
                        mLastDrawnY = mDrawnY;
                        mLastDrawnX = mDrawnX;
                        if (mValueAnimator != null) {
                            // Cancel followed by start restarts the transition from fraction 0,
                            // even if the previous one is still running.
                            mValueAnimator.cancel();
                            mValueAnimator.start();
                        }
                    }
                });
            }
        }, 0, mInterval);
    }


    private void stopScrollAnimation() {
        // The cancel clears isAnimStarted through the listener, so the invalidate below redraws in
        // the fully opaque branch.
        mValueAnimator.cancel();
        mTimer.cancel();
        vParentView.invalidate();
    }

    @Override
    public void setAnimationInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Measures both strings with the current paint and sets their baselines from the bound and
     * gravity.
     */
    private void calculateDrawXY() {
        float mLastDrawnXLen = 0;
        if (!TextUtils.isEmpty(mLastDrawnHint)) {
            mLastDrawnXLen = mTextPaint.measureText(mLastDrawnHint, 0, mLastDrawnHint.length());
        }
        float mDrawnXLen = 0;
        if (!TextUtils.isEmpty(mDrawnHint))
            mDrawnXLen = mTextPaint.measureText(mDrawnHint, 0, mDrawnHint.length());
        // 水平
        switch (mGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Example: a bound from 0 to 200 and a text 80 wide give x 60.
                mLastDrawnX = mBound.centerX() - mLastDrawnXLen / 2;
                mDrawnX = mBound.centerX() - mDrawnXLen / 2;
                break;
            case Gravity.LEFT:
                mDrawnX = mLastDrawnX = mBound.left;
                break;
            case Gravity.RIGHT:
                mLastDrawnX = mBound.right - mLastDrawnXLen;
                mDrawnX = mBound.right - mDrawnXLen;
                break;
            default:
                mLastDrawnX = mDrawnX = mBound.left;
                break;
        }
        // 垂直
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Centers the glyph box on the bound: with ascent -30 and descent 8 the offset is
                // 38/2 - 8 = 11, so a center of 50 gives baseline 61.
                float mDrawableNewY = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent();
                mDrawnY = mBound.centerY() + mDrawableNewY;
                break;
            case Gravity.TOP:
                // ascent is negative, so subtracting it puts the top of the glyphs on the bound's
                // top edge.
                mDrawnY = mBound.top - mTextPaint.ascent();
                break;
            case Gravity.BOTTOM:
                // The baseline sits on the bottom edge, so descenders extend below it.
                mDrawnY = mBound.bottom;
                break;
            default:
                float mDrawableNewY1 = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent();
                mDrawnY = mBound.centerY() + mDrawableNewY1;
                break;
        }
    }

    public String getCurrentTextHint() {
        return mDrawnHint;
    }
}
