/*
 * Pull-to-refresh layout that takes the gesture from its children once a drag is clearly downward.
 * On down it records the touch point. On move it intercepts if the vertical gain exceeds the touch
 * slop and outweighs the horizontal change; all other cases go to the superclass.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;
    private float mPrevY;

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor sets the slop; with the other one it stays 0.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FixedSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {

        case MotionEvent.ACTION_DOWN:
            mPrevY = MotionEvent.obtain(ev).getY();
            mPrevX = MotionEvent.obtain(ev).getX();
            break;

        case MotionEvent.ACTION_MOVE:
            final float eventY = ev.getY();
            final float eventX = ev.getX();
            // Positive yDiff means the finger moved down, e.g. 40 px down and 10 px sideways
            // passes a slop of 24.
            float yDiff = eventY - mPrevY;
            float xDiff = eventX - mPrevX;

            // Intercept only a clearly downward, mostly vertical drag.
            if (yDiff > mTouchSlop && Math.abs(yDiff) > Math.abs(xDiff)
                    && isEnabled()) {
                // This is in fact a vertical scroll gesture, so take it back
                // from the child views.
                return true;
            }
        }

        // Handles other cases
        return super.onInterceptTouchEvent(ev);
    }

}
