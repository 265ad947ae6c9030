/*
 * Hosts the small-video author page. A config switch picks the web-based or the native author
 * fragment. The author's user id and optional home page are read from the launching intent and
 * passed as arguments to that fragment, which is added to the wrapper layout. onStart and onStop
 * bracket the activity's visible time with author-page start and end reports.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class SmallVideoAuthorPageActivity extends CoreOnlineFragmentActivity {
    private final String TAG = "SmallVideoAuthorPageActivity";
    @Override
    public String getPageName() {
        return TAG;
    }
    @Override
    protected void initBase() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_video_author_page_wrapper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the end report in onStop, so each visible stretch of the activity produces
        // one start report and one end report.
        SmallVideoStatics.reportAuthorPageStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SmallVideoStatics.reportAuthorPageEnd();
    }

    @Override
    public void initFindViews() {
        MiuiUtils.setStatusBarDarkMode(this,true);
        CoreFragment fragment;
        // Both fragment types get the same arguments below, so the switch only changes how the
        // page is rendered.
        if(SmallVideoConfig.useH5AuthorPage()){
            fragment = new SmallVideoAuthorPageH5Fragment();
        }else{
            fragment = new SmallVideoAuthorPageFragment();
        }
        String userId = getIntent().getStringExtra("user_id");
        // If the "user_id" extra is empty, the id is taken from the "user_id" parameter that
        // LinkEntity parses from the "link" extra, so both launch forms work.
        if (TextUtils.isEmpty(userId)) {
            String link = getIntent().getStringExtra("link");
            LinkEntity linkEntity = new LinkEntity(link);
            userId = linkEntity.getParams("user_id");
        }

        Bundle bundle = new Bundle();
        String homePage = getIntent().getStringExtra("home_page");
        // home_page is put in the arguments only when it is non-empty; when present, the H5
        // fragment loads that address directly instead of waiting for user info.
        if(!TxtUtils.isEmpty(homePage)){
            bundle.putString("home_page",homePage);
        }

        bundle.putString("user_id",userId);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw when it runs after the activity's state was
        // saved, but then this add may not survive a restore.
        getSupportFragmentManager().beginTransaction().add(R.id.wrapper,fragment).commitAllowingStateLoss();
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public void initViewsEvent() {
    }

    @Override
    public void onUIRefresh(String action, int code, Object data) {
    }

    @Override
    public void runAction(String action, int code, Object data) {
    }
}
