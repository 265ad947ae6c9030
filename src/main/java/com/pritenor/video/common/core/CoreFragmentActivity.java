/*
 * Base fragment activity that ties lifecycle steps to page tracking, statistics and the focus
 * manager. Creation registers the page with PageUtils; resume starts reporting and, for focusable
 * activities, binds to ActivityFocusManager, records the full-screen category and refreshes screen
 * metrics; pause ends reporting and destroy releases the focus binding. Subclasses supply the page
 * name and may override getAlias and isCanFocus.
 */
package com.pritenor.video.common.core;

import android.content.res.Configuration;
import android.os.Bundle;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.framework.core.BaseFragmentActivity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;

public abstract class CoreFragmentActivity extends BaseFragmentActivity implements PageUtils.IPage {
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
        // Reporting has already started when this returns, so a non-focusable activity is still
        // counted.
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
        setActivityCategory(AppUtils.isFullScreen(mContext, null) ? 1 : 0);
        // Runs after the category update, so screen metrics are refreshed on each focusable resume
        // and each configuration change.
        DeviceUtils.getInstance().initScreen(this);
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
        // Duration end is reported before the UIStatistics pause, the reverse of the order used in
        // onResume.
        FReport.reportPageDurationEnd(getAlias());
        UIStatistics.atActivtyPause(this, getPageName());
        // Called even when binding was skipped because isCanFocus returned false.
        ActivityFocusManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFocusManager.getInstance().onDestroy(this);
    }

    @Override
    public String getCallingAppRef() {
        return PageUtils.getInstance().getAppRef(getIntent());
    }

    @Override
    public String getAlias() {
        // A null alias is passed to FReport unless a subclass overrides this.
        return null;
    }

    protected boolean isCanFocus() {
        // Subclasses return false to skip focus binding, category and PageUtils resume.
        return true;
    }
}
