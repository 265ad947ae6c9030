/*
 * Shows a titled horizontal strip of clip cards from a FeedRowEntity, and UICardClipItem draws
 * each card. The adapter, layout manager and item animator are all set up in initFindViews. As a
 * result, onUIRefresh only has to set the title and hand the row's list to the adapter.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * @Desc：片段
 */
public class UICardClipBar extends UIRecyclerBase {

    protected LinearLayout vLayout;
    protected TextView vTitle;
    protected TextView vShowAll;
    protected RecyclerView vUIRecyclerView;
    private UIRecyclerAdapter mAdapter;

    public UICardClipBar(Context context, ViewGroup parent, int resLayoutId) {
        super(context, parent, R.layout.ui_card_clip_bar, resLayoutId);
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vTitle = (TextView) findViewById(R.id.tv_title);
        vShowAll = (TextView) findViewById(R.id.tv_show_all);
        vUIRecyclerView = (RecyclerView) findViewById(R.id.v_clip_list);
        // The show-all label is hidden when the views are found, and nothing in this class shows
        // it again.
        vShowAll.setVisibility(View.GONE);

        // The factory callback ignores the index and builds a UICardClipItem for every row, using
        // the layout id that the adapter passes in.
        mAdapter = new UIRecyclerAdapter(mContext, new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int index, ViewGroup viewGroup, int layoutId) {
                return new UICardClipItem(context, viewGroup, layoutId);
            }
        }));
        // Hides the adapter's footer so the strip ends at its last clip.
        mAdapter.hideFooter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vUIRecyclerView.setLayoutManager(layoutManager);
        vUIRecyclerView.setAdapter(mAdapter);
        vUIRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onUIRefresh(String action, int flag, Object object) {
        // Only ACTION_SET_VALUE with a FeedRowEntity payload changes anything; other actions and
        // payloads are ignored.
        if ("ACTION_SET_VALUE".equals(action)) {
            if (object instanceof FeedRowEntity) {
                FeedRowEntity model = (FeedRowEntity) object;
                vTitle.setText(TxtUtils.isEmpty(model.getBaseLabel(), ""));
                // The data is replaced when this check passes. Otherwise the adapter is cleared.
                if (EntityUtils.isNotEmpty(model.getList(), 0)) {
                    mAdapter.setData(model.getList());
                } else {
                    mAdapter.setData(new ArrayList());
                }
            }
        }
    }
}
