/*
 * Shows a titled preview of up to two related feed rows in a nested recycler list, plus a "show
 * all" link. initViewsValue builds an adapter whose factory maps layout types 58 to 61 to text
 * cards with the feedback button hidden. setData picks the first two rows of those types, adds up
 * their fixed heights, sizes the list and the outer layout to match, and gives the picked rows to
 * the adapter. It needs initFindViews and initViewsValue to have run first. onUIRefresh sets the
 * title from the row label, and "show all" passes the full list and that title to the registered
 * OnEventListener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 看更多集合类
 */

public class UICardVideoAboutList extends UIRecyclerBase {

    private View vLayout;
    private TextView mTvTitle;
    private UIRecyclerListView mRecyclerView;
    private TextView mTvShowAll;

    private UIRecyclerAdapter mAdapter;
    private String strTitle;

    /**
     * With no listener registered, taps on "show all" are ignored.
     */
    private OnEventListener mEventListener;
    /**
     * This holds the full, unfiltered list passed to setData, which is what "show all" sends, not
     * only the previewed rows.
     */
    private List<FeedRowEntity> mAllDateList;

    public UICardVideoAboutList(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_video_about_list, style);
    }

    public void setEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }

    public void setData(List<FeedRowEntity> allDataList, int showAllCount) {
        // A null or empty list collapses the whole card to zero height and returns early, leaving
        // mAllDateList and the adapter's data unchanged.
        if (allDataList == null || allDataList.size() < 1) {
            ViewGroup.LayoutParams params = vLayout.getLayoutParams();
            params.height = 0;
            vLayout.setLayoutParams(params);
            return;
        }

        mAllDateList = allDataList;
        // The count shown in "show all" comes from the caller and can differ from allDataList's
        // size.
        mTvShowAll.setText(itemView.getResources().getString(R.string.detail_show_all_video, showAllCount));

        ViewGroup.LayoutParams params = vLayout.getLayoutParams();
        // This is the base height before any list rows are added. It is only applied to vLayout
        // after the loop adds the rows' heights.
        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_94);

        int recycerlHeight = 0;
        List<FeedRowEntity> itemDataList = new ArrayList<>();

        // at most two supported entries are shown
        for (int i = 0; i < allDataList.size() && itemDataList.size() <= 1; i++) {

            FeedRowEntity rowEntity = allDataList.get(i);

            // Each case's height belongs to the card the factory in initViewsValue builds for the
            // same type. A new type must be added to both places, or its row is skipped here.
            switch (rowEntity.getLayoutType()) {
                case 58: {
                    itemDataList.add(rowEntity);
                    recycerlHeight += mContext.getResources().getDimensionPixelSize(R.dimen.dp_65);
                    break;
                }
                case 59: {
                    itemDataList.add(rowEntity);
                    recycerlHeight += mContext.getResources().getDimensionPixelSize(R.dimen.dp_100);
                    break;
                }
                case 60: {
                    itemDataList.add(rowEntity);
                    recycerlHeight += mContext.getResources().getDimensionPixelSize(R.dimen.dp_145);
                    break;
                }
                case 61: {
                    itemDataList.add(rowEntity);
                    recycerlHeight += mContext.getResources().getDimensionPixelSize(R.dimen.dp_240);
                    break;
                }
            }
        }

        // 重置列表高度
        ViewGroup.LayoutParams recyclerParams = mRecyclerView.getLayoutParams();
        // The recycler gets an explicit height equal to the sum of the picked rows, so it shows
        // exactly those rows and never scrolls.
        recyclerParams.height = recycerlHeight;

        // 总高度
        params.height += recycerlHeight;
        // With the two rows above, the card's height becomes dp_94 + dp_65 + dp_240.
        vLayout.setLayoutParams(params);

        mAdapter.setData(itemDataList);

    }

    @Override
    public void initFindViews() {
        vLayout = findViewById(R.id.v_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRecyclerView = (UIRecyclerListView) findViewById(R.id.ui_recycler_view_video_list);
        mTvShowAll = (TextView) findViewById(R.id.tv_show_all);
    }

    @Override
    public void initViewsValue() {
        // The factory returns null for any type other than 58 to 61. setData only passes those
        // four types, so null is not returned for rows added there.
        mAdapter = new UIRecyclerAdapter(mContext, new UICoreFactory((context, viewType, parent, style) -> {

            if (58 == viewType) {
                UICardTextSingleMulti uicard = new UICardTextSingleMulti(context, parent, getStyle());
                uicard.setShowFeedBackButton(false);
                return uicard;
            }

            if (59 == viewType) {
                UICardTextRightImage uicard = new UICardTextRightImage(context, parent, getStyle());
                uicard.setShowFeedBackButton(false);
                return uicard;
            }

            if (60 == viewType) {
                UICardTextThreeImage uicard = new UICardTextThreeImage(context, parent, getStyle());
                uicard.setShowFeedBackButton(false);
                return uicard;
            }

            if (61 == viewType) {
                UICardTextBigImage uicard = new UICardTextBigImage(context, parent, getStyle());
                uicard.setShowFeedBackButton(false);
                return uicard;
            }
            return null;
        }));

        mAdapter.hideFooter();

        mRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(mLayoutManager);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public void initViewsEvent() {
        mTvShowAll.setOnClickListener(v -> {
            if (mEventListener == null) {
                return;
            }

            // mAllDateList is null if setData has not yet received a non-empty list.
            mEventListener.onShowAllEvent(mAllDateList, strTitle);
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action) && entity instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) entity;
            strTitle = rowEntity.getBaseLabel();
            mTvTitle.setText(strTitle);

            if (mRecyclerView != null) {
                // The children are checked after a 200 ms delay, so items laid out after the data
                // is set are counted. A list that is still empty does not get onUIShow.
                mRecyclerView.postDelayed(() -> {
                    if (mRecyclerView.getRefreshableView().getChildCount() > 0) {
                        mRecyclerView.onUIShow();
                    }
                }, 200);
            }
        }
    }

    /**
     * Implemented by the owner of this card; it is notified when "show all" is tapped.
     */
    public interface OnEventListener {
        /**
         * 点击全部监听事件
         *
         * @param allFeedList 全部列表
         * @param strTitle    当前title名称
         */
        void onShowAllEvent(List<FeedRowEntity> allFeedList, String strTitle);
    }

}
