/*
 * Feed channel screen for MCC mode that hosts MCCFeedChannelFragment with the intent's "link"
 * extra and counts itself as a duration root from creation to destruction.
 */
package com.pritenor.video.feature.mcc.activity;

import android.os.Bundle;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.feature.mcc.DurationStatistics;
import com.pritenor.video.feature.mcc.fragment.MCCFeedChannelFragment;
import com.pritenor.video.framework.utils.MiuiUtils;

public class MCCFeedChannelActivity extends FeedChannelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcc_activity_feedchannel);
        // Registered after the layout is set, and it only takes effect if no other root is already
        // held.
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

        // Dark status bar mode is applied before the early return, so it holds even when no
        // fragment is added.
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        // super.onCreate sets FeedChannelActivity's layout first, which has no fragment_layout.
        if (findViewById(R.id.fragment_layout) == null) {
            return;
        }

        // The fragment gets only the "link" argument, which is null when the intent has no such
        // extra.
        MCCFeedChannelFragment fragment = new MCCFeedChannelFragment();
        Bundle args = new Bundle();
        args.putString("link", getIntent().getStringExtra("link"));
        fragment.setArguments(args);
        // Tagged with the fragment's class name so it can be found by tag, and committed allowing
        // state loss so the add does not throw after state is saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public String getPageName() {
        // Reports no page name for this screen.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the root only if this class is the one that registered.
        DurationStatistics.unregisterRootActivity(this.getClass().getName());
    }
}
