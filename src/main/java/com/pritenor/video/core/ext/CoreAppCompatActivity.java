/*
 * Base AppCompat activity that ties each screen to page tracking, statistics, a shared focus
 * manager and a status-bar spacer view. onCreate registers the page (except the splash page),
 * fixes the night mode from the current configuration, saves it to shared preferences and reports
 * it. onResume and onPause open and close the page-duration and statistics records and bind or
 * release this activity in ActivityFocusManager. initBase builds the status-bar view, and
 * applyStatusBar then adds it to or removes it from the content root.
 */
package com.pritenor.video.core.ext;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.ui.UIStatusBar;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.ext.BaseAppCompatActivity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CoreAppCompatActivity extends BaseAppCompatActivity implements PageUtils.IPage {

    /**
     * True from onResume until onPause, and read through isFroeground.
     */
    private boolean isForeground;
    private UIStatusBar vUIStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page named Splash-Activity is not registered here. onResume still calls onResumePage
        // for it when isCanFocus is true.
        if(!("Splash-Activity").equals(getPageName())){
            PageUtils.getInstance().onCreatePage(getIntent(), getPageName());
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Keeps only the night bits of uiMode. Any value other than UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_YES goes to the last branch and is treated as light.
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        Map<String, Object> bossParams = new HashMap<>();
        if (mode == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            //存储深色模式信息
            VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark","0");
            bossParams.put("darkmode", "0");
        } else if (mode == Configuration.UI_MODE_NIGHT_YES) {
            // On Q and later, dark mode is kept and saved as "1". In the pre-Q branch no darkmode
            // entry goes into bossParams, so trackBusiness then receives an empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark","1");
                bossParams.put("darkmode", "1");
            } else {
                // Android Q 以下深色模式按浅色模式处理
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark","0");
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            //存储深色模式信息
            VideoPlusCommonSpUtils.getInstance().saveSharedPreference("isDark","0");
            bossParams.put("darkmode", "0");
        }
        TrackerUtils.trackBusiness(bossParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FReport.reportPageDurationStart(getAlias());
        UIStatistics.atActivtyResume(this, getPageName());
        // Set before the isCanFocus check, so an activity that refuses focus still counts as
        // foreground.
        isForeground = true;
        // When focus is refused, focus binding, category setup and onResumePage are all skipped.
        // The duration and statistics reporting above has already run.
        if (!isCanFocus()) {
            return;
        }
        ActivityFocusManager.getInstance().bindCurrentActivity(this);
        initActivityCategory();
        PageUtils.getInstance().onResumePage(getIntent(), getPageName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initActivityCategory();
    }

    protected void initActivityCategory(){
        // Category 1 means AppUtils reports full screen, and 0 means it does not. This method
        // reruns on every configuration change, so the value follows the current configuration.
        setActivityCategory(AppUtils.isFullScreen(mContext, null) ? 1 : 0);
    }

    public void setActivityMessageType(int messageType) {
        ActivityFocusManager.getInstance().setCurrentMessageType(this, messageType);
    }

    public void setActivityCategory(int category) {
        ActivityFocusManager.getInstance().setCurrentActivityCategory(this, category);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FReport.reportPageDurationEnd(getAlias());
        UIStatistics.atActivtyPause(this, getPageName());
        isForeground = false;
        // Called on every pause, even when onResume returned early without binding.
        ActivityFocusManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreDialogUtils.dismiss(mContext);
        LayerUtils.getInstance().dismiss(mContext);
        ActivityFocusManager.getInstance().onDestroy(this);
    }


    public boolean isFroeground() {
        return isForeground;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backScheme(getIntent());
    }

    private void backScheme(Intent intent) {
        if (intent == null) {
            return;
        }
        String backScheme = intent.getStringExtra("back_scheme");
        if (TxtUtils.isEmpty(backScheme)) {
            return;
        }
        boolean isOpen = CUtils.getInstance().openLink(mContext, backScheme, null, null, null, 0);
        if (isOpen) {
            PageUtils.getInstance().setAppRef2(getPackageName());
        }
    }

    @Override
    protected void initBase() {
        // The status-bar view is created here and applied at once, so applyStatusBar depends on
        // this running first.
        vUIStatusBar = new UIStatusBar(this);
        vUIStatusBar.setGravity(Gravity.CENTER);
        applyStatusBar(true);
    }

    public void applyStatusBar(boolean enabled) {
        try {
            // The spacer is attached only when enabled is true, SDKUtils.equalAPI_19_KITKAT()
            // holds and the status bar height is positive. Every other case detaches it.
            if (enabled && SDKUtils.equalAPI_19_KITKAT() && DeviceUtils.getInstance().getScreenStatusBarHeight() > 0) {
                // The view's enabled state doubles as the attached flag, so repeated calls with
                // the same argument add or remove the view at most once.
                if (!vUIStatusBar.isEnabled()) {
                    ((ViewGroup) findViewById(android.R.id.content)).addView(vUIStatusBar, FrameLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getInstance().getScreenStatusBarHeight());
                    vUIStatusBar.setEnabled(true);
                }
            } else {
                if (vUIStatusBar.isEnabled()) {
                    ((ViewGroup) findViewById(android.R.id.content)).removeView(vUIStatusBar);
                    vUIStatusBar.setEnabled(false);
                }
            }
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    public UIStatusBar getStatusBar() {
        return vUIStatusBar;
    }


    @Override
    public String getCallingAppRef() {
        return PageUtils.getInstance().getAppRef(getIntent());
    }

    @Override
    public String getAlias() {
        //子类做实现
        return null;
    }

    /**
     * 是否能获取焦点
     */
    protected boolean isCanFocus(){
        // Subclasses return false to stay out of ActivityFocusManager while still reporting
        // statistics.
        return true;
    }
}
