/*
 * Shows a row of channel tabs over a swipeable pager and keeps the shared header in step with
 * whichever channel is selected. Each tab is a child fragment built from FeedData's channel list.
 * runAction is the central dispatcher for UI requests and data loads, and onUIRefresh applies
 * results. This fragment is passed to FeedData as its listener, and onUIRefresh rebuilds the tabs
 * on KEY_CHANNEL_LIST and routes KEY_FEED_LIST results to the right child. Most actions reach the
 * current child through mViews, checking the page index against its size first. Lifecycle hooks
 * map to foreground and background, which send show/hide, floating-layer and page-duration
 * actions.
 */
package com.pritenor.video.core.feature.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.h5.H5Fragment;
import com.pritenor.video.core.feature.h5.TestFragment;
import com.pritenor.video.core.feature.inlineplay.interfaces.UIFastClickEventListener;
import com.pritenor.video.core.feature.maskview.base.Guide;
import com.pritenor.video.core.feature.maskview.base.GuideBuilder;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingListEntity;
import com.pritenor.video.core.feature.maskview.video.GuideAnimationManager;
import com.pritenor.video.core.feature.maskview.video.GuideShowTask;
import com.pritenor.video.core.feature.subscribe.SubscribeChannelFragment;
import com.pritenor.video.core.ui.SubscribeGuideWindow;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIMainBar;
import com.pritenor.video.core.ui.UIPopupRefresh;
import com.pritenor.video.core.ui.UIStatusBar;
import com.pritenor.video.core.utils.CoreLayerUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.core.utils.RecycledPoolProvider;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.ext.BaseData;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IDataFactory;
import com.pritenor.video.framework.impl.IDestoryListener;
import com.pritenor.video.framework.impl.IFragmentFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.ThreadPoolManager;
import com.pritenor.video.framework.ui.UIViewPager;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.ViewUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own data factory (FeedData), its own child-fragment factory (one per channel) and
 * the view factory that gives the header ImageSwitcher its ImageViews.
 */
public class FeedChannelFragment extends CoreFragment implements IDataFactory, IFragmentFactory, ViewSwitcher.ViewFactory {
    private static final String TAG = "FeedChannelFragment";

    /**
     * Header background strip; initFindViews sets its height to the channel main-bar height plus
     * the status bar height so it also sits behind the status bar.
     */
    protected View vBg;
    /**
     * Cross-fades header background images: setAppBgColor loads into the hidden child and then
     * shows it, and makeView builds both children.
     */
    protected ImageSwitcher vImgSwitcher;
    protected UIMainBar vUIMainBar;
    protected TabPageIndicator vIndicator;
    protected UIViewPager vUIViewPager;
    protected UILoadingView vUILoadingView;
    protected ConstraintLayout vChannelLayout;
    protected Group vHeadLayoutBgGroup;
    /**
     * Overlay whose alpha KEY_CHANNEL_ALPHA sets from mChannelColorAlpha and whose colour
     * setNavigationBg sets to the channel colour.
     */
    protected View vMask;
    /**
     * Borrowed from the host activity rather than the layout, so its colour and alpha are shared
     * with every other page of that activity.
     */
    protected UIStatusBar vUIStatusBar;
    private UIPopupRefresh vUIPopup;

    /**
     * Created once in initViewsValue and kept across view re-creation; holds the channel list, its
     * current index and the per-channel feeds.
     */
    protected FeedData mData;

    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Child fragments keyed by page index, filled once when the channel list first arrives; every
     * page-indexed lookup in this class checks the index against its size.
     */
    private SparseArray<BaseFragment> mViews;

    /**
     * Colour string of the current header; null or empty selects the default white look in
     * setNavigationBg, KEY_CHANNEL_ALPHA and the tab-title colour check.
     */
    private String mLastAppBgColor;
    /**
     * Last header image URL, compared in setAppBgColor so the same image is not reloaded when
     * moving between channels that share it.
     */
    private String mLastAppBgUrl;

    private int mDefaultBgRes;
    private int mDefaultBgColor;

    /**
     * Read as a percentage: KEY_CHANNEL_ALPHA divides it by 100 for the mask alpha and tints the
     * status bar with it only above 98.
     */
    private int mChannelColorAlpha;
    /**
     * True while the header uses default colours; KEY_STATUSBAR_TEXT_MODE passes it to
     * MiuiUtils.setStatusBarDarkMode unless the dark preference is on.
     */
    private boolean isChannelColorModeDark = true;
    /**
     * Starts from the "isDark" preference ("1" means true) and is rewritten by setNavigationBg and
     * by the fallback colour in KEY_CHANGE_NAVIGATION_BG.
     */
    private boolean isDark = true;
    /**
     * Set by the pager's touch listener on MOVE and cleared on UP or CANCEL; onPageScrolled copies
     * it into isChannelChangedByScroll.
     */
    private boolean isViewPagerTouchMoved = false;
    /**
     * Tells traceTabFragment whether the last page change came from a drag or a tab tap, which it
     * reports as the click way.
     */
    private boolean isChannelChangedByScroll = false;
    /**
     * Static, so one flag serves every instance: showVersionUpdateDialog clears it on first use,
     * and onDestroy sets it back so a later instance can ask again.
     */
    public static boolean isNeedUpdateDialogShown = true;

    /**
     * Page the pager last settled on; it changes only when scrolling goes idle, so during a swipe
     * it still names the outgoing page.
     */
    private int mLastPage;
    /**
     * Page settled on before mLastPage; VIEWPAGE_PAGE_CHANGED sends it KEY_UI_HIDE.
     */
    private int mHideUIPage;
    /**
     * Page used for page-duration reports, back handling and forwarded click events; it follows
     * onPageSelected rather than the idle state.
     */
    private int mCurSelectedPageIndex = 0;

    /**
     * Home tab that back navigation returns to: the numeric "id" argument or the located default
     * channel, else 0.
     */
    private int initIndex = 0;
    private static final long CHANNEL_GUIDE_ANIMATION_SHOW_OFFSET = 200;
    private static final int CHANNEL_GUIDE_SHOW_DURATION = 6000;

    /**
     * When a floating layer finishes showing, asks for the coin bar and then unregisters itself;
     * KEY_LAYER_SHOW registers it again each time.
     */
    LayerUtils.ILayerShowEndListener mLayerShowEndListener = new LayerUtils.ILayerShowEndListener() {

        @Override
        public void onLayerShowEnd() {
            runAction("com.pritenor.video.KEY_SHOW_COIN_BAR", 0, null);
            LayerUtils.getInstance().removeLayerShowEndListener(this);
        }
    };
    /**
     * Set on the tab indicator, which relays the pager's events; it drives the layer hiding,
     * header recolouring and tab tracing on each page change.
     */
    private ViewPager.OnPageChangeListener eventOnPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // A drag sets isViewPagerTouchMoved, so a tab tap that animates the pager still counts
            // as a tap here.
            if (isViewPagerTouchMoved) {
                isChannelChangedByScroll = true;
            } else {
                isChannelChangedByScroll = false;
            }

        }

        @Override
        public void onPageSelected(int position) {
            // mLastPage still holds the settled page at this point, so layers are hidden only when
            // the selection moves away from it.
            if (mLastPage != position) {
                runAction("com.pritenor.video.KEY_LAYER_HIDE", 0, null);
            }

            // 修改频道背景颜色
            runAction("com.pritenor.video.KEY_APP_BG_COLOR", position, null);
            traceTabFragment(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Work is deferred until scrolling stops so passing pages are skipped; e.g. settled on
            // 0 and swiping to 2 gives mHideUIPage 0, mLastPage 2, then VIEWPAGE_PAGE_CHANGED with
            // 2 and a new layer show.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int curItem = vUIViewPager.getCurrentItem();
                if (mLastPage != curItem) {
                    mHideUIPage = mLastPage;
                    mLastPage = curItem;
                    runAction("com.pritenor.video.VIEWPAGE_PAGE_CHANGED", mLastPage, null);
                    runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
                }
            }

        }
    };
    /**
     * Click handler that asks the current child to refresh and scroll back to the top, through
     * KEY_CHANNEL_REFRESH.
     */
    private View.OnClickListener eRefreshList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runAction("com.pritenor.video.KEY_CHANNEL_REFRESH", 0, null);
        }
    };
    /**
     * Registered by KEY_LAYER_SHOW while a splash is on screen, so the channel's floating layers
     * come up once it is dismissed; onDestroyView unregisters it.
     */
    private SplashFetcher.OnSplashDismissListener eDismiss = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
        }

        @Override
        public void onClick() {

        }
    };
    // 将外部点击事件转发给当前选中的列表页
    protected UIFastClickEventListener mUIFastClickEventListener = new UIFastClickEventListener() {
        @Override
        public void onClickEvent(View view, String action, Object data, int position) {
            // Uses mCurSelectedPageIndex, which onPageSelected updates at once, so a click during
            // a swipe goes to the newly selected page; children other than FeedListFragment ignore
            // it.
            if (mViews != null && mViews.size() > 0) {
                BaseFragment fragment = mViews.get(mCurSelectedPageIndex);
                if (fragment instanceof FeedListFragment) {
                    ((FeedListFragment) fragment).onOutClickEvent(view, action, data, position);
                }
            }
        }
    };
    /**
     * Makes checkAndLocateDefaultChannel act only the first time the tabs are built, so later
     * rebuilds keep the user's tab.
     */
    private boolean isFirstLocateDefaultChannel = true;

    @Override
    public String getPageName() {
        // The fragment tag is appended so the "Main", "Hot" and other instances report as separate
        // pages.
        return "FeedChannelFragmentV2-" + getTag();
    }

    @Override
    public int setLayoutResId() {
        return R.layout.fragment_feedchannel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than "1", including the default "0", leaves dark mode off.
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
            isDark = true;
        } else {
            isDark = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden instance skips foreground here because onHiddenChanged(false) runs it when the
        // tab is shown, so no page start or layer is sent for a tab that is not visible.
        if (isHidden()) return;
        foreground();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same guard as onStart: a hidden instance already ran background when it was hidden.
        if (isHidden()) return;
        background();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume because the preference may have changed while another screen
        // was in front.
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
            isDark = true;
        } else {
            isDark = false;
        }
        LogUtils.d(TAG, "onResume: " + (mContext == null));
        // File reading and re-reporting run on a pool thread to keep them off the main thread;
        // mContext is checked again inside because the task may run after it changes.
        ThreadPoolManager.getThreadPoolExecutor(6).execute(() -> {
            if (mContext != null) {
                String filePath = mContext.getFilesDir() + "/pending_statistics_data_online_play";
                sendPendingPlayEndStatistics(filePath);
            }
        });
        // Lets the current child refresh its own state on resume; KEY_UI_RESUME forwards only when
        // the pager and mViews exist and the page is in range.
        runAction("com.pritenor.video.KEY_UI_RESUME", 0, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            background();
        } else {
            // If an earlier channel-list load left the list empty, showing the tab again retries
            // the load before the foreground actions run.
            if (mData != null && mData.isChannelListEmpty()) {
                runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
            }
            foreground();
        }
        // Pushes the new visibility to the current child as its user-visible hint, checked only
        // once the pager has child views.
        if(vUIViewPager.getChildCount()>0) {
            Fragment fragment = mPagerAdapter.getItem(vUIViewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(!hidden);
            }
        }
    }

    /**
     * Returns true only when the current FeedListFragment consumes back; otherwise it may jump to
     * the home tab and still returns false, e.g. on tab 3 with initIndex 0 it selects tab 0 and
     * lets the caller handle back too.
     */
    public boolean onBackPressed() {
        if (mViews != null && mViews.size() > 0) {
            BaseFragment fragment = mViews.get(mCurSelectedPageIndex);
            if (fragment instanceof FeedListFragment && ((FeedListFragment) fragment).onBackPressed()) {
                return true;
            } else {
                if(mCurSelectedPageIndex != initIndex){
                    vIndicator.setCurrentItem(initIndex);
                }
            }
        }
        return false;
    }

    /**
     * Order matters: the child is shown, the mask alpha and header colour for the current page are
     * applied, then the page-duration start is sent and layers are shown; -1 is passed when the
     * pager is null.
     */
    private void foreground() {
        runAction("com.pritenor.video.KEY_UI_SHOW", 0, null);
        runAction("com.pritenor.video.KEY_CHANNEL_ALPHA", 0, null);

       runAction("com.pritenor.video.KEY_APP_BG_COLOR", vUIViewPager == null ? -1 : vUIViewPager.getCurrentItem(), null);
        runAction("com.pritenor.video.ACTION_PAGE_START", 0, null);
        runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
    }

    /**
     * Mirrors foreground in reverse, and zeroes the status bar alpha because the bar belongs to
     * the activity and would otherwise keep this channel's tint.
     */
    private void background() {
        runAction("com.pritenor.video.KEY_UI_HIDE", 0, null);
       runAction("com.pritenor.video.KEY_LAYER_HIDE", 0, null);
        runAction("com.pritenor.video.ACTION_PAGE_END", 0, null);
        if (vUIStatusBar != null)
            vUIStatusBar.setStatusBarBgAlpha(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SplashFetcher.unRegisterOnSplashDismissListener(eDismiss);
        TimerUtils.getInstance().removePeriodTimer(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops FeedData loading and drops the child references; the static flag is reset so the
        // update dialog can be asked for again by a new instance.
        if (mData != null) {
            mData.stopData();
        }
        if (mViews != null) {
            mViews.clear();
        }

        isNeedUpdateDialogShown = true;
        LayerUtils.getInstance().removeLayerShowEndListener(mLayerShowEndListener);
    }

    @Override
    public void initFindViews() {
        vHeadLayoutBgGroup = (Group) findViewById(R.id.head_layout_bg_group);
        vBg = findViewById(R.id.v_bg);
        vImgSwitcher = (ImageSwitcher) findViewById(R.id.v_img_switcher);
        vMask = findViewById(R.id.v_mask);
        vUIMainBar = (UIMainBar) findViewById(R.id.ui_mainbar);
        vChannelLayout = (ConstraintLayout) findViewById(R.id.v_channel_layout);
        vIndicator = (TabPageIndicator) findViewById(R.id.v_indicator);
        vIndicator.setTabViewStyle(R.style.MainTabChannelIndicatorTabView);
        vIndicator.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_DEMIBOLD), FontUtils.getTypeface(FontUtils.MIPRO_NORMAL));
        vUIViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
        // With state saving off, the pager does not restore a saved current item; setCurrentPage
        // and checkAndLocateDefaultChannel choose the page instead.
        vUIViewPager.setSaveEnabled(false);
        vUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        // The cast requires the host activity to be a CoreAppCompatActivity.
        vUIStatusBar = ((CoreAppCompatActivity) getActivity()).getStatusBar();
        // The factory must be set before setAppBgColor first calls getNextView and showNext.
        vImgSwitcher.setFactory(this);
        vUIMainBar.setSearchText(null);
        if (isDark) {
            vUIMainBar.setSearchBg();
        }

        // Runs before initViewsValue creates mData, so at this point only the default search
        // listener is set and the title branch is skipped.
        initMainBarIconsValue();

        // The status bar height is added to the header background and used as top padding on the
        // loading view, so neither is drawn under the status bar.
        int barHeight = DeviceUtils.getInstance().getStatusBarHeight(mContext);

        ViewGroup.LayoutParams layoutParams = vBg.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.h_mainbar_channel) + barHeight;
            vBg.setLayoutParams(layoutParams);
        }
        vUILoadingView.setPadding(0, barHeight, 0, 0);
    }

    /**
     * With no channel search target, the search bar opens the Search page with the bar's text and
     * its left and right edges; with a target, only taps on a TextView open that link. Called on
     * every KEY_APP_BG_COLOR, so the listener follows the channel.
     */
    private void setSearchTarget(ChannelEntity entity) {

        if(TxtUtils.isEmpty(entity.getSearchTarget())){
            vUIMainBar.setSearchListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("search_bar_left", vUIMainBar.getSearchTextLeft());
                bundle.putInt("search_bar_right", vUIMainBar.getSearchTextRight());
                if(v instanceof TextView){
                    TextView tv = (TextView) v;
                    CUtils.getInstance().openLink(mContext, CEntitys.createLinkHostTitleParam("Search", tv.getText().toString()), null, bundle, null, 0);
                }else {
                    CUtils.getInstance().openHostLink(mContext, "Search", bundle, null, 0);
                }
                CReport.reportSearchStart(1);
            });
        }else {
            vUIMainBar.setSearchListener(v -> {
                if(v instanceof TextView){
                    CUtils.getInstance().openLink(mContext, entity.getSearchTarget(), null, null, null, 0);
                }
            });
        }
    }

    /**
     * Sets the default search listener and, for an untagged instance opened from a "Channel" or
     * "Feed" link, the title and a single right search icon with the other two slots cleared.
     * setMainBarIcons calls it first so icon updates start from this baseline.
     */
    private void initMainBarIconsValue() {
        if (vUIMainBar != null) {
            // The bundle carries the search text's left and right positions to the Search page; a
            // TextView's text goes in the link title, anything else opens Search with no query.
            vUIMainBar.setSearchListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("search_bar_left", vUIMainBar.getSearchTextLeft());
                bundle.putInt("search_bar_right", vUIMainBar.getSearchTextRight());
                if(v instanceof TextView){
                    TextView tv = (TextView) v;
                    CUtils.getInstance().openLink(mContext, CEntitys.createLinkHostTitleParam("Search", tv.getText().toString()), null, bundle, null, 0);
                }else {
                    CUtils.getInstance().openHostLink(mContext, "Search", bundle, null, 0);
                }
                CReport.reportSearchStart(1);
            });
        }

        // A null tag marks an instance that is not one of the named main tabs.
        if (getTag() == null && vUIMainBar != null) {
            if (EntityUtils.isNotNull(mData) && EntityUtils.isNotNull(mData.getLinkEntity()) && ("Channel".equals(mData.getLinkEntity().getHost()) || "Feed".equals(mData.getLinkEntity().getHost()))) {
                vUIMainBar.setTitle(mData.getLinkEntity().getParams("title"), R.color.c_3);
                vUIMainBar.setRight3Icon(0, null, null);
                vUIMainBar.setRight2Icon(0, null, null);
                vUIMainBar.setRightIcon(R.drawable.ic_searchbar_find_blue, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("search_bar_left", vUIMainBar.getSearchTextLeft());
                        bundle.putInt("search_bar_right", vUIMainBar.getSearchTextRight());
                        CUtils.getInstance().openHostLink(mContext, "Search", bundle, "Feed", 0);
                        CReport.reportSearchStart(1);
                    }
                });
            }
        }
    }

    /**
     * 初始化控件默认值
     */
    @Override
    public void initViewsValue() {
        // 获取数据
        if (mData == null) {
            mData = (FeedData) createData(getContext(), this, null);
        }

        // The "link" argument sets up FeedData's entity; without arguments the KEY_CHANNEL_LIST
        // request at the end of this method does nothing.
        if (getArguments() != null) {
            mData.initEntity(getArguments().getString("link"), getCallingAppRef());
        }

        // The map and adapter are made only once, so a recreated view reuses existing children
        // instead of building a second set.
        if (mViews == null) {
            mViews = new SparseArray<>();
        }

        if (mPagerAdapter == null) {
            mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        }

        // Second page listener on the pager itself: the bounds check by mViews size covers
        // selections before the channel list has been built, then the page-duration switch is
        // reported.
        vUIViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position >= 0 && position < mViews.size()) {
                    mViews.get(position).onUIRefresh("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER", 0, position);
                }

                reportPageDurationOnTabChange(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The indicator is bound after the adapter is set, and its listener is attached after
        // binding so it receives the relayed pager events.
        vUIViewPager.setAdapter(mPagerAdapter);
        vIndicator.setViewPager(vUIViewPager);

        // 设置监听器,用于刷新背景颜色
        vIndicator.setOnPageChangeListener(eventOnPageChange);
        mDefaultBgColor = getResources().getColor(R.color.c_white);
        // Named tags get their own header: "Main" shows the logo and app name, "Hot" hides the
        // left layout and adds a right title that opens a fixed filter-channel link, "Live" hides
        // the whole header, and any other tag just shows the main bar.
        if (getTag() != null && vUIMainBar != null) {
            if ("Main".equals(getTag())) {
                vUIMainBar.setvLeftLayout(true);
                vUIMainBar.setLeftLogo(R.drawable.ic_logo_left, null);
                vUIMainBar.setLeftTitle(getResources().getString(R.string.app_name),R.color.c_5);
            } else if ("Hot".equals(getTag())) {
                vUIMainBar.setvLeftLayout(false);
                vUIMainBar.reLayoutOnHot();
                vUIMainBar.setRightTitle(true, v -> {
                    CUtils.getInstance().openLink(mContext, "fv://MccFilterChannel?url=channel%2fmcc_filter_media&ref=com.pritenor.video&time=1589874478658", null, null, null, 0);
                });
            } else if ("Live".equals(getTag())) {
                vHeadLayoutBgGroup.setVisibility(View.GONE);
                vUIMainBar.setVisibility(View.GONE);
                vChannelLayout.setBackground(null);
            } else {
                vUIMainBar.setVisibility(View.VISIBLE);
            }
        } else if (vUIMainBar != null && EntityUtils.isNotNull(mData.getLinkEntity()) && ("Channel".equals(mData.getLinkEntity().getHost()) || "Feed".equals(mData.getLinkEntity().getHost()))) {
            mDefaultBgColor = getResources().getColor(R.color.c_white);
            vUIMainBar.setLeftIcon(R.drawable.selector_back_gray, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            vUIMainBar.setTitle(mData.getLinkEntity().getParams("title"), R.color.c_3);
            vUIMainBar.setRight3Icon(0, null, null);
            vUIMainBar.setRight2Icon(0, null, null);
            vUIMainBar.setRightIcon(R.drawable.ic_searchbar_find_blue, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("search_bar_left", vUIMainBar.getSearchTextLeft());
                    bundle.putInt("search_bar_right", vUIMainBar.getSearchTextRight());
                    CUtils.getInstance().openHostLink(mContext, "Search", bundle, "Feed", 0);
                    CReport.reportSearchStart(1);
                }
            });

            vChannelLayout.setBackground(null);

        }

        // Starts the channel-list load; the results arrive in onUIRefresh, which builds the tabs.
        runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
    }

    /**
     * <p>设置统计事件</p>
     **/
    private void onPageInitial() {
        // Starts duration for the tab at mCurSelectedPageIndex, which is 0 on first build when no
        // default channel was located.
        FReport.reportPageDurationStart(getPageDurationName(getPageTitle()), System.currentTimeMillis());
    }

    private String getPageTitle() {
        // Returns "" when the index is past the adapter count, e.g. before setData the count is 0
        // and every index gives "".
        if (mCurSelectedPageIndex < mPagerAdapter.getCount()) {
            return mPagerAdapter.getPageTitle(mCurSelectedPageIndex).toString();
        }
        return "";
    }

    private boolean checkPageNeedReport() {
        return ("Main".equals(getTag()) || "Hot".equals(getTag()));
    }

    /**
     * Builds the report key from the tag prefix and tab title; e.g. tag "Hot" with title "Music"
     * gives "feed_tab_hot_Music", and an empty title leaves only the prefix.
     */
    private String getPageDurationName(String pageTitle) {
        String name = "feed_tab_default_";
        if ("Hot".equals(getTag())) {
            name = "feed_tab_hot_";
        } else if ("Main".equals(getTag())) {
            name = "feed_tab_main_";
        }

        if (TextUtils.isEmpty(pageTitle)) {
            return name;
        } else {
            return name.concat(pageTitle);
        }
    }

    /**
     * <p>在tab切换时触发</p>
     *
     * @param index tab indicator的pageIndex
     **/
    private void reportPageDurationOnTabChange(int index) {
        // The end is reported before mCurSelectedPageIndex changes because getPageTitle reads that
        // field; moving from tab 0 to 2 ends tab 0's name and then starts tab 2's. A start is sent
        // even when the index is unchanged.
        if (mCurSelectedPageIndex >= 0 && index != mCurSelectedPageIndex && !TextUtils.isEmpty(getPageTitle())) {
            FReport.reportPageDurationEnd(getPageDurationName(getPageTitle()), System.currentTimeMillis());
        }

        mCurSelectedPageIndex = index;
        FReport.reportPageDurationStart(getPageDurationName(getPageTitle()), System.currentTimeMillis());
    }

    /**
     * The "id" argument is a numeric tab index. It is applied, and becomes initIndex, only when it
     * falls within 0..mViews.size()-1; that path returns before the default-channel lookup and
     * before the page-duration start report. An out-of-range or non-numeric id falls through to
     * the default channel.
     */
    private void setCurrentPage() {
        if (getArguments() != null) {
            String pageId = getArguments().getString("id");
            if (!TxtUtils.isEmpty(pageId)) {
                try {
                    int id = Integer.parseInt(pageId);
                    if (id >= 0 && mViews.size() - 1 >= id) {
                        vUIViewPager.setCurrentItem(id);
                        initIndex = id;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //定位指定频道
        checkAndLocateDefaultChannel();

        // Reached only when no valid "id" argument was applied, so page-duration start here
        // belongs to the default-channel path.
        onPageInitial();

    }


    @Override
    public void initViewsEvent() {

        // Re-tapping the settled tab re-traces it and asks that child to refresh and scroll to the
        // top, unless EventUtils.isTimeInterval(1000) returns true.
        vIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int index) {
                if (index == mLastPage) {
                    if (mLastPage >= 0 && mLastPage < mViews.size() && !EventUtils.isTimeInterval(1000)) {
                        traceTabFragment(index);

                        mViews.get(mLastPage).onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
                    }
                }
            }
        });

        // Only tracks whether a drag is in progress; returning false leaves the touch to the
        // pager.
        vUIViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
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
     * Central action dispatcher: the first matching branch runs, and an action whose extra guard
     * fails does nothing. Many branches forward a request to the child at the pager's current item
     * after checking it against mViews.
     */
    @Override
    public void runAction(String action, int what, Object data) {
        // With no channels yet it shows loading and starts a fetch whose result comes back through
        // onUIRefresh; otherwise it builds the tabs at once from the cached list.
        if ("com.pritenor.video.KEY_CHANNEL_LIST".equals(action) && getArguments() != null) {
            if (mData.isChannelListEmpty()) {
                vUILoadingView.showLoading();
                mData.initChannelListEntity(getArguments().getString("link"));
                mData.runChannelList();

            } else {
                vUILoadingView.hideAll();
                onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, false);
            }
        } else if ("com.pritenor.video.KEY_FEED_LIST".equals(action) && (data instanceof ChannelEntity)) {
            // Plain feed load for the given channel; the result arrives as KEY_FEED_LIST in
            // onUIRefresh.
            mData.runFeedList((ChannelEntity) data);
        } else if ("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH".equals(action) && data instanceof ChannelEntity) {
            ChannelEntity entity = (ChannelEntity) data;
            // The true flag marks a pull-down refresh, as opposed to the plain load above.
            mData.runFeedList(entity, true);
        } else if (("com.pritenor.video.LISTVIEW_PULL_UP_TO_REFRESH".equals(action) || "com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE".equals(action)) && data instanceof ChannelEntity) {
            // Pull-up and reaching the last item both ask for the next page of the same channel.
            mData.runFeedListMore((ChannelEntity) data);
        } else if ("com.pritenor.video.VIEWPAGE_PAGE_CHANGED".equals(action) && EntityUtils.isNotEmpty(mData.getChannelListEntity().getList(), what)) {
            // Here what is the newly settled page; it becomes the channel list's current index,
            // which KEY_CHANNEL_LIST and KEY_REFRESH_MAIN_BAEICONS later read.
            ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(what);
            mData.getChannelListEntity().setCurrentIndex(what);

            if (EntityUtils.isNotNull(channelEntity)) {
                PageInfoUtils.setChannel(channelEntity.getId());
                // An empty channel gets its feed loaded, and the child is shown when KEY_FEED_LIST
                // returns; a loaded channel hides the previous child and shows the new one
                // straight away.
                if (EntityUtils.isEmpty(channelEntity.getList())) {
                    mData.runFeedList(channelEntity);
                } else {
                    if (what == mLastPage) {
                        if (mHideUIPage >= 0 && mHideUIPage < mViews.size()) {
                            mViews.get(mHideUIPage).onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
                        }
                        if (what >= 0 && what < mViews.size()) {
                            mViews.get(what).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                        }
                    }
                }
            }
        } else if ("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE".equals(action) && isAdded()) {
            // The dark preference forces light status-bar text; otherwise the text is dark only on
            // the default header.
            if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
                MiuiUtils.setStatusBarDarkMode(mContext, false);
            } else {
                MiuiUtils.setStatusBarDarkMode(mContext, isChannelColorModeDark);
            }
        } else if ("com.pritenor.video.KEY_APP_BG_COLOR".equals(action) && isAdded()) {
            // The feed's colour wins over the channel's own colour; setAppBgColor returns false
            // only for a null entity, which triggers the fallback.
            ChannelEntity channelEntity = mData.getChannelEntity(what);
            if (EntityUtils.isNotNull(channelEntity)) {
                if (!setAppBgColor(channelEntity.getFeedColorItem())) {
                    setAppBgColor(channelEntity.getColorItem());
                }
                if (vUIViewPager != null) {
                    LogUtils.d("xxx", "KEY_APP_BG_COLOR", "mLastAppBgColor=" + mLastAppBgColor + "  what=" + what + "  entity=" + channelEntity.getTitle() + "  getCurrentItem=" + vUIViewPager.getCurrentItem());
                }
                setNavigationBg();

                // Coloured tab titles are used unless the colour is null or the fixed fallback
                // value, e.g. null or "#b3ffffff" gives false and "#ff3366" gives true.
                vIndicator.setTabTitleColor(!(mLastAppBgColor == null || TextUtils.equals("#b3ffffff", mLastAppBgColor)));
                if (vUIMainBar != null) {
                    vUIMainBar.setSearchText(channelEntity.getSearchKey());
                    // A channel's own icon list replaces the list-level icons; with neither, only
                    // the baseline icons from initMainBarIconsValue remain.
                    if (channelEntity.getIconList() != null && !channelEntity.getIconList().isEmpty()) {
                        setMainBarIcons(channelEntity.getIconList());
                    } else {
                        setMainBarIcons(mData.getChannelListEntity().getIconList());
                    }
                    setSearchTarget(channelEntity);
                }
            }
        } else if ("com.pritenor.video.KEY_PRE_CHANGE_NAVIGATION_BG".equals(action)) {
            // Asks the current child to send its own navigation colour, which returns as
            // KEY_CHANGE_NAVIGATION_BG.
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER", 0, position);
            }
        } else if ("com.pritenor.video.KEY_CHANGE_NAVIGATION_BG".equals(action)) {
            // A ColorEntity from the child is applied as given; anything else applies the fixed
            // fallback colour and then overrides the flags that setNavigationBg set.
            ColorEntity colorEntity = new ColorEntity();
            if (data instanceof ColorEntity) {
                colorEntity = (ColorEntity) data;
                setAppBgColor(colorEntity);
                setNavigationBg();
                vIndicator.setTabTitleColor(!TextUtils.isEmpty(colorEntity.getBgColor()));
            } else {
                colorEntity.setBgColor("#b3ffffff");
                setAppBgColor(colorEntity);
                setNavigationBg();
                vIndicator.setTabTitleColor(false);
                isChannelColorModeDark = true;
                isDark = false;
            }

            // ColorEntity保存在内存中
            ChannelEntity currentChannel = mData.getChannelEntity(vUIViewPager.getCurrentItem());
            // Saving the colour on the channel lets a later KEY_APP_BG_COLOR for this page fall
            // back to it when the channel has no feed colour.
            if (currentChannel != null) {
                currentChannel.setColorItem(colorEntity);
            }
            // Restores the baseline search listener and, for untagged channel links, the title and
            // search icon.
            initMainBarIconsValue();

            // 状态栏颜色
            runAction("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE", 0, null);
        } else if ("com.pritenor.video.KEY_STATUSBAR_BG_COLOR".equals(action) && getActivity() instanceof CoreAppCompatActivity) {
            // 不做处理
        } else if ("com.pritenor.video.KEY_STATUSBAR_TEXT".equals(action) && getActivity() instanceof CoreAppCompatActivity) {
            ((CoreAppCompatActivity) getActivity()).getStatusBar().setStatusBarText(R.string.v_click_channel_scrol_to_top, null, 0, null);
        } else if ("com.pritenor.video.KEY_CHANNEL_SELECT".equals(action) && vUIViewPager != null) {
            // An Integer selects by page index; a String is treated as a channel id and mapped to
            // its index by FeedData.
            if (data instanceof Integer) {
                vUIViewPager.setCurrentItem((Integer) data);
            } else if (data instanceof String) {
                vUIViewPager.setCurrentItem(mData.getChannelIndex((String) data));
            }
        } else if ("com.pritenor.video.KEY_CHANNEL_REFRESH".equals(action) && vUIViewPager != null) {
            // Asks the current child to refresh and scroll to the top; eRefreshList and tab
            // re-selection use the same request.
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
            }
        } else if ("com.pritenor.video.KEY_UI_SHOW".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            }
        } else if ("com.pritenor.video.KEY_UI_RESUME".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_RESUME", 0, null);
            }
        } else if ("com.pritenor.video.KEY_UI_HIDE".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
            }
        } else if ("com.pritenor.video.KEY_LAYER_SHOW".equals(action) && vUIViewPager != null && mViews != null) {
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(position);
                // The end listener is added before any layer shows, so the coin bar request
                // follows the layer; for an out-of-range page the coin bar is asked for at once.
                LayerUtils.getInstance().addLayerShowEndListener(mLayerShowEndListener);
                // Layers appear only for channels with a float list; while the splash is up,
                // eDismiss re-sends KEY_LAYER_SHOW after it closes.
                if (EntityUtils.isNotEmpty(channelEntity.getFloatList())) {
                    // 开屏展示中时等其消失后再弹出
                    if (SplashFetcher.isShowing()) {
                        SplashFetcher.addOnSplashDismissListener(eDismiss);
                    } else if (mContext != null) {
                        CoreLayerUtils.showLayer(mContext, channelEntity.getFloatList());
                    }
                }

            } else {
                runAction("com.pritenor.video.KEY_SHOW_COIN_BAR", 0, null);
            }
        } else if ("com.pritenor.video.KEY_LAYER_HIDE".equals(action)) {
            // Layers are kept while a splash is on screen.
            if (!SplashFetcher.isShowing()) {
                LayerUtils.getInstance().dismiss(mContext);
            }
        } else if ("com.pritenor.video.KEY_CHANNEL_ALPHA".equals(action)) {
            // e.g. 100 gives mask alpha 1.0 and a status bar tinted with the header colour at
            // alpha 100; 50 gives mask alpha 0.5 and a clear status bar, as does 98.
            vMask.setAlpha(mChannelColorAlpha / 100.0f);
            if (mChannelColorAlpha > 98) {
                if (TxtUtils.isEmpty(mLastAppBgColor)) {
                    vUIStatusBar.setStatusBarBgColor(0, null, mDefaultBgColor);
                } else {
                    vUIStatusBar.setStatusBarBgColor(0, mLastAppBgColor, 0);
                }
                vUIStatusBar.setStatusBarBgAlpha(mChannelColorAlpha);
            } else {
                vUIStatusBar.setStatusBarBgAlpha(0);
            }
        } else if ("com.pritenor.video.KEY_MULTIWINDOW_CHANGED".equals(action) && mViews != null) {
            try {
                // Every child resets its adapter after a multi-window change, then the current one
                // is shown again; any exception is printed and ignored.
                for (int i = 0; i < mViews.size(); i++) {
                    if (mViews.get(i) != null) {
                        mViews.get(i).onUIRefresh("com.pritenor.video.ACTION_REFRESH_RESET_ADAPTER", 0, null);
                    }
                }
                runAction("com.pritenor.video.KEY_UI_SHOW", 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.pritenor.video.ACTION_PAGE_START".equals(action) && checkPageNeedReport()) {
            // Skipped until the adapter has pages; the current item is copied into
            // mCurSelectedPageIndex first so the matching end report uses the same title.
            if (mPagerAdapter == null || mPagerAdapter.getCount() <= 0) {
                return;
            }
            mCurSelectedPageIndex = vUIViewPager.getCurrentItem();
            FReport.reportPageDurationStart(getPageDurationName(getPageTitle()), System.currentTimeMillis());
        } else if ("com.pritenor.video.ACTION_PAGE_END".equals(action) && checkPageNeedReport()) {
            // Uses the title at mCurSelectedPageIndex, the same tab whose start was last reported.
            FReport.reportPageDurationEnd(getPageDurationName(getPageTitle()), System.currentTimeMillis());
        } else if ("com.pritenor.video.KEY_SHOW_INTRO_UI".equals(action)) {
            addTopIconGuideShowTask();
        } else if ("com.pritenor.video.KEY_SHOW_COIN_BAR".equals(action)) {
            // Passed on through DataUtils to the main-tab UI, as is the update dialog request from
            // showVersionUpdateDialog.
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_MAIN_TAB_SHOW_COIN_BAR", 0, null);
        } else if ("com.pritenor.video.feed_channel_show_update_dialog".equals(action)) {
            showVersionUpdateDialog();
        } else if ("com.pritenor.video.KEY_SLIDE_ENABLE".equals(action)) {
            // what 1 allows swiping between channels; any other value blocks it.
            if (what == 1) { // enable slide
                vUIViewPager.enableSlide();
            } else { // disable slide
                vUIViewPager.forbiddenSlide();
            }
        }
    }

    /**
     * Paints the header, status bar and mask with mLastAppBgColor or the defaults, tells the
     * current child the matching loading background, and sets the colour-mode flags. The
     * status-bar text request comes last so it reads the flags just set.
     */
    private void setNavigationBg() {
        if (!TxtUtils.isEmpty(mLastAppBgColor)) {
            vBg.setBackgroundColor(ViewUtils.parseColor(mLastAppBgColor));
            vUIStatusBar.setStatusBarBgColor(0, mLastAppBgColor, 0);
            vMask.setBackgroundColor(ViewUtils.parseColor(mLastAppBgColor));
            vChannelLayout.setBackground(null);
            int curItem = vUIViewPager.getCurrentItem();
            if (curItem >= 0 && curItem < mViews.size()) {
                mViews.get(curItem).onUIRefresh("com.pritenor.video.KEY_CHANGE_LOADING_BG", 0, ViewUtils.parseColor(mLastAppBgColor));
            }
            isChannelColorModeDark = false;
            isDark = true;

            // The check ignores case and alpha, e.g. "#b3ffffff" and "#FFFFFF" keep the default
            // bar look, while "#ff3366" switches it to colour mode.
            if (!mLastAppBgColor.toLowerCase().contains("ffffff")) {
                vUIMainBar.setColorMode();
            } else {
                vUIMainBar.setDefaultMode();
            }
        } else {
            vBg.setBackgroundColor(mDefaultBgColor);
            vUIStatusBar.setStatusBarBgColor(0, null, mDefaultBgColor);
            vMask.setBackgroundColor(mDefaultBgColor);
            vChannelLayout.setBackgroundResource(mDefaultBgRes);
            isChannelColorModeDark = true;
            // Back on the default header, isDark returns to the stored preference.
            isDark = StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1");
            vUIMainBar.setDefaultMode();

            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_CHANGE_LOADING_BG", 0, mDefaultBgColor);
            }
        }
        runAction("com.pritenor.video.KEY_STATUSBAR_TEXT_MODE", 0, null);
    }

    @Override
    public void onUIRefresh(String action, int what, Object object) {
        // 发现如果，Fragment还在的情况下，Activity已经被回收，则忽略该方法的调用
        if (getActivity() == null || (getActivity() instanceof IDestoryListener && ((IDestoryListener) getActivity()).isDestroy())) {
            return;
        }
        // Drops the call when the activity is gone or reports itself destroyed, so views are not
        // touched after teardown.
        if ("com.pritenor.video.KEY_CHANNEL_LIST".equals(action)) {
            // Still empty after loading: the retry view depends on connectivity, and either retry
            // button re-sends KEY_CHANNEL_LIST.
            if (mData.isChannelListEmpty()) {
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    vUILoadingView.showDataRetry(new View.OnClickListener() {

                        public void onClick(View v) {
                            runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                        }

                    });
                } else {
                    vUILoadingView.showNetWrokRetry(new View.OnClickListener() {

                        public void onClick(View v) {
                            runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                        }

                    });
                }
            } else {

                List<ChannelEntity> list = mData.getChannelListEntity().getList();

                // A single channel has nothing to switch to, so the whole tab strip is hidden.
                if (list.size() <= 1) {
                    vChannelLayout.setVisibility(View.GONE);
                    vIndicator.setVisibility(View.GONE);
                } else {
                    vIndicator.setVisibility(View.VISIBLE);
                    vChannelLayout.setVisibility(View.VISIBLE);
                }

                // The search hint comes from the current channel when its index is valid,
                // otherwise the first channel; the first channel's key is also saved in
                // preferences.
                if (EntityUtils.isNotEmpty(list, mData.getChannelListEntity().getCurrentIndex())) {
                    vUIMainBar.setSearchText(list.get(mData.getChannelListEntity().getCurrentIndex()).getSearchKey());
                    CPreference.getInstance().setSearchKey(list.get(0).getSearchKey());
                } else {
                    vUIMainBar.setSearchText(list.get(0).getSearchKey());
                }

                if (EntityUtils.isNotEmpty(list, 0)) {
                    // The first tab is traced here only when it will stay selected, i.e. there is
                    // no default channel or the default is the first one; otherwise
                    // checkAndLocateDefaultChannel moves the pager and the page listener traces
                    // the new tab.
                    if (mLastPage == 0 && (TextUtils.isEmpty(mData.getChannelListEntity().getDefaultChannelId()) || mData.getChannelListEntity().getDefaultChannelId().equals(mData.getChannelListEntity().getList().get(0).getId()))) {
                        traceTabFragment(mLastPage);
                    }
                    PageInfoUtils.setChannel(list.get(mLastPage).getId());
                }

                // 初始化Fragment对象,同时设置对应的values
                if (mViews.size() == 0) {
                    // Children are built only on the first pass; later rebuilds reuse them and
                    // only reset the adapter and current page.
                    for (int i = 0; i < list.size(); i++) {
                        BaseFragment fragment = createFragment(i);
                        if (fragment instanceof FeedListFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            FeedListFragment feedListFragment = (FeedListFragment) fragment;
                            feedListFragment.setTitle(channelEntity.getTitle());
                            feedListFragment.setColorEntity(channelEntity.getColorItem());
                            feedListFragment.setFragment(channelEntity, FeedChannelFragment.this);
                            feedListFragment.setIndex(i);
                            mViews.put(i, feedListFragment);
                        } else if (fragment instanceof H5Fragment) {
                            ChannelEntity channelEntity = list.get(i);
                            H5Fragment H5Fragment = (H5Fragment) fragment;
                            H5Fragment.setTitle(channelEntity.getTitle());
                            H5Fragment.setColorEntity(channelEntity.getColorItem());
                            H5Fragment.setFragment(channelEntity, FeedChannelFragment.this);
                            mViews.put(i, H5Fragment);
                        } else if (fragment instanceof TestFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            TestFragment testFragment = (TestFragment) fragment;
                            testFragment.setTitle(channelEntity.getTitle());
                            testFragment.setColorEntity(channelEntity.getColorItem());
                            testFragment.setFragment(channelEntity, FeedChannelFragment.this);
                            mViews.put(i, testFragment);
                        } else if (fragment instanceof SubscribeChannelFragment) {
                            ChannelEntity channelEntity = list.get(i);
                            SubscribeChannelFragment subscribeChannelFragment = (SubscribeChannelFragment) fragment;
                            subscribeChannelFragment.setTitle(channelEntity.getTitle());
                            subscribeChannelFragment.setColorEntity(channelEntity.getColorItem());
                            subscribeChannelFragment.setLoadingUrl(channelEntity.getImageUrl());
                            // Actions from the subscribe child are passed to runAction with
                            // mLastPage as what and with the data dropped.
                            subscribeChannelFragment.setActionListener(new IActionListener() {
                                @Override
                                public void runAction(String action, int what, Object data) {
                                    FeedChannelFragment.this.runAction(action, mLastPage, null);
                                }
                            });
                            mViews.put(i, subscribeChannelFragment);
                        }
                    }
                }

                // setCurrentPage runs after the adapter has its pages, because setCurrentItem can
                // only move to existing ones.
                mPagerAdapter.setData(mViews);
                vIndicator.notifyDataSetChanged();
                vUILoadingView.hideAll();

                setCurrentPage();
                // A splash that went before this feed was up asked no one for the update dialog
                // (and the intro after it): ask now. Before the user agreed, the agreement's Ok asks.
                if (!SplashFetcher.isShowing() && Settings.isUserDeclarationAccepted(mContext)) {
                    showVersionUpdateDialog();
                }
            }
        } else if ("com.pritenor.video.KEY_FEED_LIST".equals(action) || "com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
            // KEY_FEED_LIST_MORE also reaches the child as KEY_FEED_LIST, with the same entity;
            // the header is recoloured only for a first page on the settled tab.
            if (object instanceof ChannelEntity) {
                ChannelEntity entity = (ChannelEntity) object;
                int index = mData.getChannelIndex(entity);
                if (index >= 0 && index < mViews.size()) {
                    if (index == mLastPage && "com.pritenor.video.KEY_FEED_LIST".equals(action)) {
                        runAction("com.pritenor.video.KEY_APP_BG_COLOR", index, null);
                    }

                    // 事件通知
                    mViews.get(index).onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, entity);

                    // A child shown only once its first feed arrives gets KEY_UI_SHOW here,
                    // matching the empty-channel path of VIEWPAGE_PAGE_CHANGED.
                    if (index == mLastPage) {
                        mViews.get(index).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, entity);
                    }
                }

                // When the entity reports page 3, the status bar shows its text hint about tapping
                // the channel to scroll to the top.
                if (entity.getPage() == 3) {
                    runAction("com.pritenor.video.KEY_STATUSBAR_TEXT", 0, null);
                }
            }
        } else if ("com.pritenor.video.KEY_AJAX_REFRESH".equals(action)) {
            // Refreshes the current child and shows it again.
            if (vUIViewPager != null) {
                int position = vUIViewPager.getCurrentItem();
                if (position >= 0 && position < mViews.size()) {
                    mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
                    mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                }
            }
        } else if ("com.pritenor.video.KEY_CHANNEL_COLOR_CLOSE".equals(action)) {
            // Removes the given row from the current channel; if it was there, the feed colour is
            // cleared and the header recoloured, which falls back to the channel's own colour. The
            // child refreshes in either case.
            if (vUIViewPager != null && object instanceof FeedRowEntity) {
                // 清理当前频道的颜色
                int position = vUIViewPager.getCurrentItem();
                if (position >= 0 && position < mViews.size()) {
                    ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(position);
                    if (EntityUtils.isNotNull(channelEntity) && EntityUtils.isNotEmpty(channelEntity.getList())) {
                        if (channelEntity.getList().remove(object)) {
                            channelEntity.setFeedColorItem(null);
                            runAction("com.pritenor.video.KEY_APP_BG_COLOR", position, null);
                        }
                        mViews.get(position).onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
                    }
                }
            }
        } else if ("com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS".equals(action)) {
            // Reapplies icons for the channel at the list's stored current index; with no channel
            // data only the baseline icons are set.
            if (mData != null && mData.getChannelListEntity() != null && mData.getChannelListEntity().getList() != null) {
                ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(mData.getChannelListEntity().getCurrentIndex());
                if (EntityUtils.isNotNull(channelEntity)) {
                    if (channelEntity.getIconList() != null && !channelEntity.getIconList().isEmpty()) {
                        setMainBarIcons(channelEntity.getIconList());
                    } else {
                        setMainBarIcons(mData.getChannelListEntity().getIconList());
                    }
                }
            } else {
                setMainBarIcons(null);
            }

        } else if ("com.pritenor.video.KEY_UPDATE_SLIDE_DATA".equals(action)) {
            // Forwards what and object unchanged to the current child.
            int position = vUIViewPager.getCurrentItem();
            if (position >= 0 && position < mViews.size()) {
                mViews.get(position).onUIRefresh("com.pritenor.video.KEY_UPDATE_SLIDE_DATA", what, object);
            }
        }
    }

    /**
     * Fires at most once per destroy cycle because the static flag is cleared before the request
     * is sent.
     */
    private void showVersionUpdateDialog() {
        if(isNeedUpdateDialogShown) {
            isNeedUpdateDialogShown = false;
            DataUtils.getInstance().runUIAction("com.pritenor.video.KEY_MAIN_TAB_SHOW_UPDATE_DIALOG", 0, null);
        }
    }

    /**
     * Starts from the baseline header, then maps channel ids "1", "2" and "3" to the third, second
     * and first right icon slots; a link makes the icon open it, and other ids are ignored.
     */
    private void setMainBarIcons(List<ChannelEntity> list) {
        initMainBarIconsValue();
        if (EntityUtils.isNotEmpty(list)) {
            for (ChannelEntity channelEntity : list) {
                if ("1".equals(channelEntity.getId())) {
                    if (TxtUtils.isEmpty(channelEntity.getLink())) {
                        vUIMainBar.setRight3Icon(channelEntity.getImageUrl());
                    } else {
                        vUIMainBar.setRight3Icon(channelEntity.getImageUrl(), v -> CUtils.getInstance().openLink(mContext, channelEntity.getLink(), null, null, null, 0));
                    }
                    vUIMainBar.setRight3IconVisibility(View.VISIBLE);
                } else if ("2".equals(channelEntity.getId())) {
                    if (TxtUtils.isEmpty(channelEntity.getLink())) {
                        vUIMainBar.setRight2Icon(channelEntity.getImageUrl());
                    } else {
                        vUIMainBar.setRight2Icon(channelEntity.getImageUrl(), v -> CUtils.getInstance().openLink(mContext, channelEntity.getLink(), null, null, null, 0));
                    }
                    vUIMainBar.setRight2IconVisibility(View.VISIBLE);
                } else if ("3".equals(channelEntity.getId())) {
                    if (TxtUtils.isEmpty(channelEntity.getLink())) {
                        vUIMainBar.setRightIcon(channelEntity.getImageUrl());
                    } else {
                        vUIMainBar.setRightIcon(channelEntity.getImageUrl(), v -> CUtils.getInstance().openLink(mContext, channelEntity.getLink(), null, null, null, 0));
                    }
                    vUIMainBar.setRightIconVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置频道背景颜色和背景图
     *
     * @return colorEntity不为空时返回true
     */
    private boolean setAppBgColor(ColorEntity colorEntity) {
        if (colorEntity != null) {
            // The colour is updated before the URL check, so an unchanged image still takes the
            // new colour.
            if (!TxtUtils.isEmpty(colorEntity.getBgColor())) {
                mLastAppBgColor = colorEntity.getBgColor();
            } else {
                mLastAppBgColor = null;
            }

            if (!TxtUtils.isEmpty(colorEntity.getBgUrl())) {
                // Same URL as before: the image on screen is kept and no switch animation runs.
                if (TxtUtils.equals(colorEntity.getBgUrl(), mLastAppBgUrl)) {
                    return true;
                }
                mLastAppBgUrl = colorEntity.getBgUrl();
            } else {
                mLastAppBgUrl = null;
            }

            // The image is loaded into the hidden child and then swapped in; an empty URL swaps in
            // a blank view, so the old image fades out.
            ImageView imageView = (ImageView) vImgSwitcher.getNextView();
            if (!TxtUtils.isEmpty(colorEntity.getBgUrl())) {
                ImgUtils.load(imageView, colorEntity.getBgUrl());
            } else {
                imageView.setImageDrawable(null);
            }

            vImgSwitcher.showNext();
            return true;
        } else {
            // Clearing both makes setNavigationBg use the defaults, and the false return tells
            // KEY_APP_BG_COLOR to try the channel's own colour.
            mLastAppBgUrl = null;
            mLastAppBgColor = null;
            return false;
        }
    }

    @Override
    public BaseData createData(Context context, IActivityListener activityListener, Intent intent) {
        return new FeedData(context, activityListener, intent);
    }

    /**
     * Picks the child by channel: an "InnerH5" link host gives an H5Fragment, id "follow.choice.r"
     * the subscribe page, anything else a FeedListFragment.
     */
    @Override
    public BaseFragment createFragment(int position) {
        ChannelEntity entity = mData.getChannelListEntity().getList().get(position);
        if (TxtUtils.equals(CEntitys.getLinkEntity(entity.getLink()).getHost(), "InnerH5")) {
            return new H5Fragment();
        } else if (TxtUtils.equals(entity.getId(), "follow.choice.r")) {
            return new SubscribeChannelFragment();
        } else {
            FeedListFragment fragment = new FeedListFragment();
            // The pool is looked up by activity and tag, so list children of one instance share
            // recycled item views.
            fragment.setRecycledViewPool(RecycledPoolProvider.getInstance().getRecycledViewPool(getActivity(), getTag()));
            return fragment;
        }
    }

    /**
     * Records the tab for tracing and statistics; it runs from onPageSelected before mLastPage
     * moves, so "last" names the page being left.
     */
    private void traceTabFragment(int index) {
        List<ChannelEntity> channelEntities = mData.getChannelListEntity().getList();
        if(channelEntities != null && channelEntities.size() > index) {
            ChannelEntity channel = channelEntities.get(index);
            if("hot.r".equals(channel.getId())) {
                CPreference.getInstance().setChannelHotRShowed();
            }
            PageUtils.getInstance().setCurrentChannelId(channel.getId());
            String title = TextUtils.isEmpty(channel.getLink()) ? channel.getTitle() : channel.getLink();
            // The traced title is the channel link when it has one, else the channel title.
            UITracker.traceTab(getArguments().getString("link"), title);
            if (!TextUtils.isEmpty(channel.getLink())) {
                LinkEntity linkEntity = new LinkEntity(channel.getLink());
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, linkEntity, null);
            }
            // Stays empty when mLastPage is outside the list.
            String last = "";
            if (mLastPage >= 0 && channelEntities.size() > mLastPage) {
                last = channelEntities.get(mLastPage).getId();
            }
            String pageName = getArguments().getString("tab_name", "");
            // 2: 滑动切换, 1: 点击切换
            String clickWay = isChannelChangedByScroll ? "2" : "1";
            CReport.reportChannelTabClick(pageName, channel.getId(), last, clickWay);
        }
    }

    /**
     * Builds each ImageSwitcher child: full width, a fixed header height and center-crop scaling.
     */
    @Override
    public View makeView() {
        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.h_main_bg)));
        return img;
    }

    /**
     * 检查并定位到指定的频道
     */
    private void checkAndLocateDefaultChannel() {
        // Runs at most once, and only when the channel list names a default channel.
        if (!isFirstLocateDefaultChannel || mData.getChannelListEntity() == null || TextUtils.isEmpty(mData.getChannelListEntity().getDefaultChannelId())) {
            return;
        }

        int index = 0;

        String defaultId;
        // A pending subscribe-guide request overrides the default channel and is cleared so it
        // applies only once.
        if (SubscribeGuideWindow.isLocatedFollowChannel()) {
            SubscribeGuideWindow.setLocatedFollowChannel(false);
            defaultId = "follow.choice.r";
        } else {
            defaultId = mData.getChannelListEntity().getDefaultChannelId();
        }

        // The first channel whose id matches wins; with no match index stays 0 and initIndex is
        // unchanged.
        for (int i = 0; i < mData.getChannelListEntity().getList().size(); i++) {
            if (mData.getChannelListEntity().getList().get(i).getId().equals(defaultId)) {
                index = i;
                initIndex = i;
                break;
            }
        }

        // mLastPage is set to the target before setCurrentItem, e.g. ids [a, b, c] with default
        // "c" give index 2, initIndex 2 and mLastPage 2 before the pager moves; index 0 needs no
        // move because the pager starts there.
        isFirstLocateDefaultChannel = false;
        mLastPage = index;
        if (index < 1) {
            return;
        }

        vUIViewPager.setCurrentItem(index);
    }

    /**
     * Queues the server-configured guide animations for the right-hand main-bar icons in
     * GuideAnimationManager, one task per guide setting.
     */
    private void addTopIconGuideShowTask() {
        // The array position picks the icon slot: 0 the first right icon, 1 the second, 2 the
        // third; later positions get no target view.
        final String[] tabIds = getContext().getResources().getStringArray(R.array.main_bar_icon_ids);

        List<GuideSettingListEntity> guideSettingListEntityList = CEntitys.getGuideSettingListEntity();
        if (guideSettingListEntityList == null) {
            return;
        }

        for (int i = 0; i < tabIds.length; ++i) {
            ImageView icion = null;
            String clickTabId = tabIds[i];
            LottieAnimationView lottieIcon = null;

            switch (i) {
                case 0:
                    icion = vUIMainBar.getvIconRight();
                    lottieIcon = vUIMainBar.getvLottieAnimView();
                    break;
                case 1:
                    icion = vUIMainBar.getvIconRight2();
                    lottieIcon = vUIMainBar.getvLottieAnimView2();
                    break;
                case 2:
                    icion = vUIMainBar.getvIconRight3();
                    lottieIcon = vUIMainBar.getvLottieAnimView3();
                    break;
                default:
                    break;
            }
            GuideSettingListEntity entity = null;
            for (GuideSettingListEntity e : guideSettingListEntityList) {
                // The first setting list whose tab id matches the array entry is used; tabs
                // without one are skipped.
                if (e != null && e.getTabId().equals(clickTabId)) {
                    entity = e;
                    break;
                }
            }

            if (entity == null || entity.getGuideSettings() == null) {
                continue;
            }
            for (final GuideSettingEntity guideEntity : entity.getGuideSettings()) {
                GuideBuilder guideBuilder = new GuideBuilder().setTargetView(icion);
                // The animation file is cached under the "tab" app path, named by the MD5 of its
                // URL and tagged with the guide id.
                FileEntity fileEntity = new FileEntity(
                        guideEntity.getAnimUrl(),
                        CacheUtils.getAppPath("tab"),
                        CipherUtils.MD5(guideEntity.getAnimUrl()),
                        guideEntity.getId(),
                        0
                );

                if (i == 0) {
                    guideBuilder.setGuideImageResource(R.drawable.history_guide_image);
                }

                switch (guideEntity.getGuideType()) {
                    // 遮罩引导
                    case 1:
                        guideBuilder.setGuideUrl(null).setAlpha(204).setHighTargetGraphStyle(1).setHighTargetCircleRadius(
                                getResources().getDimensionPixelOffset(R.dimen.dp_25))
                                .setGuideImageResource(R.drawable.history_guide_image).setComponentArchorPosition(4)
                                .setComponentFitPosition(48);
                        break;
                    // Lottie动画引导
                    case 3:
                        guideBuilder
                                .setLottieAnimSpeed(1)
                                .setLottieCoverView(icion)
                                .setLottieRepeatCount(Integer.MAX_VALUE)
                                .setLottieAnimView(lottieIcon);
                        break;
                    default:
                        break;
                }

                Guide guide = guideBuilder.createGuide(getActivity());

                GuideShowTask.GuideShowTaskBuilder builder = new GuideShowTask.GuideShowTaskBuilder()
                        .setGuideType(guideEntity.getGuideType())
                        .setGuideConfiguration(GuideShowTask.CONFIGURE_TYPE.SERVER)
                        .setGuide(guide)
                        .setGuideSetting(guideEntity)
                        .setFileEntity(fileEntity)
                        .setActivity(getActivity());
                // Mask guides are switched to MANUAL configuration; all other types keep SERVER.
                if (guideEntity.getGuideType() == GuideShowTask.GUIDE_TYPE.MASK.value) {
                    builder.setGuideConfiguration(GuideShowTask.CONFIGURE_TYPE.MANUAL);
                }
                GuideAnimationManager.getInstance().addTask(builder.create());
            }
        }

    }

    /**
     * 补发未及时发送的播放结束统计
     */
    public static void sendPendingPlayEndStatistics(String pendingStatisticsDataOnlinePlayFile) {

        // Re-sends a play-end report that was saved to a file but not sent in time; the file path
        // comes from the caller, and a null result from deserializing means nothing is pending.
        FReport.PlayEndBuilder pendingPlayEndBuilder =
                (FReport.PlayEndBuilder) FileUtils.deSerializeFromFile(pendingStatisticsDataOnlinePlayFile);

        if (pendingPlayEndBuilder != null) {
            FReport.PlayEndBuilder globalPlayEndBuilder = (FReport.PlayEndBuilder) GlobalValueUtil.getValue("play_end");
            LogUtils.d(TAG, "onResume: pendingPlayId: " + pendingPlayEndBuilder.getPlayId() + " globalPlayId: " + (globalPlayEndBuilder == null ? "null" : globalPlayEndBuilder.getPlayId()) + " globalDetailId:" + (globalPlayEndBuilder == null ? "null" : globalPlayEndBuilder.getDetailId()) + " pendingData online_play:" + pendingPlayEndBuilder);
            if (!TextUtils.isEmpty(pendingPlayEndBuilder.getPlayId())) {
                // Re-sent only when the pending play id differs from the in-memory "play_end"
                // builder's id; with no builder the id is compared with the literal "null".
                // Matching ids leave the file in place.
                if (!TextUtils.equals(pendingPlayEndBuilder.getPlayId(), globalPlayEndBuilder != null ? globalPlayEndBuilder.getPlayId() : "null")) {
                    LogUtils.d(TAG, " 按Home键没及时发送, 重新发送一次 " + pendingPlayEndBuilder);
                    int videoTypeInt = 0;
                    // A video type that does not parse as an integer is sent as 0.
                    try {
                        videoTypeInt = Integer.parseInt(pendingPlayEndBuilder.getVideoType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new FReport.PlayEndStatistics(videoTypeInt, pendingPlayEndBuilder.getDetailId(), pendingPlayEndBuilder).endAndReport("home");
                    // The file is cleared only after the report is sent, so the next resume does
                    // not send it again.
                    FileUtils.cleanFile(pendingStatisticsDataOnlinePlayFile);
                }
            }
        }
    }

}
