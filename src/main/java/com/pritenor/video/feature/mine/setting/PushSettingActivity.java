/*
 * Hosts the push settings page: it sets the activity_setting layout, gives the title bar a back
 * button that finishes the activity and the push_setting title, and replaces the v_fragment_layout
 * container with a PushSettingFragment. The status bar's dark mode is chosen from the multi-window
 * state in initBase and again on every multi-window change, and each change is also broadcast
 * locally. The work is split over the init hooks inherited from CoreOnlineAppCompatActivity.
 */
package com.pritenor.video.feature.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

public class PushSettingActivity extends CoreOnlineAppCompatActivity {

    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private PushSettingFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Receivers registered with LocalBroadcastManager for the action onMultiWindowModeChanged
        // get the new state in the boolean extra isInMultiWindowMode; the broadcast stays inside
        // this process.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
        Intent intent = new Intent();
        intent.setAction("onMultiWindowModeChanged");
        intent.putExtra("isInMultiWindowMode", isInMultiWindowMode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK shows the t_no_new_version toast; other results get
        // just the superclass handling.
        if (100 == requestCode
                && Activity.RESULT_OK == resultCode) {
            ToastUtils.getInstance().showToast(R.string.t_no_new_version);
        }
    }

    @Override
    protected void initBase() {
        super.initBase();
        // Picks the initial dark-mode state the same way onMultiWindowModeChanged does for later
        // changes.
        if (AppUtils.isInMultiWindowMode(this)) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
    }

    @Override
    public void initFindViews() {
        mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitle(R.string.push_setting, null);
    }

    @Override
    public void initViewsValue() {
        // Sets dark mode on unconditionally, unlike initBase and onMultiWindowModeChanged, which
        // choose it by multi-window state.
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        mFragment = new PushSettingFragment();
        // The platform fragment manager is used because PushSettingFragment extends the platform
        // PreferenceFragment; replace removes whatever v_fragment_layout already holds.
        getFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, mFragment).commit();
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void onUIRefresh(String pAction, int pEventId, Object pObj) {

    }

    @Override
    public void runAction(String pAction, int pFrom, Object pObj) {

    }

}
