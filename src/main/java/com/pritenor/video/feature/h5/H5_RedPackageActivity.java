/*
 * Hosts a red-package web page in a full-screen WebView whose title bar sits below the status bar.
 * Its URL comes from the intent, either the intent data or the "url" query parameter of a "link"
 * extra, and when both are present the link's query parameters are appended to the data URL. A
 * MiVideoJSObject is exposed to page scripts under a fixed name, is re-evaluated for each URL
 * before it loads, and receives the bind state on restart and package status updates from
 * onUIRefresh. Back navigation walks WebView history before closing the activity, and onDestroy
 * tears down the JS object and the WebView.
 */
package com.pritenor.video.feature.h5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.utils.H5Utils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.h5.MiVideoJSObject;
import com.pritenor.video.feature.usergrowth.UserEntity;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Set;

public class H5_RedPackageActivity extends CoreOnlineFragmentActivity implements View.OnClickListener {

    public static final String TAG = "H5_RedPackageActivity";
    /**
     * Used both when injecting the bridge through H5Utils.updateJsInterface and when removing it
     * in onDestroy, so the two names must stay equal.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "midavia";

    private RelativeLayout vRoot;
    private FrameLayout vWebRootView;
    private WebView vWebView;
    private View vTitleContainer;
    private String mTitle;
    private String mUrl;
    private String mExtras;
    /**
     * Created in initWebView; processIntent calls setExtras on it, so initWebView has to run
     * first.
     */
    private MiVideoJSObject miVideoJSObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化沉浸式
        Activity_Bar_Set.transparencyBar(this);
        setContentView(R.layout.activity_h5_redpackage);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reports the user's bind type to the page after the activity returns to the foreground,
        // sending 0 when no user entity is available.
        if (miVideoJSObject != null) {
            UserEntity userEntity = VEntitys.getUserEntity();
            int bindType = userEntity == null ? 0 : userEntity.getBingType();
            miVideoJSObject.notifyBindState(bindType);
        }
    }

    @Override
    public void runAction(String actionMark, int actionId, Object data) {
    }

    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(H5_RedPackageActivity.this, false);
    }

    @Override
    public void initFindViews() {
        vRoot = (RelativeLayout) findViewById(R.id.root_container);
        initWebView();
        vTitleContainer = findViewById(R.id.title_bar);
        TextView textView = (TextView) findViewById(R.id.title_top_name);
        textView.setMaxEms(100);
        textView.setText(getText(R.string.redpacgage));
        // Must come after initWebView, because processIntent needs miVideoJSObject and vWebView to
        // pass extras and load the URL.
        processIntent(getIntent());
        SetViewMT();
    }

    /**
     * Pushes the title bar down by the system status bar height, falling back to the dp_25
     * dimension when the platform resource is not found, since getIdentifier returns 0 then.
     */
    private void SetViewMT() {
        int statusBarIconHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_25);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarIconHeight = getResources().getDimensionPixelSize(resourceId);
            Log.d(TAG, "SetViewMT: ===" + statusBarIconHeight);
        }
        if (vTitleContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) vTitleContainer.getLayoutParams()).setMargins(0, statusBarIconHeight, 0,
                    0);
            vTitleContainer.requestLayout();
        }
    }


    private void processIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            mUrl = data.toString();
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && !TxtUtils.isEmpty(bundle.getString("link"))) {
            Uri uri = Uri.parse(bundle.getString("link"));
            mTitle = uri.getQueryParameter("title");
            mExtras = uri.getQueryParameter("extras");
            miVideoJSObject.setExtras(mExtras);
            if (TxtUtils.isEmpty(mTitle)) {
            }
            if (data == null || TxtUtils.isEmpty(mUrl)) {
                // 为空，则取 link 上的 url 参数
                mUrl = uri.getQueryParameter("url");
            } else {
                // 不为空，则把 link 上的参数拼接到地址上
                if (!TxtUtils.isEmpty(uri.getQuery())) {
                    StringBuffer paramString = new StringBuffer("");
                    Set<String> keySet = uri.getQueryParameterNames();
                    for (String key : keySet) {
                        String value = uri.getQueryParameter(key);
                        // Pairs whose key or value is empty are skipped, so they are left out of
                        // the URL.
                        if (TxtUtils.isEmptyOR(key, value)) {
                            continue;
                        }
                        paramString.append("&").append(key).append("=").append(CStrings.encoderUTF8(value));
                    }
                    // Every pair was written with a leading "&", so the first character is cut
                    // off; null is passed when nothing was collected.
                    mUrl = CEntitys.appendUrlParams(mUrl, paramString.length() > 0 ? paramString.substring(1).toString() : null);
                }
            }
        }

        // An empty URL at this point means there is nothing to show, so the activity finishes
        // instead of loading.
        if (TxtUtils.isEmpty(mUrl)) {
            finish();
        } else {
            loadWebUrl(mUrl);
        }
    }

    /**
     * Ignores null and looks the title view up on each call, so it does nothing before the layout
     * is set.
     */
    public void setTitle(String title) {

        if (title == null) {
            return;
        }
        if (findViewById(R.id.title_top_name) != null) {
            ((TextView) findViewById(R.id.title_top_name)).setText(title);
        }
    }


    /**
     * Does nothing when the URL is empty or the WebView has already been destroyed. The JS bridge
     * is updated for this URL before loadUrl so the page sees the correct interface.
     */
    private void loadWebUrl(String webUrl) {
        if (TxtUtils.isEmpty(webUrl) || vWebView == null) {
            return;
        }

        showProgressView();

        //设置能注入可用的js
        H5Utils.updateJsInterface(vWebView, webUrl, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
        vWebView.loadUrl(webUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        vWebRootView = (FrameLayout) findViewById(R.id.web_view_root);
        // Built on the application context and attached in code to the web_view_root container
        // instead of being declared in the layout.
        vWebView = new WebView(this.getApplicationContext());
        // 4.4 上使用软件绘制
        if (SDKUtils.equalAPI_19_KITKAT()) {
            vWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 越界滚动与滚动条样式
        vWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 去掉webView 缩放工具条
        vWebView.getSettings().setDisplayZoomControls(false);
        // 设置缩放
        vWebView.getSettings().setSupportZoom(true);
        // 设置WebView可触摸放大缩小
        vWebView.getSettings().setBuiltInZoomControls(true);
        vWebView.getSettings().setDatabaseEnabled(true);
        vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        vWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        vWebView.getSettings().setDomStorageEnabled(true);
        // 禁止访问文件
        vWebView.getSettings().setAllowFileAccess(false);
        // 支持缓存
        vWebView.getSettings().setAppCacheEnabled(true);
        vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        vWebView.getSettings().setSupportMultipleWindows(true);
        // 允许js打开窗口
        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setBlockNetworkImage(false);
        vWebView.getSettings().setTextZoom(100);


        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed content mode exists only from API 21, so older devices keep the default.
            vWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        vWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d(TAG, "onPageFinished: " + url);

                hideProgressView();
                if (TxtUtils.isEmpty(mTitle) && view != null && !TxtUtils.isEmpty(view.getTitle())) {
                }
            }

            // Resets progress and reports each started URL through H5Utils.reportAccessUrl,
            // including redirects.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setWebViewProgress(0);
                showProgressView();
                H5Utils.reportAccessUrl(url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非 http 地址用 intent 执行跳转
                if (TxtUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
                    startIntent(url);
                    return true;
                }
                // For web URLs the bridge is re-evaluated for the new address, and returning false
                // lets the WebView load it itself.
                H5Utils.updateJsInterface(view, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
                return false;
            }
        });

        vWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                setWebViewProgress(progress * 100);
                // Progress runs 0 to 100, so the loader is hidden once the page passes 80 percent
                // without waiting for onPageFinished.
                if(progress > 80){
                    hideProgressView();
                }
            }
           });
        // Receives this activity and the WebView; the web view is added to its container only
        // after the bridge object exists.
        miVideoJSObject = new MiVideoJSObject(this,vWebView);
        vWebRootView.addView(vWebView);
    }

    protected void onNewIntent(Intent intent) {
        // Runs the same parsing on the existing WebView, replacing the title, extras and URL and
        // loading the new page.
        processIntent(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void initViewsEvent() {
        vTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the title bar acts as back: one history step if possible,
                // otherwise the activity closes.
                if(vWebView != null && vWebView.canGoBack()){
                    vWebView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onUIRefresh(String type, int action, Object obj) {
        // For this type obj must be a String[] with at least two entries; a wrong type or short
        // array throws inside the try and is only printed.
        if (type.equals("com.pritenor.video.packagestatus")) {
            if (miVideoJSObject != null) {
                try {
                    String[] packageStatus = (String[]) obj;
                    miVideoJSObject.SetDownloadstatus(packageStatus[0], packageStatus[1]);
                    Log.d(TAG, "SetDownloadstatus: =========" + packageStatus[0] + "==" + packageStatus[1]);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Opens the URL as ACTION_VIEW in a new task. If no app can handle it, the exception is logged
     * and the page stays as it is.
     */
    private void startIntent(String intent) {
        if (TxtUtils.isEmpty(intent)) {
            return;
        }
        try {
            Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent));
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        } catch (Exception e) {
            Log.d(TAG,"start activity error : " + e.getMessage());
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is intercepted, and it is consumed only when WebView
        // history exists; otherwise normal back handling closes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (vWebView != null && vWebView.canGoBack()) {
                        vWebView.goBack();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The bridge is destroyed before the WebView. Both interface names are removed, the root
        // layout is cleared, and then the WebView is destroyed. Fields are nulled so later
        // callbacks and loadWebUrl skip them.
        if (miVideoJSObject != null) {
            miVideoJSObject.onDestroy();
            miVideoJSObject = null;
        }
        if (vWebView != null) {
            vWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            // javascript 对象 名
            vWebView.removeJavascriptInterface("miui");
            vWebView.removeAllViews();
            vRoot.removeAllViews();
            vWebView.destroy();
            vWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public String getAlias() {
        String alias = null;
        if (mUrl != null) {
            int paramPos = mUrl.indexOf("?");
            if (paramPos > 0 && paramPos <= mUrl.length()) {
                alias = mUrl.substring(0, paramPos);
            } else {
                alias = mUrl;
            }
        }
        return alias;
    }

    /**
     * 设置progress的进度
     *
     * @param progress
     */
    private void setWebViewProgress(int progress) {
    }

    /**
     * 隐藏Progress bar
     */
    private void hideProgressView() {
    }

    /**
     * 显示progress bar
     */
    private void showProgressView() {
    }


}
