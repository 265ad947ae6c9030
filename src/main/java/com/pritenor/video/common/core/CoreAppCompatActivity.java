/*
 * Base activity that ties each lifecycle step to page tracking, statistics and the focus manager.
 * Creation registers the page with PageUtils; resume starts statistics and duration reporting and,
 * when focus is allowed, binds the activity to ActivityFocusManager and records its full-screen
 * category; pause and destroy undo these. initBase builds a status bar view that is laid over the
 * content area only under the API and height checks in applyStatusBar. Subclasses supply the page
 * name and may override getAlias and isCanFocus.
 */
package com.pritenor.video.common.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.common.ui.UIStatusBar;
import com.pritenor.video.framework.core.BaseAppCompatActivity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.DialogUtils;
import com.pritenor.video.framework.utils.SDKUtils;

public abstract class CoreAppCompatActivity extends BaseAppCompatActivity implements PageUtils.IPage {
    /**
     * Created in initBase, so getStatusBar returns null before that runs.
     */
    private UIStatusBar vUIStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageUtils.getInstance().onCreatePage(getIntent(), getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIStatistics.atActivtyResume(this, getPageName());
        FReport.reportPageDurationStart(getAlias());
        // Statistics and duration start run before this check, so an activity that opts out of
        // focus is still reported; it only skips binding, category and the PageUtils resume.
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

    protected void initActivityCategory() {
        // Category 1 marks full screen and 0 otherwise; it is sent again on each focusable resume
        // and on every configuration change, such as a rotation.
        setActivityCategory(AppUtils.isFullScreen(mContext, null) ? 1 : 0);
    }

    public void setActivityMessageType(int pMessageId) {
        ActivityFocusManager.getInstance().setCurrentMessageType(this, pMessageId);
    }

    public void setActivityCategory(int pCategory) {
        ActivityFocusManager.getInstance().setCurrentActivityCategory(this, pCategory);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIStatistics.atActivtyPause(this, getPageName());
        FReport.reportPageDurationEnd(getAlias());
        // The focus manager is told about the pause even when isCanFocus returned false and
        // binding was skipped.
        ActivityFocusManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs tied to this context before the focus manager drops the activity.
        DialogUtils.dismiss(mContext);
        ActivityFocusManager.getInstance().onDestroy(this);
    }

    @Override
    protected void initBase() {
        vUIStatusBar = new UIStatusBar(this);
        vUIStatusBar.setGravity(Gravity.CENTER);
        applyStatusBar(true);
    }

    public void applyStatusBar(boolean pApply) {
        // The bar spans the full width at the device status bar height inside the content frame;
        // nothing is added when pApply is false, when SDKUtils.equalAPI_19_KITKAT() is false, or
        // when the height is 0. A view can have only one parent, so adding the same bar a second
        // time makes Android throw.
        if (pApply && SDKUtils.equalAPI_19_KITKAT() && DeviceUtils.getInstance().getScreenStatusBarHeight() > 0) {
            ((ViewGroup) this.findViewById(android.R.id.content)).addView(vUIStatusBar, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getInstance().getScreenStatusBarHeight());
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
        // A null alias is what FReport receives for duration start and end unless a subclass
        // overrides this.
        return null;
    }

    /**
     * Subclasses return false to stay out of focus binding and category updates; reporting still
     * happens.
     */
    protected boolean isCanFocus() {
        return true;
    }
}
