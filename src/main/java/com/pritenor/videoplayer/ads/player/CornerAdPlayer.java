/*
 * Shows corner ads over the player in landscape. initAd reads the configured corner ads and
 * records each one's display delay in seconds. checkAdTime matches the current second against
 * those delays and, on a match, starts a background fetch of the live ad. The fetched bean
 * replaces the configured one, and playAd attaches the reused CornerAdView, wires its buttons to
 * this player and shows an ad. Close clicks detach the view and log a skip; image clicks go to the
 * delegate.
 */
package com.pritenor.videoplayer.ads.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.views.CornerAdView;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import java.util.Arrays;

public class CornerAdPlayer implements IAdPlayer, View.OnClickListener {

    private static final String TAG = "CornerAdPlayer";

    private AdBean mCornerAdBean;
    private OnlineUri mOnlineUri;

    private ViewGroup mParent;
    private Context mContext;

    private CornerAdView mCornerAdView;

    /**
     * One delay in seconds per ad, in list order; 0 where an ad has no display type.
     */
    private int[] mCornerAdDelayArr;
    private CornerAdAysncTask mCornerAdTask;
    private AdsDelegate mAdsDelegate;

    public CornerAdPlayer(Context context, ViewGroup parent, AdsDelegate adsDelegate) {
        mContext = context;
        mParent = parent;
        mAdsDelegate = adsDelegate;
    }

    @Override
    public void setOnlineUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
    }

    @Override
    public void setAdViewListener(AdViewListener listener) {
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public boolean playAd() {
        // Null bean, null list and empty list all mean there is nothing to show.
        if (mCornerAdBean == null || mCornerAdBean.getAdList() == null || mCornerAdBean.getAdList().size() <= 0) {
            return false;
        }

        // The view is created once and added whenever it is detached, then reused. Listeners and
        // data are set again on each call.
        if (mCornerAdView == null) {
            mCornerAdView = new CornerAdView(mContext);
        }
        if (mCornerAdView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mParent.addView(mCornerAdView, params);
        }
        mCornerAdView.getCloseBtn().setOnClickListener(this);
        mCornerAdView.getImagAd().setOnClickListener(this);
        // Shows the ad at index 0 of the current bean.
        mCornerAdView.setAdData(mCornerAdBean, 0);
        mCornerAdView.showAd();

        return true;
    }

    @Override
    public void closeAd() {
        if (mCornerAdView != null) {
            // Closes the view but leaves it attached; the close button path also removes it.
            mCornerAdView.closeAdView();
        }
    }

    public void endAd() {
        if (mCornerAdView != null) {
            // Unlike closeAd, this destroys the view; the player keeps the reference.
            mCornerAdView.destroy();
        }
    }

    @Override
    public void initAd(int sourceLeftTime) {
        mCornerAdBean = mAdsDelegate.getCornerAd(mOnlineUri);
        // A null bean or list leaves the delay array as it was, null at first, so hasAd and
        // checkAdTime use the earlier array.
        if (mCornerAdBean != null && mCornerAdBean.getAdList() != null) {
            mCornerAdDelayArr = new int[mCornerAdBean.getAdList().size()];
            for (int i = 0; i < mCornerAdDelayArr.length; i++) {
                if (mCornerAdBean.getAdList().get(i).getDisplay_type() != null) {
                    mCornerAdDelayArr[i] = mCornerAdBean.getAdList().get(i).getDisplay_type().getDelay();
                }
            }
        }

        LogUtils.d(TAG, "mCorner Ad time : " + Arrays.toString(mCornerAdDelayArr));
    }

    @Override
    public void onClick(View v) {
        if (mCornerAdView != null) {
            if (mCornerAdView.getCloseBtn() == v) {
                mParent.removeView(mCornerAdView);
                mCornerAdView.closeAdView();

                PlayerAdStatistics.getInstance(mContext).logPlayerAdSkip("corner", mCornerAdView.getCurrentAd(), -1);

            } else if (mCornerAdView.getImagAd() == v) {
                mAdsDelegate.handleClick(mCornerAdView.getCurrentAd(), Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public boolean checkAdTime(int sourceLeftTime) {
        if (mCornerAdDelayArr == null) {
            return false;
        }
        for (int i = 0; i < mCornerAdDelayArr.length; i++) {
            // Exact match on whole seconds, e.g. delay 30 matches any value from 30000 to 30999;
            // only the first matching index is used.
            if (sourceLeftTime / 1000 == mCornerAdDelayArr[i]) {
                initCornerAdView(i);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasAd() {
        // True when at least one corner ad was configured, whatever the orientation or fetch
        // result.
        return (mCornerAdDelayArr != null) && (mCornerAdDelayArr.length > 0);
    }

    public void initCornerAdView(int currentAdNum) {
        LogUtils.d(TAG, "initCornerAdView: " + currentAdNum);

        if (mOnlineUri == null) {
            return;
        }

        // No fetch when the source skips all ads or the screen is portrait; checkAdTime still
        // returns true for the match.
        if (mOnlineUri.skipAllAD() || !isLandScape()) {
            return;
        }

        mCornerAdTask = new CornerAdAysncTask(this.mOnlineUri, currentAdNum);
        // The thread-pool executor lets this fetch run alongside other AsyncTasks rather than
        // queue behind them on the serial default executor.
        mCornerAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CornerAdAysncTask extends AsyncTask<Void, Void, AdBean> {

        private OnlineUri onlineUri;
        private int currentAd;

        public CornerAdAysncTask(OnlineUri onlineUri, int currentAd) {
            this.onlineUri = onlineUri;
            this.currentAd = currentAd;
        }

        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getRealCornerAd(this.onlineUri);
        }

        @Override
        protected void onPostExecute(AdBean adBean) {
            super.onPostExecute(adBean);
            // A null result makes playAd return false and show nothing.
            mCornerAdBean = adBean;
            playAd();
        }

    }

    private boolean isLandScape() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
