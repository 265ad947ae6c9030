/*
 * Shows a titled row of tags. It finds the title and tag-list views, attaches a UIAdapter built
 * with a UICoreFactory, and on an ACTION_SET_VALUE refresh with a FeedRowEntity passes the row's
 * list to that adapter. Tapping a TinyCardEntity tag that has a non-empty title opens a link built
 * from the key "Search" and that title.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UITagListView;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 通用的tag list组件
 */
public class UICardTagList extends UIRecyclerBase {
    private TextView vTitle;
    private UITagListView vUIListView;
    /**
     * Created once in initViewsValue and reused on every later bind, so onUIRefresh needs
     * initViewsValue to have run first.
     */
    private UIAdapter mAdapter;

    public UICardTagList(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_tag_list, layoutId);
    }

    @Override
    public void initFindViews() {
        vTitle = (TextView) findViewById(R.id.v_title);
        vUIListView = (UITagListView) findViewById(R.id.ui_taglist);
    }

    @Override
    public void initViewsValue() {
        if (mAdapter == null) {
            mAdapter = new UIAdapter(mContext, new UICoreFactory());
        }
        // Runs on each initViewsValue call, but the adapter itself is created only once.
        vUIListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewsEvent() {
        vUIListView.setOnItemClickListener(new UITagListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Items of any other type, and tags with an empty title, do nothing on click.
                if (item instanceof TinyCardEntity) {
                    TinyCardEntity entity = (TinyCardEntity) item;
                    if (!TxtUtils.isEmpty(entity.getTitle())) {
                        CUtils.getInstance().openLink(mContext,
                                CEntitys.createLinkHostKeyParam("Search", entity.getTitle()),
                                null,
                                null,
                                null,
                                0);
                    }
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String key, int position, Object value) {
        if ("ACTION_SET_VALUE".equals(key) && value instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) value;
            // The heading is always this fixed string resource; only the tag data comes from the
            // row.
            vTitle.setText(R.string.v_people_search);
            mAdapter.setData(entity.getList());
        }
    }
}
