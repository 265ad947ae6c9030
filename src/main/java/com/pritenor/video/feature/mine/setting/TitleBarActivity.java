/*
 * Provides the title-bar setup shared by the settings screens. A subclass calls
 * super.initFindViews to find the bar, then setTitleBar in initViewsValue. It also supplies empty
 * defaults for the event, refresh and action callbacks.
 */
package com.pritenor.video.feature.mine.setting;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * A settings-side screen under the title bar ui_titlebar, whose back arrow closes it.
 */
public abstract class TitleBarActivity extends CoreOnlineAppCompatActivity {
    protected UITitleSwitcherBar vUITitleBar;

    @Override
    public void initFindViews() {
        vUITitleBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
    }

    protected void setTitleBar(int titleId) {
        // The back arrow calls finish directly, so it skips any onBackPressed override in a
        // subclass.
        vUITitleBar.setImgLeft(R.drawable.selector_back_gray, null, view -> finish()).setTitle(titleId, null);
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
        // These screens report no page name unless a subclass overrides this.
        return null;
    }
}
