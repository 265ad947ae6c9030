// Stand-in for the MIUI zeus chameleon ad SDK. No ad service is present: each ad created here
// reports a failed load to its listener.
package com.miui.zeus.chameleon.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.chameleon.sdk.api.IChameleonNativeAd;
import com.miui.zeus.chameleon.sdk.api.IChameleonNativeAdListener;

public final class ChameleonSdk {
    private ChameleonSdk() {
    }

    public static void init(Context context, String appKey, String appToken) {
    }

    public static void setDebugOn(boolean on) {
    }

    public static void setStagingOn(boolean on) {
    }

    public static IChameleonNativeAd createChameleonAd(final String tagId, String type,
                                                       final IChameleonNativeAdListener listener) {
        return new IChameleonNativeAd() {
            @Override
            public String getTagId() {
                return tagId;
            }

            @Override
            public void destroy() {
            }

            @Override
            public void load(String extra) {
                if (listener != null) {
                    listener.onAdLoadFailed(this);
                }
            }

            @Override
            public View getView(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void startVideo() {
            }

            @Override
            public void pauseVideo() {
            }
        };
    }
}
