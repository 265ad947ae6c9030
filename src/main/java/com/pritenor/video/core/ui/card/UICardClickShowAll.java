/*
 * Shows the first showCount entries of a row in an embedded list, with a label giving the total
 * count. initViewsValue sets up the adapter once with mShowDataList, which later refreshes clear
 * and refill in place, so onUIRefresh relies on that list already existing. Tapping the label
 * hands the full list and the row's base label to the registered OnEventListener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

public class UICardClickShowAll extends UIRecyclerBase {

    private UIRecyclerListView mUiRecyclerListView;
    private TextView mTvShowAll;
    private UIRecyclerAdapter mAdapter;
    private OnEventListener mEventListener;
    /**
     * Every entry of the row, kept for the show-all event, while mShowDataList holds only the
     * shown prefix.
     */
    private List<TinyCardEntity> mAllDateList;
    private List<TinyCardEntity> mShowDataList;
    private String mTitle;

    /**
     * Without a listener, taps on the label do nothing.
     */
    public void setEventListener(OnEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public UICardClickShowAll(Context context, ViewGroup itemView, int viewStyle) {
        super(context, itemView, R.layout.ui_card_click_show_all, viewStyle);
    }

    @Override
    public void initFindViews() {
        mUiRecyclerListView = (UIRecyclerListView) findViewById(R.id.ui_recycler_list_view);
        mTvShowAll = (TextView) findViewById(R.id.tv_show_all);
    }

    @Override
    public void initViewsValue() {
        mAdapter = new UIRecyclerAdapter(mContext, new UICoreFactory(null));
        mAdapter.hideFooter();
        // Pull-to-refresh is switched off and the footer hidden, so the embedded list only
        // displays rows.
        mUiRecyclerListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mUiRecyclerListView.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext));
        mUiRecyclerListView.getRefreshableView().setAdapter(mAdapter);
        if (mShowDataList == null) {
            mShowDataList = new ArrayList<>();
        }
        mAdapter.setData(mShowDataList);
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                final FeedRowEntity rowEntity = (FeedRowEntity) entity;
                if (EntityUtils.isNull(rowEntity)) {
                    return;
                }
                mTitle = rowEntity.getBaseLabel();
                mAllDateList = rowEntity.getList();
                // An empty or missing list returns early and leaves the previous rows and label on
                // screen.
                if (mAllDateList == null || mAllDateList.size() < 1) {
                    return;
                }
                mTvShowAll.setText(itemView.getResources().getString(R.string.detail_show_all_video, mAllDateList.size()));
                // A cell type of 0 falls back to layout type 31. The type is written onto every
                // entry, including those not shown, so the full list handed to the show-all
                // listener carries it too.
                int cell = rowEntity.getCellType();
                if (rowEntity.getCellType() == 0) {
                    cell = 31;
                }
                for (TinyCardEntity tinyEntity : mAllDateList) {
                    tinyEntity.setLayoutType(cell);
                }
                // Shows the smaller of showCount and the list size: showCount 3 with 5 entries
                // shows 3, showCount 8 with 5 entries shows all 5, and showCount 0 shows none.
                int size = rowEntity.getShowCount() < mAllDateList.size() ? rowEntity.getShowCount() : mAllDateList.size();
                mShowDataList.clear();
                for (int i = 0; i < size; i++) {
                    mShowDataList.add(mAllDateList.get(i));
                }
                mAdapter.setData(mShowDataList);
                // The click handler is attached only after a non-empty list has been bound, so it
                // never reports a list that was empty.
                mTvShowAll.setOnClickListener(eShowAllClick);
            }
        }
    }

    private View.OnClickListener eShowAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEventListener == null) return;
            mEventListener.onShowAllEvent(mAllDateList, mTitle);
        }
    };

    public interface OnEventListener {
        public void onShowAllEvent(List<TinyCardEntity> list, String title);
    }
}
