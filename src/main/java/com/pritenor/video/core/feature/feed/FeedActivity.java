/*
 * Shows one channel's feed in a pull-to-refresh recycler list, with the data work delegated to
 * FeedData. Lifecycle callbacks, clicks and list gestures call runAction with string keys, and
 * runAction starts loading on mData. Results return through onUIRefresh, which switches between
 * the loading, error and main views, applies the channel's colors to the status bar, main bar and
 * list, and hands the channel entity to the recycler view. onStart, onStop and onUIRefresh use the
 * views set in initFindViews, and the list actions use mData, which initViewsValue creates.
 */
package com.pritenor.video.core.feature.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIMainBar;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * Feed
 */
public class FeedActivity extends CoreOnlineAppCompatActivity {

    /**
     * This is a plain view sized to the status bar height in initViewsValue and tinted with the
     * channel background color when a list arrives.
     */
    private View vStatusBarView;
    private UIMainBar vUIMainBar;
    private UIRecyclerView vUIRecyclerView;

    private UIViewSwitcher mViewSwitcher;
    /**
     * Created once in initViewsValue. The FEED_LIST and FEED_LIST_MORE actions dereference it
     * without a null check.
     */
    private FeedData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_feed);

        View vMainView = findViewById(R.id.v_feed_root);
        mViewSwitcher = new UIViewSwitcher(FeedActivity.this, vMainView);
        // The loading view stays up until the first list result reaches onUIRefresh.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        // Tapping the error view repeats the full initial load through mErrorClicked.
        mViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, mErrorClicked);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UITracker.traceClean(this);
        // The new intent must be stored before the reload, because KEY_INIT_DATA restarts mData
        // with getIntent().
        setIntent(intent);
        UITracker.tracePage(this);
        runAction("com.pritenor.video.KEY_INIT_DATA", 0, null);
        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the list that the page became visible; onStop sends the matching hide key.
        vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mData != null) {
            // Stops FeedData's work when the activity goes away.
            mData.stopData();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UITracker.traceClean(this);
    }

    /**
     * Retry handler for the list-end loading bar, passed in setListLoadingBarState; it requests
     * the next page again.
     */
    private View.OnClickListener eventRetryLoad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vUIRecyclerView.showListLoadingBar();
            runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
        }
    };

    View.OnClickListener mErrorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
            runAction("com.pritenor.video.KEY_INIT_DATA", 0, null);
            runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
        }
    };

    /**
     * 将FindView方法独立出来
     */
    @Override
    public void initFindViews() {
        vStatusBarView = findViewById(R.id.statue_bar_view);
        vUIMainBar = (UIMainBar) findViewById(R.id.ui_mainbar);
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        vUIMainBar.setLeftIcon(R.drawable.selector_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedActivity.this.onBackPressed();
            }
        });

        vUIMainBar.setRightIcon(R.drawable.ic_searchbar_find_black, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search with "Feed" as the source page and records that a search started.
                CUtils.getInstance().openHostLink(mContext, "Search", null, "Feed", 0);
                CReport.reportSearchStart(2);
            }
        });
    }

    /**
     * 将赋值方法独立出来，如listview.setAdapter 或者 设置Textview显示内容
     */
    @Override
    public void initViewsValue() {
        ViewGroup.LayoutParams lp = vStatusBarView.getLayoutParams();
        // The spacer height is set to the device's status bar height so content starts below it.
        lp.height = DeviceUtils.getInstance().getStatusBarHeight(this);
        vStatusBarView.setLayoutParams(lp);

        MiuiUtils.setStatusBarDarkMode(mContext, true);
        // An existing mData is kept if this runs again.
        if (mData == null) {
            mData = new FeedData(mContext, this, getIntent());
        }
        vUIRecyclerView.setUIFactory(new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context activity, int viewType, ViewGroup vParent, int index) {
                // Only view type 0, the loading bar card, is built here; this listener returns
                // null for every other type.
                switch (viewType) {
                    // loading bar
                    case 0: {
                        UICardLoadingBar ui = new UICardLoadingBar(activity, vParent, index);
                        ui.setUIClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Progress shows at once, before the next-page request is issued.
                                ui.showProgress();
                                runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
                            }
                        });
                        return ui;
                    }
                    default:
                        return null;
                }
            }
        }));
        // INIT_DATA runs first so that initChannelEntity has set up the channel before FEED_LIST
        // reads getChannelEntity.
        runAction("com.pritenor.video.KEY_INIT_DATA", 0, null);
        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
    }

    /**
     * 将赋值事件独立出来，如listview.setOnScrollListener
     */
    @Override
    public void initViewsEvent() {
        vUIRecyclerView.getUIRecyclerListView()
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // Pulling down reloads the first page. Pulling up, or reaching the last
                        // item, fetches the next page.
                        runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
                    }
                });
        vUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
            }
        });
    }

    @Override
    public void runAction(String strAction, int iTag, Object objData) {
        if ("com.pritenor.video.KEY_INIT_DATA".equals(strAction)) {
            if (mData != null) {
                mData.startData(getIntent());
                mData.initChannelEntity();
            }
            if (vUIMainBar != null) {
                // The title comes from the link's "title" parameter, with "" passed as the
                // fallback.
                vUIMainBar.setTitle(TxtUtils.isEmpty(mData.getLinkEntity().getParams("title"), ""), R.color.c_3);
            }
        } else if ("com.pritenor.video.KEY_FEED_LIST".equals(strAction)) {
            mData.runFeedList(mData.getChannelEntity());
        } else if ("com.pritenor.video.KEY_FEED_LIST_MORE".equals(strAction)) {
            mData.runFeedListMore(mData.getChannelEntity());
        } else if ("com.pritenor.video.KEY_STATUSBAR_BG_COLOR".equals(strAction)) {

        }
    }

    @Override
    public void onUIRefresh(String strAction, final int iTag, final Object objData) {
        // Results that arrive after the activity is destroyed are dropped.
        if (this.mContext == null || isDestroy()) {
            return;
        }
        if ("com.pritenor.video.KEY_FEED_LIST".equals(strAction) || "com.pritenor.video.KEY_FEED_LIST_MORE".equals(strAction)) {
            if (vUIRecyclerView != null) {
                if (objData != null) {
                    ChannelEntity ce = (ChannelEntity) objData;
                    // An empty list counts as a failure: the error view shows and the list is not
                    // updated.
                    if (ce.getList().size() == 0) {
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
                        return;
                    } else {
                        if (ce.getBaseStyleEntity() != null) {
                            if (ce.getBaseStyleEntity().getColorEntity() != null) {
                                // The same background color tints the status bar, the main bar and
                                // the loading bar, and the icons and title switch to white
                                // variants. Color.parseColor throws IllegalArgumentException on a
                                // malformed color string.
                                vStatusBarView.setBackgroundColor(Color.parseColor(ce.getBaseStyleEntity().getColorEntity().getBgColor()));
                                // 顶部mainbar颜色与搜索icon
                                vUIMainBar.setBackgroundColor(Color.parseColor(ce.getBaseStyleEntity().getColorEntity().getBgColor()));
                                vUIMainBar.setLeftIconImage(R.drawable.selector_back_white);
                                vUIMainBar.setRightIconImage(R.drawable.ic_searchbar_find_white);
                                vUIMainBar.setTitleColor(getResources().getColor(R.color.c_white));
                                vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_CHANGE_LOADING_BG", iTag,
                                        Color.parseColor(ce.getBaseStyleEntity().getColorEntity().getBgColor()));
                            }
                            if (!TextUtils.isEmpty(ce.getBaseStyleEntity().getPageBackgroundColor())) {
                                vUIRecyclerView.setBackgroundColor(Color.parseColor(ce.getBaseStyleEntity().getPageBackgroundColor()));
                            }
                        }
                    }
                } else {
                    mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
                    return;
                }

                // This is reached only with a non-empty list, since the null and empty cases
                // returned above.
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);

                // The list is filled from mData's channel entity, not from objData.
                vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mData.getChannelEntity());

                // Only a first-page load scrolls to the top and re-sends the show event; a
                // load-more keeps the scroll position.
                if ("com.pritenor.video.KEY_FEED_LIST".equals(strAction)) {
                    vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_SCROLL_TO_TOP_FEED", 0, null);
                    vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                }

                // The list-end loading bar state is derived from the channel entity, with
                // eventRetryLoad as its retry action.
                vUIRecyclerView.setListLoadingBarState(mData.getChannelEntity(), eventRetryLoad);
            }
        } else if ("com.pritenor.video.KEY_SCROLL_TO_TOP".equals(strAction)) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_SCROLL_TO_TOP", 0, null);
        } else if ("com.pritenor.video.KEY_DELETE_ITEM".equals(strAction) && vUIRecyclerView != null) {
            if (objData != null && EntityUtils.isNotNull(mData.getChannelEntity())
                    && EntityUtils.isNotEmpty(mData.getChannelEntity().getList())) {
                // indexOf matches by equals. An item not in the list gives -1 and is ignored;
                // otherwise its position is passed as iTag.
                int idx = mData.getChannelEntity().getList().indexOf(objData);
                if (idx >= 0) {
                    vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", idx, null);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // Name under which this page is reported.
        return "FeedV2";
    }
}
