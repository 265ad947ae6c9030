package com.pritenor.video.core.feature.h5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The app's JavaScript bridge, added to trusted pages under the name "midavia". Pages read the
 * link's title, extras and share URL from it; the app tells pages of events by calling the
 * page's function of the same name when the page defines it.
 */
public class MiVideoJSObject {
    private WebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mExtras;
    private String mShareUrl;
    private String mTitle;

    public MiVideoJSObject(Context context, WebView webView) {
        mWebView = webView;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @JavascriptInterface
    public String getExtras() {
        return mExtras;
    }

    @JavascriptInterface
    public String getShareUrl() {
        return mShareUrl;
    }

    @JavascriptInterface
    public String getTitle() {
        return mTitle;
    }

    /**
     * Tells the page that back was pressed. The page doesn't consume it, so the host goes on
     * handling back (returns false).
     */
    public boolean notifyBackPress() {
        callPage("notifyBackPress");
        return false;
    }

    public void notifyBindState(int bindType) {
        callPage("notifyBindState", bindType);
    }

    public void notifyLinkerResult(String result) {
        callPage("notifyLinkerResult", result);
    }

    public void SetDownloadstatus(String packageName, String status) {
        callPage("SetDownloadstatus", packageName, status);
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mWebView = null;
    }

    private void callPage(final String function, Object... args) {
        StringBuilder script = new StringBuilder("javascript:window.").append(function)
                .append("&&window.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        final String url = script.append(')').toString();
        mHandler.post(() -> {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        });
    }
}
