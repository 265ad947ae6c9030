/*
 * Hosts a FeedChannelFragment in v_fragment_layout, passing it the launching intent's extras as
 * its arguments. runAction, onUIRefresh and initViewsEvent do nothing here.
 */
package com.pritenor.video.core.feature.feed;

import android.content.Intent;
import android.os.Bundle;

import com.pritenor.video.core.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.utils.MiuiUtils;

/**
 * FeedChannel
 */
public class FeedChannelActivity extends CoreOnlineAppCompatActivity {

    /**
     * Created in initViewsValue and stopped in onDestroy.
     */
    private FeedData mData;

    private FeedChannelFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_feed_channel);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UITracker.traceClean(this);
        // Only the stored intent and the page trace change here; the fragment keeps the arguments
        // it already had.
        setIntent(intent);
        UITracker.tracePage(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mData != null) {
            mData.stopData();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first leaves an inline video's full screen, as the channel page does.
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        UITracker.traceClean(this);
    }

    /**
     * 将FindView方法独立出来
     */
    @Override
    public void initFindViews() {
        // initViewsValue calls setArguments on this fragment, so it must be built first.
        mFragment = new FeedChannelFragment();
    }

    /**
     * 将赋值方法独立出来，如listview.setAdapter 或者 设置Textview显示内容
     */
    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        if (mData == null) {
            mData = new FeedData(mContext, this, getIntent());
        }
        if (getIntent() != null){
            // Without an intent, the fragment's arguments are left unset.
            mFragment.setArguments(getIntent().getExtras());
        }
        this.runFragment(R.id.v_fragment_layout, mFragment, 1, false);
    }

    /**
     * 将赋值事件独立出来，如listview.setOnScrollListener
     */
    @Override
    public void initViewsEvent() {

    }


    @Override
    public void runAction(String strAction, int iTag, Object objData) {

    }

    @Override
    public void onUIRefresh(String strAction, final int iTag, final Object objData) {

    }

    @Override
    public String getPageName() {
        return "FeedChannelV2";
    }
}
