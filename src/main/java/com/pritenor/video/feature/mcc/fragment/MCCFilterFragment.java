/*
 * Reports an exposure for a filter page once it has stayed visible to the user for 500 ms, and
 * sends page start and end actions as the fragment starts and stops.
 */
package com.pritenor.video.feature.mcc.fragment;

import android.os.Handler;

import com.pritenor.video.core.CReport;

public class MCCFilterFragment extends FilterFragment {

    private Handler mHandler = new Handler();
    private StatisticsRunnable mRunnable;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Created on first use, so the page name carries the title set before the first visibility
        // change.
        if (mRunnable == null) {
            mRunnable = new StatisticsRunnable("mcc_select_" + getTitle());
        }
        if (isVisibleToUser) {
            // Becoming hidden within 500 ms removes the pending report, so brief visits during
            // swipes are not counted.
            mHandler.postDelayed(mRunnable, 500);
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        runAction("com.pritenor.video.ACTION_PAGE_START", 0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        runAction("com.pritenor.video.ACTION_PAGE_END", 0, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any report still pending, so none fires after the view is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    static class StatisticsRunnable implements Runnable {

        public String pageName;

        public StatisticsRunnable(String pageName) {
            this.pageName = pageName;
        }

        @Override
        public void run() {
            CReport.reportMCCExpose(pageName);
        }
    }
}
