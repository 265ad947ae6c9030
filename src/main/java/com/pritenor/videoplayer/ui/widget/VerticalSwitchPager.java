/*
 * A vertical pager whose page swipes are off until enabled and can be blocked in either direction.
 * onInterceptTouchEvent records the down point and measures each move against it. It leaves mostly
 * horizontal gestures to the children and refuses blocked directions. onTouchEvent reuses the same
 * start Y. Exceptions from the base pager are logged and reported as unhandled.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class VerticalSwitchPager extends VerticalViewPager {

    private boolean mIsNeedVerticalSwitch;
    /**
     * When cleared, blocks gestures where the finger moves down the screen (deltaY > 0).
     */
    private boolean mCanSlideUp = true;
    private boolean mCanSlideDown = true;
    private float mStartX;
    private float mStartY;

    public VerticalSwitchPager(Context context) {
        super(context);
    }

    public VerticalSwitchPager(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the pager never intercepts, so children receive every touch.
        if (!mIsNeedVerticalSwitch) {
            return false;
        }
        int action = ev.getAction();
        // On down and other non-move actions both deltas stay 0, so every check passes and the
        // base pager sees the event. A move from (100,200) to (130,210) gives 30 against 10 and
        // returns false.
        float deltaX = 0;
        float deltaY = 0;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mStartX = ev.getX();
            mStartY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            deltaX = ev.getX() - mStartX;
            deltaY = ev.getY() - mStartY;
            break;
        default:
            break;
        }

        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            return false;
        }
        if (!mCanSlideUp && deltaY > 0) {
            return false;
        }
        if (!mCanSlideDown && deltaY < 0) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!mIsNeedVerticalSwitch) {
                // While disabled, touches are consumed without paging.
                return true;
            }

            // mStartY is written only on down in onInterceptTouchEvent. With switching enabled it
            // holds the latest down position.
            float deltaY = ev.getY() - mStartY;
            if (!mCanSlideUp && deltaY > 0) {
                return true;
            }
            if (!mCanSlideDown && deltaY < 0) {
                return true;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setIsNeedVerticalSwitch(boolean isNeedVerticalSwitch) {
        mIsNeedVerticalSwitch = isNeedVerticalSwitch;
    }

    public void setCanSlideUp(boolean canSlideUp) {
        mCanSlideUp = canSlideUp;
    }

    public void setCanSlideDown(boolean canSlideDown) {
        mCanSlideDown = canSlideDown;
    }
}
