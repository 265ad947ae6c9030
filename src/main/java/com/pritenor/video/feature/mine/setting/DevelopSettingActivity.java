/*
 * Shows the developer settings under a back-arrow title bar, with DevelopSettingFragment placed
 * into the layout's fragment container.
 */
package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;

import com.pritenor.video.R;
import com.pritenor.video.framework.utils.MiuiUtils;

/**
 * Developer settings screen: hosts DevelopSettingFragment (app version, server switch, ...).
 */
public class DevelopSettingActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developeroptions);
    }

    @Override
    public void initFindViews() {
        // The dark status bar mode is set before the base class looks up the title bar.
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        super.initFindViews();
    }

    @Override
    public void initViewsValue() {
        setTitleBar(R.string.development_setting);
        // This uses the platform fragment manager, not the support one, so DevelopSettingFragment
        // is a platform fragment.
        getFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, new DevelopSettingFragment()).commit();
    }
}
