// Stand-in for the MIUI system ad (msa) splash SDK. No system ad service is present, so every
// request is answered with an error and the app falls back to its own splash. As the device's ad
// service does, it answers after requestAd returns, through the listener on the main thread.
package com.miui.msa.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.miui.systemAdSolution.splashAd.IAdListener;

public final class SystemSplashAd {
    private SystemSplashAd() {
    }

    public static void setSplashConfig(Context context, SplashSdkConfig config) {
    }

    public static void requestAd(Context context, IAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.onAdError();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public static void setTransitionAnimation(Activity activity, Rect rect) {
    }
}
