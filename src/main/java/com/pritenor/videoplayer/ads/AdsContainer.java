/*
 * Drives four ad players (paused, corner, mid and after) that share one parent view group and one
 * AdsDelegate, and routes player events to them. setPlayUri must run first, because initAds,
 * progress checks and front-ad requests read the stored URI. initAds runs once when playback
 * starts, onVideoProgressUpdate runs on each progress tick, and playAfterAd runs at completion.
 * The pause and start buttons show and close the paused ad. A separate front-ad view is built on
 * demand and added to the parent so it fills it.
 */
package com.pritenor.videoplayer.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;
import com.pritenor.videoplayer.ads.player.AfterAdPlayer;
import com.pritenor.videoplayer.ads.player.CornerAdPlayer;
import com.pritenor.videoplayer.ads.player.IAdPlayer;
import com.pritenor.videoplayer.ads.player.MidAdPlayer;
import com.pritenor.videoplayer.ads.player.PausedAdPlayer;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.ui.controller.pip.PipController;
import com.pritenor.videoplayer.ui.widget.MediaController;
import com.pritenor.videoplayer.videoview.MiAdsVideoView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class AdsContainer implements MediaController.OnPauseOrStartButtonClickListener {

    public static final String TAG = AdsContainer.class.getSimpleName();

    /**
     * Held weakly; initFrontAdView returns null once the activity is gone.
     */
    private WeakReference<Activity> mContextRef;

    private ViewGroup mParentContainer;

    private IAdPlayer mPausedAdPlayer;
    private IAdPlayer mCornerAdPlayer;
    private IAdPlayer mMidAdPlayer;
    private IAdPlayer mAfterAdPlayer;


    private AdsDelegate mAdsHandler;


    /**
     * Makes initAds take effect only once per container instance.
     */
    private boolean hasInitAds = false;
    private OnlineUri mOnlineUri;


    public AdsContainer(Activity context, ViewGroup container) {
        mContextRef = new WeakReference<Activity>(context);
        this.mParentContainer = container;

        mContextRef = new WeakReference<>(context);
        mAdsHandler = new AdsDelegate(context);

        mPausedAdPlayer = new PausedAdPlayer(context, container, mAdsHandler);
        mCornerAdPlayer = new CornerAdPlayer(context, container, mAdsHandler);
        mMidAdPlayer = new MidAdPlayer(context, container, mAdsHandler);
        mAfterAdPlayer = new AfterAdPlayer(context, container, mAdsHandler);
    }

    /**
     * initAds calls skipAllAD on the stored URI with no null check, so this must run before it.
     */
    public void setPlayUri(OnlineUri onlineUri) {
        mOnlineUri = onlineUri;
        LogUtils.d(TAG, TAG + "adFlag:" + onlineUri.getMiAdFlag());
        mPausedAdPlayer.setOnlineUri(onlineUri);
        mCornerAdPlayer.setOnlineUri(onlineUri);
        mMidAdPlayer.setOnlineUri(onlineUri);
        mAfterAdPlayer.setOnlineUri(onlineUri);
    }

    public MiAdsVideoView initFrontAdView() {
        LogUtils.d(TAG, "initFrontAdView() ");
        if (mContextRef != null && mContextRef.get() != null) {
            MiAdsVideoView miAdsView = new MiAdsVideoView(mContextRef.get(), mAdsHandler) {
                @Override
                protected AdBean requestAd() {
                    LogUtils.d(TAG, " requestAd");
                    // Returning null here means no front ad is shown.
                    if (!AndroidUtils.isNetworkConncected(mContextRef.get())) {
                        return null;
                    }

                    // With the offline flag set on a mobile-data connection, video ads whose
                    // material is not cached are dropped.
                    AdBean adBean = getDefultAd();
                    // On mobile data with the offline flag set, drop video ads whose material is not cached
                    if (adBean != null && AndroidUtils.isMobileConnected(mContextRef.get())
                            && mOnlineUri.getOfflineFlag()) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks. For example, an uncached video ad and a cached one leave only
                        // the cached one.
                        for (Iterator<PlayerAdItemEntity> it = adBean.getAdList().iterator(); it.hasNext();) {
                            PlayerAdItemEntity player = it.next();
                            if (player != null && player.materialIsVideo() && !player.isCachedMaterial()) {
                                it.remove();
                            }
                        }
                    }
                    return adBean;
                }
            };
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            mParentContainer.addView(miAdsView, layoutParams);
            return miAdsView;
        } else {
            LogUtils.w(TAG, " Can't get valid context");
            return null;
        }
    }

    /**
     * Only the corner, mid and after players get the start position, because the paused ad is
     * driven by the pause button. When skipAllAD is true, hasInitAds stays false, so a later call
     * checks again.
     */
    public void initAds(int position) {
        if (hasInitAds || mOnlineUri.skipAllAD()) {
            //已经playStart 获取过一次广告数据，无需再处理
            return;
        }
        Log.d(TAG, "onVideoPlayStart : " + position);
        mCornerAdPlayer.initAd(position);
        mMidAdPlayer.initAd(position);
        mAfterAdPlayer.initAd(position);

        hasInitAds = true;
    }

    public boolean playAfterAd() {
        Log.d(TAG, "onVideoComplete");
        // Tells the caller whether an after ad started playing.
        return mAfterAdPlayer.playAd();
    }

    public void setAdViewListener(IAdPlayer.AdViewListener adViewListener) {
        mMidAdPlayer.setAdViewListener(adViewListener);
        mAfterAdPlayer.setAdViewListener(adViewListener);
    }

    @Override
    public void onStartButtonClicked() {
        mPausedAdPlayer.closeAd();

    }

    @Override
    public void onPauseButtonClicked() {
        // Each pause click requests the paused ad at position 0.
        mPausedAdPlayer.initAd(0);
    }


    public void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Only a switch to portrait closes the corner ad; other orientations leave all ads
                // as they are.
                mCornerAdPlayer.closeAd();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;

        }
    }


    public void onVideoProgressUpdate(int timeMillis) {
        LogUtils.d(TAG, "onVideoProgressUpdate: " + PipController.isInPipMode());
        // With local video type 0 in picture-in-picture mode, no timed ad is checked.
        if (mOnlineUri != null && mOnlineUri.getLocalVideoType() == 0 && PipController.isInPipMode()) {
            //for pip
            return;
        }
        // The first player that claims the time ends the tick, so corner takes precedence over
        // mid, and mid over after. If the corner player returns true, mid and after are not
        // checked on that tick.
        if (mCornerAdPlayer.checkAdTime(timeMillis)) {
            return;
        }
        if (mMidAdPlayer.checkAdTime(timeMillis)) {
            return;
        }
        mAfterAdPlayer.checkAdTime(timeMillis);
    }

    public boolean needGetVideoProgress() {
        // The paused ad is left out, so callers may stop sending progress when none of the three
        // timed players has an ad.
        return mCornerAdPlayer.hasAd() || mAfterAdPlayer.hasAd() || mMidAdPlayer.hasAd();
    }

    public void destroyAd() {
        // Clears only this container's field; the players were given the delegate when they were
        // built.
        mAdsHandler = null;
        mPausedAdPlayer.closeAd();
        mCornerAdPlayer.closeAd();
        mMidAdPlayer.closeAd();
        mAfterAdPlayer.closeAd();
    }

    public void hidePauseAd() {
        mPausedAdPlayer.closeAd();
    }

    public void onActivityPause() {
        // Only the mid player reacts to activity pause and resume.
        mMidAdPlayer.onActivityPause();
    }

    public void onActivityResume() {
        mMidAdPlayer.onActivityResume();
    }

    public boolean hasAfterAd(){
        return mAfterAdPlayer.hasAd();
    }

    /**
     * Whether seeking is allowed is decided by the mid player alone.
     */
    public boolean canSeek() {
        return mMidAdPlayer.canSeek();
    }
}
