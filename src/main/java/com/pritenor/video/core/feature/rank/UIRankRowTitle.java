/*
 * Row that shows a rank section title with a cover image and opens the entry's target link on tap.
 */
package com.pritenor.video.core.feature.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.bean.TinyTitleImageRankEntity;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIRankRowTitle extends UIRecyclerBase{

    private ImageView vIconPlay;
    private ImageView vPoster;
    private TextView vTitle;

    public UIRankRowTitle(Context context, View view, int uiid) {
        super(context, view, uiid);
    }

    public UIRankRowTitle(Context context, ViewGroup parent, int uiid, int layoutId) {
        super(context, parent, uiid, layoutId);
    }

    @Override
    public void initFindViews() {
        vIconPlay = (ImageView) findViewById(R.id.iv_icon_play);
        vPoster = (ImageView) findViewById(R.id.iv_top_cover);
        vTitle = (TextView) findViewById(R.id.tv_slide_title);
        // The title font is set once, when the views are found, not on each bind.
        vTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));

    }

    @Override
    public void onUIRefresh(String key, int type, final Object value) {
        // Only ACTION_SET_VALUE with a TinyTitleImageRankEntity is handled; any other key or value
        // leaves the row as it was.
        if ("ACTION_SET_VALUE".equals(key) && value instanceof TinyTitleImageRankEntity) {
            final TinyTitleImageRankEntity titleEntity = (TinyTitleImageRankEntity) value;
            // The listener is replaced on each bind, so a recycled row opens the link of the
            // entity it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CUtils.getInstance().openLink(mContext, titleEntity.getTarget(), null, null, null, 0);
                }
            });
            vTitle.setText(titleEntity.getTitle());
            ImgUtils.load(vPoster,titleEntity.getImageUrl());
        }
    }
}
