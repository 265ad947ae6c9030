/*
 * Hosts a web page in a WebView that the activity builds itself. The page comes from the intent's
 * data URI, and query parameters of a "link" extra set the title, the extras, the fullscreen flag
 * and the share URL. processIntent passes those values to a MiPlayerJSObject, which page scripts
 * reach under the name midavia, then loadWebUrl starts the load. The WebViewClient and
 * WebChromeClient then drive the progress bar and the page title, and hand non-http links to other
 * apps. Fullscreen video that a page requests is shown in landscape, in a black FullscreenHolder
 * laid over the decor view. Back walks the web history first, and onDestroy releases the JS object
 * and then the WebView.
 */
package com.pritenor.videoplayer.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritenor.video.common.core.CoreOnlineFragmentActivity;
import com.pritenor.video.common.utils.H5Utils;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.utils.SystemUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.video.feature.h5.OptionListPopupWindow;
import com.pritenor.video.core.feature.h5.PageProgressView;

public class H5PlayerActivity extends CoreOnlineFragmentActivity {

    public static final String TAG = "H5PlayerActivity";

    /**
     * Name under which loadWebUrl and shouldOverrideUrlLoading pass miVideoJSObject to
     * H5Utils.updateJsInterface, and which onDestroy removes again.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "midavia";
    /**
     * Compared with the "fullscreen" query parameter of the link; only an exact "1" hides the
     * title bar.
     */
    public static final String FULLSCREEN_MODLE = "1";

    private RelativeLayout vRoot;
    private WebView vWebView;
    private UIViewSwitcher mUiViewSwitcher;
    private PageProgressView vProgressView;
    private View vTitleContainer;
    private OptionListPopupWindow mPopupWindow;
    private ImageView vOptionBtn;
    private View vTitleTop;

    private String mExtras = null;
    private String mTitle = null;
    /**
     * Raw "fullscreen" query value; it is null when the link has no such parameter, and then the
     * title bar stays visible.
     */
    private String mFullScreen = null;
    private String mShareUrl = null;
    private MiPlayerJSObject miVideoJSObject;
    private FullscreenHolder vFullscreenContainer;
    private View vCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set only in onConfigurationChanged and read in onResume, so a resume restores the fullscreen
     * state of the last configuration.
     */
    private boolean isFullScreen;
    /**
     * Kept across intents: it is assigned only when an intent carries data, so an onNewIntent call
     * without data reloads the previous URL.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vp_activity_h5);
        processIntent(getIntent());
    }

    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    public void initFindViews() {
        vRoot = findViewById(R.id.root_container);
        vProgressView = findViewById(R.id.progress);
        vTitleContainer = findViewById(R.id.title_bar);
        mUiViewSwitcher = new UIViewSwitcher(this, vRoot);

        initWebView();

        vOptionBtn = findViewById(R.id.title_option);
        vTitleTop = findViewById(R.id.title_top);
        TextView title = findViewById(R.id.title_top_name);
        title.setMaxEms(100);
        vOptionBtn.setVisibility(View.GONE);
        vOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow == null) {
                    mPopupWindow = new OptionListPopupWindow(H5PlayerActivity.this);
                    mPopupWindow.setOnOptionSelectListener(mOptionListener);
                }
                mPopupWindow.show(vOptionBtn);
            }
        });
    }

    /**
     * Relies on vTitleContainer and miVideoJSObject already being set by initFindViews, because
     * both are dereferenced whenever a link extra is present. For example, a link whose query is
     * "?title=Foo&fullscreen=1" hides the title bar, passes "Foo" to the JS object and shows it as
     * the title.
     */
    private void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();
        if (data != null) {
            mUrl = data.toString();
        }

        Bundle extras = intent.getExtras();
        if (extras != null && !TxtUtils.isEmpty(extras.getString("link"))) {
            Uri uri = Uri.parse(extras.getString("link"));
            mTitle = uri.getQueryParameter("title");
            mExtras = uri.getQueryParameter("extras");
            mFullScreen = uri.getQueryParameter("fullscreen");
            mShareUrl = uri.getQueryParameter("shareurl");
            if (TxtUtils.equals(mFullScreen, FULLSCREEN_MODLE)) {
                vTitleContainer.setVisibility(View.GONE);
            } else {
                vTitleContainer.setVisibility(View.VISIBLE);
            }
            miVideoJSObject.setExtras(mExtras);
            miVideoJSObject.setShareUrl(mShareUrl);
            miVideoJSObject.setTitle(mTitle);


            if (!TxtUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            } else {
                // setTitle ignores null, so a link without a title keeps the current text until
                // onPageFinished fills in the page's own title.
                setTitle(null);
            }
        }

        loadWebUrl(mUrl);
    }

    /**
     * Null is ignored rather than clearing the text, which leaves any earlier title in place.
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
     * Does nothing for an empty URL or after onDestroy has nulled the WebView; otherwise it
     * refreshes the JS interface for this URL before the load starts.
     */
    private void loadWebUrl(String url) {
        if (TxtUtils.isEmpty(url) || vWebView == null) {
            return;
        }
        showProgressView();
        H5Utils.updateJsInterface(vWebView, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
        vWebView.loadUrl(url);
    }

    /**
     * Creates the WebView with the application context and stacks it below title_bar inside vRoot.
     * It must run before miVideoJSObject is used, because the JS object is created here, last,
     * around the configured WebView.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        vWebView = new WebView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
        vRoot.addView(vWebView, lp);

        vWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        vWebView.getSettings().setDisplayZoomControls(false);
        vWebView.getSettings().setSupportZoom(true);
        vWebView.getSettings().setBuiltInZoomControls(true);
        vWebView.getSettings().setDatabaseEnabled(true);
        vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        vWebView.getSettings()
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        vWebView.getSettings().setDomStorageEnabled(true);
        // File access and universal access from file URLs are disabled, while DOM storage,
        // database, app cache and JavaScript are enabled for the hosted pages.
        vWebView.getSettings().setAllowFileAccess(false);
        vWebView.getSettings().setAppCacheEnabled(true);
        // disallow JS in file URLs from accessing content of any origin
        vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        vWebView.getSettings().setSupportMultipleWindows(true);
        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vWebView.getSettings().setJavaScriptEnabled(true);
        // Lets pages start media without a tap; the setting exists only from API 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            vWebView.getSettings()
                    .setMediaPlaybackRequiresUserGesture(false);
        }
        vWebView.getSettings().setBlockNetworkImage(false);
        vWebView.getSettings().setTextZoom(100);
        vWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // On API 21 and later, compatibility mode lets an https page load some http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            vWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        vWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later this persists the cookies collected during the load.
                    CookieManager.getInstance().flush();
                }
                hideProgressView();

                // The page title is used only when the link supplied none, so a title from the
                // intent always wins.
                if (TxtUtils.isEmpty(mTitle) && view != null) {
                    String title = view.getTitle();
                    if (!TxtUtils.isEmpty(title)) {
                        setTitle(title);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation resets the bar to zero and makes it visible again, and the URL
                // is passed to H5Utils.reportAccessUrl.
                setWebViewProgress(0);
                showProgressView();
                H5Utils.reportAccessUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TxtUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                    H5Utils.updateJsInterface(view, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
                    return false;
                }
                startIntent(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        vWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is multiplied by 100, so 50 becomes 5000 on
                // the PageProgressView. Above 80 the bar is already hidden, before onPageFinished.
                setWebViewProgress(newProgress * 100);
                if (newProgress > 80) {
                    hideProgressView();
                }
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

        });

        miVideoJSObject = new MiPlayerJSObject(this, vWebView);
    }

    /**
     * Only one custom view is shown at a time; a second request is refused at once through its own
     * callback. The callback is stored so that hideCustomView can report the view as hidden later.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (vCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        vCustomView = view;
        if (view instanceof FrameLayout) {
            View focusedFullChild = ((FrameLayout) view).getFocusedChild();
            if (focusedFullChild instanceof VideoView) {
                // android.widget.VideoView
                Log.d(TAG, "showCustomView: 11");

            } else if (focusedFullChild instanceof SurfaceView) {
                // android.view.SurfaceView
                Log.d(TAG, "showCustomView: 33");
            }
        }

        // The holder is added to the decor view rather than to vRoot, so it covers the title bar
        // and the WebView.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        vFullscreenContainer = new FullscreenHolder(H5PlayerActivity.this);
        vFullscreenContainer.addView(vCustomView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(vFullscreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setStatusBarVisibility(false);

        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppUtils.applyFullScreen(this, true);
    }

    private void setStatusBarVisibility(boolean visible) {
        // The mask is always FLAG_FULLSCREEN: false sets the flag and true clears it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns early when nothing is shown. Otherwise it tells the page the view is gone, detaches
     * the view and its holder from the decor, and forces portrait.
     */
    private void hideCustomView() {
        if (vCustomView == null) {
            return;
        }

        customViewCallback.onCustomViewHidden();
        vCustomView.setVisibility(View.GONE);
        vFullscreenContainer.removeView(vCustomView);
        vCustomView = null;
        vFullscreenContainer.setVisibility(View.GONE);
        ((FrameLayout) getWindow().getDecorView()).removeView(vFullscreenContainer);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppUtils.applyFullScreen(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void setWebViewProgress(int progress) {
        if (vProgressView != null) {
            vProgressView.setProgress(progress);
        }
    }

    private void hideProgressView() {
        if (vProgressView != null) {
            vProgressView.setVisibility(View.GONE);
        }
    }

    private void showProgressView() {
        if (vProgressView != null) {
            vProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {
        // Tapping the top of the title bar closes the activity.
        vTitleTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retrying from the error view reloads the current page and switches to the loading view.
        mUiViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vWebView != null) {
                    vWebView.reload();
                    mUiViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
                }
            }
        });

    }

    @Override
    public void onUIRefresh(String viewId, int argv, Object obj) {

    }

    @Override
    public void runAction(String key, int argv, Object obj) {

    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public String getAlias() {
        return mTitle;
    }

    private OptionListPopupWindow.OnOptionSelectListener mOptionListener = new OptionListPopupWindow.OnOptionSelectListener() {
        @Override
        public void onOptionSelect(int position, View anchor) {
            // Position 0 shares the page title and URL as plain text, and also uses the title in
            // the subject and the chooser caption. Position 1 opens the current URL in another
            // app.
            switch (position) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, vWebView.getTitle() + "\n" + vWebView.getUrl());
                    intent.putExtra(Intent.EXTRA_SUBJECT, "推荐 \"" + vWebView.getTitle() + "\"");
                    startActivity(Intent.createChooser(intent, "分享 \"" + vWebView.getTitle() + "\""));
                    break;

                case 1:
                    startIntent(vWebView.getUrl());
                    break;

                default:
            }
        }
    };

    /**
     * The intent carries FLAG_ACTIVITY_NEW_TASK. Any exception, for example when no app handles
     * the scheme, is logged and dropped, so a failed launch leaves the page as it is.
     */
    private void startIntent(String url) {
        if (TxtUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "start activity error : " + e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down and consumed while the WebView has history; otherwise it
        // falls through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (vWebView != null && vWebView.canGoBack()) {
                vWebView.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The JS object is released first, then both JS interfaces are removed and the WebView is
        // detached from vRoot before destroy, and the field is nulled so loadWebUrl becomes a
        // no-op.
        if (miVideoJSObject != null) {
            miVideoJSObject.onDestroy();
            miVideoJSObject = null;
        }
        if (vWebView != null) {
            vWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            vWebView.removeJavascriptInterface("miui");
            vWebView.removeAllViews();
            vRoot.removeAllViews();
            vWebView.destroy();
            vWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vWebView.onResume();
        // The values chosen here depend only on isFullScreen, which onConfigurationChanged
        // updates.
        setActivityCategory(isFullScreen ? 1 : 3);
        setActivityMessageType(isFullScreen ? 0 : 2);
        AppUtils.applyFullScreen(this, isFullScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: or = " + newConfig.orientation);
        // AppUtils.isFullScreen decides from the new configuration. When fullscreen ends,
        // SystemUtils.setScreenSystemBrightness is also called.
        isFullScreen = AppUtils.isFullScreen(this, newConfig);
        AppUtils.applyFullScreen(this, isFullScreen);
        if (!isFullScreen) {
            SystemUtils.setScreenSystemBrightness(this);
        }
    }

    /**
     * Full screen container.
     */
    static class FullscreenHolder extends FrameLayout {

        /**
         * The black background fills the area around a video that does not fill the screen.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        /**
         * Every touch is consumed, so none reaches the views under the holder in the decor.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }
}
