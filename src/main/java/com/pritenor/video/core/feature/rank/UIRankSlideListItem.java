/*
 * Binds one entry of a ranked list: the poster, title and rank corner icon, then a bottom line
 * that shows either a heat label with its icon or a score. A tap opens the entry's target link.
 */
package com.pritenor.video.core.feature.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.bean.TinyTitleImageRankEntity;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIRankSlideListItem extends UIRecyclerBase {

    private UIImageView vPoster;
    private TextView vTitle;
    private ImageView vRankIcon;
    private ImageView vHeatIcon;
    private TextView vHeat;
    private TextView vRankScore;

    public UIRankSlideListItem(Context context, View view, int uiid) {
        super(context, view, uiid);
    }

    @Override
    public void initFindViews() {
        vPoster = (UIImageView) findViewById(R.id.iv_poster);
        vTitle = (TextView) findViewById(R.id.tv_title);
        vRankIcon = (ImageView) findViewById(R.id.iv_rank_icon);
        vHeatIcon = (ImageView) findViewById(R.id.iv_heat_icon);
        vHeat = (TextView) findViewById(R.id.tv_heat);
        vRankScore = (TextView) findViewById(R.id.tv_rank_score);

        // Fonts are set once per view creation, not per bind.
        vTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
        vHeat.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));
        vRankScore.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));
    }

    @Override
    public void onUIRefresh(String key, int type, Object value) {

        if ("ACTION_SET_VALUE".equals(key) && value instanceof TinyTitleImageRankEntity) {
            final TinyTitleImageRankEntity entity = (TinyTitleImageRankEntity) value;
            ImgUtils.load(vPoster, entity.getImageUrl());
            vTitle.setText(entity.getTitle());
            ImgUtils.load(vRankIcon, entity.getCornerTop());
            // A non-empty hintBottom1 wins: the heat text and icon are shown and the score is
            // hidden. Otherwise a non-empty hintBottom shows the score and hides the heat views.
            // With both empty, visibility from the previous bind stays.
            if (!TextUtils.isEmpty(entity.getHintBottom1())) {
                // Index 1 gets c_heat_1 and indexes 2 to 5 get c_heat_2; any other index keeps
                // whatever colour the view already has, for example from an earlier bind of a
                // recycled row.
                switch (entity.getIndex()) {
                    case 1:
                        vHeat.setTextColor(mContext.getResources().getColor(R.color.c_heat_1));
                        break;
                    case 2:
                        vHeat.setTextColor(mContext.getResources().getColor(R.color.c_heat_2));
                        break;
                    case 3:
                    case 4:
                    case 5:
                        vHeat.setTextColor(mContext.getResources().getColor(R.color.c_heat_2));
                        break;
                    default:
                        break;
                }
                vHeat.setText(entity.getHintBottom1());
                vHeat.setVisibility(View.VISIBLE);
                vHeatIcon.setVisibility(View.VISIBLE);
                ImgUtils.load(vHeatIcon, entity.getImageUrl1());
                vRankScore.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(entity.getHintBottom())) {
                vHeat.setVisibility(View.GONE);
                vHeatIcon.setVisibility(View.GONE);
                vRankScore.setVisibility(View.VISIBLE);
                vRankScore.setText(entity.getHintBottom());
            }
            // Set on each bind so the captured entity matches what the row shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CUtils.getInstance().openLink(mContext, entity.getTarget(), null, null, null, 0);
                }
            });
        }
    }
}
