/*
 * Adds a horizontal gallery of the row's cards under the arrow bar header. onUIRefresh calls the
 * parent first, so the header is bound from the same row, and then the whole card list goes to the
 * gallery adapter. initViewsValue creates mAdapter, so it must run before any refresh that reaches
 * setData. Pull-to-refresh is switched off because the gallery only scrolls sideways.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerView;

public class UICardIconTitleArrowGalleryBar  extends UICardIconTitleArrowBar{
    private UIRecyclerView vUIRecyclerView;
    private UIRecyclerAdapter mAdapter;
    /**
     * Kept separately from the parent's mRow, which is private and cannot be reached here.
     */
    private FeedRowEntity mRow;

    public UICardIconTitleArrowGalleryBar(Context context, ViewGroup root, int type) {
        super(context, root, R.layout.ui_card_icontitle_arrow_gallerybar, type);
    }

    @Override
    public void initFindViews() {
        // The parent must find its header views first; the gallery id is looked up in the same
        // layout afterwards.
        super.initFindViews();;
        vUIRecyclerView = findViewById(R.id.ui_grid_recyclerview);
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // UICoreFactory decides which card view each gallery item is inflated as. The footer is
        // hidden because the gallery has no load-more step.
        mAdapter = new UIRecyclerAdapter(mContext, new UICoreFactory());
        mAdapter.hideFooter();
        vUIRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        vUIRecyclerView.getRefreshableView().setLayoutManager(linearLayoutManager);
        vUIRecyclerView.getRefreshableView().setAdapter(mAdapter);
        vUIRecyclerView.getRefreshableView().setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onUIRefresh(String what, int position, Object object) {
        super.onUIRefresh(what, position, object);
        if ("ACTION_SET_VALUE".equals(what)) {
            if (object instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) object;
                // An empty row hides the gallery and also clears the subtitle the parent just set.
                // setData still runs, so stale items from an earlier binding are replaced.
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
