/*
 * Fetches the front, mid-roll and post-roll ad data for one online video on background tasks and
 * reports each result to AdRequestCallBack from onPostExecute, which runs on the main thread.
 * initAd starts the front request. After onVideoPrepared works out the mid-roll delay and the
 * post-roll request time in seconds, a Handler checks playback progress once a second and starts
 * the mid or post request when the playhead reaches its window. Each request is a single-use
 * AsyncTask, so it runs at most once per helper. close cancels the tasks, clears the Handler and
 * drops the callback.
 */
package com.pritenor.video.core.feature.inlineplay.ui.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.engine.model.OnlineUri;

/**
 * 播放广告数据请求和校验
 */
public class InlineAdDataHelper {

    private static final String TAG = "InlineAdDataHelper";
    public static final int AD_TYPE_FRONT = 4;
    public static final int AD_TYPE_MID = 5;
    public static final int AD_TYPE_AFTER = 6;

    /**
     * 播放后贴片广告超时时间
     */
    private static final long REQUEST_AD_TIMEOUT = 300;

    private AdRequestCallBack mAdRequestCallBack;
    private AdBean mMidAdBean;
    private AdBean mAfterAdBean;
    private Context mContext;
    private AdsDelegate mAdsDelegate;
    private OnlineUri mOnlineUri;
    /**
     * Whole seconds set by onVideoPrepared; -1 until then.
     */
    private int mVideoDuration = -1;
    /**
     * Mid-roll delay in seconds from the ad config; -1 means there is none or it has already been
     * requested.
     */
    private int mMidAdTime = -1;
    /**
     * Playback second at which the post-roll is fetched ahead of the end; -1 means there is none
     * or it has already been requested.
     */
    private int mAfterAdRequestTime = -1;
    private AdBean mFrontAdBean;

    /**
     * Fetches the front ad, keeps it for hasFrontAd and passes it to onAdInit even when it is
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, AdBean> mInitTask = new AsyncTask<Void, Void, AdBean>() {
        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getFrontAd(mOnlineUri);
        }

        @Override
        protected void onPostExecute(AdBean bean) {
            mFrontAdBean = bean;
            if (mAdRequestCallBack != null) {
                mAdRequestCallBack.onAdInit(bean);
            }
        }
    };

    /**
     * Fetches the mid-roll ad; a null or empty result is kept but is not reported to the callback.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, AdBean> mMidTask = new AsyncTask<Void, Void, AdBean>() {

        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getRealMidAdSync(mOnlineUri);
        }

        @Override
        protected void onPostExecute(AdBean bean) {
            LogUtils.d(TAG, "get mid ad : " + bean);
            mMidAdBean = bean;
            if (mMidAdBean == null || mMidAdBean.getAdList().isEmpty()) {
                LogUtils.d(TAG, "no mid ad");
                return;
            }
            if (mAdRequestCallBack != null) {
                mAdRequestCallBack.onMidAdInit(mMidAdBean);
            }
        }
    };

    /**
     * Runs 300 ms after a post-roll request made with the timeout armed: a task still running is
     * cancelled and onAfterAdInit receives null instead.
     */
    private Runnable mRequestTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAfterTask != null && mAfterTask.getStatus() == AsyncTask.Status.RUNNING) {
                LogUtils.d(TAG,"timeout , request not finish .");
                mAfterTask.cancel(true);
                if (mAdRequestCallBack != null) {
                    mAdRequestCallBack.onAfterAdInit(null);
                }
            } else {
                LogUtils.d(TAG,"timeout , request has finish .");
            }
        }
    };

    /**
     * Fetches the post-roll ad and hands the stored result to onAfterAdInit.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, AdBean> mAfterTask = new AsyncTask<Void, Void, AdBean>() {

        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getRealAfterAdSync(mOnlineUri);
        }

        @Override
        protected void onPostExecute(AdBean bean) {
            LogUtils.d(TAG, "get after ad : " + bean);
            mAfterAdBean = bean;
            mHandler.removeCallbacksAndMessages(mRequestTimeOutRunnable);
            if (mAdRequestCallBack != null) {
                mAdRequestCallBack.onAfterAdInit(mAfterAdBean);
            }
        }
    };
    private Handler mHandler;

    public InlineAdDataHelper(Context context, OnlineUri onlineUri, AdRequestCallBack adRequestCallBack) {
        // A no-argument Handler binds to the calling thread's Looper, so the helper must be built
        // on a thread that has one.
        mHandler = new Handler();
        mContext = context;
        mAdsDelegate = new AdsDelegate(mContext);
        mOnlineUri = onlineUri;
        mAdRequestCallBack = adRequestCallBack;
        LogUtils.d(TAG, "new InlineAdDataHelper");
    }

    public void initAd() {
        // An AsyncTask can execute only once, so the PENDING check makes repeat calls no-ops;
        // after close the task is null and is skipped.
        if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.PENDING) {
            mInitTask.execute();
        }
    }

    public void onVideoPrepared(long duration) {
        // Milliseconds are truncated to seconds: 125400 ms gives 125.
        mVideoDuration = (int) (duration / 1000);
        initAfterAdTime();
        initMidAdTime();
        // Clears any earlier poll or pending timeout, so a second prepare does not start a second
        // polling loop.
        mHandler.removeCallbacksAndMessages(null);
        // Polling starts only when a mid or post time is still waiting.
        if (mMidAdTime > 0 || mAfterAdRequestTime > 0) {
            mHandler.post(mCheckDurationRunnable);
        }
    }

    private void initMidAdTime() {
        // The delay comes from the first ad's display type; without one, mMidAdTime stays -1.
        AdBean midAd = mAdsDelegate.getMidAd();
        if (midAd != null && midAd.getAdList() != null && midAd.getAdList().size() > 0
                && midAd.getAdList().get(0).getDisplay_type() != null) {
            mMidAdTime = midAd.getAdList().get(0).getDisplay_type().getDelay();
        }
        LogUtils.d(TAG, "initMidAdTime : " + mMidAdTime);
    }

    private void initAfterAdTime() {
        AdBean afterAd = mAdsDelegate.getAfterAd();
        if (afterAd != null && !afterAd.getAdList().isEmpty()) {
            // Example: a 600 s video with a 30000 ms pre-request setting gives 570, so the
            // post-roll is fetched 30 s before the end.
            mAfterAdRequestTime = mVideoDuration - Settings.getAfterAdPreRequestTime(mContext) / 1000;
        }
        LogUtils.d(TAG, "initAfterAdTime : " + mAfterAdRequestTime);
    }

    /**
     * Returns true and starts the mid-roll fetch once the playhead, in seconds, falls in the count
     * window that ends at the delay. Example: a delay of 300 with a 5000 ms count time matches 295
     * through 300; position 297500 gives 297, which matches.
     */
    public boolean checkMidAdTime(int position) {
        if (mMidAdTime < 0) {
            return false;
        }
        int midAdCountTime = Settings.getMidAdCountTime(mContext) / 1000;
        int progress = position / 1000;
        if (progress >= mMidAdTime - midAdCountTime
                && progress <= mMidAdTime) {
            // Reset before the request so later ticks never match again.
            mMidAdTime = -1;
            requestMidAd();
            return true;
        }
        return false;
    }

    public boolean checkAfterAdTime(int position) {
        if (mAfterAdRequestTime == -1) {
            return false;
        }
        if (position / 1000 >= mAfterAdRequestTime) {
            // The post-roll is fetched here only while the mid-roll task has not been started;
            // otherwise the method returns false and the time stays set.
            if (mMidTask != null && mMidTask.getStatus() == AsyncTask.Status.PENDING) {
                // This fetch is made without the timeout runnable.
                requestAfterAd(false);
                mAfterAdRequestTime = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the post-roll fetch once; with sendTimeoutMSg the timeout is armed, so a slow fetch
     * reports null after 300 ms.
     */
    public void requestAfterAd(boolean sendTimeoutMSg) {
        LogUtils.d(TAG, "requestAfterAd : " + mAfterAdRequestTime + mAfterTask);
        if (mAfterTask != null && mAfterTask.getStatus() == AsyncTask.Status.PENDING) {
            mAfterTask.execute();
            if (sendTimeoutMSg) {
                mHandler.postDelayed(mRequestTimeOutRunnable, REQUEST_AD_TIMEOUT);
            }
        }
    }

    private void requestMidAd() {
        LogUtils.d(TAG, "requestMidAd : " + mMidAdTime + "---" + (mMidTask != null ? mMidTask.getStatus() : "null"));
        if (mMidTask != null && mMidTask.getStatus() == AsyncTask.Status.PENDING) {
            mMidTask.execute();
        }
    }

    public boolean hasRequestAfterAd() {
        // FINISHED is reached after a normal result and also after a cancelled task ends.
        return mAfterTask != null && mAfterTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    public boolean isRequestingAfterAd() {
        return mAfterTask != null && mAfterTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public AdBean getAfterAdBean() {
        return mAfterAdBean;
    }

    public boolean hasFrontAd() {
        return mFrontAdBean != null && mFrontAdBean.size() > 0;
    }

    /**
     * Seconds, or -1 when there is no post-roll or it has already been requested.
     */
    public int getAfterAdTime() {
        return mAfterAdRequestTime;
    }

    public int getMidAdTime() {
        return mMidAdTime;
    }

    /**
     * Removing first leaves only one timeout pending.
     */
    public void sendAfterAdTimeOutMsg() {
        mHandler.removeCallbacks(mRequestTimeOutRunnable);
        mHandler.postDelayed(mRequestTimeOutRunnable, REQUEST_AD_TIMEOUT);
    }

    /**
     * The nulled tasks make later request calls no-ops, and clearing the callback stops the
     * polling loop at its next run.
     */
    public void close() {
        if (mInitTask != null) {
            mInitTask.cancel(true);
            mInitTask = null;
        }
        if (mMidTask != null) {
            mMidTask.cancel(true);
            mMidTask = null;
        }
        if (mAfterTask != null) {
            mAfterTask.cancel(true);
            mAfterTask = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mAdRequestCallBack = null;
    }

    /**
     * True while any of the three fetches is running.
     */
    public boolean isRequesting() {
        if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        if (mMidTask != null && mMidTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        if (mAfterTask != null && mAfterTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Reads progress from the callback and posts itself again every second while a mid or post
     * time is still positive. It stops once either request fires or the callback is cleared.
     */
    private Runnable mCheckDurationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdRequestCallBack != null) {
                int position = mAdRequestCallBack.getVideoProgress();
                if (checkMidAdTime(position)) {
                    // 请求过中插或者后贴片，就不在执行这个runnable了
                    return;
                }
                if (checkAfterAdTime(position)) {
                    return;
                }
                if (mAfterAdRequestTime > 0 || mMidAdTime > 0) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    public interface AdRequestCallBack {
        /**
         * Milliseconds; the checks divide this value by 1000.
         */
        int getVideoProgress();

        /**
         * Receives null when no front ad was returned.
         */
        void onAdInit(AdBean adBean);

        /**
         * Called only with a non-empty ad list.
         */
        void onMidAdInit(AdBean adBean);

        /**
         * Receives null when the timeout cancels a fetch that is still running.
         */
        void onAfterAdInit(AdBean adBean);
    }
}
