/*
 * Gives the player's H5 page a MiVideoJSObject tied to its activity and WebView, with no behaviour
 * of its own.
 */
package com.pritenor.videoplayer.h5;

import android.app.Activity;
import android.webkit.WebView;

import com.pritenor.video.core.feature.h5.MiVideoJSObject;

public class MiPlayerJSObject extends MiVideoJSObject {

    public MiPlayerJSObject(Activity activity, WebView vWebView) {
        super(activity, vWebView);
    }
}
