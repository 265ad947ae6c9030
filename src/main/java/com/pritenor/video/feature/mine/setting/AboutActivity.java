/*
 * Shows the app name and version under a back-arrow title bar.
 */
package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.internal.AppConfig;

/**
 * About page (link About): the app name and its version.
 */
public class AboutActivity extends TitleBarActivity {
    private TextView vVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initFindViews() {
        // The super call finds the title bar that setTitleBar uses in initViewsValue.
        super.initFindViews();
        vVersion = (TextView) findViewById(R.id.v_about_version);
    }

    @Override
    public void initViewsValue() {
        setTitleBar(R.string.about_title);
        // The text is the app name, a space and AppConfig.VersionName.
        vVersion.setText(getString(R.string.app_name) + " " + AppConfig.VersionName);
    }
}
