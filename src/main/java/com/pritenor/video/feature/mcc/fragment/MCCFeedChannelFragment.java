/*
 * Hosts a tabbed feed screen: a ViewPager of per-channel child fragments, driven by a channel list
 * that a FeedData object loads. Most work runs through string-keyed actions. runAction issues
 * requests such as loading channels or feeds, switching pages, showing float layers, colouring the
 * status bar and timing page reports. onUIRefresh receives data results and builds or refreshes
 * the child fragments. Children are created once and kept in the index-keyed mViews array;
 * mLastPage records the settled page and is shared by the page listener, refresh paths and tab
 * reports. Views must be found before initViewsValue wires the adapter and requests the channel
 * list.
 */
package com.pritenor.video.feature.mcc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.feed.FeedData;
import com.pritenor.video.core.feature.feed.FeedListFragment;
import com.pritenor.video.core.feature.h5.H5Fragment;
import com.pritenor.video.core.feature.h5.TestFragment;
import com.pritenor.video.core.feature.subscribe.SubscribeChannelFragment;
import com.pritenor.video.core.ui.SubscribeGuideWindow;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIPopupRefresh;
import com.pritenor.video.core.ui.UIStatusBar;
import com.pritenor.video.core.utils.CoreLayerUtils;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.ext.BaseData;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IDataFactory;
import com.pritenor.video.framework.impl.IDestoryListener;
import com.pritenor.video.framework.impl.IFragmentFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIViewPager;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * Serves as its own data factory (createData), child fragment factory (createFragment) and
 * ViewSwitcher view factory (makeView).
 */
public class MCCFeedChannelFragment extends CoreFragment implements IDataFactory, IFragmentFactory, ViewSwitcher.ViewFactory {

    /**
     * Static, so it is shared by every instance: showVersionUpdateDialog clears it on its first
     * dispatch, and onDestroy sets it back to true so a later instance can trigger the update
     * check again.
     */
    public static boolean isNeedUpdateDialogShown = true;

    protected UIViewPager vUIViewPager;
    protected TabPageIndicator vIndicator;
    protected RelativeLayout vChannelLayout;
    protected UILoadingView vUILoadingView;
    protected UIStatusBar vUIStatusBar;
    protected ImageView mBackView;
    protected FeedData mData;
    private UIPopupRefresh vUIPopup;


    private static final int CHANNEL_GUIDE_SHOW_DURATION = 6000;
    private static final long CHANNEL_GUIDE_ANIMATION_SHOW_OFFSET = 200;
    private static final int ACTION_HIDE_CHANNEL_GUIDE = 2;
    private boolean isChannelColorModeDark = true;//当前是否为深色模式
    /**
     * The touch listener sets this on ACTION_MOVE and clears it on ACTION_UP or ACTION_CANCEL.
     * onPageScrolled copies it into isChannelChangedByScroll, which traceTabFragment reports as
     * change type "2" for a swipe and "1" otherwise.
     */
    private boolean isViewPagerTouchMoved = false;//ViewPager是否移动了
    private boolean isChannelChangedByScroll = false;//内容区域滑动触发Tab切换

    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Child fragments keyed by channel index. The array is filled only while empty, so every
     * lookup by index checks the position against size() first.
     */
    private SparseArray<BaseFragment> mViews;
    private int mDefaultBgColor;
    private int mDefaultBgRes;
    /**
     * Read only by KEY_CHANNEL_ALPHA: a value above 98 paints the status bar with the current
     * colour at that alpha, and anything else makes it transparent.
     */
    private int mChannelColorAlpha;
    /**
     * Page the pager last settled on, updated at SCROLL_STATE_IDLE or by default-channel locating.
     * mCurSelectedPageIndex serves duration reporting and changes earlier, in onPageSelected.
     */
    private int mLastPage;
    /**
     * Previously settled page; VIEWPAGE_PAGE_CHANGED tells it to hide its UI when the new page is
     * shown.
     */
    private int mHideUIPage;
    /**
     * Background colour chosen by setAppBgColor; null or empty means the default colour and
     * background resource apply.
     */
    private String mLastAppBgColor;
    private String mLastAppBgUrl;
    private int mCurSelectedPageIndex = 0;  //当前选中tab下标

    /**
     * Removes itself after firing, so the coin bar request runs once per registration;
     * KEY_LAYER_SHOW registers it again each time a layer is requested.
     */
    LayerUtils.ILayerShowEndListener mLayerShowEndListener = new LayerUtils.ILayerShowEndListener() {
        @Override
        public void onLayerShowEnd() {
            runAction("com.pritenor.video.KEY_SHOW_COIN_BAR", 0, null);
            LayerUtils.getInstance().removeLayerShowEndListener(this);
        }
    };

    /**
     * Attached through the indicator. onPageSelected runs as soon as a target page is chosen,
     * while onPageScrollStateChanged waits for idle, so feed loading and layer showing happen only
     * after a swipe settles.
     */
    private ViewPager.OnPageChangeListener eventOnPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isViewPagerTouchMoved) {
                isChannelChangedByScroll = true;
            } else {
                isChannelChangedByScroll = false;    //由顶部手动点击切换，需要重置
            }
        }

        public void onPageSelected(int position) {
            // The float layer is hidden only when leaving the settled page; selecting the page
            // already settled keeps it.
            if (mLastPage != position) {
                runAction("com.pritenor.video.KEY_LAYER_HIDE", 0, null);
            }
            runAction("com.pritenor.video.KEY_APP_BG_COLOR", position, null);
            traceTabFragment(position);
        }

        public void onPageScrollStateChanged(int state) {
            // For example, a swipe from page 0 to 1 reaches idle with current item 1: mHideUIPage
            // becomes 0 and mLastPage becomes 1, then VIEWPAGE_PAGE_CHANGED hides page 0 and shows
            // page 1. mLastPage must change before that call, because the handler compares what
            // with mLastPage.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int position = vUIViewPager.getCurrentItem();
                if (mLastPage != position) {
                    mHideUIPage = mLastPage;
                    mLastPage = position;
                    runAction("com.pritenor.video.VIEWPAGE_PAGE_CHANGED", mLastPage, null);
                    runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
                }
            }
        }
    };
    private View.OnClickListener eRefreshList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runAction("com.pritenor.video.KEY_CHANNEL_REFRESH", 0, null);
        }
    };
    /**
     * Registered by KEY_LAYER_SHOW while a splash ad is showing, so the layer request is repeated
     * after dismissal; onDestroyView unregisters it.
     */
    private SplashFetcher.OnSplashDismissListener eDismiss = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            //广告消失后再显示浮标
            runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
        }

        @Override
        public void onClick() {
        }
    };


    @Override
    public String getPageName() {
        // The tag is part of the name, so instances hosted under different tags report separately.
        return "FeedChannelFragmentV2-" + getTag();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment skips foreground work here; onHiddenChanged runs it once the fragment
        // is shown. onStop mirrors this for background.
        if (isHidden()) return;
        foreground();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isHidden()) return;
        background();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            background();
        else {
            // Requests the channels again when the fragment reappears with an empty list, for
            // example after an earlier load failed.
            if (mData != null && mData.isChannelListEmpty()) {
                runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
            }
            foreground();
        }

        //切换到当前页或者后台的时候 对当前的fragment进行可见不可见的通知
        if (vUIViewPager.getChildCount() > 0) {
            Fragment fragment = mPagerAdapter.getItem(vUIViewPager.getCurrentItem());
            if (fragment != null)
                fragment.setUserVisibleHint(!hidden);
        }
    }

    /**
     * Shows the current child's UI, restores status-bar alpha, recomputes the background for the
     * current page (-1 when there is no pager), then starts duration reporting.
     */
    private void foreground() {
        runAction("com.pritenor.video.KEY_UI_SHOW", 0, null);
        runAction("com.pritenor.video.KEY_CHANNEL_ALPHA", 0, null);
        runAction("com.pritenor.video.KEY_APP_BG_COLOR", vUIViewPager == null ? -1 : vUIViewPager.getCurrentItem(), null);
        runAction("com.pritenor.video.ACTION_PAGE_START", 0, null);
    }

    /**
     * Hides the current child's UI, dismisses the float layer unless a splash is showing, ends
     * duration reporting and leaves the status bar transparent.
     */
    private void background() {
        runAction("com.pritenor.video.KEY_UI_HIDE", 0, null);
        runAction("com.pritenor.video.KEY_LAYER_HIDE", 0, null);
        runAction("com.pritenor.video.ACTION_PAGE_END", 0, null);


        if (vUIStatusBar != null) {
            vUIStatusBar.setStatusBarBgAlpha(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending splash dismissal from calling into this fragment after its view is gone;
        // it also removes the TimerUtils periodic timer keyed 5.
        SplashFetcher.unRegisterOnSplashDismissListener(eDismiss);
        TimerUtils.getInstance().removePeriodTimer(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mData != null) {
            // Stops the data object's work before the fragment goes away.
            mData.stopData();
        }
        isNeedUpdateDialogShown = true;
        LayerUtils.getInstance().removeLayerShowEndListener(mLayerShowEndListener);
    }

    @Override
    public void initFindViews() {
        vChannelLayout = (RelativeLayout) findViewById(R.id.v_channel_layout);
        mBackView = (ImageView) findViewById(R.id.back_button);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button finishes the whole host activity, not just this fragment.
                MCCFeedChannelFragment.this.getActivity().finish();
            }
        });
        vIndicator = (TabPageIndicator) findViewById(R.id.v_indicator);
        vIndicator.enablePaddingInTabView(false);
        vUIViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
        vUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        // The status bar belongs to the host activity, so this cast requires the host to be a
        // CoreAppCompatActivity.
        vUIStatusBar = ((CoreAppCompatActivity) getActivity()).getStatusBar();

        // Pads the loading overlay by the status-bar height so its content starts below the bar.
        int statusBarTop = DeviceUtils.getInstance().getStatusBarHeight(mContext);//增加顶部遮罩的padding
        vUILoadingView.setPadding(0, statusBarTop, 0, 0);
    }

    @Override
    public void initViewsValue() {
        // The data object, mViews and the adapter are created only when null, so a recreated view
        // reuses the existing children and loaded channels.
        if (mData == null) {
            mData = (FeedData) createData(getContext(), this, null);
        }
        // The "link" argument seeds the data's link entity. Without arguments, the
        // KEY_CHANNEL_LIST branch of runAction never matches, so no channels load.
        if (getArguments() != null)
            mData.initEntity(getArguments().getString("link"), getCallingAppRef());
        if (mViews == null) mViews = new SparseArray<>();
        if (mPagerAdapter == null) {
            mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        }

        //统计代码
        vUIViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                reportPageDurationOnTabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vUIViewPager.setAdapter(mPagerAdapter);
        vIndicator.setViewPager(vUIViewPager);
        // Once the indicator is bound to the pager, page events reach eventOnPageChange through
        // this listener.
        vIndicator.setOnPageChangeListener(eventOnPageChange);
        //初始化颜色
        mDefaultBgColor = getResources().getColor(R.color.c_white);
        // A "Live" tag clears the layout background. An untagged instance clears it when its link
        // host is Channel or Feed. Any other tag keeps the layout's own background.
        if ((getTag()) != null) {
            if ("Live".equals(getTag()))
                vChannelLayout.setBackground(null);
        } else {
            if (EntityUtils.isNotNull(mData.getLinkEntity())) {
                if ("Channel".equals(mData.getLinkEntity().getHost())
                        || "Feed".equals(mData.getLinkEntity().getHost())
                        ) {
                    mDefaultBgColor = getResources().getColor(R.color.c_white);
                    vChannelLayout.setBackground(null);
                }
            }
        }

        // Starts the channel load last, after the adapter and listeners are in place for the
        // result.
        runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
    }

    //tab初次加载成功，统计当前页面
    private void onPageInitial() {
        long currentTimeStamp = System.currentTimeMillis();
        FReport.reportPageDurationStart(getPageDurationName(getPageTitle()), currentTimeStamp);
    }

    private String getPageTitle() {
        // An index at or past the adapter count yields an empty title; for example, count 0 with
        // index 0 returns "".
        if (mCurSelectedPageIndex < mPagerAdapter.getCount()) {
            return mPagerAdapter.getPageTitle(mCurSelectedPageIndex).toString();
        } else {
            return "";
        }
    }

    /**
     * Only the Main and Hot tags report on foreground and background; tab-change reporting runs
     * for any tag and uses the default prefix.
     */
    private boolean checkPageNeedReport() {
        return "Main".equals(getTag()) || "Hot".equals(getTag());
    }

    /**
     * For example, tag "Hot" with tab "Music" gives "feed_tab_hot_Music", and an empty tab name
     * gives just "feed_tab_hot_".
     */
    private String getPageDurationName(String tabName) {
        String pageDuration = "";
        if ("Hot".equals(getTag())) {
            pageDuration = "feed_tab_hot_";
        } else if ("Main".equals(getTag())) {
            pageDuration = "feed_tab_main_";
        } else {
            pageDuration = "feed_tab_default_";
        }

        if (TextUtils.isEmpty(tabName)) {
            return pageDuration;
        } else {
            return pageDuration.concat(tabName);
        }
    }

    //tab切换时统计页面
    private void reportPageDurationOnTabChange(int index) {
        long currentTimeStamp = System.currentTimeMillis();
        // Moving from tab 0 to 2 ends the report under tab 0's title, stores 2, then starts one
        // under tab 2's title with the same timestamp, so the intervals meet. When the index is
        // unchanged, only a new start is sent.
        if (mCurSelectedPageIndex >= 0 && index != mCurSelectedPageIndex) {
            String lastTabName = getPageTitle();
            if (!TextUtils.isEmpty(lastTabName)) {
                FReport.reportPageDurationEnd(getPageDurationName(lastTabName), currentTimeStamp);
            }
        }
        mCurSelectedPageIndex = index;
        String tabName = getPageTitle();
        FReport.reportPageDurationStart(getPageDurationName(tabName), currentTimeStamp);
    }

    /**
     * 设定页面位置
     */
    private void setCurrentPage() {
        // The activity link's "id" parameter is used as a tab index. It is valid from 0 to
        // mViews.size()-1; for example, "2" with four children selects the third tab and skips
        // default-channel locating and onPageInitial. A non-numeric value is caught and falls
        // through to the default path.
        if (getActivity() != null && getActivity().getIntent() != null && null != getActivity().getIntent().getExtras()) {
            LinkEntity linkEntity = CEntitys.getLinkEntity(getActivity().getIntent());
            if (linkEntity != null) {
                String posIdx = linkEntity.getParams("id");
                if (!TxtUtils.isEmpty(posIdx)) {
                    try {
                        int idx = Integer.parseInt(posIdx);
                        if (idx >= 0 && mViews.size() - 1 >= idx) {
                            vUIViewPager.setCurrentItem(idx);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        checkAndLocateDefaultChannel();
        onPageInitial();
    }


    @Override
    public void initViewsEvent() {
        // Tapping the settled tab again records the tab and asks its child to scroll-refresh,
        // throttled by EventUtils.isTimeInterval(1000).
        vIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int position) {
                if (position == mLastPage && mLastPage >= 0 && mLastPage < mViews.size()) {
                    if (!EventUtils.isTimeInterval(1000)) {
                        traceTabFragment(position);
                        mViews.get(mLastPage).onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
                    }
                }
            }
        });

        // Returns false so the pager still handles every touch; the listener only records whether
        // the finger moved.
        vUIViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        isViewPagerTouchMoved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isViewPagerTouchMoved = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isViewPagerTouchMoved = false;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Dispatches on the action string. Several branches also need a condition such as arguments,
     * an extra of a given type, isAdded or a pager; an action whose condition fails matches no
     * other branch and is ignored.
     */
    @Override
    public void runAction(String action, int what, Object extra) {
        //更新界面的列表，根据数据的列表
        if ("com.pritenor.video.KEY_CHANNEL_LIST".equals(action) && null != getArguments()) {
            // With no channels yet, shows loading and requests them, and the result arrives in
            // onUIRefresh. With channels already present, it rebuilds the UI straight away.
            if (mData.isChannelListEmpty()) {
                vUILoadingView.showLoading();
                mData.initChannelListEntity(getArguments().getString("link"));
                mData.runChannelList();
            } else {
                vUILoadingView.hideAll();
                onUIRefresh(action, 0, false);
            }
        } else if ("com.pritenor.video.KEY_FEED_LIST".equals(action) && extra instanceof ChannelEntity) {
            mData.runFeedList((ChannelEntity) extra, false);
        } else if ("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH".equals(action) && extra instanceof ChannelEntity) {
            ChannelEntity channelEntity = (ChannelEntity) extra;
            mData.runFeedList(channelEntity, true);
        } else if (("com.pritenor.video.LISTVIEW_PULL_UP_TO_REFRESH".equals(action) || "com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE".equals(action)) && extra instanceof ChannelEntity) {
            mData.runFeedListMore((ChannelEntity) extra);
        } else if ("com.pritenor.video.VIEWPAGE_PAGE_CHANGED".equals(action) && EntityUtils.isNotEmpty(mData.getChannelListEntity().getList(), what)) {
            ChannelEntity entity = mData.getChannelListEntity().getList().get(what);
            mData.getChannelListEntity().setCurrentIndex(what);
            if (EntityUtils.isNotNull(entity)) {
                PageInfoUtils.setChannel(entity.getId());
                if (EntityUtils.isEmpty(entity.getList())) {
                    mData.runFeedList(entity);
                } else {
                    if (what == mLastPage) {
                        if (mHideUIPage >= 0 && mHideUIPage < mViews.size())
                            mViews.get(mHideUIPage).onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
                        if (what >= 0 && what < mViews.size())
                            mViews.get(what).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                    }
                }
            }
        } else if ("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE".equals(action) && isAdded()) {


        } else if ("com.pritenor.video.KEY_APP_BG_COLOR".equals(action) && isAdded()) {
            //统一在此处理 切换bg
            ChannelEntity channelEntity = mData.getChannelEntity(what);
            if (EntityUtils.isNotNull(channelEntity)) {
                if (!setAppBgColor(channelEntity.getFeedColorItem()))
                    setAppBgColor(channelEntity.getColorItem());

                if (vUIViewPager != null)
                    LogUtils.d("xxx", "KEY_APP_BG_COLOR", "mLastAppBgColor=" + mLastAppBgColor + "  what=" + what + "  entity=" + channelEntity.getTitle() + "  getCurrentItem=" + vUIViewPager.getCurrentItem());

                // A chosen colour paints the status bar and clears the layout background.
                // Otherwise the default colour and mDefaultBgRes apply.
                if (!TxtUtils.isEmpty(mLastAppBgColor)) {
                    vUIStatusBar.setStatusBarBgColor(0, mLastAppBgColor, 0);
                    vChannelLayout.setBackground(null);
                    isChannelColorModeDark = false;
                } else {
                    vUIStatusBar.setStatusBarBgColor(0, null, mDefaultBgColor);
                    vChannelLayout.setBackgroundResource(mDefaultBgRes);
                    isChannelColorModeDark = true;
                }
                runAction("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE", 0, null);
            }

        } else if ("com.pritenor.video.KEY_STATUSBAR_BG_COLOR".equals(action) && getActivity() instanceof CoreAppCompatActivity) {


        } else if ("com.pritenor.video.KEY_STATUSBAR_TEXT".equals(action) && getActivity() instanceof CoreAppCompatActivity) {
            ((CoreAppCompatActivity) getActivity()).getStatusBar().setStatusBarText(R.string.v_click_channel_scrol_to_top, null, 0, null);
        } else if ("com.pritenor.video.KEY_CHANNEL_SELECT".equals(action) && vUIViewPager != null) {
            //外部选择某个栏目
            if (extra instanceof Integer) {
                vUIViewPager.setCurrentItem((int) extra);
            } else if (extra instanceof String) {
                String link = (String) extra;
                int index = mData.getChannelIndex(link);
                vUIViewPager.setCurrentItem(index);
            }
        } else if ("com.pritenor.video.KEY_CHANNEL_REFRESH".equals(action) && vUIViewPager != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
            }
        } else if ("com.pritenor.video.KEY_UI_SHOW".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size())
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);

        } else if ("com.pritenor.video.KEY_UI_HIDE".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size())
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);

        } else if ("com.pritenor.video.KEY_LAYER_SHOW".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                ChannelEntity entity = mData.getChannelListEntity().getList().get(position);
                LayerUtils.getInstance().addLayerShowEndListener(mLayerShowEndListener);
                if (EntityUtils.isNotEmpty(entity.getFloatList())) {
                    if (SplashFetcher.isShowing()) {
                        SplashFetcher.addOnSplashDismissListener(eDismiss);
                        return;
                    } else
                        CoreLayerUtils.showLayer(mContext, entity.getFloatList());
                }
            } else {
                runAction("com.pritenor.video.KEY_SHOW_COIN_BAR", 0, null);
            }
        } else if ("com.pritenor.video.KEY_LAYER_HIDE".equals(action)) {
            // Layer dismissal is skipped while a splash is showing.
            if (!SplashFetcher.isShowing())
                LayerUtils.getInstance().dismiss(mContext);

        } else if ("com.pritenor.video.KEY_CHANNEL_ALPHA".equals(action)) {
            if (mChannelColorAlpha > 98) {
                if (TxtUtils.isEmpty(mLastAppBgColor))
                    vUIStatusBar.setStatusBarBgColor(0, null, mDefaultBgColor);
                else
                    vUIStatusBar.setStatusBarBgColor(0, mLastAppBgColor, 0);
                vUIStatusBar.setStatusBarBgAlpha(mChannelColorAlpha);
            } else {
                vUIStatusBar.setStatusBarBgAlpha(0);
            }
        } else if ("com.pritenor.video.KEY_MULTIWINDOW_CHANGED".equals(action) && mViews != null) {
            // Every child resets its adapter, then the current child is shown again; exceptions
            // are printed.
            try {
                for (int j = 0; j < mViews.size(); j++) {
                    if (mViews.get(j) != null) {
                        mViews.get(j).onUIRefresh("com.pritenor.video.ACTION_REFRESH_RESET_ADAPTER", 0, null);
                    }
                }
                runAction("com.pritenor.video.KEY_UI_SHOW", 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.pritenor.video.ACTION_PAGE_START".equals(action)) {
            // Starts reporting only when the adapter has pages, and first re-syncs the report
            // index with the pager.
            if (checkPageNeedReport() && mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
                mCurSelectedPageIndex = vUIViewPager.getCurrentItem();
                FReport.reportPageDurationStart(getPageDurationName(getPageTitle()), System.currentTimeMillis());
            }
        } else if ("com.pritenor.video.ACTION_PAGE_END".equals(action)) {
            if (checkPageNeedReport())
                FReport.reportPageDurationEnd(getPageDurationName(getPageTitle()), System.currentTimeMillis());
        } else if ("com.pritenor.video.KEY_SHOW_COIN_BAR".equals(action)) {
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_MAIN_TAB_SHOW_COIN_BAR", 0, null);
        } else if ("com.pritenor.video.feed_channel_show_update_dialog".equals(action)) {
            showVersionUpdateDialog();
        }
    }

    @Override
    public void onUIRefresh(String action, int what, Object extra) {
        // Ignores results once the activity is gone or reports itself destroyed, since data
        // callbacks can arrive after that.
        if (getActivity() == null || (getActivity() instanceof IDestoryListener && ((IDestoryListener) getActivity()).isDestroy())) {
            return;
        }
        //刷新栏目列表
        if ("com.pritenor.video.KEY_CHANNEL_LIST".equals(action)) {
            // An empty list after loading shows a retry view: data retry when the network is
            // connected, network retry when not. Both retry buttons request KEY_CHANNEL_LIST
            // again.
            if (mData.isChannelListEmpty()) {
                if (NetworkUtils.isNetworkConnected(mContext))
                    vUILoadingView.showDataRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                        }
                    });
                else
                    vUILoadingView.showNetWrokRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                        }
                    });
            } else {
                List<ChannelEntity> list = mData.getChannelListEntity().getList();
                // With zero or one channel, the tab strip is hidden.
                if (list.size() <= 1) {
                    vChannelLayout.setVisibility(View.GONE);
                    vIndicator.setVisibility(View.GONE);
                } else {
                    vIndicator.setVisibility(View.VISIBLE);
                    vChannelLayout.setVisibility(View.VISIBLE);
                }
                // Children are built only on the first successful load. Each index gets the type
                // that createFragment picks, configured with its channel's title and colour and
                // with this fragment as parent.
                if (mViews.size() == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        BaseFragment baseFragment = createFragment(i);
                        if (baseFragment instanceof FeedListFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            MCCFeedListFragment feedFragment = (MCCFeedListFragment) baseFragment;
                            feedFragment.setTitle(channelEntity.getTitle());
                            feedFragment.setFragment(channelEntity, this);
                            mViews.put(i, feedFragment);
                        } else if (baseFragment instanceof H5Fragment) {
                            ChannelEntity channelEntity = list.get(i);
                            H5Fragment h5Fragment = (H5Fragment) baseFragment;
                            h5Fragment.setTitle(channelEntity.getTitle());
                            h5Fragment.setColorEntity(channelEntity.getColorItem());
                            h5Fragment.setFragment(channelEntity, this);
                            mViews.put(i, h5Fragment);
                        } else if (baseFragment instanceof TestFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            TestFragment testFragment = (TestFragment) baseFragment;
                            testFragment.setTitle(channelEntity.getTitle());
                            testFragment.setColorEntity(channelEntity.getColorItem());
                            testFragment.setFragment(channelEntity, this);
                            mViews.put(i, testFragment);
                        } else if (baseFragment instanceof SubscribeChannelFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            SubscribeChannelFragment feedFragment = (SubscribeChannelFragment) baseFragment;
                            feedFragment.setTitle(channelEntity.getTitle());
                            feedFragment.setColorEntity(channelEntity.getColorItem());
                            // Forwards the subscribe child's actions with mLastPage as what and
                            // drops their extra.
                            feedFragment.setActionListener(new IActionListener() {
                                @Override
                                public void runAction(String action, int what, Object extra) {
                                    MCCFeedChannelFragment.this.runAction(action, mLastPage, null);
                                }
                            });
                            mViews.put(i, feedFragment);
                        }
                    }
                }
                // The adapter must hold the children before setCurrentPage selects an index.
                mPagerAdapter.setData(mViews);
                vIndicator.notifyDataSetChanged();
                vUILoadingView.hideAll();
                setCurrentPage();
                if (EntityUtils.isNotEmpty(list, 0)) {
                    int index = vUIViewPager.getCurrentItem();
                    // Index 0 triggers no onPageSelected, so the first tab is recorded by hand.
                    if (index == 0) {
                        traceTabFragment(0);//第一个tab不会触发onPageSelected，手动统计
                    }
                    PageInfoUtils.setChannel(list.get(mLastPage).getId());
                }

                // Dispatches the update check once the first channel list has been shown.
                showVersionUpdateDialog();
            }
        } else if ("com.pritenor.video.KEY_FEED_LIST".equals(action) && extra instanceof ChannelEntity
                || "com.pritenor.video.KEY_FEED_LIST_MORE".equals(action) && extra instanceof ChannelEntity) {
            ChannelEntity channelEntity = (ChannelEntity) extra;
            int index = mData.getChannelIndex(channelEntity);
            if (index >= 0 && index < mViews.size()) {
                mViews.get(index).onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, channelEntity);
                if (index == mLastPage) {
                    if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
                        runAction("com.pritenor.video.KEY_APP_BG_COLOR", index, null);
                    }
                    mViews.get(index).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, channelEntity);
                }
            }
            // When the channel's getPage() returns 3, the status bar shows the
            // v_click_channel_scrol_to_top text.
            if (channelEntity.getPage() == 3) {
                runAction("com.pritenor.video.KEY_STATUSBAR_TEXT", 0, null);
            }
        } else if ("com.pritenor.video.KEY_AJAX_REFRESH".equals(action) && vUIViewPager != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            }
        } else if ("com.pritenor.video.KEY_CHANNEL_COLOR_CLOSE".equals(action) && vUIViewPager != null && extra instanceof FeedRowEntity) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                ChannelEntity entity = mData.getChannelListEntity().getList().get(position);
                if (EntityUtils.isNotNull(entity) && EntityUtils.isNotEmpty(entity.getList())) {
                    if (entity.getList().remove((FeedRowEntity) extra)) {
                        entity.setFeedColorItem(null);
                        runAction("com.pritenor.video.KEY_APP_BG_COLOR", position, null);
                    }
                    mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
                }
            }
        }
    }

    /**
     * The static flag limits the update dialog to one dispatch until an instance is destroyed.
     */
    private void showVersionUpdateDialog() {
        if (isNeedUpdateDialogShown) {
            isNeedUpdateDialogShown = false;
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_MAIN_TAB_SHOW_UPDATE_DIALOG", 0, null);   //检测版本更新
        }
    }

    /**
     * 颜色处理
     */
    private boolean setAppBgColor(ColorEntity colorEntity) {
        if (colorEntity != null) {
            if (!TxtUtils.isEmpty(colorEntity.getBgColor()))
                mLastAppBgColor = colorEntity.getBgColor();
            if (!TxtUtils.isEmpty(colorEntity.getBgUrl())) {
                // A repeated URL returns early without reassigning; both paths report true.
                if (TxtUtils.equals(colorEntity.getBgUrl(), mLastAppBgUrl)) {
                    return true;
                }
                mLastAppBgUrl = colorEntity.getBgUrl();
            }
            return true;
        }
        mLastAppBgUrl = null;
        mLastAppBgColor = null;//重置为默认
        return false;
    }

    @Override
    public int setLayoutResId() {
        return R.layout.mcc_fragment_feedchannel;
    }

    @Override
    public BaseData createData(Context context, IActivityListener iCallback, Intent intent) {
        return new FeedData(context, iCallback, intent);
    }

    /**
     * Link host "InnerH5" gives an H5Fragment, channel id "follow.choice.r" gives a
     * SubscribeChannelFragment, and anything else gives an MCCFeedListFragment.
     */
    @Override
    public BaseFragment createFragment(int what) {
        ChannelEntity entity = mData.getChannelListEntity().getList().get(what);
        LinkEntity linkEntity = CEntitys.getLinkEntity(entity.getLink());
        if (TxtUtils.equals(linkEntity.getHost(), "InnerH5")) {
            return new H5Fragment();
        } else {
            if (TxtUtils.equals(entity.getId(), "follow.choice.r")) {
                return new SubscribeChannelFragment();
            } else {
                return new MCCFeedListFragment();
            }
        }
    }

    /**
     * 页面点击，及频道切换触发统计
     */
    private void traceTabFragment(int position) {
        // A position outside the list is ignored. The tab identity is the channel link, or its
        // title when the link is empty.
        List<ChannelEntity> list = mData.getChannelListEntity().getList();
        if (list != null && list.size() > position) {
            ChannelEntity entity = list.get(position);
            if ("hot.r".equals(entity.getId())) {
                CPreference.getInstance().setChannelHotRShowed();
            }
            //添加PageInfo
            PageUtils.getInstance().setCurrentChannelId(entity.getId());// 设置当前频道

            String tabIdentity = entity.getLink();
            if (TextUtils.isEmpty(tabIdentity)) {
                tabIdentity = entity.getTitle();
            }
            UITracker.traceTab(getArguments().getString("link"), tabIdentity);

            if (!TextUtils.isEmpty(entity.getLink())) {
                LinkEntity linkEntity = new LinkEntity(entity.getLink());
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK,
                        linkEntity, null);
            }

            String fromTabId = "";
            // Called from onPageSelected before the idle handler updates mLastPage, so this still
            // names the tab the user came from.
            if (mLastPage >= 0) {
                if (list.size() > mLastPage) {
                    ChannelEntity mLastChannel = list.get(mLastPage);
                    fromTabId = mLastChannel.getId();
                }
            }

            String callingType = getArguments().getString("tab_name", "");
            String channelChangedType;
            // "2" marks a switch made by swiping content, and "1" a switch made by tapping a tab.
            if (isChannelChangedByScroll) {
                channelChangedType = "2";
            } else {
                channelChangedType = "1";
            }
            CReport.reportChannelTabClick(callingType, entity.getId(), fromTabId, channelChangedType);
        }
    }


    @Override
    public View makeView() {
        ImageView vImageView = new ImageView(mContext);
        vImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.h_main_bg)));
        return vImageView;
    }

    /**
     * Default-channel locating happens only on the first channel load.
     */
    private boolean isFirstLocateDefaultChannel = true;

    private void checkAndLocateDefaultChannel() {
        if (!isFirstLocateDefaultChannel) return;
        if (null == mData.getChannelListEntity() || TextUtils.isEmpty(mData.getChannelListEntity().getDefaultChannelId())) {
            return;
        }

        String channelIdForDefaultLocate = null;
        // A pending subscribe-guide request is consumed here and overrides the list's default
        // channel.
        if (SubscribeGuideWindow.isLocatedFollowChannel()) {
            SubscribeGuideWindow.setLocatedFollowChannel(false);
            channelIdForDefaultLocate = "follow.choice.r";
        } else {
            channelIdForDefaultLocate = mData.getChannelListEntity().getDefaultChannelId();
        }


        // With no matching id, target stays 0. For example, ids [a, b, c] and default "c" give
        // target 2.
        int target = 0;
        if (null != mData.getChannelListEntity()) {
            for (int i = 0; i < mData.getChannelListEntity().getList().size(); i++) {
                ChannelEntity currentChannel = mData.getChannelListEntity().getList().get(i);
                if (currentChannel.getId().equals(channelIdForDefaultLocate)) {
                    target = i;
                    break;
                }
            }
        }
        isFirstLocateDefaultChannel = false;
        // mLastPage is set before the pager moves, so when the jump settles the idle handler sees
        // no page change.
        mLastPage = target;

        // The pager already starts at 0, so a first-tab target needs no move.
        if (target < 1) { /*默认定位在第一个tab时无需切换*/
            return;
        }

        vUIViewPager.setCurrentItem(target);
    }
}
