/*
 * Hosts a UIWebView below a title bar and sets up that page from the query string of a "link"
 * extra in the launching intent. processIntent reads the title, fullscreen, usestatusbar,
 * statusbardark and handlerBackPress flags, adjusts the title bar and status bar, then passes the
 * whole intent to UIWebView. onNewIntent repeats this for a reused instance. processIntent relies
 * on initFindViews having already built vRoot, the title views and uiWebView. Back handling is
 * layered: a back key press first steps back in web history, and only when that fails does it
 * reach onBackPressed, which the handlerBackPress flag can route into the page.
 */
package com.pritenor.video.feature.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.h5.UIWebView;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class H5Activity extends CoreOnlineFragmentActivity {
    
    public static final String TAG = H5Activity.class.getSimpleName();

    /**
     * A query flag counts as set only when it equals "1" exactly; any other value, or a missing
     * key, leaves the option off.
     */
    public static final String YES = "1";

    /**
     * Parsed with Uri.getBooleanQueryParameter, so "false" or "0" in any case, or a missing key,
     * gives false, and any other value gives true.
     */
    private boolean isH5HandlerBackPress = false;

    private RelativeLayout vRoot;

    private View vTitleContainer;

    private TextView vTitleView;

    private View vTopClose;

    private View vTitleTop;

    private UIViewSwitcher mUiViewSwitcher;

    private UIWebView uiWebView;

    private String mFullScreen;
    private String mUseStatusbar;
    private String mTransparentStatusBar;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        processIntent(getIntent());
    }

    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    public void initFindViews() {
        vRoot = (RelativeLayout) findViewById(R.id.root_container);
        // The switcher wraps vRoot and is later toggled between its loading, error and main views
        // by the web view callback.
        mUiViewSwitcher = new UIViewSwitcher(mContext, vRoot);

        vTitleContainer = findViewById(R.id.title_bar);
        vTitleTop = findViewById(R.id.title_top);
        vTopClose = findViewById(R.id.title_top_close);
        vTopClose.setVisibility(View.VISIBLE);
        vTitleView = (TextView) findViewById(R.id.title_top_name);
        vTitleView.setMaxEms(100);

        uiWebView = new UIWebView(this);

        // The web view fills the space below title_bar; with fullscreen=1 the title bar is GONE,
        // so the web view takes the whole root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        vRoot.addView(uiWebView, layoutParams);
    }

    private void processIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Without a non-empty link extra all layout flags are skipped, but the intent still
        // reaches uiWebView below.
        if (null != bundle && !TxtUtils.isEmpty(bundle.getString("link"))) {
            Uri uri = Uri.parse(bundle.getString("link"));
            mTitle = uri.getQueryParameter("title");
            mFullScreen = uri.getQueryParameter("fullscreen");
            mUseStatusbar = uri.getQueryParameter("usestatusbar");
            isH5HandlerBackPress = uri.getBooleanQueryParameter("handlerBackPress", false);
            mTransparentStatusBar = uri.getQueryParameter("statusbardark");

            if (TxtUtils.equals(mFullScreen, YES)) {
                vTitleContainer.setVisibility(View.GONE);
            } else {
                vTitleContainer.setVisibility(View.VISIBLE);
            }

            // There is no else branch, so once a link with usestatusbar=1 moves the window insets
            // onto the title bar, later intents without the flag do not move them back.
            if (TxtUtils.equals(mUseStatusbar, YES)) {
                vRoot.setFitsSystemWindows(false);
                vTitleContainer .setFitsSystemWindows(true);
            }

            // A missing statusbardark keeps the dark mode set in initBase; "1" keeps it on, and
            // any other non-empty value such as "0" turns it off.
            if (!TxtUtils.isEmpty(mTransparentStatusBar)) {
                MiuiUtils.setStatusBarDarkMode(this, TxtUtils.equals(mTransparentStatusBar, YES));
            }

            if (!TxtUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            } else {
                // setTitle ignores null, so an empty title keeps the current text until the page
                // callback supplies the document title.
                setTitle(null);
            }
        }

        if (null == intent) {
            return;
        }

        uiWebView.processIntent(intent);
    }

    private void setTitle(String title) {
        if (null == title) {
            return;
        }
        if (null != vTitleView) {
            vTitleView.setText(title);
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
        // Steps back in web history while uiWebView.goBack reports that it moved; when it returns
        // false the activity closes.
        vTitleTop.setOnClickListener(view -> {
            if (!uiWebView.goBack()) {
                finish();
            }
        });

        vTopClose.setOnClickListener(view -> finish());

        // Tapping the error view shows the loading view and reloads; the callback below then picks
        // the error or main view from the result.
        mUiViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, view -> {
            mUiViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
            if (null != uiWebView) {
                uiWebView.reload();
            }
        });

        uiWebView.setCallbackListener((view, isError, errorCode) -> {
            // A non-empty page title replaces any title taken from the link.
            if (null != view && !TxtUtils.isEmpty(view.getTitle())) {
                setTitle(view.getTitle());
            }

            if (isError) {
                mUiViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
            } else {
                mUiViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed, so web history is tried first; onBackPressed
        // runs only when goBack returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (uiWebView.goBack()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With handlerBackPress on, this method never finishes the activity itself; closing is
        // left to uiWebView or the close button.
        if (isH5HandlerBackPress) {
            uiWebView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the base class tears down the activity.
        uiWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != uiWebView) {
            uiWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
