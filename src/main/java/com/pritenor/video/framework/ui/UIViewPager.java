/*
 * Adds a switch that stops the pager from intercepting touch events and guards both touch paths.
 * An empty pager on its first item consumes nothing, and exceptions from the base ViewPager
 * handling are logged and reported as not consumed.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pritenor.video.framework.log.LogUtils;

/**
 * Better ViewPager on handling touch event
 */
public class UIViewPager extends ViewPager {

    private boolean mForbiddenTouch;

    public UIViewPager(Context context) {
        super(context);
    }

    public UIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only interception is blocked; events delivered to onTouchEvent still reach the base
        // pager.
        if (mForbiddenTouch) {
            return false;
        }
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.catchException(this, e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
            return false;
        }
    }

    public void forbiddenSlide() {
        mForbiddenTouch = true;
    }

    public void enableSlide() {
        mForbiddenTouch = false;
    }
}
