/*
 * Wraps a WebView, a page progress bar and a back/forward/refresh controller into one layout for
 * showing H5 pages. Construction inflates the layout, sets up the WebView and creates the
 * MiVideoJSObject bridge. processIntent or loadWebUrl then picks the URL, and the attached clients
 * drive the progress bar, send non-http links to other apps and track load errors. Per-page error
 * state lives in isLoadError and mErrorCode: the error callbacks set it, and onPageFinished reads
 * and resets it. onDestroy must be the last call, because it releases the bridge and destroys the
 * WebView.
 */
package com.pritenor.video.core.feature.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.utils.H5Utils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.h5.jsinterface.smallvideo.SmallVideoJsInterface;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import org.json.JSONObject;

/**
 * @文件描述 :视频网页
 */
public class UIWebView extends RelativeLayout {


    private static final String TAG = UIWebView.class.getSimpleName();
    /**
     * Name under which miVideoJSObject is exposed to page scripts; onDestroy removes the interface
     * by this same name.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME ="midavia";


    private Activity mContext;
    /**
     * Hidden once progress passes 80 or the page finishes, and shown again on each page start or
     * loadWebUrl.
     */
    private PageProgressView vProgressView;
    private UIWebController uiWebController;
    private WebView vWebView;

    private MiVideoJSObject miVideoJSObject;

    private String mUrl;
    private String mTitle;
    private String mShareUrl;
    private String mExtras;

    private CallbackListener mCallbackListener;
    /**
     * Set by onReceivedError and cleared, together with mErrorCode, at the end of every
     * onPageFinished.
     */
    private boolean isLoadError = false;
    /**
     * When either of these pages finishes, isLoadError is cleared, so they are reported as loaded
     * even if a resource failed.
     */
    private static final String LE_URL = "http://aboutus.le.com/privacy/index.html";
    private static final String FX_URL = "http://www.fun.tv/privacy/";
    /**
     * Last HTTP error status of the current page; it stays 200 when no HTTP error arrived before
     * onPageFinished.
     */
    private int mErrorCode = 200;
    /**
     * Request code that onActivityResult matches for payment results; it ignores any other code.
     */
    private static final int REQUEST_CODE_MI_ZHIFU = 100;

    /**
     * Appended to the default user agent after a semicolon, only when AppMagicConfig.isForMiUi is
     * set.
     */
    private static final String UA = "App/MiVideo";

    public UIWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UIWebView(Context context) {
        this(context, null);
    }

    public UIWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // The context must be an Activity, or this cast throws. It is kept for starting external
        // activities and for building the JS bridge.
        mContext = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.ui_webview, null);
        addView(view);

        vProgressView = (PageProgressView) view.findViewById(R.id.progress);

        uiWebController = (UIWebController) view.findViewById(R.id.ui_web_controller);

        vWebView = (WebView) view.findViewById(R.id.ui_web);

        if (SDKUtils.equalAPI_19_KITKAT()) {
            vWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);   // 软件渲染：4.4
        }

        // The controller starts hidden. Its listener acts only when the WebView can go back or
        // forward, so taps at either end of history do nothing.
        uiWebController.setVisibility(GONE);
        uiWebController.setWebControllerListener(new UIWebController.IWebControllerListener() {
            @Override
            public void goBack() {
                if (vWebView != null && vWebView.canGoBack()) {
                    vWebView.goBack();
                }
            }

            @Override
            public void goForward() {
                if (vWebView != null && vWebView.canGoForward()) {
                    vWebView.goForward();
                }
            }

            @Override
            public void refresh() {
                if (vWebView != null) {
                    vWebView.reload();
                }
            }
        });

        // Runs last: it sets up vWebView, attaches the clients and creates miVideoJSObject, which
        // processIntent and loadWebUrl rely on.
        initWebView(context);

    }

    /**
     * Takes the URL from the intent's data URI; mUrl is left unchanged when there is none. If a
     * "link" extra is present, it reads title, extras and shareurl from that link's query and
     * hands them to the bridge. A missing query parameter becomes null.
     */
    public void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {  //http schema
            mUrl = uri.toString();
        }


        Bundle bundle = intent.getExtras();
        if (bundle != null && !TxtUtils.isEmpty(bundle.getString("link"))) {
            Uri linkUri = Uri.parse(bundle.getString("link"));
            // link 参数：title、extras、shareurl
            mTitle = linkUri.getQueryParameter("title");
            mExtras = linkUri.getQueryParameter("extras");
            mShareUrl = linkUri.getQueryParameter("shareurl");

            // Set before loadWebUrl, so the bridge already holds these values when the page
            // starts.
            miVideoJSObject.setExtras(mExtras);
            miVideoJSObject.setShareUrl(mShareUrl);
            miVideoJSObject.setTitle(mTitle);

        }
        loadWebUrl(mUrl);
    }

    /**
     * Empty URLs, and calls after onDestroy, are ignored. H5Utils.updateJsInterface receives the
     * URL before loadUrl, the same step that shouldOverrideUrlLoading repeats for each in-page
     * navigation.
     */
    public void loadWebUrl(String url) {
        if (!TxtUtils.isEmpty(url) && vWebView != null) {
            showProgressView();
            H5Utils.updateJsInterface(vWebView, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
            vWebView.loadUrl(url);
        }
    }

    /**
     * Adds another script-facing object under the given name. The call is ignored if the view is
     * destroyed, the object is null or the name is empty. As with any addJavascriptInterface call,
     * the object is visible from the next page load.
     */
    public void registerJsInterface_SmallVideo(SmallVideoJsInterface svji, String name) {
        if (vWebView != null && svji != null && !TxtUtils.isEmpty(name)) {
            vWebView.addJavascriptInterface(svji, name);
        }
    }

    private void initWebView(Context context) {
        // setLayerType
        vWebView.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        vWebView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        if (SDKUtils.equalAPI_19_KITKAT()) {
            vWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);   // 硬件渲染：4.4
        }

        // webview
        vWebView.getSettings().setDisplayZoomControls(false);
        vWebView.getSettings().setSupportZoom(true);
        vWebView.getSettings().setBuiltInZoomControls(true);
        vWebView.getSettings().setDatabaseEnabled(true);
        vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        vWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setDomStorageEnabled(true);
        vWebView.getSettings().setAllowFileAccess(false);
        vWebView.getSettings().setAppCacheEnabled(true);
        vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        //设置为true, 支持window跳转。
        vWebView.getSettings().setSupportMultipleWindows(true);
        //设置为true,webview自动开启window。
        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vWebView.getSettings().setJavaScriptEnabled(true);

        if (AppMagicConfig.isForMiUi) {
            String userAgent = vWebView.getSettings().getUserAgentString();
            vWebView.getSettings().setUserAgentString(userAgent + ";" + UA);
        }

        vWebView.getSettings().setBlockNetworkImage(false);

        vWebView.getSettings().setTextZoom(100);//设置文本的缩放倍数，默认为100

        // Mixed-content mode exists only from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            vWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // progress
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int progress) {
                // WebView reports 0 to 100, and the bar receives that value times 100, so 45
                // becomes 4500. The bar is hidden once progress passes 80, without waiting for
                // onPageFinished.
                setWebViewProgress(progress * 100);
                if (progress > 80) {
                    hideProgressView();
                }
            }
        });

        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //隐私页面不计为加载错误
                if (LE_URL.equals(url) || FX_URL.equals(url)) {
                    isLoadError = false;
                }
                if(Build.VERSION.SDK_INT >= 21) {
                    // Writes cookies to persistent storage; flush exists only from API 21.
                    CookieManager.getInstance().flush();
                }
                hideProgressView();
                // The listener hears only about pages opened without a title from the link extras.
                // Titled pages never report their error state here.
                if (mCallbackListener != null && TxtUtils.isEmpty(mTitle) && view != null) {   //单独打开WebView的处理
                    mCallbackListener.onPageFinished(view, isLoadError, mErrorCode);
                }

                //错误码状态初始化
                mErrorCode = 200;
                isLoadError = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation resets the bar to 0, shows it and reports the URL through
                // H5Utils.
                setWebViewProgress(0);
                showProgressView();
                H5Utils.reportAccessUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with http, case-insensitive and so including https, stays in
                // the WebView: returning false lets it load after the JS interface is updated for
                // that URL. A tel: link, for example, goes to startIntent, and returning true
                // stops the WebView from loading it.
                if (!TxtUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                    H5Utils.updateJsInterface(view, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
                    return false;
                }
                // 非http链接交给外部应用处理
                startIntent(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only marks the failure; onPageFinished reports it and then clears it.
                isLoadError = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Each HTTP error overwrites the stored status, for example with 404, until
                // onPageFinished resets it to 200.
                mErrorCode = errorResponse.getStatusCode();
            }
        });

        // The bridge shares mContext and vWebView; processIntent, loadWebUrl and the URL override
        // all pass it along.
        miVideoJSObject = new MiVideoJSObject(mContext, vWebView);
        vWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

    }

    /**
     * Hands a non-http URL, in a new task, to whatever activity handles ACTION_VIEW for it. If no
     * activity resolves or the launch throws, the exception is only logged.
     */
    private void startIntent(String url) {
        if (TxtUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent. ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "start activity error : " + e.getMessage());
        }
    }

    private void setWebViewProgress(int value) {
        if (vProgressView != null) {
            vProgressView.setProgress(value);
        }
    }

    /**
     * Forwarded to the WebView first. vWebView is null before init assigns it and after onDestroy,
     * hence the check.
     */
    @Override
    public void requestLayout() {
        if (vWebView != null) {
            vWebView.requestLayout();
        }
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        if (vWebView != null) {
            vWebView.invalidate();
        }
        super.invalidate();
    }

    private void hideProgressView() {
        if (vProgressView != null) {
            vProgressView.setVisibility(GONE);
        }
    }

    private void showProgressView() {
        if (vProgressView != null) {
            vProgressView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true only when there was history to go back to, so callers can tell whether the
     * press was used.
     */
    public boolean goBack() {
        if (vWebView != null && vWebView.canGoBack()) {
            vWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The bridge decides whether the page consumed the press, and its answer is returned
     * unchanged.
     */
    public boolean onBackPressed() {
        return miVideoJSObject.notifyBackPress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Order matters: the bridge is released first. Then the script interfaces are removed and the
     * child views detached before destroy. Finally the field is nulled, so later methods that
     * check vWebView do nothing.
     */
    public void onDestroy() {

        if (miVideoJSObject != null) {
            miVideoJSObject.onDestroy();
            miVideoJSObject = null;
        }

        if (vWebView != null) {
            vWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            vWebView.removeJavascriptInterface("miui");
            vWebView.removeAllViews();
            removeAllViews();
            vWebView.destroy();
            vWebView = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate: ");
    }

    public void reload() {
        if (vWebView != null) {
            vWebView.reload();
        }
    }

    public void setCallbackListener(CallbackListener listener) {
        this.mCallbackListener = listener;
    }


    /**
     * 处理支付结果。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_MI_ZHIFU == requestCode) {
            try {
                JSONObject resultObj = new JSONObject();
                if (resultCode == Activity.RESULT_OK) {
                    int code = data.getIntExtra("code", -1);
                    String message = data.getStringExtra("message");
                    String result = data.getStringExtra("result");
                    String fullResult = data.getStringExtra("fullResult");
                    resultObj.put("code", code).put("message", message).put("result", result).put("fullResult", fullResult);
                } else {
                    resultObj.put("code", -1);
                }
                if (miVideoJSObject != null) {
                    miVideoJSObject.notifyLinkerResult(resultObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Told per finished page: isError comes from onReceivedError, and errorCode is the last HTTP
     * status, 200 when none failed.
     */
    public interface CallbackListener {
        void onPageFinished(WebView view, boolean isError, int errorCode);
    }
}
