/*
 * Hosts the small-video home screen: a swipeable pager whose pages are an optional follow list,
 * the small-video list and an author page (web or native). It also routes commands from parents
 * and children to those pages through runAction. initFindViews fills fragmentList, and the inner
 * adapter reads pages from it by index, so every page index shifts by one depending on whether
 * SmallVideoConfig.subscribeIsOpen() puts the follow page first. A push link that arrives before
 * the list fragment is attached is kept in mPushLinkEntity and turned into list arguments by the
 * next initFindViews; once the list is attached, the link is forwarded at once. Child fragments
 * are saved and restored through the child FragmentManager so that rebuilt pages reuse them, and
 * while paging, the top tab, the activity's tab host and the status-bar mode follow the pager.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.ui.UIStatusBar;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoFollowListFragment;
import com.pritenor.video.feature.thirdtab.UITopChannelTab;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SmallVideoHomeFragment extends CoreFragment {
    private static final String TAG = "SmallVideoHomeFragment";
    /**
     * Flag values for ACTION_DISABLE_ENTER_AUTHOR_PAGE in runAction: 0 locks pager swiping and any
     * other value unlocks it. ACTION_USER_CHANGE is forwarded to the author page with 0.
     */
    public static final int ENABLE_ENTER_AUTHOR_PAGE = 1;
    public static final int DISABLE_ENTER_AUTHOR_PAGE = 0;
    /**
     * Command names matched in runAction; anything unmatched, such as
     * ACTION_ENTER_AUTHOR_PLAY_PAGE sent to a detached list, is dropped without effect.
     */
    public static final String ACTION_ENTER_AUTHOR_PLAY_PAGE = "action_enter_author_play_page";
    public static final String ACTION_DISABLE_ENTER_AUTHOR_PAGE = "action_disable_enter_author_page";
    public static final String ACTION_FOLLOW = "action_follow";
    public static final String ACTION_PUSH_ENTITY = "action_push_entity"; //small video home would change mPager to 0
    public static final String ACTION_AUTHOR_PAGE_BACK = "action_author_page_back";
    public static final String ACTION_ENTER_AUTHOR_PAGE = "action_enter_author_page";
    public static final String ACTION_USER_CHANGE = "action_user_change";
    /**
     * Bundle keys under which onSaveInstanceState stores the child fragments and onCreate reads
     * them back.
     */
    public static final String KEY_VIDEO_LIST = "key_video_list";
    public static final String KEY_AUTHOR = "key_author";
    public static final String KEY_AUTHOR_H5 = "key_author_h5";
    public static final String KEY_FOLLOW = "key_follow";
    /**
     * Custom pager that runAction can lock and unlock through forbiddenSlide and enableSlide.
     */
    private SmallVideoUIViewPager mPager;
    private UITopChannelTab mUITopChannelTab;
    private SmallVideoListFragment smallVideoListFragment;//小视频列表
    /**
     * Copied into the list fragment only when initFindViews creates it, so a later setShow does
     * not reach a list that already exists.
     */
    private boolean mIsShow = true;
    /**
     * Pages in display order. ContentPagerAdapter's getItem and getCount read this list directly,
     * so it must be filled before setAdapter.
     */
    private List<CoreFragment> fragmentList = new ArrayList();
    private ContentPagerAdapter contentPagerAdapter;
    private SmallVideoAuthorPageFragment mAuthorPageFragment;
    private SmallVideoAuthorPageH5Fragment mAuthorPageH5Fragment;
    private SmallVideoFollowListFragment mSmallVideoFollowListFragment;
    private IActionListener mIActionListener;
    private String param = "";
    /**
     * The activity's tab host, found in the window decor view; null when the hosting activity has
     * no such view, and every use checks for that.
     */
    private View mTabView;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setShow(boolean show) {
        mIsShow = show;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored child fragments are kept here so that initFindViews reuses them instead of
        // creating duplicates.
        if (savedInstanceState != null) {
            // 恢复保存的子Fragment
            try {
                LogUtils.i(TAG, "oonCreate restore instance");
                Fragment videoListFragment = getChildFragmentManager().getFragment(savedInstanceState, KEY_VIDEO_LIST);
                Fragment authorPageFragment = getChildFragmentManager().getFragment(savedInstanceState, KEY_AUTHOR);
                Fragment authorPageH5Fragment = getChildFragmentManager().getFragment(savedInstanceState, KEY_AUTHOR_H5);
                Fragment followListFragment = getChildFragmentManager().getFragment(savedInstanceState, KEY_FOLLOW);
                if (videoListFragment != null) {
                    smallVideoListFragment = (SmallVideoListFragment) videoListFragment;
                }
                if (authorPageFragment != null) {
                    mAuthorPageFragment = (SmallVideoAuthorPageFragment) authorPageFragment;
                }
                if (authorPageH5Fragment != null) {
                    mAuthorPageH5Fragment = (SmallVideoAuthorPageH5Fragment) authorPageH5Fragment;
                }
                if (followListFragment != null) {
                    mSmallVideoFollowListFragment = (SmallVideoFollowListFragment) followListFragment;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "onCreate restore instance Exception", e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fragments are skipped. putFragment throws when a fragment is not held by the child
        // manager, and an exception on one entry skips the entries after it.
        try {
            if (smallVideoListFragment != null) {
                getChildFragmentManager().putFragment(outState, KEY_VIDEO_LIST, smallVideoListFragment);
            }
            if (mAuthorPageFragment != null) {
                getChildFragmentManager().putFragment(outState, KEY_AUTHOR, mAuthorPageFragment);
            }
            if (mAuthorPageH5Fragment != null) {
                getChildFragmentManager().putFragment(outState, KEY_AUTHOR_H5, mAuthorPageH5Fragment);
            }
            if (mSmallVideoFollowListFragment != null) {
                getChildFragmentManager().putFragment(outState, KEY_FOLLOW, mSmallVideoFollowListFragment);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onSaveInstanceState Exception", e);
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_small_vedio;
    }

    /**
     * Pending push link, set by ACTION_PUSH_ENTITY and reset to null once consumed, either right
     * away when the list is attached or by the next initFindViews.
     */
    private LinkEntity mPushLinkEntity;

    @Override
    public void initFindViews() {
        LogUtils.i(TAG, "initFindViews");

        // Makes the activity status bar fully transparent and switches off dark status-bar mode so
        // the video shows behind light status-bar content.
        if (getActivity() instanceof CoreAppCompatActivity) {
            UIStatusBar statusBar = ((CoreAppCompatActivity) getActivity()).getStatusBar();
            if (statusBar != null) {
                statusBar.setStatusBarBgAlpha(0);
            }
        }
        MiuiUtils.setStatusBarDarkMode(getActivity(), false);

        mUITopChannelTab = (UITopChannelTab) findViewById(R.id.channel_tab);
        // With subscriptions on, the tab shows follow at index 0 and recommend at index 1,
        // matching the pager order, so index 1 (the list) starts selected. With subscriptions off,
        // the tab is hidden.
        if (SmallVideoConfig.subscribeIsOpen()) {
            mUITopChannelTab.setLeftTitle(getResources().getString(R.string.follow));
            mUITopChannelTab.setRightTitle(getResources().getString(R.string.recommend));
            mUITopChannelTab.setSelected(1);
            mUITopChannelTab.setOnTabChangeListener(mOnEventChangeListener);
        } else {
            mUITopChannelTab.setVisibility(View.GONE);
        }


        // The tab host lives in the activity layout, not in this fragment's view, hence the lookup
        // through the decor view.
        mTabView = getActivity().getWindow().getDecorView().findViewById(R.id.v_tabhost);
        if (mTabView != null) {
            mTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        mPager = (SmallVideoUIViewPager) findViewById(R.id.pager);

        // A list restored in onCreate is reused here; a new one is created only when none was
        // restored.
        if (smallVideoListFragment == null) {
            smallVideoListFragment = new SmallVideoListFragment();
            smallVideoListFragment.setShow(mIsShow);
        }

        // 当从push打开小视频的时候 处理推送数据
        if (mPushLinkEntity != null) {
            // 拿到vid
            String vid = mPushLinkEntity.getParams("video_id");
            LogUtils.i(TAG, "vid from param:" + vid);

            // Only a non-empty video id produces arguments. The "Push" ref and the id are what the
            // list reads to open that video.
            if (!TextUtils.isEmpty(vid)) {
                Bundle bundle = new Bundle();
                bundle.putString("small_video_ref", "Push");
                bundle.putString("video_id", vid);
                smallVideoListFragment.setArguments(bundle);

                LogUtils.i(TAG, "set push arguments");
            }
            //执行完push解析任务后将push重置为null
            mPushLinkEntity = null;
        } else {
            LogUtils.i(TAG, "mPushLinkEntity is null");
            // Without a pending push, the list's arguments are cleared so that an earlier push id
            // is not replayed when the views are rebuilt.
            smallVideoListFragment.setArguments(null);
        }
        // An author page is created only when the one for the active mode is missing and the
        // screen was not opened from an author page. The follow list is created in the same step,
        // so if an author page was restored, the follow list keeps whatever onCreate restored.
        if (SmallVideoConfig.useH5AuthorPage()) {
            if (mAuthorPageH5Fragment == null && !isFromAuthorPage()) {
                mAuthorPageH5Fragment = new SmallVideoAuthorPageH5Fragment();
                mAuthorPageH5Fragment.setParentIActionListener(this);
                if (SmallVideoConfig.subscribeIsOpen()) {
                    mSmallVideoFollowListFragment = new SmallVideoFollowListFragment();
                }
            }
        } else {
            if (mAuthorPageFragment == null && !isFromAuthorPage()) {
                mAuthorPageFragment = new SmallVideoAuthorPageFragment();
                mAuthorPageFragment.setParentIActionListener(this);
                if (SmallVideoConfig.subscribeIsOpen()) {
                    mSmallVideoFollowListFragment = new SmallVideoFollowListFragment();
                }
            }
        }
        // Cleared first so that running initFindViews again on the same instance does not append
        // the same pages twice.
        fragmentList.clear();
        // Resulting order: with subscriptions on, [follow, list, author] at 0, 1 and 2; with
        // subscriptions off, [list, author] at 0 and 1. When opened from an author page, only the
        // list is added and the top tab is hidden.
        if (!isFromAuthorPage()) {
            if (SmallVideoConfig.subscribeIsOpen()) {
                fragmentList.add(mSmallVideoFollowListFragment);
            }
        }
        fragmentList.add(smallVideoListFragment);
        if (!isFromAuthorPage()) {
            if (SmallVideoConfig.useH5AuthorPage()) {
                fragmentList.add(mAuthorPageH5Fragment);
            } else {
                fragmentList.add(mAuthorPageFragment);
            }
        } else {
            mUITopChannelTab.setVisibility(View.GONE);
        }

        // The adapter is kept across view rebuilds, and since it reads fragmentList on each call,
        // it always sees the freshly built pages.
        if (contentPagerAdapter == null) {
            contentPagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        }
        mPager.setAdapter(contentPagerAdapter);
        // With three pages, an offscreen limit of 2 keeps every page alive from any position. Item
        // 1 opens on the list, which sits after the follow page.
        if (SmallVideoConfig.subscribeIsOpen()) {
             mPager.setOffscreenPageLimit(2);
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(0);
        }

        // Must run after mPager is assigned, because the replacement scroller is installed into
        // this pager instance.
        setViewPagerScrollSpeed();


        // Tab scrolling and status-bar switching are wired only when an author page exists to
        // swipe to.
        if (!isFromAuthorPage()) {
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // position is the left page of the current drag. With subscriptions on, any
                    // drag between follow and list reports 0 and returns early, so both tab bars
                    // move only while sliding between the list and the author page.
                    if (position == 0) {
                        // 关注页不跟随滚动tab
                        if (SmallVideoConfig.subscribeIsOpen()) {
                            return;
                        }
                    }
                    // Copies the pager's horizontal scroll offset onto the tab host and the
                    // visible top tab, so they slide out together with the list page.
                    if (mTabView != null) {
                        mTabView.scrollTo(mPager.getScrollX(), mTabView.getScrollY());
                    }
                    if (mUITopChannelTab.getVisibility() == View.VISIBLE) {
                        mUITopChannelTab.scrollTo(mPager.getScrollX(), mUITopChannelTab.getScrollY());
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the top tab's highlight in step with a swipe, since the tab's own
                    // listener only covers taps.
                    if (SmallVideoConfig.subscribeIsOpen()) {
                        mUITopChannelTab.setSelected(position);
                    }
                    switchStatusDarkMode(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Maps the selected page to the status-bar mode: the list page turns dark mode off and the
     * author page turns it on. For example, with subscriptions on, position 2 gives dark mode,
     * while position 0 (follow) leaves the current mode unchanged.
     */
    private void switchStatusDarkMode(int position) {
        if (SmallVideoConfig.subscribeIsOpen()) {
            if (position == 1) {
                MiuiUtils.setStatusBarDarkMode(getActivity(), false);
            } else if (position == 2) {
                MiuiUtils.setStatusBarDarkMode(getActivity(), true);
            }
        } else {
            if (position == 0) {
                MiuiUtils.setStatusBarDarkMode(getActivity(), false);
            } else if (position == 1) {
                MiuiUtils.setStatusBarDarkMode(getActivity(), true);
            }
        }
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {

    }

    /**
     * Dispatches commands from the parent or children to this pager or to the right child; most
     * branches forward only to a child that is currently added.
     */
    @Override
    public void runAction(String command, int flag, Object object) {
        LogUtils.i(TAG, "runAction:" + command);
        // A user change reaches only the author page of the active mode, and only when it is
        // attached; it is ignored entirely when the screen was opened from an author page.
        if (TextUtils.equals(command, ACTION_USER_CHANGE) && !isFromAuthorPage()) {
            if (SmallVideoConfig.useH5AuthorPage()) {
                if (mAuthorPageH5Fragment != null && mAuthorPageH5Fragment.isAdded()) {
                    mAuthorPageH5Fragment.runAction(ACTION_USER_CHANGE, DISABLE_ENTER_AUTHOR_PAGE, object);
                }
            } else {
                if (mAuthorPageFragment != null && mAuthorPageFragment.isAdded()) {
                    mAuthorPageFragment.runAction(ACTION_USER_CHANGE, DISABLE_ENTER_AUTHOR_PAGE, object);
                }
            }
        } else if (TextUtils.equals(command, ACTION_AUTHOR_PAGE_BACK)) {
            // Returns to the list page: index 1 with subscriptions on, otherwise 0.
            mPager.setCurrentItem(SmallVideoConfig.subscribeIsOpen() ? 1 : 0);
        } else if (TextUtils.equals(command, ACTION_ENTER_AUTHOR_PAGE) && !isFromAuthorPage()) {
            // Moves to the author page with animation: index 2 with subscriptions on, otherwise 1.
            // It is ignored when opened from an author page, because no author page exists then.
            mPager.setCurrentItem(SmallVideoConfig.subscribeIsOpen() ? 2 : 1, true);
        } else if (TextUtils.equals(command, ACTION_PUSH_ENTITY)) {
            // The entity is always stored first. If the list is not attached yet, it stays pending
            // for initFindViews; otherwise the pager moves to the list and the video id is handed
            // over.
            if (object != null && object instanceof LinkEntity) {
                mPushLinkEntity = (LinkEntity) object;
                String vid = mPushLinkEntity.getParams("video_id");
                LogUtils.i(TAG, "vid:" + vid);

                if (smallVideoListFragment != null && smallVideoListFragment.isAdded()) {
                    LogUtils.i(TAG, "run push action");
                    // From an author page, the list is the only page, so the index is 0 even with
                    // subscriptions on.
                    mPager.setCurrentItem(SmallVideoConfig.subscribeIsOpen() && !isFromAuthorPage() ? 1 : 0);
                    smallVideoListFragment.runAction("video_from_push", 0, vid);
                    mPushLinkEntity = null;
                }
            }
        } else if (TextUtils.equals(command, ACTION_DISABLE_ENTER_AUTHOR_PAGE)) {
            // flag 0 (DISABLE_ENTER_AUTHOR_PAGE) locks swiping, for example while the list must
            // keep horizontal gestures; any other flag unlocks it.
            if (flag == DISABLE_ENTER_AUTHOR_PAGE) {
                LogUtils.i(TAG, "forbidden slide");
                mPager.forbiddenSlide();
            } else {
                LogUtils.i(TAG, "forbidden slide enable");
                mPager.enableSlide();
            }
        } else if (ACTION_ENTER_AUTHOR_PLAY_PAGE.equals(command)) {
            if (smallVideoListFragment != null && smallVideoListFragment.isAdded()) {
                smallVideoListFragment.runAction(ACTION_ENTER_AUTHOR_PLAY_PAGE, flag, object);
            }
        } else if (TextUtils.equals(command, "com.pritenor.video.KEY_CHANNEL_REFRESH")) {
            if (SmallVideoConfig.subscribeIsOpen()) {
                if (mPager.getCurrentItem() != 1) {
                    return;
                }
            } else {
                if (mPager.getCurrentItem() != 0) {
                    return;
                }
            }
            if (smallVideoListFragment != null && smallVideoListFragment.isAdded()) {
                smallVideoListFragment.runAction("com.pritenor.video.KEY_CHANNEL_REFRESH", flag, object);
            }
        } else if (TextUtils.equals(command, ACTION_FOLLOW)) {
            if (smallVideoListFragment != null && smallVideoListFragment.isAdded()) {
                smallVideoListFragment.runAction(ACTION_FOLLOW, flag, object);
            }
        }
    }


    public void setParentIActionListener(IActionListener listener) {
        mIActionListener = listener;
    }

    @Override
    public void onUIRefresh(String command, int flag, Object object) {

    }

    /**
     * The current page's visible hint is switched along with this fragment's hidden state, so the
     * page can pause or resume itself.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Before initFindViews has run there is no pager or adapter to update.
        if (mPager == null) {
            return;
        }
        if (hidden) {
            // 隐藏时通知当前页不可见
            Fragment fragment = contentPagerAdapter.getItem(mPager.getCurrentItem());
            fragment.setUserVisibleHint(false);
        } else {
            // 回到前台时将tab恢复成透明
            if (mTabView != null) {
                mTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            MiuiUtils.setStatusBarDarkMode(getActivity(), false);



            // getItem returns the same fragmentList entry the pager shows, so the hint reaches the
            // page already on screen.
            Fragment fragment = contentPagerAdapter.getItem(mPager.getCurrentItem());
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public String getPageName() {
        return "小视频首页";
    }

    // 作者页时先返回推荐页，否则交给小视频列表处理
    public boolean onBackPressed() {
        // For example, with subscriptions on and the author page (2) showing, the pager goes back
        // to 1 and true is returned, consuming the back press.
        if (SmallVideoConfig.subscribeIsOpen()) {
            if (mPager.getCurrentItem() == 2) {
                mPager.setCurrentItem(1);
                return true;
            }
        } else {
            if (mPager.getCurrentItem() == 1) {
                mPager.setCurrentItem(0);
                return true;
            }
        }
        // Otherwise the list decides whether to consume the press; this needs initFindViews to
        // have created the pager and the list.
        return smallVideoListFragment.onBackPressed() || false;
    }

    /**
     * Tab index maps straight to pager index. That holds because this listener is installed only
     * when subscriptions are on, where follow is at 0 and the list at 1.
     */
    private UITopChannelTab.OnEventChangeListener mOnEventChangeListener = new UITopChannelTab.OnEventChangeListener() {
        @Override
        public void onTabChange(int position) {
            mPager.setCurrentItem(position);
        }

        @Override
        public void onMoreMenuClick() {
        }
    };

    /**
     * 控制viewpager切换速度为0.4S
     */

    public class FixedSpeedScroller extends Scroller {

        /**
         * Duration in milliseconds applied to every scroll this scroller starts.
         */
        private int mDuration = 400;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        /**
         * Built by setViewPagerScrollSpeed with the single-argument constructor, so Scroller's
         * default interpolator is used there.
         */
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // 忽略传入的时长，固定为400ms
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * The default-duration variant is forced to the same value, so both ways ViewPager starts
         * a scroll take 400ms.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection. If the field is missing or
     * cannot be set, the exception is swallowed and the pager keeps its default scroll speed.
     */
    private void setViewPagerScrollSpeed() {
        Field mScroller;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext());
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Reads an int intent extra, defaulting to 0 when absent.
     */
    private int getPosition() {
        return getActivity().getIntent().getIntExtra("small_video_position", 0);
    }

    private boolean isFromHome() {
        return TextUtils.equals(getRef(), "small_video_ref_home");
    }

    private boolean isFromAuthorPage() {
        return TextUtils.equals(getRef(), "small_video_ref_author");
    }

    /**
     * True only when the intent carries a non-empty link whose ref parameter equals the
     * small_video_ref extra.
     */
    private boolean isFromPush() {
        String linkStr = getActivity().getIntent().getStringExtra("link");
        boolean ret = false;
        if (!TextUtils.isEmpty(linkStr)) {
            LinkEntity pushEntity = VEntitys.getLinkEntity(linkStr);
            ret = TextUtils.equals(getRef(), pushEntity.getParams("ref"));
        }
        return ret;
    }

    /**
     * Returns null when the extra is absent; TextUtils.equals then returns false, so every isFrom
     * check above is false.
     */
    private String getRef() {
        return getActivity().getIntent().getStringExtra("small_video_ref");
    }

    /**
     * FragmentPagerAdapter keeps created pages in the child manager and calls getItem only when it
     * finds no fragment for a position, so a restored fragment is reused.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.i(TAG, "fragment instant: position:" + position);
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.i(TAG, "fragment destroyItem");
            super.destroyItem(container, position, object);
        }

        // 捕获提交Fragment事务时可能抛出的异常
        @Override
        public void finishUpdate(ViewGroup container) {
            // The exception is logged and not rethrown, so a failed transaction commit does not
            // crash the host screen.
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                LogUtils.catchException(TAG, e);
            }
        }
    }
}
