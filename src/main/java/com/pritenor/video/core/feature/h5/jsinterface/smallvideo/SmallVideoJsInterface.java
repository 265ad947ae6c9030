/*
 * Script-facing proxy for a small-video author page: page scripts call these methods, and each
 * forwards to a weakly held SmallVideoAuthorPageAction. Once that target is collected, the calls
 * do nothing. Only sendBack is posted to the main thread; the others run on the thread the WebView
 * calls them from. getStatusBarHeight falls back to STATUS_BAR_HEIGHT_DEFAULT when no target is
 * left.
 */
package com.pritenor.video.core.feature.h5.jsinterface.smallvideo;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.pritenor.video.framework.log.LogUtils;

import java.lang.ref.WeakReference;

public class SmallVideoJsInterface implements SmallVideoAuthorPageAction {

    private Handler mHandler;
    /**
     * Weak, so that registering this object with a WebView does not keep the page action alive.
     */
    private WeakReference<SmallVideoAuthorPageAction> mAuthorPageAction;
    private static final int STATUS_BAR_HEIGHT_DEFAULT = 82;

    public SmallVideoJsInterface(SmallVideoAuthorPageAction authorPageAction){
        mHandler = new Handler(Looper.getMainLooper());
        mAuthorPageAction = new WeakReference<>(authorPageAction);
    }

    @Override
    @JavascriptInterface
    public void sendBack() {
        // Posted to the main looper because script calls arrive on a WebView background thread;
        // the target is checked again when the post runs.
        mHandler.post(() -> {
            if(mAuthorPageAction != null && mAuthorPageAction.get() != null) {
                mAuthorPageAction.get().sendBack();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void sendPlay(String videoId, int cId, String url) {
        if(mAuthorPageAction != null && mAuthorPageAction.get() != null) {
            mAuthorPageAction.get().sendPlay(videoId, cId, url);
        }
    }

    @Override
    @JavascriptInterface
    public void sendVideoList(String videoListUrl) {
        if(mAuthorPageAction != null && mAuthorPageAction.get() != null) {
            mAuthorPageAction.get().sendVideoList(videoListUrl);
        }
    }

    @Override
    @JavascriptInterface
    public void sendOperationEvent(String msg) {
        if(mAuthorPageAction!=null && mAuthorPageAction.get()!=null)
            mAuthorPageAction.get().sendOperationEvent(msg);
    }

    @Override
    @JavascriptInterface
    public int getStatusBarHeight() {
        int realHeight = STATUS_BAR_HEIGHT_DEFAULT;
        if(mAuthorPageAction!=null && mAuthorPageAction.get()!=null){
            realHeight = mAuthorPageAction.get().getStatusBarHeight();
        }
        LogUtils.d("js statusBarHeight : " + realHeight);
        return realHeight;
    }
}
