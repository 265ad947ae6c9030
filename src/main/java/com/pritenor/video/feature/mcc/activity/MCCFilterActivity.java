/*
 * Filter screen for MCC mode that hosts MCCFilterChannelFragment with the intent's "link" extra
 * and counts itself as a duration root while alive.
 */
package com.pritenor.video.feature.mcc.activity;

import android.os.Bundle;

import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.feature.mcc.DurationStatistics;
import com.pritenor.video.feature.mcc.fragment.MCCFilterChannelFragment;
import com.pritenor.video.framework.utils.MiuiUtils;

public class MCCFilterActivity extends CoreOnlineAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcc_filter_activity_layout);
        // Registration succeeds only when no other root is currently held.
        DurationStatistics.registerRootActivity(this.getClass().getName());
    }

    @Override
    public void runAction(String action, int type, Object value) {

    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {

    }

    @Override
    public void initFindViews() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);

        MCCFilterChannelFragment fragment = new MCCFilterChannelFragment();
        Bundle args = new Bundle();
        args.putString("link", getIntent().getStringExtra("link"));
        fragment.setArguments(args);
        // Unlike the feed channel screen, the fragment is added with no tag and the container is
        // not checked first.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public String getPageName() {
        // The fully qualified class name serves as the page name.
        return this.getClass().getName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the root only if it was this class that registered.
        DurationStatistics.unregisterRootActivity(this.getClass().getName());
    }
}
