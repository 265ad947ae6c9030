/*
 * Shows a FeedRowEntity's cards as a tag list. initFindViews creates the UIAdapter with a
 * UICoreFactory and attaches it to the UITagListView. onUIRefresh then only swaps the adapter's
 * data, so initFindViews must run before the first refresh. Tapping a tag whose value is a
 * TinyCardEntity opens that card's target through CUtils; other values are ignored.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UITagListView;

public class UICardTopicTag extends UIRecyclerBase {

    private UITagListView vUITagList;

    private UIAdapter mAdapter;

    public UICardTopicTag(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_topic_tag, style);
    }

    @Override
    public void initFindViews() {
        vUITagList = (UITagListView) findViewById(R.id.ui_taglist);
        // The null check keeps the existing adapter, and the data it holds, if initFindViews runs
        // again.
        if (mAdapter == null) {
            mAdapter = new UIAdapter(mContext, new UICoreFactory());
        }
        vUITagList.setAdapter(mAdapter);
    }

    @Override
    public void initViewsEvent() {
        vUITagList.setOnItemClickListener(new UITagListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object value) {
                // Tag values of any other type do nothing when tapped.
                if (value instanceof TinyCardEntity) {
                    TinyCardEntity fce = (TinyCardEntity) value;
                    CUtils.getInstance().openLink(mContext, fce.getTarget(), fce.getTargetAddition(), null, null, 0);
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                FeedRowEntity rowEntity = (FeedRowEntity) entity;
                // The row's list is handed to the adapter directly. A refresh that carries another
                // entity type keeps the previous tags.
                mAdapter.setData(rowEntity.getList());
            }
        }
    }
}
