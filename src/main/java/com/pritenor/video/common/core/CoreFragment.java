/*
 * Base fragment that reports page visibility to UIStatistics and FReport durations. The page
 * counts as visible only when it is resumed, not hidden and holds the user-visible hint; resume,
 * pause, hide toggles and hint changes each open or close a reporting span. A switch lets
 * subclasses turn all of this off.
 */
package com.pritenor.video.common.core;

import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;

public abstract class CoreFragment extends BaseFragment implements PageUtils.IPage {

    /**
     * When false, every reporting path here is skipped; flipping it while the page is visible can
     * leave a started span without its end.
     */
    private boolean mStatisticsSwitch = true;

    @Override
    public void onResume() {
        super.onResume();
        // The same three checks as in setUserVisibleHint, so a fragment hidden by a transaction or
        // off screen in a pager is not counted as viewed.
        if (!isHidden() && getUserVisibleHint() && mStatisticsSwitch) {
            UIStatistics.atPageResume(getActivity(), this.getPageName());
            FReport.reportPageDurationStart(getAlias());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint() && mStatisticsSwitch) {
            UIStatistics.atPageEnd(getActivity(), this.getPageName());
            FReport.reportPageDurationEnd(getAlias());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!mStatisticsSwitch) {
            return;
        }
        // This path checks neither resume state nor the hint, only the switch; a hide closes the
        // FReport span before the UIStatistics one.
        if (hidden) {
            FReport.reportPageDurationEnd(getAlias());
            UIStatistics.atPageEnd(getActivity(), this.getPageName());
        } else {
            FReport.reportPageDurationStart(getAlias());
            UIStatistics.atPageResume(getActivity(), this.getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes before resume are ignored because onResume reports them. This path reports
        // both UIStatistics and FReport durations, under the same hidden and switch checks.
        if (!isResumed() || isHidden() || !mStatisticsSwitch) {
            return;
        }
        if (isVisibleToUser) {
            UIStatistics.atPageResume(getActivity(), this.getPageName());
            FReport.reportPageDurationStart(getAlias());
        } else {
            UIStatistics.atPageEnd(getActivity(), this.getPageName());
            FReport.reportPageDurationEnd(getAlias());
        }
    }

    @Override
    public String getCallingAppRef() {
        // Looks the ref up through the fragment itself rather than an intent.
        return PageUtils.getInstance().getAppRef(this);
    }

    /**
     * Takes effect at the next lifecycle or visibility event; no span is opened or closed here.
     */
    protected void enableStatistics(boolean pEnable) {
        mStatisticsSwitch = pEnable;
    }

    @Override
    public String getAlias() {
        return null;
    }
}
