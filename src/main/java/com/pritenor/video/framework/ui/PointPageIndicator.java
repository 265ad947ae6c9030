/*
 * Shows one point per page in a centered horizontal row. setCount rebuilds the points and
 * reapplies the kept position, and setCurrentPosition changes each point's image so that only the
 * point at that index shows the current-page drawable.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritenor.video.framework.R;

/**
 * A row of points, one a page, the current page's point highlighted.
 */
public class PointPageIndicator extends LinearLayout {

    /**
     * Index of the highlighted point. setCount keeps it, so a rebuild stays on the same page when
     * that page still exists.
     */
    private int mCurrentPosition;

    public PointPageIndicator(Context context) {
        this(context, null);
    }

    public PointPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_2_66);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(point, params);
        }
        // Falls back to 0 when the old position is past the new count. For example, position 4
        // with count 3 highlights point 0. With count 0 no point is drawn.
        setCurrentPosition(mCurrentPosition < count ? mCurrentPosition : 0);
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? R.drawable.ic_point_curent : R.drawable.ic_point_next);
        }
    }

    /** Puts the points at the right bottom of the indicator's area. */
    public void showOnRightBottom() {
        setGravity(Gravity.END | Gravity.BOTTOM);
    }
}
