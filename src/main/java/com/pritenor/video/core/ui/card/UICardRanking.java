/*
 * Binds a ranking card from the first TinyCardEntity in a FeedRowEntity's list, showing its title
 * and subtitle and opening its target on tap. The entity is kept as the root view's tag for the
 * click listener. onStyleDark and onStyleLight recolor both text views. They skip any view that is
 * not yet bound.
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

/**
 * 榜单卡片UI
 */
public class UICardRanking extends UIRecyclerBase {

    /**
     * 标题
     */
    private TextView vTitle;
    /**
     * 副标题
     */
    private TextView vSubTitle;

    public UICardRanking(Context context, ViewGroup parent, int typeView) {
        super(context, parent, R.layout.ui_card_ranking, typeView);
    }

    @Override
    public void initFindViews() {
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);

        // setStyle runs after the lookups so that the style callbacks find both text views.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        // Unlike a blank list, a different action or data type leaves the card exactly as it was,
        // because there is no else branch.
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;

            // Only item 0 is shown and later items are ignored. An empty list blanks both texts
            // and detaches the click.
            if (EntityUtils.isNotEmpty(entity.getList())) {
                TinyCardEntity item = entity.getList().get(0);

                vTitle.setText(item.getTitle());
                vSubTitle.setText(item.getSubTitle());

                vView.setTag(item);
                vView.setOnClickListener(eClick);
            } else {
                vTitle.setText("");
                vSubTitle.setText("");

                vView.setTag(null);
                vView.setOnClickListener(null);
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // The tag is null when the list was empty, so the tap does nothing.
            if(obj instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(mContext,
                        entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };

    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(mContext.getResources().getColor(R.color.c_4));
        }
    }

    @Override
    public void onStyleLight() {
        // Light style uses c_0 for both lines, while dark style gives the title c_3 and the
        // subtitle c_4.
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
