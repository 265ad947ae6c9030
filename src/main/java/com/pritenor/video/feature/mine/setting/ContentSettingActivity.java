package com.pritenor.video.feature.mine.setting;

import android.os.Bundle;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * Content settings page (from the settings row "content recommend").
 */
public class ContentSettingActivity extends CoreOnlineAppCompatActivity {
    private UITitleSwitcherBar vUITitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_setting);
    }

    @Override
    public void initFindViews() {
        vUITitleBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
    }

    @Override
    public void initViewsValue() {
        vUITitleBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle(R.string.content_recommend, null);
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
