package com.pritenor.videoplayer.videoview;

import android.content.Context;
import android.os.AsyncTask;

import com.pritenor.videoplayer.ads.AdBean;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.player.IAdPlayer;
import com.pritenor.videoplayer.ads.views.MiAdsView;
import com.pritenor.videoplayer.engine.model.OnlineUri;

/**
 * The front ad view: asks for the ad off the main thread, plays it once prepared, and ends at
 * once (so the video starts) when there is none.
 */
public class MiAdsVideoView extends MiAdsView {
    /** Takes the full-screen ("bully screen") ad of the group. */
    public interface AdBullyScreenListener {
    }

    private AdsDelegate mAdsDelegate;
    private OnlineUri mOnlineUri;
    private AdBullyScreenListener mAdBullyScreenListener;
    private boolean mHaveAd = false;

    public MiAdsVideoView(Context context, AdsDelegate delegate) {
        super(context, delegate, AD_TYPE_FRONT);
        mAdsDelegate = delegate;
    }

    protected AdBean requestAd() {
        return getDefultAd();
    }

    protected AdBean getDefultAd() {
        return mAdsDelegate.getFrontAd(mOnlineUri);
    }

    @Override
    public void setPlayUri(OnlineUri onlineUri) {
        super.setPlayUri(onlineUri);
        mOnlineUri = onlineUri;
    }

    public void setAdBullyScreenListener(AdBullyScreenListener listener) {
        mAdBullyScreenListener = listener;
    }

    /** True once an ad was found to play. */
    public boolean haveAd() {
        return mHaveAd;
    }

    public void startAdsPlay() {
        new AsyncTask<Void, Void, AdBean>() {
            @Override
            protected AdBean doInBackground(Void... voids) {
                return requestAd();
            }

            @Override
            protected void onPostExecute(AdBean ad) {
                if (ad == null || ad.size() == 0) {
                    onAdsPlayEnd();
                    return;
                }
                mHaveAd = true;
                setAdPrepareListener(new IAdPlayer.AdPrepareListener() {
                    @Override
                    public void onPrepare(boolean success) {
                        setAdPrepareListener(null);
                        playAdWithAnim();
                    }
                });
                prepareAd(ad);
            }
        }.execute();
    }
}
