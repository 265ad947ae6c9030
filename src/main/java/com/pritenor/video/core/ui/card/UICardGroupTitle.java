/*
 * Binds a group header from a FeedRowEntity: the title and the "more" text come from the row's
 * first card, and a tap on either opens that card's target through CUtils.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardGroupTitle extends UIRecyclerBase {

    private TextView vTitle;
    private TextView vMore;
    private FeedRowEntity mRow;
    private TinyCardEntity mEntity;

    public UICardGroupTitle(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.ui_card_group_title, pos);
    }


    @Override
    public void initFindViews() {
        vTitle = (TextView) findViewById(R.id.v_title);
        vMore = (TextView) findViewById(R.id.v_more);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if(data instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) data;
                if (EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                    mEntity = mRow.get(0);
                    vTitle.setText(TxtUtils.isEmpty(mEntity.getTitle(), ""));
                    vMore.setText(TxtUtils.isEmpty(mEntity.getSubTitle(), ""));
                    vTitle.setOnClickListener(eClick);
                    vMore.setOnClickListener(eClick);
                } else {
                    vTitle.setText("");
                    vMore.setText("");
                    vTitle.setOnClickListener(null);
                    vMore.setOnClickListener(null);
                }
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps a click from acting before any row with a card has been bound.
            if (EntityUtils.isNotNull(mEntity)) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

}
