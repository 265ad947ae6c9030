// Stand-in for the MIUI zeus chameleon ad SDK: native ad callbacks.
package com.miui.zeus.chameleon.sdk.api;

public interface IChameleonNativeAdListener {
    void onAdLoadFailed(IChameleonNativeAd nativeAd);

    void onAdLoadSucceeded(IChameleonNativeAd nativeAd);

    void onAdImpressed(IChameleonNativeAd nativeAd);

    void onAdClicked(IChameleonNativeAd nativeAd);

    void onAdClosed(IChameleonNativeAd nativeAd);
}
