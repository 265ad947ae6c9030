/*
 * Binds an icon-and-title bar. It applies the current style once its views are found, colouring
 * the title c_3 under the dark style and c_0 under the light style.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICardEmptyBar extends UIRecyclerBase {

    private ImageView vIcon;
    private TextView vTitle;

    public UICardEmptyBar(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.ui_card_emptybar, pos);
    }


    @Override
    public void initFindViews() {
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        // Runs after the lookups, so the style callbacks can colour vTitle.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if(data instanceof FeedRowEntity) {

            }
        }
    }

    @Override
    public void onStyleDark() {
        if(vTitle!=null) vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
    }

    @Override
    public void onStyleLight() {
        if(vTitle!=null) vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
    }

    /**
     * Opens the target of a TinyCardEntity stored as the clicked view's tag; a click on a view
     * with any other tag, or none, does nothing.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };

}
