/*
 * Shows a tabbed pager of channel filter pages. initViewsValue asks FeedData for a channel list,
 * and the result arrives in onUIRefresh, which builds one MCCFilterFragment per channel, binds
 * them to a UIViewPager driven by a TabPageIndicator, and jumps to the page named by the launching
 * intent. The pager's touch listener and the page-change listener share two flags that tell a
 * finger swipe from a tab tap. They also share mLastPage, so traceTabFragment can report each
 * selection with the channel it came from.
 */
package com.pritenor.video.feature.mcc.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelListEntity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.feed.FeedData;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.core.BaseFragment;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIViewPager;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class MCCFilterChannelFragment extends CoreFragment implements IActivityListener {

    private ImageView mBackView;
    private UIViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    private FeedData mFeedData;
    private SparseArray<BaseFragment> mViews;
    private TabPageIndicator mTabPageIndicator;
    private UILoadingView mLoadingView;
    private ImageView mSearchView;
    /**
     * Index of the page the pager last settled on, updated only when scrolling goes idle; it
     * starts at 0, and traceTabFragment reads it as the page being left.
     */
    private int mLastPage;
    /**
     * Set on ACTION_MOVE and cleared on ACTION_UP or ACTION_CANCEL by the pager's touch listener;
     * onPageScrolled reads it to tell a finger drag from a programmatic scroll.
     */
    private boolean isViewPagerTouchMoved = false;
    /**
     * Copied from isViewPagerTouchMoved at each onPageScrolled, so onPageSelected sees whether the
     * last scroll step came from a drag; traceTabFragment reports that as "2", otherwise as "1".
     */
    private boolean isChannelChangedByScroll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.mcc_filter_channel_fragment_layout;
    }

    @Override
    public void initFindViews() {
        mBackView = (ImageView) findViewById(R.id.back_button);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        mViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);
        // Returning false leaves every event to the pager itself; the listener only records
        // whether the finger has moved.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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
        // Keeps up to four pages on each side of the current one alive, so nearby tab fragments
        // are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.v_indicator);
        mTabPageIndicator.enablePaddingInTabView(true);
        mTabPageIndicator.setViewPager(mViewPager);
        // setViewPager makes the indicator the pager's own page listener, and the indicator
        // forwards page events to this one.
        mTabPageIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mSearchView = (ImageView) findViewById(R.id.v_icon);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.getInstance().openHostLink(mContext, "Search", null, null, 0);
            }
        });
        mLoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
    }

    @Override
    public void initViewsValue() {

        mFeedData = new FeedData(getContext(), this, null);
        // Needs a "link" argument; runChannelList then starts the load whose result comes back
        // through onUIRefresh with the channel-list tag.
        mFeedData.initEntity(getArguments().getString("link"), getCallingAppRef());

        mLoadingView.showLoading();
        mFeedData.runChannelList();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onUIRefresh(String tag, int arg1, Object arg2) {
        // Only the channel-list tag is handled; each refresh rebuilds mViews from scratch, and a
        // missing or empty list shows a retry view instead of tabs.
        if (TextUtils.equals(tag, "com.pritenor.video.KEY_CHANNEL_LIST")) {
            mLoadingView.hideAll();
            mViews = new SparseArray<>();
            ChannelListEntity entity = mFeedData.getChannelListEntity();
            if (entity == null) {
                showRetryView();
                return;
            }
            List<ChannelEntity> list = entity.getList();
            if (EntityUtils.isEmpty(list)) {
                showRetryView();
                return;
            }

            createFragments(mViews, list);
            mPagerAdapter.setData(mViews);
            mTabPageIndicator.notifyDataSetChanged();
            setCurrentPage();
            // When the pager stays on page 0, no page selection event follows, so the first tab is
            // traced here; a jump made by setCurrentPage reaches traceTabFragment through
            // onPageSelected instead.
            if (mViewPager.getCurrentItem() == 0) {
                traceTabFragment(0);
            }
        }
    }

    private void showRetryView() {
        mLoadingView.showDataRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.showLoading();
                mFeedData.runChannelList();
            }
        });
    }

    /**
     * Puts one fragment per channel at keys 0 to n-1 in list order, so a pager position is also an
     * index into the channel list used by traceTabFragment.
     */
    private void createFragments(SparseArray<BaseFragment> list, List<ChannelEntity> entityList) {
        if (list == null || EntityUtils.isEmpty(entityList)) {
            return;
        }
        for (int i = 0; i < entityList.size(); i++) {
            ChannelEntity entity = entityList.get(i);
            MCCFilterFragment fragment = new MCCFilterFragment();
            Bundle bundle = new Bundle();
            bundle.putString("link", entity.getLink());
            fragment.setArguments(bundle);
            fragment.setTitle(entity.getTitle());
            list.put(i, fragment);
        }
    }

    private void setCurrentPage() {
        if (getActivity() == null || getActivity().getIntent() == null || getActivity().getIntent().getExtras() == null) {
            return;
        }
        LinkEntity entity = CEntitys.getLinkEntity(getActivity().getIntent());
        if (entity != null) {
            String pid = entity.getParams("id");
            if (!TxtUtils.isEmpty(pid)) {
                try {
                    int id = Integer.parseInt(pid);
                    // Only an id naming an existing page is used: with 5 channels, "3" opens the
                    // fourth tab, "7" or "-1" keeps the current page, and "abc" throws
                    // NumberFormatException, which is caught and printed.
                    if (id >= 0 && mViews.size() - 1 >= id) {
                        mViewPager.setCurrentItem(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        /**
         * 此方法在页面滑动时一直执行
         *
         * @param position             当前选中的页面Position
         * @param positionOffset       当前页面偏移的百分比
         * @param positionOffsetPixels 当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isViewPagerTouchMoved) {
                //页面手动移动
                isChannelChangedByScroll = true;
            } else {
                isChannelChangedByScroll = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            traceTabFragment(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE; the change actions fire only when the
            // settled page differs from mLastPage, so a drag that snaps back sends nothing.
            if (state == 0) {
                int index = mViewPager.getCurrentItem();
                if (mLastPage != index) {
                    // Updated after onPageSelected has already run traceTabFragment, which is why
                    // that method still finds the previous page in mLastPage.
                    mLastPage = index;
                    runAction("com.pritenor.video.VIEWPAGE_PAGE_CHANGED", mLastPage, null);
                    runAction("com.pritenor.video.KEY_LAYER_SHOW", 0, null);
                }

            }
        }
    };


    /**
     * Marks the channel as current in PageUtils. It traces the tab with the channel's link, or
     * with its title when the link is empty, and adds a click statistic only when a link exists.
     * It then reports the change with the previous channel's id and the swipe-or-tap type.
     */
    private void traceTabFragment(int position) {
        List<ChannelEntity> entityList = mFeedData.getChannelListEntity().getList();
        if (entityList != null && entityList.size() > position) {
            ChannelEntity entity = entityList.get(position);
            PageUtils.getInstance().setCurrentChannelId(entity.getId());
            String mEnterSource = entity.getLink();
            mEnterSource = TextUtils.isEmpty(mEnterSource) ? entity.getTitle() : mEnterSource;
            UITracker.traceTab(getArguments().getString("link"), mEnterSource);

            if (!TextUtils.isEmpty(entity.getLink())) {
                LinkEntity linkEntity = new LinkEntity(entity.getLink());
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, linkEntity, null);
            }
            String fromChannelId = "";
            // fromChannelId stays empty when mLastPage is beyond the current list, for example
            // after a reload returns fewer channels.
            if (mLastPage >= 0 && entityList.size() > mLastPage) {
                fromChannelId = entityList.get(mLastPage).getId();
            }
            String mcc_tab = getArguments().getString("tab_name", "");
            String channel_change_type = isChannelChangedByScroll ? "2" : "1";
            CReport.reportChannelTabClick(mcc_tab, entity.getId(), fromChannelId, channel_change_type);
        }
    }
}
