/*
 * Shows a web page in a WebView it configures itself, with a JavaScript bridge object exposed
 * under JAVASCRIPT_INTERFACE_NAME, a progress bar, a back-aware title bar and a drop-down menu
 * built on first use. initFindViews builds the WebView and bridge in initWebView, finds the title
 * views, and then calls processIntent. processIntent works out the page URL from the intent data
 * and a "link" extra, then either loads it or finishes. The WebViewClient keeps http and https
 * links inside the view, sends other schemes to outside activities and refreshes the bridge for
 * each URL. onRestart pushes the user's bind state to the page, and onDestroy tears the bridge and
 * WebView down in a fixed order.
 */
package com.pritenor.video.feature.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.utils.H5Utils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.h5.MiVideoJSObject;
import com.pritenor.video.core.feature.h5.PageProgressView;
import com.pritenor.video.feature.usergrowth.UserEntity;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Set;

public class H5_MyGoldActivity extends CoreOnlineFragmentActivity  implements View.OnClickListener{

    public static final String TAG = H5_MyGoldActivity.class.getSimpleName();

    /**
     * 暴露给H5的接口名称
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "midavia";
    private RelativeLayout vRoot;

    private View vTitleContainer;
    private ImageView vOptionBtn;
    private View pop_position;
    /**
     * Null until the option button is first tapped; pop then builds it once, and later taps reuse
     * it.
     */
    PopupWindow window;

    private WebView vWebView;

    private PageProgressView vProgressView;

    private String mTitle;
    private String mUrl;
    /**
     * Created at the end of initWebView; processIntent calls setExtras on it, so initWebView must
     * run before processIntent.
     */
    private MiVideoJSObject miVideoJSObject;
    private String mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_my_gold);
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        if(miVideoJSObject != null){
            UserEntity userEntity = VEntitys.getUserEntity();
            // Sends 0 when no user entity is stored, otherwise the entity's bind type, so the page
            // sees changes made while this activity was stopped.
            miVideoJSObject.notifyBindState(userEntity == null ? 0 : userEntity.getBingType());
        }
    }
    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    public void initFindViews() {
        vRoot = (RelativeLayout) findViewById(R.id.root_container);
        vProgressView = (PageProgressView) findViewById(R.id.progress);

        // Must come before the processIntent call at the end of this method, which uses vWebView
        // and miVideoJSObject.
        initWebView();

        vOptionBtn = (ImageView) findViewById(R.id.title_point);
        vTitleContainer=this.findViewById(R.id.title_top);
        pop_position=this.findViewById(R.id.pop_position);

        TextView vTitleView = (TextView) findViewById(R.id.title_top_name);
	    vTitleView.setMaxEms(100);
        vOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap builds the window; every tap then drops it below pop_position with
                // no offset.
                if(null == window)
                    pop(0);
                window.showAsDropDown(pop_position, 0, 0);
            }
        });
        processIntent(getIntent());
    }

    private void processIntent(Intent intent) {
        // A null intent closes the page, since there is nothing to load.
        if (null == intent) {
            finish();
            return;
        }
        Uri scheme = intent.getData();
        // Reset so that a new intent without data cannot reuse the previous URL.
        mUrl = null;
        if (null != scheme) {
            mUrl = scheme.toString();
        }
        Bundle bundle = intent.getExtras();
        if (null != bundle && !TxtUtils.isEmpty(bundle.getString("link"))) {
            Uri uri = Uri.parse(bundle.getString("link"));
            mTitle = uri.getQueryParameter("title");
            mExtras = uri.getQueryParameter("extras");
            // extras is forwarded even when it is absent, so the bridge may receive null.
            miVideoJSObject.setExtras(mExtras);
            if (!TxtUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            } else {
                setTitle(null);
            }

            if (TxtUtils.isEmpty(mUrl)) {
                mUrl = uri.getQueryParameter("url");
            } else if (!TxtUtils.isEmpty(uri.getQuery())) {
                // When intent data is present, every link parameter whose key and value are both
                // non-empty, title and extras included, is appended to it with its value passed
                // through CStrings.encoderUTF8.
                StringBuffer buffer = new StringBuffer();
                Set<String> set = uri.getQueryParameterNames();
                for (String key : set) {
                    String value = uri.getQueryParameter(key);
                    if (!TxtUtils.isEmptyOR(key, value)) {
                        buffer.append("&").append(key).append("=").append(CStrings.encoderUTF8(value));
                    }
                }
                // Each pair is prefixed with "&", so for title=Gold and k=v the buffer
                // "&title=Gold&k=v" becomes "title=Gold&k=v"; an empty buffer gives null.
                String query = buffer.length() > 0 ? buffer.substring(1).toString() : null;
                mUrl = CEntitys.appendUrlParams(mUrl, query);
            }
        }

        // Covers a missing link, missing data with no url parameter, or an empty result; the
        // activity closes instead of showing a blank page.
        if (TxtUtils.isEmpty(mUrl)) {
            finish();
        } else {
            loadWebUrl(mUrl);
        }
    }

    public void setTitle(String title) {
        if (null == title) {
            return;
        }

        // Looks the title view up again on each call rather than keeping a field for it.
        if (null != findViewById(R.id.title_top_name)) {
            ((TextView) findViewById(R.id.title_top_name)).setText(title);
        }
    }
    private void loadWebUrl(String url) {
        if (!TxtUtils.isEmpty(url) && null != vWebView) {
            // H5Utils.updateJsInterface runs with the target URL before loadUrl, the same step
            // shouldOverrideUrlLoading repeats for each link followed inside the view.
            showProgressView();
            H5Utils.updateJsInterface(vWebView, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
            vWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        vWebView = new WebView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView is placed below title_bar inside vRoot, so vRoot must already be found;
        // initFindViews does this before calling initWebView.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        vRoot.addView(vWebView, layoutParams);

        // Uses a software layer only on the API level that SDKUtils.equalAPI_19_KITKAT matches.
        if (SDKUtils.equalAPI_19_KITKAT()) {
            vWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        vWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        vWebView.getSettings().setDisplayZoomControls(false);

        vWebView.getSettings().setSupportZoom(true);

        vWebView.getSettings().setBuiltInZoomControls(true);

        vWebView.getSettings().setDatabaseEnabled(true);

        vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        vWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        vWebView.getSettings().setDomStorageEnabled(true);

        // File access and universal file-URL access stay off, while JavaScript, DOM storage and
        // multiple windows are turned on below.
        vWebView.getSettings().setAllowFileAccess(false);

        vWebView.getSettings().setAppCacheEnabled(true);

        vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        vWebView.getSettings().setSupportMultipleWindows(true);

        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        vWebView.getSettings().setJavaScriptEnabled(true);

        vWebView.getSettings().setBlockNetworkImage(false);

        // Pins page text zoom at 100 percent.
        vWebView.getSettings().setTextZoom(100);

        // setMixedContentMode exists only from API 21; compatibility mode lets some insecure
        // subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            vWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressView();
                // The page's document title is used only when the link supplied no title.
                if (TxtUtils.isEmpty(mTitle) && null != view) {
                    String title = view.getTitle();
                    if (!TxtUtils.isEmpty(title)) {
                        setTitle(title);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation resets the bar to zero, shows it and reports the URL through
                // H5Utils.
                setWebViewProgress(0);
                showProgressView();
                H5Utils.reportAccessUrl(url);
            }

            // The prefix test ignores case, and "http" also matches "https"; an empty url goes to
            // startIntent, which returns without starting anything, yet the URL is still reported
            // as handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) stays in the WebView, other schemes go to external apps
                if (!TxtUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                    // Refreshes the bridge for the new URL, and returning false lets the WebView
                    // load it in place.
                    H5Utils.updateJsInterface(view, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
                    return false;
                } else {
                    startIntent(url);
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

        });

        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is multiplied by 100 before it reaches
                // PageProgressView, so 50 becomes 5000; above 80 the bar is hidden before
                // onPageFinished.
                setWebViewProgress(newProgress * 100);
                if (newProgress > 80) {
                    hideProgressView();
                }
            }
        });
        // The bridge is handed the WebView only after the view, its settings and both clients are
        // in place.
        miVideoJSObject = new MiVideoJSObject(this,vWebView);
    }

    private void setWebViewProgress(int progress) {
        if (null != vProgressView) {
            vProgressView.setProgress(progress);
        }
    }

    private void hideProgressView() {
        if (null != vProgressView) {
            vProgressView.setVisibility(View.GONE);
        }
    }

    private void showProgressView() {
        if (null != vProgressView) {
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
        vTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title bar steps back in history while that is possible, otherwise
                // it closes the page.
                if (null != vWebView && vWebView.canGoBack()) {
                    vWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String eventType, int key, Object value) {
    }

    @Override
    public void runAction(String actionId, int result, Object obj) {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    private void startIntent(String url) {
        if (TxtUtils.isEmpty(url)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the target in its own task; a scheme that no app handles throws, and
            // the error is only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "start activity error : " + e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Only the back key's down event is consumed, and only while the WebView has
                // history; otherwise normal back handling closes the activity.
                if (null != vWebView && vWebView.canGoBack()) {
                    vWebView.goBack();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    View contentView;

    @Override
    protected void onDestroy() {

        // The bridge is released first; then both interface names are detached, the views removed
        // and the WebView destroyed and nulled, so a repeated call skips both blocks.
        if (null != miVideoJSObject) {
            miVideoJSObject.onDestroy();
            miVideoJSObject = null;
        }

        if (vWebView != null) {
            vWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            vWebView.removeJavascriptInterface("miui");
            vWebView.removeAllViews();
            // Clearing vRoot detaches the WebView from the layout before destroy is called on it.
            vRoot.removeAllViews();
            vWebView.destroy();
            vWebView = null;
        }

        super.onDestroy();
    }

    private void pop(int postion){
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_mygold, null, false);
        View more_task_layout=contentView.findViewById(R.id.more_task_layout);
        View integral_exp_layout=contentView.findViewById(R.id.integral_exp_layout);
        more_task_layout.setOnClickListener(this);
        integral_exp_layout.setOnClickListener(this);

        // The focusable flag, the transparent background and outside touch together let a tap
        // outside the popup close the menu.
        window = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);

    }

    @Override
    public String getAlias() {
        if(mUrl!=null){
            int index = mUrl.indexOf("?");
            if(index>0&&index<=mUrl.length()){
                return mUrl.substring(0,index);
            }else{
                return mUrl;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both menu entries only dismiss the popup window.
        switch (v.getId()) {
            case R.id.more_task_layout:
                window.dismiss();
                break;
            case R.id.integral_exp_layout:
                window.dismiss();
                break;
        }
    }
}
