/*
 * Shows a dialog body for picking an episode from a list split into tabbed pages. setData stores
 * the display settings and listeners, slices the episode list into page entities, then refreshes
 * the pager adapter and the tab indicator. It then selects the tab that holds the episode flagged
 * isChoice. The inner adapter builds one UIGridChoice per page from the shared page list and
 * scrolls it to the chosen episode. setData relies on the views from initFindViews and the adapter
 * from initViewsValue.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.detail.entity.EpisodePageEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UIDetailDialogEpisodeChoice extends UIBase {

    /**
     * Lists up to this many episodes get one untabbed page; longer lists are split into pages of
     * this size while they fit in PAGE_NUM_LIMIT pages.
     */
    private static final int ONE_PAGE_NUM_LIMIT = 90;
    /**
     * Cap on the page count; past 4 * 90 = 360 episodes the page size grows instead of the page
     * count.
     */
    private static final int PAGE_NUM_LIMIT = 4;

    /**
     * Page size in use; stays 0 until a list needs more than one page, and is the divisor that
     * maps an episode index to its tab.
     */
    private int mOnePageItemNumLimit;
    private TabPageIndicator mTabPageIndicator;
    private MyEpisodeChoicePagerAdapter mPagerAdapter;
    private UIViewPager mViewPager;
    /**
     * Rebuilt in place on each setData, so the adapter always reads the same list object.
     */
    private List<EpisodePageEntity> mPageDataList = new ArrayList<>();
    private int mPageNum;
    private TextView mTvDes;
    private int mSpanCount;
    private String mStrTitle;
    private String mStrSubTitle;
    private List<MediaData.Episode> mEpisodeList;
    private MediaData.Episode mCurrentChoiceEpisode;
    /**
     * Tab holding the first episode flagged isChoice, recomputed by resetCurrentChoiceEpisode.
     */
    private int mCurrentChoiceTabPageIndicatorPosition;
    private View.OnClickListener mItemClickListener;
    private View.OnClickListener mCloseListener;
    private View mVipTextLayout;
    private TextView mVipText;
    private boolean isVipUser;

    public UIDetailDialogEpisodeChoice(Context context) {
        super(context);
    }

    public UIDetailDialogEpisodeChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailDialogEpisodeChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_dialog_episode_choice);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator_episode_choice);
        mTvDes = (TextView) findViewById(R.id.tv_des_episode_choice);
        mViewPager = (UIViewPager) findViewById(R.id.ui_viewpager_episode_choice);
        mVipTextLayout = findViewById(R.id.grid_vip_text_layout);
        mVipText = (TextView) findViewById(R.id.grid_vip_text);
    }

    @Override
    public void initViewsValue() {
        mPagerAdapter = new MyEpisodeChoicePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();

        // Tapping the text layout opens an in-app link through CUtils.
        mVipTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.getInstance().openLink(getContext(), "fv://NewVipPage", null, null, null, 0);
            }
        });
    }

    /**
     * Fields are stored before the pages are rebuilt because the adapter refresh can make the
     * pager call instantiateItem, which reads the span count, the titles, isVipUser and both
     * listeners. The tab is selected last, once the indicator has the new page titles.
     */
    public void setData(int spanCount, String strTitle, String strSubTitle, List<MediaData.Episode> episodeList,
            boolean isVipUser, View.OnClickListener itemClickListener,
            View.OnClickListener closeListener) {
        mTvDes.setText(strSubTitle);
        mSpanCount = spanCount;
        mStrTitle = strTitle;
        mStrSubTitle = strSubTitle;
        this.isVipUser = isVipUser;
        mItemClickListener = itemClickListener;
        mCloseListener = closeListener;
        initPageDataList(episodeList);
        mPagerAdapter.notifyDataSetChanged();
        mTabPageIndicator.notifyDataSetChanged();
        mTabPageIndicator.setCurrentItem(mCurrentChoiceTabPageIndicatorPosition);
    }

    private void initPageDataList(List<MediaData.Episode> episodeList) {
        mEpisodeList = episodeList;
        mPageDataList.clear();
        // Up to 90 episodes: one page holding the caller's list itself, with the tab strip hidden.
        if (episodeList.size() <= ONE_PAGE_NUM_LIMIT) {
            mTabPageIndicator.setVisibility(GONE);
            EpisodePageEntity pageEntity = new EpisodePageEntity();
            pageEntity.setEpisodeList(episodeList);
            mPageDataList.add(pageEntity);
            resetCurrentChoiceEpisode();
            // The single page is always tab 0, whatever resetCurrentChoiceEpisode derived from an
            // earlier page size.
            mCurrentChoiceTabPageIndicatorPosition = 0;
            return;
        }

        mTabPageIndicator.setVisibility(VISIBLE);
        // Example, 250 episodes: page size 90 and pages = 250 / 90 = 2, plus 1 for the remainder
        // 40, giving 3 pages.
        if (episodeList.size() <= PAGE_NUM_LIMIT * ONE_PAGE_NUM_LIMIT) {
            mOnePageItemNumLimit = ONE_PAGE_NUM_LIMIT;
            mPageNum = episodeList.size() / mOnePageItemNumLimit + ((episodeList.size() % mOnePageItemNumLimit
                    > 0) ? 1 : 0);
        } else {
            // Example, 1001 episodes: 4 pages, page size 1001 / 4 = 250 plus 1 for the remainder =
            // 251, rounded up to a multiple of ten = 260.
            mPageNum = PAGE_NUM_LIMIT;
            mOnePageItemNumLimit = episodeList.size() / mPageNum + ((episodeList.size() % mPageNum > 0) ? 1 : 0);
            mOnePageItemNumLimit = (int) Math.ceil(mOnePageItemNumLimit / 10f) * 10;
        }
        // Each page is a subList view of the caller's list and the last one runs to the list end,
        // so with 1001 episodes and size 260 it holds indices 780 to 1000. Titles are 1-based with
        // the upper bound clamped to the list size: 1-260, 261-520, 521-780, 781-1001.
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
     * chosen tab before refreshing the adapter and the indicator.
     */
    public void notifyDataSetChanged() {
        resetCurrentChoiceEpisode();
        mTabPageIndicator.setCurrentItem(mCurrentChoiceTabPageIndicatorPosition);
        mPagerAdapter.notifyDataSetChanged();
        mTabPageIndicator.notifyDataSetChanged();
    }

    /**
     * Maps the first episode flagged isChoice to a tab by integer division by the page size, e.g.
     * index 200 with size 90 gives tab 2. With no flagged episode the index falls back to 0, and
     * while the page size is 0 the tab is left unchanged. A null list clears the choice and resets
     * the tab to 0.
     */
    private void resetCurrentChoiceEpisode() {
        if (null == mEpisodeList) {
            mCurrentChoiceEpisode = null;
            mCurrentChoiceTabPageIndicatorPosition = 0;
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
        }
        if (mOnePageItemNumLimit > 0) {
            mCurrentChoiceTabPageIndicatorPosition = index / mOnePageItemNumLimit;
        }

    }

    /**
     * Each page's view is also its key object, and POSITION_NONE makes every data change discard
     * and rebuild all pages.
     */
    class MyEpisodeChoicePagerAdapter extends PagerAdapter {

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
            // Positions outside the page list add no view and return null.
            if (position >= 0 && position < mPageDataList.size()) {
                UIGridChoice choiceGrid = new UIGridChoice(getContext());
                choiceGrid.setSpanCount(mSpanCount);
                choiceGrid.setUIClickListener(mItemClickListener);
                choiceGrid.hideTopLayout();
                choiceGrid.setChoiceSingleViews(mStrTitle, mStrSubTitle,
                        mPageDataList.get(position).getEpisodeList(), isVipUser, mCloseListener);
                // Only a positive index scrolls: -1 means the chosen episode is on another page or
                // none is chosen, and 0 is the first item.
                int toScrollPosition = mPageDataList.get(position).getEpisodeList()
                        .indexOf(mCurrentChoiceEpisode);
                if (toScrollPosition > 0) {
                    choiceGrid.scrollToTargetPosition(toScrollPosition);
                }
                container.addView(choiceGrid);
                return choiceGrid;
            }
            return null;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            // Exceptions from the base pager update are logged through LogUtils rather than
            // thrown.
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
