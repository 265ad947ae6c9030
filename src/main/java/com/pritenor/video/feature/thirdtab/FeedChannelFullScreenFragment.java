/*
 * Shows a two-tab full-screen feed. The top channel tab takes its left and right titles from the
 * first two channels of a list loaded through BoxChannelData, and the view pager's sliding is
 * turned off so the tabs drive the page. initViewsValue starts the load, runAction either fetches
 * or reuses the list, and the KEY_CHANNEL_LIST refresh leads to setChannelList, which builds the
 * pages and picks the start index. Child fragments send back more-menu entries, a tab-menu image
 * and channel selections through runAction; the more button opens a popup whose options open those
 * entries by position.
 */
package com.pritenor.video.feature.thirdtab;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeFragment;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.ui.UIViewPager;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.List;

public class FeedChannelFullScreenFragment extends CoreFragment {
    private final String TAG = getClass().getSimpleName();
    private PopupWindow mMenuPopupWindow;
    public static final String ACTION_PAGE_SLIDE = "action_page_slide";
    private View mTabView;
    private UITopChannelTab mChannelTab;
    private LinkEntity mChannelSelectLinkEntity;
    private SparseArray<BaseFragment> mFragmentList;
    private UILoadingView mLoadingView;
    private UIViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    private BoxChannelData mData;
    public static final String KEY_INIT_BEARER_TAB_MENU_IMAGE = "key_init_bearer_tab_menu_image";
    /**
     * Index 0 is the small-video page and index 1 the live page; the tab listener,
     * tabBgColorChange and back handling all branch on these.
     */
    private final int INDEX_SMALL_VIDEO = 0;
    private final int INDEX_LIVE_VIDEO = 1;

    /**
     * 更多按钮数据
     */
    private List<ChannelEntity> mMoreMenuData;

    /**
     * 更多按钮View
     */
    private MoreMenu mMoreMenuView;

    /**
     * Keeps the pager, the stored current index and the tab-host background in step with the tab,
     * and tells the small-video fragment whether it is hidden. The more button is shown only on
     * the live tab and only once menu entries have arrived.
     */
    private UITopChannelTab.OnEventChangeListener mOnEventChangeListener = new UITopChannelTab.OnEventChangeListener() {
        @Override
        public void onTabChange(int position) {
            mViewPager.setCurrentItem(position);
            mData.getChannelListEntity().setCurrentIndex(position);
            tabBgColorChange(position);

            if (position == INDEX_SMALL_VIDEO) {
                mChannelTab.hideMoreMenu();
                notifySmallVideoFragmentHiddenChanged(false);
            } else if (position == INDEX_LIVE_VIDEO) {
                notifySmallVideoFragmentHiddenChanged(true);
                if (mMoreMenuData != null) {
                    mChannelTab.showMoreMenu();
                    // The fragment list may hold no entry at index 1, hence the null check.
                    BaseFragment fragment = mFragmentList.get(INDEX_LIVE_VIDEO);
                    if (fragment != null) {
                        fragment.runAction("com.pritenor.video.KEY_UI_SHOW", 0, null);
                    }
                }
            }
        }

        @Override
        public void onMoreMenuClick() {
            showMoreMenuWindow();
        }
    };

    /**
     * Maps each option to an entry of mMoreMenuData by position: 0 for recently watched, 1 for
     * diamond recharge, 2 for personal center. With two entries, for example, a personal-center
     * tap returns before opening anything and also leaves the popup showing, because the early
     * return skips the dismiss below.
     */
    private MoreMenu.OnClickCallback mMoreMenuClickCallback = type -> {
        if (EntityUtils.isEmpty(mMoreMenuData)) {
            return;
        }

        switch (type) {
            case RECENTLY_WATCH:
                CUtils.getInstance().openLink(getContext(), mMoreMenuData.get(0).getLink(), null, null, null, 0);
                break;
            case DIAMOND_RECHARGE:
                if (mMoreMenuData.size() < 2) {
                    return;
                }
                CUtils.getInstance().openLink(getContext(), mMoreMenuData.get(1).getLink(), null, null, null, 0);
                break;
            case PERSONAL_CENTER:
                if (mMoreMenuData.size() < 3) {
                    return;
                }
                CUtils.getInstance().openLink(getContext(), mMoreMenuData.get(2).getLink(), null, null, null, 0);
                break;
        }

        dismissMoreMenuWindow();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int setLayoutResId() {
        return R.layout.fragment_feed_channel_full_screen;
    }

    @Override
    public void initFindViews() {
        // The tab host lives in the activity's window, not in this fragment's layout, so it is
        // looked up from the decor view and may be null; tabBgColorChange then does nothing.
        mTabView = getActivity().getWindow().getDecorView().findViewById(R.id.v_tabhost);
        mChannelTab = (UITopChannelTab) findViewById(R.id.v_indicator1);
        // Hidden until setChannelList has a non-empty list to show.
        mChannelTab.setVisibility(View.GONE);
        mChannelTab.hideMoreMenu();
        mChannelTab.setOnTabChangeListener(mOnEventChangeListener);
        mViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
        mViewPager.forbiddenSlide();

        // The adapter is created once and set on each new pager; the menu view below is likewise
        // built only once.
        if (mPagerAdapter == null) {
            mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        }

        mViewPager.setAdapter(mPagerAdapter);
        mLoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);

        if (mMoreMenuView == null) {
            mMoreMenuView = createMoreMenu();
            mMoreMenuView.setOnClickCallback(mMoreMenuClickCallback);
        }
    }

    @Override
    public void initViewsValue() {
        // The data holder is created once with this fragment as its listener, so its
        // KEY_CHANNEL_LIST refresh arrives in onUIRefresh.
        if (mData == null) {
            mData = new BoxChannelData(getContext(), this, null);
        }

        runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
    }

    @Override
    public void runAction(String key, int type, Object data) {
        // Needs the "link" argument to know which channel URL to load. An already loaded list is
        // reused without a new request.
        if (TextUtils.equals(key, "com.pritenor.video.KEY_CHANNEL_LIST")) {
            if (getArguments() == null) {
                return;
            }

            if (mData.isChannelListEmpty()) {
                mData.initEntity(getArguments().getString("link"), null);
                mLoadingView.showLoading();
                mData.runTabList();
            } else {
                onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
            }
        } else if (TextUtils.equals(key, "com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS")) {
            // The data is expected to be a list of ChannelEntity; an empty or null list leaves the
            // existing entries and the button state unchanged.
            List<ChannelEntity> iconEntityList = (List<ChannelEntity>) data;
            if (EntityUtils.isEmpty(iconEntityList)) {
                return;
            }
            mMoreMenuData = iconEntityList;

            // Only the live page shows the more button, so entries that arrive while the
            // small-video page is current are stored for the next switch to index 1.
            if (mViewPager.getCurrentItem() == 1) {
                mChannelTab.showMoreMenu();
            }

        } else if (TextUtils.equals(key, ACTION_PAGE_SLIDE)) {
            // Scroll the tab strip horizontally to the given offset
            mChannelTab.scrollTo((int) data, mChannelTab.getScrollY());
        } else if (TextUtils.equals(key, KEY_INIT_BEARER_TAB_MENU_IMAGE)) {
            if (data instanceof String) {
                mChannelTab.setMenuImgUrl((String) data);
            }
        } else if (TextUtils.equals(key, "com.pritenor.video.KEY_CHANNEL_SELECT")) {
            if (data != null && data instanceof LinkEntity) {
                // The link is stored even before any fragments exist, so createFragments can hand
                // it to the small-video fragment and isFromPush makes setChannelList open index 0.
                mChannelSelectLinkEntity = (LinkEntity) data;
                if (isCreated()) {
                    mFragmentList.get(INDEX_SMALL_VIDEO).runAction("action_push_entity", 0, data);
                    mViewPager.setCurrentItem(0);
                    mChannelTab.setSelected(0);
                    tabBgColorChange(0);
                    notifySmallVideoFragmentHiddenChanged(false);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onUIRefresh(String key, int type, Object data) {
        if (TextUtils.equals(key, "com.pritenor.video.KEY_CHANNEL_LIST")) {
            setChannelList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mViewPager.getCurrentItem() == INDEX_SMALL_VIDEO) {
            notifySmallVideoFragmentHiddenChanged(true);
        }
    }

    public boolean onBackPressed() {
        // Back presses go only to the small-video page; this returns false otherwise, including
        // before any fragments exist.
        if (mViewPager.getCurrentItem() == INDEX_SMALL_VIDEO && mFragmentList != null && mFragmentList.size() > 0) {
            return ((SmallVideoHomeFragment) mFragmentList.get(INDEX_SMALL_VIDEO)).onBackPressed();
        }

        return false;
    }

    /**
     * Ends the loading state. On an empty result it offers a retry that reruns the
     * KEY_CHANNEL_LIST action, as a network retry when offline and a data retry otherwise. On
     * success it builds the pages once and selects the start page.
     */
    private void setChannelList() {
        mLoadingView.hideAll();

        if (mData.isChannelListEmpty()) {
            if (NetworkUtils.isNetworkConnected(mContext)) {
                mLoadingView.showDataRetry(view ->
                        runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null));
            } else {
                mLoadingView.showNetWrokRetry(view -> runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null));
            }
        } else {
            List<ChannelEntity> list = mData.getChannelListEntity().getList();

            if (EntityUtils.isEmpty(list)) {
                mLoadingView.showDataRetry(view -> runAction("com.pritenor.video.KEY_CHANNEL_LIST", 0, null));
                return;
            }

            // Fragments are built only the first time; later refreshes reuse them and only reapply
            // titles, adapter data and selection.
            if (mFragmentList == null || mFragmentList.size() == 0) {
                mFragmentList = createFragments(list);
            }

            setChannelTab(list);
            mChannelTab.setVisibility(View.VISIBLE);
            mPagerAdapter.setData(mFragmentList);

            if (isFromPush()) {
                mViewPager.setCurrentItem(0);
                mChannelTab.setSelected(0);
            } else {
                mViewPager.setCurrentItem(mData.getChannelListEntity().getCurrentIndex());
                mChannelTab.setSelected(mData.getChannelListEntity().getCurrentIndex());
            }

            // Example: a push link with a stored index of 1 still starts at 0, so the background
            // becomes transparent and the small-video page is told it is visible.
            int currentIndex = isFromPush() ? 0 : mData.getChannelListEntity().getCurrentIndex();
            tabBgColorChange(currentIndex);

            if (currentIndex == 0) {
                notifySmallVideoFragmentHiddenChanged(currentIndex == 0 ? false : true);
            }
        }
    }

    /**
     * Builds only the small-video page for the first channel and stops at the second, so the
     * result holds at most one fragment, keyed 0. A pending pushed link is handed to it, and it
     * starts shown only when the stored current index is 0.
     */
    private SparseArray<BaseFragment> createFragments(List<ChannelEntity> list) {
        SparseArray<BaseFragment> fragments = new SparseArray<>();
        for (int i = 0; i < list.size(); i++) {
            ChannelEntity entity = list.get(i);

            if (i == INDEX_SMALL_VIDEO) {
                BaseFragment fragment = new SmallVideoHomeFragment();
                fragment.setTitle(entity.getTitle());
                ((SmallVideoHomeFragment) fragment).setParentIActionListener(this);

                if (mChannelSelectLinkEntity != null) {
                    fragment.runAction("action_push_entity", 0, mChannelSelectLinkEntity);
                }

                ((SmallVideoHomeFragment) fragment).setShow(mData.getChannelListEntity().getCurrentIndex() == 0);
                fragments.put(i, fragment);
            } else {
                break;
            }
        }
        return fragments;
    }

    private boolean isFromPush() {
        return mChannelSelectLinkEntity != null;
    }

    /**
     * Uses only the first two channels: index 0 sets the left title and its two title colors,
     * index 1 the right; further entries are ignored.
     */
    private void setChannelTab(List<ChannelEntity> list) {
        if (EntityUtils.isEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                ChannelEntity entity = list.get(i);
                mChannelTab.setLeftTitle(entity.getTitle());
                mChannelTab.setLeftTitleColor(entity.getColorItem().getTitleColor(),
                        entity.getColorItem().getTitleColorP());
            } else if (i == 1) {
                ChannelEntity entity = list.get(i);
                mChannelTab.setRightTitle(entity.getTitle());
                mChannelTab.setRightTitleColor(entity.getColorItem().getTitleColor(),
                        entity.getColorItem().getTitleColorP());
            }
        }
    }

    /**
     * True whenever the fragment list exists, even when it is empty.
     */
    private boolean isCreated() {
        return mFragmentList != null && mFragmentList.size() >= 0;
    }

    private MoreMenu createMoreMenu() {
        return new MoreMenu(getContext());
    }

    /**
     * The popup is created once, focusable and closed by outside touches. It is placed below the
     * more button, shifted left by dp_96 and down by dp_14.
     */
    private void showMoreMenuWindow() {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new PopupWindow(mMoreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMenuPopupWindow.setOutsideTouchable(true);
        }

        mMenuPopupWindow.showAsDropDown(mChannelTab.getMoreMenu(),
                (int) -getResources().getDimension(R.dimen.dp_96),
                (int) getResources().getDimension(R.dimen.dp_14));
    }

    private void dismissMoreMenuWindow() {
        if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
        }
    }

    /**
     * Requires at least one entry; index 0 is then the small-video fragment.
     */
    private void notifySmallVideoFragmentHiddenChanged(boolean hidden) {
        if (isCreated() && mFragmentList.size() - 1 >= 0) {
            mFragmentList.get(INDEX_SMALL_VIDEO).onHiddenChanged(hidden);
        }
    }

    /**
     * Index 0 makes the tab host transparent and index 1 sets black_80; any other index leaves the
     * color as it was.
     */
    private void tabBgColorChange(int index) {
        if (mTabView == null) {
            return;
        }

        if (index == INDEX_SMALL_VIDEO) {
            mTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else if (index == INDEX_LIVE_VIDEO) {
            mTabView.setBackgroundColor(getResources().getColor(R.color.black_80));
        }
    }
}
