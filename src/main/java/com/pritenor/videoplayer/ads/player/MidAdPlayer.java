/*
 * Runs mid-roll ads that start without a playAd call. Delay points in seconds come from the inline
 * time or from initAd. checkAdTime fires once per point, within a count-down window before it, and
 * starts a background fetch. A non-empty result creates a MiAdsView and prepares it under a 3000
 * ms timeout; once prepared, the view starts its count-down play unless the activity is paused.
 * closeAd retires the player by dropping its task.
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

import java.util.Arrays;

public class MidAdPlayer implements IAdPlayer {

    private static final String TAG = "MidAdPlayer";

    private AdBean mMidAdBean;

    /**
     * Delay points in seconds; an entry becomes -1 once its request is made, so each point fires
     * once.
     */
    private int[] mMidAdDelayArr;
    private OnlineUri mOnlineUri;

    private Context mContext;
    private ViewGroup mParent;
    private MiAdsView mAdsView;
    private AdsDelegate mAdsDelegate;

    private AdViewListener mAdViewListener;

    private Handler mHandler = new Handler();

    /**
     * True from prepareAd until the view reports prepared or the timeout fires; seeking is blocked
     * meanwhile.
     */
    private boolean isPreparing = false;

    /**
     * Stops a fetch result or prepare callback from starting the view while paused; resume picks
     * the work up again.
     */
    private boolean isActivityPause = false;

    /**
     * Replaced with a fresh instance before a rerun, since an AsyncTask executes only once; null
     * after closeAd.
     */
    private AsyncTask<Void, Void, AdBean> mTask = createMidAdTask();

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, AdBean> createMidAdTask() {
        return new AsyncTask<Void, Void, AdBean>() {

        @Override
        protected AdBean doInBackground(Void... params) {
            return mAdsDelegate.getRealMidAdSync(mOnlineUri);
        }

        @Override
        protected void onPostExecute(AdBean data) {
            LogUtils.d(TAG, "get mid ad : " + data);
            mMidAdBean = data;

            if (mMidAdBean == null || mMidAdBean.getAdList() == null || mMidAdBean.getAdList().isEmpty()) {
                LogUtils.d(TAG, "no mid ad");
            } else {
                // While paused the bean is kept, and onActivityResume prepares it because no view
                // exists yet.
                if (!isActivityPause) {
                    prepareAd();
                }
            }
        }
        };
    }

    public MidAdPlayer(Context context, ViewGroup parent, AdsDelegate adsDelegate) {
        mContext = context;
        mParent = parent;
        mAdsDelegate = adsDelegate;
    }

    @Override
    public void setOnlineUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
        if (mOnlineUri != null && mOnlineUri.getInlineMidAdTime() > 0) {
            // A positive inline time gives a single delay point; initAd can later replace it with
            // the configured list.
            mMidAdDelayArr = new int[]{mOnlineUri.getInlineMidAdTime()};
        }
    }

    @Override
    public void setAdViewListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    @Override
    public boolean playAd() {
        // mid ad play automatically.
        return false;
    }

    @Override
    public void onActivityPause() {
        // A null task means closeAd already ran, so lifecycle calls do nothing.
        if (mTask == null) {
            return;
        }
        isActivityPause = true;
        if (mAdsView != null && mAdsView.isCountDownState()) {
            mAdsView.onActivityPause();
        }
        // Also drops a pending prepare timeout; resume posts a new one if preparation is still
        // running.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResume() {
        if (mTask == null) {
            return;
        }
        isActivityPause = false;
        // Checked in order: still preparing, fetched but no view yet, prepared but count-down
        // never started, or count-down paused.
        if (isPreparing) {
            postPrepareTimeOutMsg();
        } else if (mMidAdBean != null && mMidAdBean.getAdList() != null && !mMidAdBean.getAdList().isEmpty() && mAdsView == null) {
            prepareAd();
        } else if (mAdsView != null && !mAdsView.isCountDownState() && !mAdsView.isAdPlayStart()) {
            mAdsView.startCountDownPlay(Settings.getMidAdCountTime(mContext));
        } else if (mAdsView != null && mAdsView.isCountDownState()) {
            mAdsView.onActivityResume();
        }
    }

    @Override
    public boolean canSeek() {
        // Blocked only while preparing or while the view is in its count-down state.
        return mAdsView == null || (!isPreparing && !mAdsView.isCountDownState());
    }

    @Override
    public void closeAd() {
        if (mTask == null) {
            return;
        }
        if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        LogUtils.d(TAG, "closeAd");

        mHandler.removeCallbacksAndMessages(null);
        //播出广告中不能关闭
        if (mAdsView != null && mAdsView.isAttachedToWindow() && !mAdsView.isAdPlayStart()) {
            mAdsView.close();
            mParent.removeView(mAdsView);
        }

        mTask = null;
    }

    @Override
    public void initAd(int sourceLeftTime) {
        // This bean is local and only feeds the delay array; mMidAdBean is set by the fetch task.
        AdBean mMidAdBean = mAdsDelegate.getMidAd();
        if (mMidAdBean != null && mMidAdBean.getAdList() != null) {
            mMidAdDelayArr = new int[mMidAdBean.getAdList().size()];
            for (int i = 0; i < mMidAdDelayArr.length; i++) {
                if (mMidAdBean.getAdList().get(i).getDisplay_type() != null) {
                    mMidAdDelayArr[i] = mMidAdBean.getAdList().get(i).getDisplay_type().getDelay();
                }
            }
        }

        LogUtils.d(TAG, "Mid Ad time : " + Arrays.toString(mMidAdDelayArr));
    }

    @Override
    public boolean checkAdTime(int sourceLeftTime) {
        if (mMidAdDelayArr == null) {
            return false;
        }

        // request ad within the count-down time before its play time.
        int countTime = Settings.getMidAdCountTime(mContext) / 1000;
        int now = sourceLeftTime / 1000;

        for (int i = 0; i < mMidAdDelayArr.length; i++) {
            if (mMidAdDelayArr[i] != -1) {
                // Window is [delay - countTime, delay] in seconds: with a 5000 ms count time and a
                // delay of 300, values from 295000 to 300999 trigger.
                if (now >= mMidAdDelayArr[i] - countTime && now <= mMidAdDelayArr[i]) {
                    mMidAdDelayArr[i] = -1;

                    requestMidAd(i);
                    return true;

                }
            }
        }

        return false;
    }

    @Override
    public boolean hasAd() {
        // True when any delay point exists, including ones already used and set to -1.
        return (mMidAdDelayArr != null) && (mMidAdDelayArr.length > 0);
    }

    private void requestMidAd(int adNum) {
        LogUtils.d(TAG, "requestMidAd : " + adNum);
        // A task that has run or is running is replaced, since execute throws on a reused
        // AsyncTask.
        if (mTask.getStatus() != AsyncTask.Status.PENDING) {
            mTask = createMidAdTask();
        }
        mTask.execute();
    }

    private void initAdsVideoView() {
        // The view removes itself from the parent when its ad ends.
        mAdsView = new MiAdsView(mContext, mAdsDelegate, MiAdsView.AD_TYPE_MID) {
            @Override
            public void onAdsPlayEnd() {
                super.onAdsPlayEnd();
                MidAdPlayer.this.mParent.removeView(MidAdPlayer.this.mAdsView);
            }
        };

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mParent.addView(mAdsView, params);

        if (mAdViewListener != null) {
            mAdViewListener.onAdViewCreate(mAdsView, MiAdsView.AD_TYPE_MID);
        }
    }

    private void prepareAd() {
        initAdsVideoView();
        final MiAdsView adsView = mAdsView;
        mAdsView.setAdPrepareListener(new AdPrepareListener() {
            @Override
            public void onPrepare(boolean success) {
                // An image preload keeps this listener, so a result arriving after the timeout
                // dropped its view is ignored.
                if (adsView != mAdsView) {
                    return;
                }
                isPreparing = false;
                LogUtils.d(TAG, "source prepared .");
                if (!mAdsView.isCountDownState() && !isActivityPause) {
                    mAdsView.startCountDownPlay(Settings.getMidAdCountTime(mContext));
                }
                // Cancels the prepare timeout; clearing the listener stops later callbacks from
                // reaching this code.
                mHandler.removeCallbacksAndMessages(null);
                mAdsView.setAdPrepareListener(null);
            }
        });
        // Flag and timeout are set before prepareAd, so an onPrepare fired during that call still
        // clears both.
        isPreparing = true;
        postPrepareTimeOutMsg();

        mAdsView.prepareAd(mMidAdBean);
    }

    private void postPrepareTimeOutMsg() {
        // Keeps a single prepare timeout pending; this also clears any other posted work.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isPreparing = false;
                LogUtils.d(TAG, "source prepare timeout .");

                // On timeout the view is closed and detached, and its listener and reference are dropped.
                mAdsView.setAdPrepareListener(null);
                mAdsView.close();
                if (mAdsView.isAttachedToWindow()) {
                    mParent.removeView(mAdsView);
                }
                mAdsView = null;
                // Clearing the bean keeps onActivityResume from preparing the same ad again.
                mMidAdBean = null;
            }
        }, 3000);
    }
}
