/*
 * Shows a plain "more" title row from the first TinyCardEntity of a FeedRowEntity and opens that
 * card's target link when the row is tapped. onUIRefresh stores the card in mTinyCardEntity, and
 * the click listener set in initViewsEvent reads it at tap time, so one listener serves every
 * binding. Only the "ACTION_SET_VALUE" action with a FeedRowEntity is handled. The title color
 * follows the dark or light style.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * 更多全量卡片：一般用于点击查看更多、查看详情链接
 */
public class UICardMoreBarV2 extends UIRecyclerBase {
    private TextView mTvTitle;
    /**
     * This is null when the row has no card, and taps are then ignored.
     */
    private TinyCardEntity mTinyCardEntity;

    public UICardMoreBarV2(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_morebar_v2, layoutId);
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        setStyle(getStyle());
    }

    @Override
    public void initViewsEvent() {
        // The listener is installed once and reads the field rather than a captured card, so it
        // follows later rebinds.
        vView.setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }
            CUtils.getInstance().openLink(mContext, mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(),
                    null, null, 0);
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;

            // An empty list drops the card but leaves the title text from the previous binding.
            if (EntityUtils.isEmpty(rowEntity.getList())) {
                mTinyCardEntity = null;
                return;
            }
            mTinyCardEntity = rowEntity.getList().get(0);

            mTvTitle.setText(mTinyCardEntity.getTitle());
        }
    }

    @Override
    public void onStyleDark() {
        if (mTvTitle != null) {
            // In the dark style the title is drawn in c_black_40; the light style uses c_0.
            mTvTitle.setTextColor(mContext.getResources().getColor(R.color.c_black_40));
        }
    }

    @Override
    public void onStyleLight() {
        if (mTvTitle != null) {
            mTvTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
