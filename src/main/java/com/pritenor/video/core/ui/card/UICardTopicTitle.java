/*
 * Header for a topic. It fills the title, count, description and "more" texts from the first card
 * of a FeedRowEntity, and makes the title, description and "more" views open that card's target.
 * The shared eClick reads mEntity, so it always opens the card from the latest bind that had one.
 * A row without cards clears all four texts and removes the three listeners. The listener that
 * initViewsEvent puts on vMore is replaced by eClick, or by null, on the first FeedRowEntity
 * refresh.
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

public class UICardTopicTitle extends UIRecyclerBase {

    private TextView vTitle;
    private TextView vDesc;
    private TextView vCount;
    private TextView vMore;


    private FeedRowEntity mRow;
    /**
     * mEntity is not cleared when an empty row is bound. That stale card cannot be opened, because
     * the same branch detaches eClick from every view that uses it.
     */
    private TinyCardEntity mEntity;
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The null check covers a click before any card has been bound.
            if (EntityUtils.isNotNull(mEntity)) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

    public UICardTopicTitle(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_topic_title, style);
    }

    @Override
    public void initFindViews() {
        vTitle = (TextView) findViewById(R.id.v_title);
        vCount = (TextView) findViewById(R.id.v_count);
        vDesc = (TextView) findViewById(R.id.v_desc);
        vMore = (TextView) findViewById(R.id.v_more);
    }

    @Override
    public void initViewsEvent() {
        // This listener only applies until the first FeedRowEntity refresh, which sets vMore's
        // listener again in both branches.
        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EntityUtils.isNotNull(mRow) && EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                    EntityUtils.isNotNull(mRow.get(0));
                }
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {

        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                mRow = (FeedRowEntity) entity;
                if (EntityUtils.isNotEmpty(mRow.getList(), 0)) {
                    mEntity = mRow.get(0);
                    vTitle.setText(TxtUtils.isEmpty(mEntity.getTitle(), ""));
                    // The count view shows the card's top hint, and the "more" view shows its
                    // subtitle; a null value becomes an empty string.
                    vCount.setText(TxtUtils.isEmpty(mEntity.getHintTop(), ""));
                    vDesc.setText(TxtUtils.isEmpty(mEntity.getDesc(), ""));
                    vMore.setText(TxtUtils.isEmpty(mEntity.getSubTitle(), ""));

                    vTitle.setOnClickListener(eClick);
                    vDesc.setOnClickListener(eClick);
                    vMore.setOnClickListener(eClick);
                } else {
                    vTitle.setText("");
                    vCount.setText("");
                    vDesc.setText("");
                    vMore.setText("");

                    vTitle.setOnClickListener(null);
                    vDesc.setOnClickListener(null);
                    vMore.setOnClickListener(null);
                }
            }
        }
    }
}
