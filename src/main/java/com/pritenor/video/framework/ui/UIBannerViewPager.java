/*
 * A ViewPager for banners that takes horizontal drags from its parent and wraps the pager's touch
 * handling so an IllegalArgumentException thrown there is logged instead of crashing. On down it
 * resets the drag totals and, when there is more than one page, asks the parent not to intercept.
 * Each move adds up horizontal and vertical travel and hands mostly vertical drags back to the
 * parent.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pritenor.video.framework.log.LogUtils;

public class UIBannerViewPager extends ViewPager {

    /**
     * Last touch position, updated on each move so the next delta is measured from it.
     */
    private float mLX;
    private float mLY;
    /**
     * Total absolute horizontal and vertical travel since the last down event.
     */
    private float mDX;
    private float mDY;
    private PointF mDownPoint = new PointF();

    public UIBannerViewPager(Context context) {
        super(context);
    }

    public UIBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDX = 0;
                mDY = 0;
                mLX = ev.getX();
                mLY = ev.getY();
                mDownPoint.x = ev.getX();
                mDownPoint.y = ev.getY();
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float nX = ev.getX();
                float nY = ev.getY();
                mDX += Math.abs(nX - mLX);
                mDY += Math.abs(nY - mLY);
                mLX = nX;
                mLY = nY;
                // Horizontal wins unless vertical travel exceeds it by 10 px or more: dx 5 and dy
                // 12 give 5 > 2, so the pager keeps the gesture; dx 2 and dy 15 give 2 > 5, false,
                // so the parent may scroll.
                if (mDX > mDY - 10 && getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                PointF curPoint = new PointF(ev.getX(), ev.getY());
                // A release within 5 px of the down point counts as a tap and returns the
                // superclass result directly.
                if (PointF.length(curPoint.x - mDownPoint.x, curPoint.y - mDownPoint.y) < 5) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        LogUtils.catchException(this, e);
                    }
                }
                break;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.catchException(this, e);
        }
        // Reached only when the superclass threw; the event is then not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.catchException(this, e);
        }
        return false;
    }
}
