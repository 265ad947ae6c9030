/*
 * Shows a web task page under a native title bar, with a script bridge, and follows account
 * changes. initFindViews builds the WebView and its bridge before processIntent, which works out
 * the URL from the intent's data and the "link" extra and then loads it. onNewIntent runs the same
 * path again. Navigations whose URL starts with "http" stay in the WebView and get a bridge
 * update; other URLs are handed to the system as a VIEW intent. When the account changes and the
 * user is logged in, a server relogin runs, then a UI message reloads the page; onDestroy
 * unregisters the listener and tears down the bridge and the WebView.
 */
package com.pritenor.video.feature.h5;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.utils.H5Utils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.h5.MiVideoJSObject;
import com.pritenor.video.core.feature.h5.PageProgressView;
import com.pritenor.video.feature.usergrowth.UserEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Set;

public class H5_TaskListActivity extends CoreOnlineFragmentActivity implements View.OnClickListener, UserManager.AccountUpdateListener {
    public static final String TAG = H5_TaskListActivity.class.getSimpleName();

    public static final String UI_MYTASK_REFRESHGOLD = "ui_mytask_refreshgold";
    public static final String UI_MYTASK_REFRESHCASH = "ui_mytask_refreshcash";

    /**
     * Values for the type argument of the UI_SET_TITLE_COLOR action in onUIRefresh; any type other
     * than LIGHT gets the dark styling.
     */
    public static final int UI_SET_TITLE_MODE_DARK = 0;
    public static final int UI_SET_TITLE_MODE_LIGHT = 1;
    /**
     * Name under which the bridge is exposed to page scripts; onDestroy removes it again under the
     * same name.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "midavia";
    /**
     * Message id posted by changeListener after a relogin and cleared in changeListener and
     * onDestroy; onUIRefresh reloads the page when the action is empty and the type equals this
     * id.
     */
    private static final int MSG_WEBVIEW_RELOAD = 1;
    /**
     * URL actually loaded; getAlias also derives its result from it.
     */
    private String mUrl;
    /**
     * Value of the link's "extras" query parameter, passed to the bridge; may be null.
     */
    private String mExtras;

    /**
     * 初始地址
     */
    private String mUri;
    /**
     * Title from the link; when it is empty, onPageFinished shows the page's own title instead.
     */
    private String mTitle;
    private WebView vWebView;
    private PageProgressView vProgressView;
    private RelativeLayout vRoot;
    private RelativeLayout vLayout;
    private ImageButton vBack;
    private ImageView vOptionBtn;
    private TextView vTitle;
    private ImageView goldImg;
    private View vTitleContainer;
    private TextView goldTxt, title_myincome, lineTxt;
    private MiVideoJSObject miVideoJSObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_task_list);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state reloads the page and tells the bridge the current
        // bind type; with no user entity the bind type is reported as 0.
        if (vWebView != null) {
            LogUtils.d(this, "onRestart", "reload");
            vWebView.reload();
        }
        if (miVideoJSObject != null) {
            UserEntity entity = VEntitys.getUserEntity();
            miVideoJSObject.notifyBindState(entity == null ? 0 : entity.getBingType());
        }
    }

    @Override
    protected void initBase() {
        // Dark status bar mode matches the default gray-and-black title styling used by the
        // non-light branch of onUIRefresh.
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    public void initFindViews() {
        vRoot = (RelativeLayout) findViewById(R.id.root_container);
        vProgressView = (PageProgressView) findViewById(R.id.progress);
        vLayout = (RelativeLayout) findViewById(R.id.title_bar);
        // Must come after vRoot is found, because the WebView is added to it, and before
        // processIntent, which calls setExtras on the bridge created inside initWebView.
        initWebView();
        vBack = (ImageButton) findViewById(R.id.title_top_back);
        vOptionBtn = (ImageView) findViewById(R.id.title_point);
        goldTxt = (TextView) findViewById(R.id.title_gold_txt);
        goldImg = (ImageView) findViewById(R.id.title_gold_img);
        lineTxt = (TextView) findViewById(R.id.title_line);
        vTitleContainer = findViewById(R.id.title_top);
        vTitle = (TextView) findViewById(R.id.title_top_name);
        vTitle.setMaxEms(100);
        title_myincome = (TextView) findViewById(R.id.title_myincome);
        vOptionBtn.setOnClickListener(this);
        title_myincome.setOnClickListener(this);
        processIntent(getIntent());
    }

    /**
     * URL resolution: the intent data comes first. If a non-empty "link" extra exists and there is
     * no data URL, the link's "url" parameter is used instead. If there is a data URL, every link
     * query pair is appended to it. A null intent, or an empty result, finishes the activity.
     */
    private void processIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        Uri data = intent.getData();
        if (data != null)
            mUrl = data.toString();
        Bundle b = intent.getExtras();
        if (b != null && !TxtUtils.isEmpty(b.getString("link"))) {
            Uri uri = Uri.parse(b.getString("link"));
            mTitle = uri.getQueryParameter("title");
            mExtras = uri.getQueryParameter("extras");
            // setExtras receives null when the link has no "extras" parameter.
            miVideoJSObject.setExtras(mExtras);
            if (!TxtUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            } else {
                // setTitle ignores null, so the title bar keeps whatever text it already had.
                setTitle(null);
            }

            if (data == null || TxtUtils.isEmpty(mUrl)) {
                mUrl = uri.getQueryParameter("url");
            } else if (!TxtUtils.isEmpty(uri.getQuery())) {
                StringBuffer sb = new StringBuffer();
                Set<String> s = uri.getQueryParameterNames();
                for (String key : s) {
                    String value = uri.getQueryParameter(key);
                    // Pairs that TxtUtils.isEmptyOR rejects for key or value are left out, and
                    // each kept value is UTF-8 encoded.
                    if (TxtUtils.isEmptyOR(key, value)) {
                        continue;
                    }
                    sb.append("&").append(key).append("=").append(CStrings.encoderUTF8(value));
                }

                // substring(1) drops the leading "&"; when no pair was kept, null is passed.
                mUrl = CEntitys.appendUrlParams(mUrl, sb.length() > 0 ? sb.substring(1).toString() : null);
            }
        }

        if (TxtUtils.isEmpty(mUrl)) {
            finish();
        } else {
            loadWebUrl(mUrl);
        }
    }

    /**
     * Overloads Activity.setTitle for String: it writes into the title_top_name view rather than
     * the window title, and null is ignored.
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        if (findViewById(R.id.title_top_name) != null) {
            ((TextView) findViewById(R.id.title_top_name)).setText(title);
        }
    }

    private void loadWebUrl(String url) {
        // Does nothing for an empty URL or once onDestroy has nulled the WebView.
        if (TxtUtils.isEmpty(url) || vWebView == null) {
            return;
        }

        showProgressView();

        // The bridge is updated for the URL before loading, the same step shouldOverrideUrlLoading
        // performs for in-page navigations.
        H5Utils.updateJsInterface(vWebView, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
        vWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Created in code and placed below title_bar, filling the rest of vRoot.
        vWebView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.title_bar);
        vRoot.addView(vWebView, params);

        // Software rendering only where SDKUtils reports the KitKat API level.
        if (SDKUtils.equalAPI_19_KITKAT())
            vWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        vWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        vWebView.getSettings().setDisplayZoomControls(false);
        vWebView.getSettings().setSupportZoom(true);
        vWebView.getSettings().setBuiltInZoomControls(true);
        vWebView.getSettings().setDatabaseEnabled(true);
        vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        vWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        vWebView.getSettings().setDomStorageEnabled(true);
        // File access and universal access from file URLs are off, while JavaScript, DOM storage,
        // database and app cache are on.
        vWebView.getSettings().setAllowFileAccess(false);
        vWebView.getSettings().setAppCacheEnabled(true);
        vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        vWebView.getSettings().setSupportMultipleWindows(true);
        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setBlockNetworkImage(false);
        // Fixed at 100 so the system font size does not rescale page text.
        vWebView.getSettings().setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version check.
            this.vWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressView();
                // The document title is used only when the link supplied no title.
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
                // Each page start resets the bar to 0, shows it again and reports the URL.
                setWebViewProgress(0);
                showProgressView();
                H5Utils.reportAccessUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; returning true cancels the
                // load after handing it to startIntent, which ignores an empty URL.
                if (!TxtUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                    H5Utils.updateJsInterface(view, url, miVideoJSObject, JAVASCRIPT_INTERFACE_NAME);
                    return false;
                } else {
                    startIntent(url);
                    return true;
                }
            }
        });
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is scaled by 100, so 50 becomes 5000; the bar
                // is hidden once progress passes 80.
                setWebViewProgress(newProgress * 100);
                if (newProgress > 80) {
                    hideProgressView();
                }
            }
        });

        // Created last, with the finished WebView; processIntent and loadWebUrl depend on it being
        // non-null.
        miVideoJSObject = new MiVideoJSObject(this, vWebView);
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
        // The new intent is not stored with setIntent; if it has no data and no link, mUrl keeps
        // its old value, and that URL is loaded again.
        processIntent(intent);
    }

    @Override
    public void initViewsValue() {
        refreshTitle();
        onUIRefresh(UI_MYTASK_REFRESHGOLD, 0, null);
    }

    @Override
    public void initViewsEvent() {
        // Tapping the title area steps back in web history when possible, otherwise it closes the
        // activity.
        vTitleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (vWebView != null && vWebView.canGoBack()) {
                    vWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Paired with the unregister call in onDestroy.
        UserManager.getInstance().registAccountUpdateListener(this);
    }

    @Override
    public String getPageName() {
        return TAG;
    }


    @Override
    public void onUIRefresh(String action, int type, Object obj) {
        // An empty action with the reload type reloads the page; other empty-action types do
        // nothing.
        if (TxtUtils.isEmpty(action)) {
            if (type == MSG_WEBVIEW_RELOAD) {
                vWebView.reload();
            }
        } else if ("ui_mytask".equals(action)) {
            refreshTitle();
        } else if ("UI_SET_TITLE_COLOR".equals(action) && obj instanceof String) {
            //改变标题和图标的颜色
            if (UI_SET_TITLE_MODE_LIGHT == type) {
                // Light mode: light status bar icons, white back selector and white texts; obj
                // carries the bar background color.
                MiuiUtils.setStatusBarDarkMode(this, false);
                vBack.setBackgroundResource(R.drawable.selector_back_white);
                vTitle.setTextColor(getResources().getColor(R.color.c_white));
                title_myincome.setTextColor(getResources().getColor(R.color.c_white));
            } else {
                MiuiUtils.setStatusBarDarkMode(this, true);

                vBack.setBackgroundResource(R.drawable.selector_back_gray);
                vTitle.setTextColor(getResources().getColor(R.color.c_black));
                title_myincome.setTextColor(getResources().getColor(R.color.color_218bff));
            }

            try {
                // Color.parseColor throws on strings it cannot parse, such as "blue2", and the bar
                // then falls back to white.
                vLayout.setBackgroundColor(Color.parseColor((String) obj));
            } catch (Exception e) {
                vLayout.setBackgroundColor(getResources().getColor(R.color.c_white));
            }
        }
    }

    @Override
    public void runAction(String action, int key, Object obj) {
    }

    @Override
    public String getAlias() {
        if (mUrl != null) {
            int i = mUrl.indexOf("?");
            if (i > 0 && i <= mUrl.length()) {
                return mUrl.substring(0, i);
            } else {
                return mUrl;
            }
        }

        return null;
    }

    private void startIntent(final String url) {
        if (TxtUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            // Only activities that accept a browsable VIEW intent can resolve it, because
            // component and selector are cleared; a failure such as no matching activity is only
            // logged.
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            it.setComponent(null);
            it.setSelector(null);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Log.d(TAG, "start activity error : " + e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key steps through web history on key down; once there is no history left,
        // default handling applies.
        if (event.getAction() == event.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (vWebView != null && vWebView.canGoBack()) {
                        vWebView.goBack();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().unregistAccountUpdateListener(this);

        // The bridge is torn down before the WebView it was built with.
        if (miVideoJSObject != null) {
            miVideoJSObject.onDestroy();
            miVideoJSObject = null;
        }

        if (vWebView != null) {
            // Interfaces under both names are removed, and the view is detached from vRoot before
            // destroy.
            vWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            vWebView.removeJavascriptInterface("miui");
            vWebView.removeAllViews();
            vRoot.removeAllViews();
            vWebView.destroy();
            vWebView = null;
        }

        super.onDestroy();
        // Drops any reload still queued by changeListener so none runs after teardown.
        removeUIMessages(MSG_WEBVIEW_RELOAD);
    }

    @Override
    public void onClick(View v) {
        // Only title_point and title_myincome register this listener; title_point has no action.
        switch (v.getId()) {
            case R.id.title_point:
                break;
            case R.id.title_top:

                finish();
                break;
            case R.id.title_myincome:

                ToMyincome();
                break;
            default:
                break;
        }
    }


    /**
     * 点击查看我的显示
     */
    private void ToMyincome() {
        // Checks the network first; a logged-in user opens the coin link at once, and any other
        // user logs in first and gets the same link on success, while failed logins do nothing.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.getInstance().showToast(R.string.v_network_failed);
            return;
        }
        if (UserManager.getInstance().isLoginServer()) {
            CUtils.getInstance().openLink(mContext, CEntitys.createLinkHost("UserCoin", "op-mine"), null, null, null, 0);
        } else {
            // AppMagicConfig.isForMiUi picks the system account login over the in-app login
            // dialog.
            if (AppMagicConfig.isForMiUi) {
                UserManager.getInstance().requestSystemLoginWithCallback((Activity) mContext, new UserManager.LoginResultListener() {
                    @Override
                    public void onSuccess() {
                        CUtils.getInstance().openLink(mContext, CEntitys.createLinkHost("UserCoin", "op-mine"), null, null, null, 0);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            } else {
                LoginDialogUtils.showLoginDialog(mContext, new AccountFactory.IAccountResultCallback() {

                    @Override
                    public void onLoginSuccess(int state, UserInfo userInfo) {
                        CUtils.getInstance().openLink(mContext, CEntitys.createLinkHost("UserCoin", "op-mine"), null, null, null, 0);
                    }

                    @Override
                    public void onFailed(int arg0, int arg1, String arg2) {

                    }
                });
            }
        }
    }

    @Override
    public void changeListener(Account account) {
        // Clears any pending reload first so a burst of account changes leads to one reload; a
        // logged-out state only cancels it.
        removeUIMessages(MSG_WEBVIEW_RELOAD);
        if (UserManager.getInstance().isLoginServer()) {
            // 重新登录完成后刷新页面
            UserManager.getInstance().executeReLoginServer(new UserManager.IReLoginListener() {
                @Override
                public void onLoginFinished() {
                    runUIMessage(MSG_WEBVIEW_RELOAD, 0L);
                }
            });
        }
    }

    private void refreshTitle() {
    }
}
