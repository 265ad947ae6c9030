/*
 * Hosts MessageSettingFragment in the shared settings layout under a title bar with a back button,
 * and keeps the status bar dark mode in step with multi-window state. Setup is split across the
 * base-class hooks initBase, initFindViews and initViewsValue, and the last of these attaches the
 * fragment. Multi-window changes are also rebroadcast locally for screens that cannot observe
 * them.
 */
package com.pritenor.video.feature.mine.setting;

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

/**
 * 消息设置
 */
public class MessageSettingActivity extends CoreOnlineAppCompatActivity {

    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private MessageSettingFragment mFragment;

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
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Dark mode is on in multi-window mode and off otherwise, the same rule initBase applies
        // when the activity is set up.
        if (isInMultiWindowMode) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
        //把状态发出去，供其它无法监听的页面刷新
        Intent intent = new Intent();
        // The action string and the extra name form the contract with receivers registered on
        // LocalBroadcastManager. A receiver reads the new state from the isInMultiWindowMode
        // boolean.
        intent.setAction("onMultiWindowModeChanged");
        intent.putExtra("isInMultiWindowMode", isInMultiWindowMode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK shows the no-new-version toast, and every other
        // result is ignored.
        if (100 == requestCode && RESULT_OK == resultCode) {
            ToastUtils.getInstance().showToast(R.string.t_no_new_version);
        }
    }

    @Override
    public void onUIRefresh(String key, int event, Object object) {

    }

    @Override
    protected void initBase() {
        super.initBase();
        if (AppUtils.isInMultiWindowMode(this)) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
    }

    @Override
    public void initFindViews() {

        mVUITitleSwitcherBar = findViewById(R.id.ui_titlebar);

        // The back arrow simply finishes this activity.
        mVUITitleSwitcherBar
                .setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageSettingActivity.this.finish();
                    }
                }).setTitle(R.string.message_setting, null);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {
        // Turns dark mode on whatever the multi-window state is.
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        mFragment = new MessageSettingFragment();
        // replace removes any fragment already in v_fragment_layout before adding this one.
        getFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, mFragment).commit();
    }

    @Override
    public void runAction(String tag, int requestType, Object object) {

    }


}
