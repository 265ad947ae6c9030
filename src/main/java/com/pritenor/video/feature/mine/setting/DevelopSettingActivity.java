package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * Developer settings screen: hosts DevelopSettingFragment (app version, server switch, ...).
 */
public class DevelopSettingActivity extends CoreOnlineAppCompatActivity {
    private UITitleSwitcherBar mUiTitleSwitcherBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developeroptions);
    }

    @Override
    public void initFindViews() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        mUiTitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
    }

    @Override
    public void initViewsValue() {
        mUiTitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle(R.string.development_setting, null);
        getFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, new DevelopSettingFragment()).commit();
    }

    @Override
    public void initViewsEvent() {
    }

    @Override
    public void onUIRefresh(String action, int what, Object obj) {
    }

    @Override
    public void runAction(String action, int what, Object data) {
    }

    @Override
    public String getPageName() {
        return null;
    }
}
