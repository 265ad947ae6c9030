/*
 * Watches touch events on their way to child views and reports vertical finger movement to a
 * registered listener, without changing how the events are dispatched. Each ACTION_MOVE is
 * compared with the position of the event just before it, which is kept in two float fields. When
 * the vertical change outweighs the horizontal one, the listener gets moveUp for an upward finger
 * movement and moveDown for a downward one. Horizontal movement is ignored.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * package: com.pritenor.video.core.feature.detail.ui
 * description: 在详情页 内容 layout
 */

public class UIDetailContentLayout extends RelativeLayout {

    private float mLastInterceptEventX;
    private float mLastInterceptEventY;
    private OnMoveEventListener mMoveEventListener;

    public UIDetailContentLayout(Context context) {
        super(context);
    }

    public UIDetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoveEventListener(OnMoveEventListener moveEventListener) {
        this.mMoveEventListener = moveEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastInterceptEventX = ev.getX();
                mLastInterceptEventY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The deltas are taken from the previous event, not from ACTION_DOWN, because both
                // fields are overwritten after every event; e.g. a move from y=300 to y=290 gives
                // dy=-10.
                float dx = ev.getX() - mLastInterceptEventX;
                float dy = ev.getY() - mLastInterceptEventY;
                //主要针对事件边界。
                if (mLastInterceptEventY != 0 && dy != 0) {
                    if (mMoveEventListener != null) {
                        // Ties go to the vertical branch: dx=5, dy=-5 fails this test, and since
                        // dy is below zero, moveUp is called.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            //水平方向滑动

                        } else {
                            //竖直方向滑动，滑动方向，>0-> 手指往下滑动，<0-> 手指往上滑动
                            if (dy < 0) {
                                mMoveEventListener.moveUp();
                            } else {
                                mMoveEventListener.moveDown();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Stored after every action, ACTION_UP included, so the next ACTION_MOVE is compared
        // against this event.
        mLastInterceptEventX = ev.getX();
        mLastInterceptEventY = ev.getY();
        // The interception decision is left to RelativeLayout; the listener calls above only
        // observe the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnMoveEventListener {
        void moveUp();

        void moveDown();
    }
}
