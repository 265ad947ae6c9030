/*
 * Each touch event goes first to a pinch detector and then to a gesture detector; on up or cancel
 * the current drag and long press are closed. The drag region is chosen on the first scroll step
 * and kept in mMoveRegion until the finger lifts. Pinch factors are multiplied over one gesture
 * and compared with the listener's thresholds only when the pinch ends. Taps and double taps
 * always report REGION_HORIZONTAL.
 */
package com.pritenor.videoplayer.ui.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The touch layer over the video. It reports taps, double taps, drags and pinches to the player
 * controllers. A drag's region is 0 for a vertical drag on the left half, 1 on the right half and
 * 2 for a horizontal drag; the deltas are fractions of the view's width and height.
 */
public class ControllerView extends FrameLayout {
    public static final int REGION_LEFT = 0;
    public static final int REGION_RIGHT = 1;
    public static final int REGION_HORIZONTAL = 2;
    /**
     * SCALE_OUT is sent when a pinch grows past getOutScale(), SCALE_IN when it shrinks below
     * getInScale().
     */
    public static final int SCALE_OUT = 0;
    public static final int SCALE_IN = 1;

    public interface OnControlEventListener {
        void onTouchMove(int region, float deltaX, float deltaY);

        void onTouchUp(int region);

        void onTap(int region);

        void onDoubleTap(int region);
    }

    /**
     * A listener of this type also gets the long press start (false) and its release (true).
     */
    public interface OnExtentControlEventListener extends OnControlEventListener {
        void onLongPress(boolean isRelease);
    }

    public interface ScaleListener {
        void onScale(int scaleType);

        float getInScale();

        float getOutScale();
    }

    private OnControlEventListener mGestureListener;
    private ScaleListener mScaleListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * -1 while no drag is in progress; otherwise the region fixed for the whole drag.
     */
    private int mMoveRegion = -1;
    /**
     * Set only when a long press start was reported, so a release is reported only for a press
     * whose start was reported.
     */
    private boolean mLongPressed = false;
    /**
     * Product of the scale factors since the pinch began; e.g. steps of 1.1 and 1.2 give 1.32.
     */
    private float mScale = 1f;

    public ControllerView(Context context) {
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout passes, so a double tap does not
                // also report a tap.
                if (mGestureListener != null) {
                    mGestureListener.onTap(REGION_HORIZONTAL);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onDoubleTap(REGION_HORIZONTAL);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener instanceof OnExtentControlEventListener) {
                    mLongPressed = true;
                    ((OnExtentControlEventListener) mGestureListener).onLongPress(false);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Multi-finger moves are skipped so a pinch is not taken as a drag, and a zero
                // size would make the deltas below divide by zero.
                if (mGestureListener == null || e2.getPointerCount() > 1 || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                // The direction of the first step decides for the whole drag; e.g. distanceX 8 and
                // distanceY 3 give REGION_HORIZONTAL, even if the finger later moves vertically.
                if (mMoveRegion < 0) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        mMoveRegion = REGION_HORIZONTAL;
                    } else {
                        // A drag with a mostly vertical first step picks a side by x; e.g. on a
                        // 1080 px wide view x=400 is below 540, so REGION_LEFT.
                        mMoveRegion = e2.getX() < getWidth() / 2f ? REGION_LEFT : REGION_RIGHT;
                    }
                }
                // The scroll distance is previous position minus current position, so negating X
                // makes a rightward drag positive while Y is kept, making an upward drag positive;
                // e.g. 54 px to the right on a 1080 px view gives deltaX 0.05.
                mGestureListener.onTouchMove(mMoveRegion, -distanceX / getWidth(), distanceY / getHeight());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Resetting here keeps the previous pinch's product from carrying over.
                mScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mScaleListener == null) {
                    return;
                }
                // Growth is checked first; e.g. with thresholds 1.2 out and 0.8 in, a product of
                // 1.32 gives SCALE_OUT, 0.7 gives SCALE_IN and 0.9 gives nothing.
                if (mScale > mScaleListener.getOutScale()) {
                    mScaleListener.onScale(SCALE_OUT);
                } else if (mScale < mScaleListener.getInScale()) {
                    mScaleListener.onScale(SCALE_IN);
                }
            }
        });
    }

    public void setGestureListener(OnControlEventListener listener) {
        mGestureListener = listener;
    }

    public void setScaleListener(ScaleListener listener) {
        mScaleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the pointer-count check in onScroll keeps a pinch from
        // also becoming a drag.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift or a cancel ends the gesture: the drag region and the long press are reported
        // once, then cleared.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mMoveRegion >= 0 && mGestureListener != null) {
                mGestureListener.onTouchUp(mMoveRegion);
            }
            if (mLongPressed && mGestureListener instanceof OnExtentControlEventListener) {
                ((OnExtentControlEventListener) mGestureListener).onLongPress(true);
            }
            // Cleared after reporting so the next touch chooses its region again.
            mMoveRegion = -1;
            mLongPressed = false;
        }
        // Consuming every event keeps the later move and up events of the gesture coming to this
        // view.
        return true;
    }
}
