/*
 * Shows the content settings layout under a back-arrow title bar titled content recommend.
 */
package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;

import com.pritenor.video.R;

/**
 * Content settings page (from the settings row "content recommend").
 */
public class ContentSettingActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_setting);
    }

    @Override
    public void initViewsValue() {
        setTitleBar(R.string.content_recommend);
    }
}
