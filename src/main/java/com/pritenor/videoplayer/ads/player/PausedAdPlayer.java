/*
 * Shows a pause-time image ad over the player. initAd uses the stored OnlineUri, the
 * picture-in-picture state and, for offline media, a stored setting to decide whether to build an
 * ad. If it does, initPauseAd adds a fresh PauseAdView that fills mParent. A tap on the view's
 * close button logs a skip, then removes and destroys the view; a tap on its image is passed to
 * the AdsDelegate. mPauseAdView is the only state these paths share, and closeAd or a close tap
 * sets it back to null. The remaining IAdPlayer methods report no playable ad.
 */
package com.pritenor.videoplayer.ads.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.views.PauseAdView;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.ui.controller.pip.PipController;

public class PausedAdPlayer implements IAdPlayer, View.OnClickListener {
    private static final String TAG = "PausedAdPlayer";
    private Context mContext;
    private ViewGroup mParent;
    private PauseAdView mPauseAdView;

    private OnlineUri mOnlineUri;

    private AdsDelegate mAdsDelegate;

    public PausedAdPlayer(Context context, ViewGroup parent, AdsDelegate mAdsDelegate) {
        mContext = context;
        mParent = parent;
        this.mAdsDelegate = mAdsDelegate;
    }

    @Override
    public void setOnlineUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
    }

    @Override
    public void closeAd() {
        // Only an attached view is torn down. It is removed first, then closed and destroyed, and
        // the field is cleared last, so a later initPauseAd starts from scratch.
        if (mPauseAdView != null && mPauseAdView.isAttachedToWindow()) {
            mParent.removeView(mPauseAdView);
            mPauseAdView.closeAdView();
            mPauseAdView.destroy();
            mPauseAdView = null;
        }
    }

    /**
     * Hides the view without detaching or destroying it, so the view and its listeners stay in
     * mParent until closeAd or a close tap removes them.
     */
    public void hide() {
        if (mPauseAdView != null) {
            mPauseAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initAd(int duration) {
        LogUtils.d(TAG, "onPauseButtonClicked" + PipController.isInPipMode());
        if (mOnlineUri != null && !PipController.isInPipMode()) {
            if (mOnlineUri.getOfflineFlag()) {
                if (enableOfflineAds()) {
                    initPauseAd();
                }
            } else if (mOnlineUri.supportPauseAD() && !mOnlineUri.skipAllAD()) {
                initPauseAd();
            }
        }
    }

    private void initPauseAd() {
        // Drops any earlier attached ad view so that repeated pauses do not stack views.
        closeAd();

        mPauseAdView = new PauseAdView(mContext);
        FrameLayout.LayoutParams adlp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adlp.gravity = Gravity.CENTER;
        mParent.addView(mPauseAdView, adlp);

        mPauseAdView.getCloseBtn().setOnClickListener(this);
        mPauseAdView.getImagAd().setOnClickListener(this);
        mPauseAdView.setOnlieUri(mOnlineUri);
        mPauseAdView.showPauseAd();
    }

    @Override
    public void onClick(View v) {
        if (mPauseAdView == null)
            return;

        if (mPauseAdView.getCloseBtn() == v) {
            mParent.removeView(mPauseAdView);
            mPauseAdView.closeAdView();

            // The current ad is read before destroy and before the field is cleared, so the skip
            // event is logged with it, along with -1.
            PlayerAdStatistics.getInstance(mContext).logPlayerAdSkip("pause", mPauseAdView.getCurrentAd(), -1);
            mPauseAdView.destroy();
            mPauseAdView = null;
        } else if (mPauseAdView.getImagAd() == v) {
            // An image tap leaves the ad on screen and only forwards the current ad to the
            // delegate, with Integer.MAX_VALUE as the second argument.
            mAdsDelegate.handleClick(mPauseAdView.getCurrentAd(), Integer.MAX_VALUE);
        }
    }

    private boolean enableOfflineAds() {
        int enable = 0;
        // Offline ads are enabled only when the stored setting equals 1; a missing setting
        // defaults to 0, which disables them.
        enable = VideoDataORM.getSettingIntValue(mContext, "ENABLE_OFFLINE_ADS", 0);
        if (enable == 1) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    /**
     * Pause ads are driven only through initAd. These methods report no ad to play and treat every
     * position as outside an ad time.
     */
    @Override
    public boolean hasAd() {
        return false;
    }

    @Override
    public void setAdViewListener(AdViewListener listener) {
    }

    @Override
    public boolean playAd() {
        return false;
    }

    @Override
    public boolean checkAdTime(int position) {
        return false;
    }
}
