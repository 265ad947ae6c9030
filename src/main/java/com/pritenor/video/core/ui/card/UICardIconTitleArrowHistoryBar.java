/*
 * Adds a horizontal history strip of the row's cards under the arrow bar header, using a plain
 * RecyclerView with no pull-to-refresh wrapper or explicit item animator. The header is bound
 * first by the parent's onUIRefresh, and then the full card list goes to an adapter built in
 * initViewsValue. initViewsValue must therefore run before the first refresh.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;

public class UICardIconTitleArrowHistoryBar extends UICardIconTitleArrowBar {
    private RecyclerView vUIRecyclerView;
    private UIRecyclerAdapter mAdapter;
    /**
     * A private copy of the bound row, separate from the parent's own private field.
     */
    private FeedRowEntity mRow;

    public UICardIconTitleArrowHistoryBar(Context context, ViewGroup root, int type) {
        super(context, root, R.layout.ui_card_icontitle_arrow_history_bar, type);
    }

    @Override
    public void initFindViews() {
        super.initFindViews();
        vUIRecyclerView = findViewById(R.id.ui_grid_recyclerview);
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Items are built through UICoreFactory with the footer hidden, so the strip shows only
        // the row's cards.
        mAdapter = new UIRecyclerAdapter(mContext, new UICoreFactory());
        mAdapter.hideFooter();
        vUIRecyclerView.setLayoutManager(linearLayoutManager);
        vUIRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUIRefresh(String what, int position, Object object) {
        super.onUIRefresh(what, position, object);
        if ("ACTION_SET_VALUE".equals(what)) {
            if (object instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) object;
                // An empty row hides the strip and clears the subtitle the parent set. The empty
                // list is still handed to the adapter, so old items do not remain.
                if (mRow.size() > 0) {
                    vUIRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    vUIRecyclerView.setVisibility(View.GONE);
                    vSubTitle.setText("");
                }
                mAdapter.setData(mRow.getList());
            }
        }
    }

    /**
     * Opens the "UserTask" host link with no extras.
     */
    private View.OnClickListener eTask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openHostLink(mContext, "UserTask", null, null, 0);
        }
    };

    /**
     * Opens the "UserMarket" host link with no extras.
     */
    private View.OnClickListener eMarket = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openHostLink(mContext, "UserMarket", null, null, 0);
        }
    };
}
