package com.pritenor.videoplayer.h5;

import android.app.Activity;
import android.webkit.WebView;

import com.pritenor.video.web.MiVideoJSObject;

public class MiPlayerJSObject extends MiVideoJSObject {

    public MiPlayerJSObject(Activity activity, WebView vWebView) {
        super(activity, vWebView);
    }
}
