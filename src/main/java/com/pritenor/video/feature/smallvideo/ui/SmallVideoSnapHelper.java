package com.pritenor.video.feature.smallvideo.ui;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Snaps the list one page at a time and tells the fling listener which position a fling will land
 * on, before the scroll ends.
 */
public class SmallVideoSnapHelper extends PagerSnapHelper {

    public interface FlingListener {
        void onFling(int position);
    }

    private FlingListener mFlingListener;

    public void setFlingListener(FlingListener listener) {
        mFlingListener = listener;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (mFlingListener != null && position != RecyclerView.NO_POSITION) {
            mFlingListener.onFling(position);
        }
        return position;
    }
}
