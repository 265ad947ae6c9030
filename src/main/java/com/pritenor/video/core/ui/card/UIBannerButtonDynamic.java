/*
 * Shows the first card of a feed row as a text button whose background and text colours come from
 * the card, and opens the card's target link when clicked. A row that is not a FeedRowEntity or
 * has no cards is ignored, leaving the previous text, colours and listener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UIBannerButtonDynamic extends UIRecyclerBase {

    private TextView mTvTitle;

    public UIBannerButtonDynamic(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_banner_button_dynamic, index);
    }


    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if (!(object instanceof FeedRowEntity)) {
            return;
        }
        FeedRowEntity entity = (FeedRowEntity) object;
        if (EntityUtils.isEmpty(entity.getList())) {
            return;
        }
        final TinyCardEntity data = entity.getList().get(0);
        // The background is tinted only when a colour is given and the background is a
        // GradientDrawable. mutate() keeps the tint from reaching other views that share the same
        // drawable state.
        if (!TextUtils.isEmpty(data.getbgColour()) && (mTvTitle.getBackground() instanceof GradientDrawable)) {
            GradientDrawable gradientDrawable = (GradientDrawable) mTvTitle.getBackground().mutate();
            try {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // That exception is ignored, and the previous colour stays.
                gradientDrawable.setColor(Color.parseColor(data.getbgColour()));
            } catch (Exception e) {
            }
        }
        mTvTitle.setText(data.getTitle());
        // An empty title colour leaves the text colour from the previous bind or from the layout.
        if (!TextUtils.isEmpty(data.getTitleColor())) {
            try {
                mTvTitle.setTextColor(Color.parseColor(data.getTitleColor()));
            } catch (Exception e) {
            }
        }
        vView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUtils.getInstance().openLink(mContext, data.getTarget(), data.getTargetAddition(), null, null, 0);
            }
        });
    }

}
