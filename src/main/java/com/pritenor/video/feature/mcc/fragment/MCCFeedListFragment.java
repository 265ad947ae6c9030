/*
 * Reports an exposure event named "mcc_" plus the page title once the page has stayed visible for
 * 500 ms, and a hide or the view's destruction cancels the pending report.
 */
package com.pritenor.video.feature.mcc.fragment;

import android.os.Handler;

import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.feed.FeedListFragment;

/**
 * 页面可见时上报曝光
 */
public class MCCFeedListFragment extends FeedListFragment {

    /**
     * Posts to the thread that created the fragment, so the delayed report and its cancellation
     * run there.
     */
    private Handler mHandler = new Handler();
    private StatisticsRunnable mRunnable ;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Built once and reused, so the title read at first visibility change is the one reported
        // afterwards.
        if (mRunnable == null) {
            mRunnable = new StatisticsRunnable("mcc_" + getTitle());
        }
        // A hide within 500 ms of a show cancels the report, so only pages that stay visible are
        // counted.
        if (isVisibleToUser) {
            //延时上报曝光,不可见时取消
            mHandler.postDelayed(mRunnable,500);
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending report so it does not fire once the view is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * A static nested class holds only the page name, not the fragment.
     */
    static class StatisticsRunnable implements Runnable{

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
