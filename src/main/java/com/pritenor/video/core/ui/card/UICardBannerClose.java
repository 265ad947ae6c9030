/*
 * Shows a row's first entry as a banner image with a close button. A value refresh stores the row
 * and its first entry, loads both images and attaches the two click handlers; when the row has no
 * usable entry, the images are cleared and the handlers removed. Tapping the banner opens the
 * entry's target. Tapping close records a click statistic from getTarget1 and getTargetAddition1
 * and posts the whole row under the KEY_CHANNEL_COLOR_CLOSE key through DataUtils.runUIRefresh.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardBannerClose extends UIRecyclerBase {

    /**
     * Set to null when a refresh finds an empty list, which turns both click handlers into no-ops.
     */
    private TinyCardEntity mEntity;
    /**
     * Kept so the close handler can post the row itself, not just the entry.
     */
    private FeedRowEntity mRow;
    private UIImageView vUIImg;
    private UIImageView vUIClose;

    public UICardBannerClose(Context context, ViewGroup viewGroup, int viewStyle) {
        super(context, viewGroup, R.layout.ui_card_banner_close, viewStyle);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UIImageView) findViewById(R.id.v_img);
        vUIClose = (UIImageView) findViewById(R.id.v_close);
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (EntityUtils.isNotNull(mEntity)) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

    private View.OnClickListener eClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (EntityUtils.isNotNull(mEntity)) {
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, mEntity.getTarget1(), mEntity.getTargetAddition1());
                // This card does not hide itself; it only posts the row under this key.
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_CHANNEL_COLOR_CLOSE", 0, mRow);
            }
        }
    };

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) entity;
                if (EntityUtils.isNotNull(mRow)) {
                    if (EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                        mEntity = mRow.get(0);
                        if (!TxtUtils.isEmpty(mEntity.getImageUrl())) {
                            ImgUtils.load(vUIImg, mEntity.getImageUrl());
                            vUIImg.setOnClickListener(eClick);
                        } else {
                            // With no banner image, the view is cleared and loses its click
                            // handler, so a rebound card keeps neither the old image nor the old
                            // link.
                            AppUtils.onDestoryViewWithImage(vUIImg);
                            vUIImg.setOnClickListener(null);
                        }
                        if (!TxtUtils.isEmpty(mEntity.getImageUrl1())) {
                            ImgUtils.load(vUIClose, mEntity.getImageUrl1());
                        } else {
                            // With no imageUrl1, the close button falls back to the bundled
                            // ic_banner_close icon, and it stays clickable either way.
                            vUIClose.setImageResource(R.drawable.ic_banner_close);
                        }
                        vUIClose.setOnClickListener(eClose);
                    } else {
                        // Clearing the entry keeps a stale close or banner tap from acting on the
                        // previous row's entry.
                        mEntity = null;
                        AppUtils.onDestoryViewWithImage(vUIImg);
                        AppUtils.onDestoryViewWithImage(vUIClose);
                        vUIImg.setOnClickListener(null);
                        vUIClose.setOnClickListener(null);
                    }
                } else {
                    AppUtils.onDestoryViewWithImage(vUIImg);
                    AppUtils.onDestoryViewWithImage(vUIClose);
                    vUIImg.setOnClickListener(null);
                    vUIClose.setOnClickListener(null);
                }
            }
        }
    }
}
