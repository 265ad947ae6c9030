/*
 * Shows episode summaries split into tabbed pages of up to 20, with one UIDetailEpisodeSummaryList
 * per page. setData stores the item listener, slices the list into page entities, refreshes the
 * pager adapter and the tab indicator, then moves to the tab holding the episode flagged isChoice.
 * resetCurrentChoiceEpisode maps that episode's index to a tab, and the inner adapter scrolls each
 * page's list to it when it is on that page. setData relies on the views and adapter set up by
 * initFindViews and initViewsValue.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.detail.entity.EpisodePageEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UIDetailDialogEpisodeSummary extends UIBase {

    /**
     * Fixed page size; there is no cap on the page count, so long lists simply get more tabs.
     */
    private static final int ONE_PAGE_NUM_LIMIT = 20;

    /**
     * Stays 0 until a list needs more than one page, and is the divisor that maps an episode index
     * to its tab.
     */
    private int mOnePageItemNumLimit;
    private TabPageIndicator mTabPageIndicator;
    private MyEpisodeSummaryPagerAdapter mPagerAdapter;
    private UIViewPager mViewPager;
    private List<EpisodePageEntity> mPageDataList = new ArrayList<>();
    private int mPageNum = ONE_PAGE_NUM_LIMIT;
    private List<MediaData.Episode> mEpisodeList;
    /**
     * First episode flagged isChoice, or null when none is; new pages scroll to it.
     */
    private MediaData.Episode mCurrentChoiceEpisode;
    private int mCurrentChoiceTabPageIndicatorPosition;
    private View.OnClickListener mItemClickListener;

    public UIDetailDialogEpisodeSummary(Context context) {
        super(context);
    }

    public UIDetailDialogEpisodeSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailDialogEpisodeSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_dialog_episode_summary);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator_episode_summary);
        mViewPager = (UIViewPager) findViewById(R.id.ui_viewpager_episode_summary);
    }

    @Override
    public void initViewsValue() {
        mPagerAdapter = new MyEpisodeSummaryPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
    }

    /**
     * The listener is stored first because the adapter refresh can build pages that hand it to
     * each summary list.
     */
    public void setData(List<MediaData.Episode> episodeList, View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        initPageDataList(episodeList);
        mPagerAdapter.notifyDataSetChanged();
        mTabPageIndicator.notifyDataSetChanged();
        // Jumps only when the chosen tab is past the first one and below the page count, once
        // the pager and the indicator know the new pages.
        if (mCurrentChoiceTabPageIndicatorPosition > 0
                && mCurrentChoiceTabPageIndicatorPosition < mPageDataList.size()) {
            mTabPageIndicator.setCurrentItem(mCurrentChoiceTabPageIndicatorPosition);
        }
    }

    private void initPageDataList(List<MediaData.Episode> episodeList) {
        mEpisodeList = episodeList;
        mPageDataList.clear();
        // Up to 20 episodes: one page holding the caller's list itself, with the tab strip hidden;
        // every index here is below 20, so the tab ends up 0.
        if (episodeList.size() <= ONE_PAGE_NUM_LIMIT) {
            mTabPageIndicator.setVisibility(GONE);
            EpisodePageEntity pageEntity = new EpisodePageEntity();
            pageEntity.setEpisodeList(episodeList);
            mPageDataList.add(pageEntity);
            resetCurrentChoiceEpisode();
            return;
        }

        mTabPageIndicator.setVisibility(VISIBLE);
        mOnePageItemNumLimit = ONE_PAGE_NUM_LIMIT;
        // Ceiling division: 45 episodes gives 45 / 20 = 2 plus 1 for the remainder 5. That makes 3
        // pages titled 1-20, 21-40 and 41-45, and the last is a subList that runs to the list end.
        mPageNum = episodeList.size() / mOnePageItemNumLimit + ((episodeList.size() % mOnePageItemNumLimit
                > 0) ? 1 : 0);
        for (int i = 0; i < mPageNum; i++) {
            EpisodePageEntity pageEntity = new EpisodePageEntity();
            if (i == mPageNum - 1) {
                pageEntity.setEpisodeList(episodeList.subList(mOnePageItemNumLimit * i, episodeList.size()));
            } else {
                pageEntity.setEpisodeList(
                        episodeList.subList(mOnePageItemNumLimit * i, mOnePageItemNumLimit * (i + 1)));
            }
            pageEntity.setPagerTitle((i * mOnePageItemNumLimit + 1) + "-" +
                    (mOnePageItemNumLimit * (i + 1) > episodeList.size() ? episodeList
                            .size() : mOnePageItemNumLimit * (i + 1)));
            mPageDataList.add(pageEntity);
        }
        resetCurrentChoiceEpisode();
    }

    /**
     * Re-reads the isChoice flags of the stored list without rebuilding the pages, and selects the
     * chosen tab unconditionally before refreshing the adapter and the indicator.
     */
    public void notifyDataSetChanged() {
        resetCurrentChoiceEpisode();
        mTabPageIndicator.setCurrentItem(mCurrentChoiceTabPageIndicatorPosition);
        mPagerAdapter.notifyDataSetChanged();
        mTabPageIndicator.notifyDataSetChanged();
    }

    /**
     * Example: with 45 episodes and the flag on index 27, the tab is 27 / 20 = 1 and the episode's
     * index within that page is 7. With no flagged episode the choice is cleared and the index
     * falls back to 0. A null list clears the choice but leaves the tab position as it was.
     */
    private void resetCurrentChoiceEpisode() {
        if (null == mEpisodeList) {
            mCurrentChoiceEpisode = null;
            return;
        }
        int index = 0;
        MediaData.Episode gridInfo;
        for (index = 0; index < mEpisodeList.size(); index++) {
            gridInfo = mEpisodeList.get(index);
            if (gridInfo.isChoice) {
                mCurrentChoiceEpisode = gridInfo;
                break;
            }
        }
        // no chosen episode: fall back to the first page
        if (index >= mEpisodeList.size()) {
            index = 0;
            mCurrentChoiceEpisode = null;
        }
        if (mOnePageItemNumLimit > 0) {
            mCurrentChoiceTabPageIndicatorPosition = index / mOnePageItemNumLimit;
        }

    }

    /**
     * Each page view is its own key, and POSITION_NONE makes every data change discard and
     * recreate all pages, so they pick up the new choice.
     */
    class MyEpisodeSummaryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageDataList == null ? 0 : mPageDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position >= 0 && position < mPageDataList.size() ?
                    mPageDataList.get(position).getPagerTitle() : "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions add no view and return null.
            if (position >= 0 && position < mPageDataList.size()) {
                UIDetailEpisodeSummaryList summaryList = new UIDetailEpisodeSummaryList(getContext());
                summaryList.setData(mPageDataList.get(position).getEpisodeList(), mItemClickListener);
                // Only a positive index scrolls: -1 means the choice is on another page or absent,
                // and 0 is the first item.
                int toScrollPosition = mPageDataList.get(position).getEpisodeList()
                        .indexOf(mCurrentChoiceEpisode);
                if (toScrollPosition > 0) {
                    summaryList.scrollToTargetPosition(toScrollPosition);
                }
                container.addView(summaryList);
                return summaryList;
            }
            return null;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            // Exceptions from the base pager update are logged through LogUtils instead of thrown.
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                LogUtils.catchException(this, e);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

}
