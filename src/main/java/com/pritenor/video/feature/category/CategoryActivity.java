/*
 * Shows a category grid screen. The activity binds a title bar with a back button and a list, then
 * creates a CategoryData that performs the network request, and lays the returned cards out four
 * per row. Loading starts from initViewsValue through runAction. CategoryData reports back through
 * onUIRefresh, which either fills the adapter or shows a retry view whose click repeats the same
 * request.
 */
package com.pritenor.video.feature.category;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

public class CategoryActivity extends CoreOnlineAppCompatActivity {

    private UIRecyclerView vUIRecyclerView;
    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private UIRecyclerListView mUIRecyclerListView;

    /**
     * Span count for the GridLayoutManager. With default span sizes, 10 cards fill rows of 4, 4
     * and 2.
     */
    private static final int ITEM_COUNT = 4;
    private UIRecyclerAdapter mAdapter;
    private CategoryData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
    }

    @Override
    public void initFindViews() {
        mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recycler_view);
        mUIRecyclerListView = (UIRecyclerListView) findViewById(R.id.ui_recycler_listview);
        mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.v_category, null);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);

        // mData is created here, once, and runAction depends on it, so runAction must not run
        // before this method.
        if (mData == null) {
            mData = new CategoryData(mContext, this, getIntent());
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, ITEM_COUNT);
        mAdapter = new UIRecyclerAdapter(mContext, new UIFactory());

        // Pull-to-refresh is turned off, so the list is only reloaded through the retry click.
        mUIRecyclerListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mUIRecyclerListView.getRefreshableView().setLayoutManager(gridLayoutManager);
        mUIRecyclerListView.getRefreshableView().setAdapter(mAdapter);
        mUIRecyclerListView.getRefreshableView().setItemAnimator(new DefaultItemAnimator());

        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String key, int value1, Object value2) {
        if ("com.pritenor.video.KEY_FEED_LIST".equals(key)) {
            mData.runCategory();
        }
    }

    @Override
    public void onUIRefresh(String key, int flag, Object object) {
        vUIRecyclerView.hideLoadingView();
        if (mContext == null || isDestroy()) {
            return;
        }

        if ("com.pritenor.video.KEY_FEED_LIST".equals(key) || "com.pritenor.video.KEY_FEED_LIST_MORE".equals(key)) {
            // An empty result is handled like a failure. CategoryData keeps a non-null entity but
            // leaves its list unchanged when a call fails, so a failed first load reaches this
            // branch. The data retry view is shown when a network is connected, and the network
            // retry view otherwise.
            if (mData.getCategoryEntity() == null || mData.getCategoryEntity().getList().size() == 0) {
                // retry and loading
                if (NetworkUtils.isNetworkConnected(this)) {
                    vUIRecyclerView.showDataRetry(mOnClickListener);
                } else {
                    vUIRecyclerView.showNetWrokRetry(mOnClickListener);
                }
                return;
            }

            vUIRecyclerView.hideLoadingView();
            // Before this callback runs, CategoryData has cleared the entity's list and refilled
            // it from the latest response, so the adapter gets the complete current set of cards.
            mAdapter.setData(mData.getCategoryEntity().getList());
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }
    }

    /**
     * Shared by both retry views: it switches to the loading state and repeats the KEY_FEED_LIST
     * request, whose result comes back through onUIRefresh.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vUIRecyclerView.showLoading();
            runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
        }
    };

    @Override
    public String getPageName() {
        return "分类页面V2";
    }
}
