/*
 * Shows a row's items as a horizontally scrolling list. The adapter and its UICoreFactory are
 * built once in initFindViews, and the factory carries this card's style. Each refresh only
 * adjusts the top padding and replaces the adapter's data.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIEvenCircleSlider extends UIRecyclerBase {
    private UIRecyclerAdapter mAdapter;
    private RecyclerView vUIRecyclerView;
    private LinearLayout vLayout;
    private int mPadding;

    public UIEvenCircleSlider(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_even_circle_slider, layoutId);
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vUIRecyclerView = (RecyclerView) findViewById(R.id.ui_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        vUIRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        UICoreFactory factory = new UICoreFactory();
        // The factory gets the card's style, so every item view it creates shares it.
        factory.setStyle(getStyle());
        mAdapter = new UIRecyclerAdapter(mContext, factory);
        vUIRecyclerView.setAdapter(mAdapter);
        vUIRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The padding size is read once in pixels and reused on every refresh.
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_13);
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(key) && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;

            // Show type 2 adds top padding of mPadding. Any other value sets the padding back to
            // 0, so a reused view does not keep the padding from an earlier row.
            if (2 == entity.getShowType()) {
                vLayout.setPadding(0, mPadding, 0, 0);
            } else {
                vLayout.setPadding(0, 0, 0, 0);
            }
            mAdapter.setData(entity.getList());
        }
    }
}
