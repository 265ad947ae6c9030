/*
 * Base fragment that reports page statistics and FReport durations as the page becomes visible or
 * stops being visible. Reporting happens on three paths: resume and pause, while the fragment is
 * neither hidden nor hinted invisible; hidden-state changes; and user-visible-hint changes while
 * resumed.
 */
package com.pritenor.video.core.ext;

import android.os.Bundle;

import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;

public abstract class CoreFragment extends BaseFragment implements PageUtils.IPage {
    
    /**
     * False after onResume and true after onPause. Subclasses can read it; nothing in this class
     * does.
     */
    protected boolean isFragmentPause = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isFragmentPause = false;
        // A hidden or hint-invisible fragment opens no record at resume. A later show or hint
        // change opens the record instead.
        if (!isHidden() && getUserVisibleHint()) {
            UIStatistics.atPageResume(getActivity(), getPageName());
            FReport.reportPageDurationStart(getAlias());
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        isFragmentPause = true;
        if (!isHidden() && getUserVisibleHint()) {
            UIStatistics.atPageEnd(getActivity(), getPageName());
            FReport.reportPageDurationEnd(getAlias());
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports regardless of resume state and user-visible hint, unlike the other two paths.
        if (hidden) {
            FReport.reportPageDurationEnd(getAlias());
            UIStatistics.atPageEnd(getActivity(), getPageName());
        } else {
            FReport.reportPageDurationStart(getAlias());
            UIStatistics.atPageResume(getActivity(), getPageName());
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume, onResume does the reporting. Like onResume, this sends both
        // UIStatistics events and the FReport duration.
        if (!isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            UIStatistics.atPageResume(getActivity(), getPageName());
            FReport.reportPageDurationStart(getAlias());
        } else {
            UIStatistics.atPageEnd(getActivity(), getPageName());
            FReport.reportPageDurationEnd(getAlias());
        }
    }
    
    @Override
    public String getCallingAppRef() {
        // Looks up the referrer through the fragment itself, not through an intent.
        return PageUtils.getInstance().getAppRef(this);
    }
    
    @Override
    public String getAlias() {
        //子类做实现
        return null;
    }
}
