/*
 * Shows a single button labelled with the first card of a feed row; tapping it opens that card's
 * target with no extra additions.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UISingleButton extends UIRecyclerBase implements View.OnClickListener {

    private TextView mSingleButton;
    private  String mTarget;
    private  String mTitle;

    public UISingleButton(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_card_signle_button, position);
    }

    @Override
    public void initFindViews() {
        mSingleButton = (TextView) findViewById(R.id.signle_button);
    }

    @Override
    public void initViewsEvent() {
        mSingleButton.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String msg, int position, Object obj) {

        if ("ACTION_SET_VALUE".equals(msg) && obj instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) obj;

            // A null or empty list leaves mTarget and mTitle as they were. The button then shows
            // the previous row's title, or null before any row was bound.
            if(entity.getList() != null && entity.getList().size()> 0) {
                TinyCardEntity tinyCard = entity.getList().get(0);
                mTarget = tinyCard.getTarget();
                mTitle = tinyCard.getTitle();
            }
            mSingleButton.setText(mTitle);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mSingleButton) {
            // An empty or null target makes the click do nothing.
            if (!TextUtils.isEmpty(mTarget))
                CUtils.getInstance().openLink(mContext, mTarget, null, null, null, 0);
        }
    }
}
