/*
 * Abstract factory whose subclasses build an IVideoView for a host Activity; the shared helper
 * logs the type, wraps the Activity in a PluginContext and returns a UrlPlayVideoView whatever the
 * type.
 */
package com.pritenor.videoplayer.videoview;

import android.app.Activity;

import com.pritenor.video.framework.log.LogUtils;

public abstract class VideoViewFactory {
    private static final String TAG = "VideoViewFactory";

    public abstract IVideoView create(Activity hostActivity);

    protected IVideoView createPluginVideoView(Activity activity, String type) {
        LogUtils.d(TAG, "createPluginVideoView:" + type);
        PluginContext pluginContext = new PluginContext(activity);
        return new UrlPlayVideoView(pluginContext);
    }
}
