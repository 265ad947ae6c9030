/*
 * Fetches and shows one after-play ad per player. A request time in seconds comes from the inline
 * time or from initAd. checkAdTime or playAd starts a single background fetch and creates a
 * full-size MiAdsView in the parent. The result is then prepared and played in that view, or, when
 * empty, the view is ended or removed. playAd waits at most a short timeout for a fetch still
 * running.
 */
package com.pritenor.videoplayer.ads.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.views.MiAdsView;
import com.pritenor.videoplayer.engine.model.OnlineUri;

public class AfterAdPlayer implements IAdPlayer {
    private static final String TAG = "AfterAdPlayer";

    /**
     * Milliseconds playAd allows a running fetch before the timeout runnable cancels it and ends
     * the ad view.
     */
    private static final long PREPARE_AD_TIMEOUT = 300L;

    private AdBean mAfterAdBean;
    private OnlineUri mOnlineUri;

    private Context mContext;
    private ViewGroup mParent;
    private MiAdsView mAdsView;
    private AdViewListener mAdViewListener;

    /**
     * Trigger point in whole seconds, compared with sourceLeftTime / 1000; -1 means no request is
     * scheduled.
     */
    private int mRequestTime;

    /**
     * Set when playAd is called before the ad arrives, so onPostExecute plays the ad, or ends the
     * view, as soon as the result comes in.
     */
    private boolean autoPlayAfterRequest;
    private AdsDelegate mAdsDelegate;

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                LogUtils.d(TAG, "timeout , request not finish .");
                mTask.cancel(true);

                mAdsView.onAdsPlayEnd();
            } else {
                LogUtils.d(TAG, "timeout , request has finish .");
            }
        }
    };

    private Handler mHandler = new Handler();

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, AdBean> mTask = new AsyncTask<Void, Void, AdBean>() {

        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getRealAfterAdSync(mOnlineUri);
        }

        @Override
        protected void onPostExecute(AdBean data) {
            LogUtils.d(TAG, "get after ad : " + data);
            mAfterAdBean = data;
            // The result has arrived, so the pending timeout must not end the view afterwards.
            mHandler.removeCallbacks(mTimeOutRunnable);

            // With no ads the view is ended when a play call is waiting, and only removed
            // otherwise, since ending a type 3 view reports the video's completion. Either way it
            // is released.
            if (mAfterAdBean == null || mAfterAdBean.getAdList().isEmpty()) {
                LogUtils.d(TAG, "after ad is null .");
                if (mAdsView != null) {
                    if (autoPlayAfterRequest) {
                        mAdsView.onAdsPlayEnd();
                    } else {
                        mParent.removeView(mAdsView);
                    }
                    mAdsView = null;
                }
            } else {
                mAdsView.prepareAd(mAfterAdBean);
                if (autoPlayAfterRequest) {
                    LogUtils.d(TAG, "auto play after request .");
                    mAdsView.playAdWithAnim();
                    autoPlayAfterRequest = false;
                }
            }
        }
    };

    public AfterAdPlayer(Context context, ViewGroup parent, AdsDelegate adsDelegate) {
        mContext = context;
        mParent = parent;
        mRequestTime = -1;
        autoPlayAfterRequest = false;
        mAdsDelegate = adsDelegate;
    }

    @Override
    public void setAdViewListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    @Override
    public boolean canSeek() {
        // Seeking is allowed only while no after-ad view exists; the reference is cleared only
        // when the fetch returns no ads.
        return mAdsView == null;
    }

    @Override
    public void setOnlineUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
        // A positive inline time replaces the current request time; zero or less keeps the
        // previous value.
        if (mOnlineUri != null && mOnlineUri.getInlineAfterAdTime() > 0) {
            mRequestTime = mOnlineUri.getInlineAfterAdTime();
        }
    }

    @Override
    public boolean playAd() {
        // PENDING means nothing was fetched yet, so fetch now and play on arrival, unless no
        // request time was ever set.
        if (mTask.getStatus() == AsyncTask.Status.PENDING) {

            if (mRequestTime == -1) {
                LogUtils.d(TAG, "no ad .");
                return false;
            }

            autoPlayAfterRequest = true;
            postTimeout();
            requestAd();

            return true;
        } else if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
            if (mAfterAdBean == null || mAfterAdBean.getAdList().isEmpty()) {
                LogUtils.d(TAG, "no after ad .");
                return false;
            }

            mAdsView.playAdWithAnim();
            return true;
        } else if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
            LogUtils.d(TAG, "wait ad request return.");

            autoPlayAfterRequest = true;
            postTimeout();
            return true;
        }

        return false;
    }

    @Override
    public void closeAd() {
        // A cancelled AsyncTask does not deliver onPostExecute, and clearing the handler drops any
        // pending timeout.
        if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initAd(int sourceLeftTime) {
        mAfterAdBean = mAdsDelegate.getAfterAd();
        if (mAfterAdBean != null && !mAfterAdBean.getAdList().isEmpty()) {
            // Remaining time minus the configured lead, in seconds, e.g. (120000 - 10000) / 1000 =
            // 110; unchanged when no after ad is configured.
            mRequestTime = (sourceLeftTime - Settings.getAfterAdPreRequestTime(mContext)) / 1000;
        }

        LogUtils.d(TAG, "init fater Ad time : " + mRequestTime);
    }

    @Override
    public boolean checkAdTime(int sourceLeftTime) {
        if (mRequestTime == -1) {
            return false;
        }
        // Fires once: for a request time of 110, a value of 110500 gives 110 >= 110, the fetch
        // starts and the time resets to -1, so later ticks return false.
        if (sourceLeftTime / 1000 >= mRequestTime && mTask.getStatus() == AsyncTask.Status.PENDING) {
            requestAd();
            mRequestTime = -1;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasAd() {
        // False only before any fetch when no request time was ever set; once a fetch has started,
        // this reports an ad even if it came back empty.
        return !((mRequestTime == -1) && (mTask.getStatus() == AsyncTask.Status.PENDING));
    }

    private void postTimeout() {
        mHandler.postDelayed(mTimeOutRunnable, PREPARE_AD_TIMEOUT);
    }

    private void requestAd() {
        LogUtils.d(TAG, "requestAfterAd");
        // The view is created right after execute; onPostExecute is posted to the main thread, so
        // mAdsView exists when the result is handled.
        mTask.execute();
        initAdsVideoView();
    }

    private void initAdsVideoView() {
        // The override detaches the view from the parent whenever its playback ends, including the
        // timeout and empty-result paths.
        mAdsView = new MiAdsView(mContext, mAdsDelegate, MiAdsView.AD_TYPE_AFTER) {
            @Override
            public void onAdsPlayEnd() {
                super.onAdsPlayEnd();
                AfterAdPlayer.this.mParent.removeView(AfterAdPlayer.this.mAdsView);
            }
        };

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mParent.addView(mAdsView, params);

        if (mAdViewListener != null) {
            mAdViewListener.onAdViewCreate(mAdsView, MiAdsView.AD_TYPE_AFTER);
        }
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

}
