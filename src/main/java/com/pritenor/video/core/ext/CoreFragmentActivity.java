/*
 * Base fragment activity that adds picture-in-picture tracking to the page, statistics and focus
 * reporting shared with the other base activities. mPipStateFlag collects two bits, one set in
 * onStop and one set when the window leaves picture-in-picture. When both are present,
 * handlePipCloseEvent treats this as the small window being closed and resets PipPageUtil. UISync
 * lets the player read this activity's collect state and forward collect toggles to it.
 */
package com.pritenor.video.core.ext;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.core.BaseFragmentActivity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.engine.innerplayer.BaseInnerPlayer;
import com.pritenor.videoplayer.ui.controller.pip.PipPageUtil;

import java.lang.ref.WeakReference;

public abstract class CoreFragmentActivity extends BaseFragmentActivity implements PageUtils.IPage {

    /**
     * Holds the activity weakly, so keeping this object does not keep the activity alive. Once the
     * activity is gone, getCollectState returns false and handleCollection does nothing.
     */
    private static class UISync implements BaseInnerPlayer.UISyncInterface {
        private WeakReference<CoreFragmentActivity> mActWr;

        public UISync(CoreFragmentActivity activity) {
            mActWr = new WeakReference<>(activity);
        }

        @Override
        public boolean getCollectState() {
            if (mActWr == null || mActWr.get() == null) {
                return false;
            }

            return mActWr.get().isCollected();
        }

        @Override
        public void handleCollection(boolean isCollectState) {
            if (mActWr == null || mActWr.get() == null) {
                return;
            }

            mActWr.get().handleCollection(isCollectState);
        }
    }

    protected UISync mUISync = new UISync(this);

    /**
     * A bit set of STOP_PAGE_FLAG (1) and OUT_PIP_FLAG (16). CLOSE_PIP_EVENT is their union, 17.
     */
    private int mPipStateFlag = 0;
    private static final int STOP_PAGE_FLAG = 1;
    private static final int OUT_PIP_FLAG = 16;
    private static final int CLOSE_PIP_EVENT = STOP_PAGE_FLAG | OUT_PIP_FLAG;

    private int mBackViewOldMarginTop;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only activities that allow picture-in-picture reset PipPageUtil and record their task id
        // when created.
        if (canEnterPip()) {
            PipPageUtil.resetFlag();
            PipPageUtil.recordLastTaskId(getTaskId());
        }
        PageUtils.getInstance().onCreatePage(getIntent(), getPageName());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on resume and pause means it reaches 17 only if both events land with
        // no resume or pause between them.
        mPipStateFlag &= 0;
        UIStatistics.atActivtyResume(this, getPageName());
        FReport.reportPageDurationStart(getAlias());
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
        mPipStateFlag &= 0;
        FReport.reportPageDurationEnd(getAlias());
        UIStatistics.atActivtyPause(this, getPageName());
        ActivityFocusManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPipStateFlag |= STOP_PAGE_FLAG;
        handlePipCloseEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when the flag is exactly 17, because handlePipCloseEvent has already reset in
        // that case. Any other value, such as 1 after a plain stop, resets here.
        if (canEnterPip() && mPipStateFlag != CLOSE_PIP_EVENT) {
            PipPageUtil.resetFlag();
        }
        CoreDialogUtils.dismiss(mContext);
        ActivityFocusManager.getInstance().onDestroy(this);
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
    public String getCallingAppRef() {
        return PageUtils.getInstance().getAppRef(getIntent());
    }

    protected void setBackViewMarginTop(View view, boolean supportHighScreen) {
        // Only views with RelativeLayout params are adjusted; a null view or other layout params
        // are ignored.
        if (view == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Passing true saves the current top margin and replaces it with the status bar height.
        // Passing false restores the saved value, which is 0 if true was never passed.
        if (supportHighScreen) {
            mBackViewOldMarginTop = ps.topMargin;
            ps.topMargin = DeviceUtils.getInstance().getStatusBarHeight(this);
        } else  {
            ps.topMargin = mBackViewOldMarginTop;
        }
        view.setLayoutParams(ps);
    }

    @Override
    public String getAlias() {
        //子类做实现
        return null;
    }

    /**
     * Defaults to not collected. UISync reports this value to the player, so subclasses override
     * it to expose the real state.
     */
    public boolean isCollected() {
        return false;
    }

    /**
     * The base version only shows the add or cancel toast and stores nothing.
     */
    public void handleCollection(boolean isCollectState) {
        if (isCollectState) {
            ToastUtils.getInstance().showToast(R.string.toast_add_collect);
        } else {
            ToastUtils.getInstance().showToast(R.string.toast_cancel_collect);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, configuration);

        // Entering records the task id and marks PipPageUtil, but only for activities whose
        // canEnterPip returns true.
        if (isInPictureInPictureMode && canEnterPip()) {
            PipPageUtil.recordActTaskId(getTaskId());
            PipPageUtil.enteringPip();
        }

        // 退出小窗时记录标记，与 onStop 的标记同时存在时视为关闭小窗
        if (!isInPictureInPictureMode) {
            mPipStateFlag |= OUT_PIP_FLAG;
            handlePipCloseEvent();
        }
    }

    private void handlePipCloseEvent() {
        // Example: onStop sets 1 and leaving picture-in-picture adds 16, giving 17 and a reset.
        // Either event alone, or both split by a pause or resume, leaves no reset here.
        if (canEnterPip() && mPipStateFlag == CLOSE_PIP_EVENT) {
            PipPageUtil.resetFlag();
        }
    }

    /**
     * 保证对应activity可以进入小窗，那么activity必须添加对应的android:supportsPictureInPicture=“true“
     * 这里仅为业务侧控制是否允许进入小窗，换句话说，某个activity在不满足当前场景时，不允许进入小窗
     */
    protected boolean canEnterPip() {
        // Returning false keeps every PipPageUtil call in this class disabled until a subclass
        // opts in.
        return false;
    }

    /**
     * 是否能获取焦点
     */
    protected boolean isCanFocus(){
        // Returning false skips focus binding, category setup and onResumePage in onResume.
        return true;
    }
}
