/*
 * Cycles through a BaseAdvertAdapter's items in a ViewSwitcher holding two views made by the
 * adapter. start binds the current item into the visible view and, when there are two or more
 * items, posts a task that every SWITCH_INTERVAL advances the position, binds that item into the
 * hidden view and flips to it. setAdapter must come before start; it stops the task and rebuilds
 * both views. Detaching removes the task, and only another start resumes it.
 */
package com.pritenor.video.core.ui.viewswitcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * Shows the adapter's items one after another, switching every few seconds while there is more
 * than one.
 */
public class AdvertSwitcher extends ViewSwitcher {
    /**
     * Milliseconds between switches.
     */
    private static final long SWITCH_INTERVAL = 3000;

    private BaseAdvertAdapter mAdapter;
    /**
     * Index of the item bound to the view now showing.
     */
    private int mPosition;

    private final Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 items the positions run 0, 1, 2, 0.
            mPosition = (mPosition + 1) % mAdapter.getCount();
            bindNext();
            showNext();
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public AdvertSwitcher(Context context) {
        super(context);
    }

    public AdvertSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdvertAdapter adapter) {
        // Stops any cycle first, so the task never binds into the old adapter's views.
        removeCallbacks(mSwitchTask);
        removeAllViews();
        mAdapter = adapter;
        mPosition = 0;
        if (adapter != null) {
            // A ViewSwitcher holds at most two children; removeAllViews above makes room for
            // these.
            addView(adapter.makeView());
            addView(adapter.makeView());
        }
    }

    /**
     * Binds the first item and, when there are more, starts switching.
     */
    public void start() {
        // Removing first keeps repeated start calls from posting the task twice.
        removeCallbacks(mSwitchTask);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        View current = getCurrentView();
        mAdapter.bindView(current, mAdapter.getItem(mPosition));
        if (mAdapter.getCount() > 1) {
            postDelayed(mSwitchTask, SWITCH_INTERVAL);
        }
    }

    private void bindNext() {
        // Fills the hidden view before showNext makes it visible.
        mAdapter.bindView(getNextView(), mAdapter.getItem(mPosition));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mSwitchTask);
    }
}
