package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * About page (link About): the app name and its version.
 */
public class AboutActivity extends CoreOnlineAppCompatActivity {
    private UITitleSwitcherBar vUITitleBar;
    private TextView vVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initFindViews() {
        vUITitleBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vVersion = (TextView) findViewById(R.id.v_about_version);
    }

    @Override
    public void initViewsValue() {
        vUITitleBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle(R.string.about_title, null);
        vVersion.setText(getString(R.string.app_name) + " " + AppConfig.VersionName);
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
