/*
 * Base activity that reports each lifecycle step to page tracking and statistics. On create it
 * registers the page with PageUtils, on resume it marks the page resumed in both PageUtils and
 * UIStatistics, and on pause it ends the statistics page. On destroy it closes dialogs tied to the
 * context, and after a back press it may open a back link carried in the launching intent.
 */
package com.pritenor.video.core.ext;

import android.content.Intent;
import android.os.Bundle;

import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.ext.BaseActivity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public abstract class CoreActivity extends BaseActivity implements PageUtils.IPage {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageUtils.getInstance().onCreatePage(getIntent(), getPageName());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UIStatistics.atActivtyResume(this, getPageName());
        PageUtils.getInstance().onResumePage(getIntent(), getPageName());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UIStatistics.atActivtyPause(this, getPageName());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreDialogUtils.dismiss(mContext);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the back link opens only once the default back
        // handling has started.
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
        // The package is recorded as the referrer only when the link actually opened.
        if (isOpen) {
            PageUtils.getInstance().setAppRef2(getPackageName());
        }
    }
    
    @Override
    public String getCallingAppRef() {
        return PageUtils.getInstance().getAppRef(getIntent());
    }
    
    @Override
    public String getAlias() {
        //子类做实现
        return null;
    }
}
