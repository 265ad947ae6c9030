/*
 * Shows the first card of a feed row as a long list item with an image, title, subtitle,
 * description and bottom hint. initFindViews looks up the five views once and applies the current
 * style. After that, onUIRefresh either fills the views or clears them. A click on the whole card
 * reads the card entity back from the view's tag and opens its target through CUtils.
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

public class UIListLong extends UIRecyclerBase {

    private UITinyImage vUIImg;
    private TextView vTitle;
    private TextView vLocal;
    private TextView vActors;
    private TextView vScore;

    public UIListLong(Context context, ViewGroup rootView, int style) {
        super(context, rootView, R.layout.ui_card_list_long, style);
    }

    /**
     * Looks up the views before anything else uses them. It also shrinks the line limits when the
     * system font is enlarged.
     */
    @Override
    public void initFindViews() {
        vUIImg = (UITinyImage) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vLocal = (TextView) findViewById(R.id.v_local);
        vActors = (TextView) findViewById(R.id.v_actors);
        vScore = (TextView) findViewById(R.id.v_score);

        // Large system font: limit lines so the card keeps its height
        if(mContext.getResources().getConfiguration().fontScale>1.05){
            // At a font scale of 1.15 the title is held to one line and the actors text to two. At
            // the default scale of 1.0 both limits are left unchanged.
            vTitle.setMaxLines(1);
            vActors.setMaxLines(2);
        }

        // The style is applied only after the views exist, so the colours set by onStyleDark reach
        // real views.
        setStyle(this.getStyle());
    }

    /**
     * Ignores any other action and any payload that is not a FeedRowEntity. Only entry 0 of the
     * row's list is shown, and later entries are never read.
     */
    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) data;

            if (EntityUtils.isNotEmpty(feedRowEntity.getList())) {

                TinyCardEntity entity = feedRowEntity.getList().get(0);

                vTitle.setText(entity.getTitle());
                vLocal.setText(entity.getSubTitle());
                vActors.setText(entity.getDesc());
                vScore.setText(entity.getHintBottom());

                // The image view receives the same entity and does its own loading from it.
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, entity);

                // The entity is stored in the tag so the shared eClick listener can find it at
                // click time. Setting the listener here ties clickability to having data.
                vView.setTag(entity);
                vView.setOnClickListener(eClick);
            } else {

                // On an empty row every view is cleared and the tag and listener are removed. This
                // keeps a reused view from showing or opening the previous row's card.
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, null);
                vTitle.setText("");
                vLocal.setText("");
                vActors.setText("");
                vScore.setText("");

                vView.setTag(null);
                vView.setOnClickListener(null);
            }
        }
    }

    /**
     * One listener is shared by every bind. A tag that is not a TinyCardEntity, including null,
     * does nothing.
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
    /**
     * In dark style the title uses c_3 and the other three texts use c_4. The null checks allow
     * this to run before initFindViews has found the views.
     */
    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vLocal != null) {
            vLocal.setTextColor(mContext.getResources().getColor(R.color.c_4));
        }
        if (vActors != null) {
            vActors.setTextColor(mContext.getResources().getColor(R.color.c_4));
        }
        if (vScore != null) {
            vScore.setTextColor(mContext.getResources().getColor(R.color.c_4));
        }
    }

    /**
     * Light style adds nothing beyond the base class.
     */
    @Override
    public void onStyleLight() {
        super.onStyleLight();
    }
}
