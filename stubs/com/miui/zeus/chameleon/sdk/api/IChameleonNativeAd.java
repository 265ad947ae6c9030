// Stand-in for the MIUI zeus chameleon ad SDK: a native ad.
package com.miui.zeus.chameleon.sdk.api;

import android.view.View;
import android.view.ViewGroup;

public interface IChameleonNativeAd {
    String getTagId();

    void destroy();

    void load(String extra);

    View getView(View convertView, ViewGroup parent);

    void startVideo();

    void pauseVideo();
}
