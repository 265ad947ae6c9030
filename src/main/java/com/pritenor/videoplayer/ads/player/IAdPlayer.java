/*
 * Contract implemented by AfterAdPlayer, CornerAdPlayer and MidAdPlayer: a source is set, initAd
 * takes a time, checkAdTime is polled with a time, and playAd, canSeek, hasAd and closeAd drive
 * display.
 */
package com.pritenor.videoplayer.ads.player;

import com.pritenor.videoplayer.ads.views.MiAdsView;
import com.pritenor.videoplayer.engine.model.OnlineUri;

public interface IAdPlayer {
    void setOnlineUri(OnlineUri onlineUri);

    void setAdViewListener(AdViewListener listener);

    boolean playAd();

    void onActivityPause();

    void onActivityResume();

    boolean canSeek();

    void closeAd();

    void initAd(int duration);

    boolean checkAdTime(int positionMs);

    boolean hasAd();

    interface AdViewListener {
        void onAdViewCreate(MiAdsView adsView, int adType);
    }

    interface AdPrepareListener {
        void onPrepare(boolean success);
    }
}
