/*
 * Shows the first card of a feed row as a square card with an image and three optional text lines.
 * initFindViews caches three colours and applies the current style. Each onUIRefresh then
 * recolours the texts by the row's showType, hides empty lines and fills the rest, or clears
 * everything when the row has no cards. A click reads the card entity from the view's tag and
 * opens its target through CUtils.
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

public class UIListSquare extends UIRecyclerBase {

    private UITinyImage vUIImg;
    private TextView vTitle;
    private TextView vSubtitle;
    private TextView vDesc;

    /**
     * Looked up once in initFindViews, so binding does not need to read resources.
     */
    private int mC3;
    private int mC4;
    private int mC5;

    public UIListSquare(Context context, ViewGroup rootView, int style) {
        super(context, rootView, R.layout.ui_card_list_square, style);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyImage) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubtitle = (TextView) findViewById(R.id.v_subtitle);
        vDesc = (TextView) findViewById(R.id.v_desc);

        mC3 = mContext.getResources().getColor(R.color.c_3);
        mC4 = mContext.getResources().getColor(R.color.c_4);
        mC5 = mContext.getResources().getColor(R.color.c_5);

        // Style colours apply until the first bind. From then on onUIRefresh sets the text colours
        // on every bind.
        setStyle(this.getStyle());
    }

    /**
     * Handles only ACTION_SET_VALUE with a FeedRowEntity. The colours are set before the emptiness
     * check, so they change even for a row with no cards.
     */
    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) data;

            // showType 1 makes all three texts c_5. Any other value, such as 0, gives c_3 for the
            // title and subtitle and c_4 for the description.
            if (1 == feedRowEntity.getShowType()) {
                vTitle.setTextColor(mC5);
                vSubtitle.setTextColor(mC5);
                vDesc.setTextColor(mC5);
            } else {
                vTitle.setTextColor(mC3);
                vSubtitle.setTextColor(mC3);
                vDesc.setTextColor(mC4);
            }

            if (EntityUtils.isNotEmpty(feedRowEntity.getList())) {

                // Only the first card of the row is shown.
                TinyCardEntity entity = feedRowEntity.get(0);

                vUIImg.onUIRefresh("ACTION_SET_VALUE",0,entity);


                // Each line is hidden when its text is empty and made visible again otherwise,
                // since a reused view may have been hidden by an earlier bind.
                if(TxtUtils.isEmpty(entity.getTitle())){
                    vTitle.setVisibility(View.GONE);
                }else {
                    vTitle.setVisibility(View.VISIBLE);
                    vTitle.setText(entity.getTitle());
                }

                if(TxtUtils.isEmpty(entity.getSubTitle())){
                    vSubtitle.setVisibility(View.GONE);

                }else {
                    vSubtitle.setVisibility(View.VISIBLE);
                    vSubtitle.setText(entity.getSubTitle());
                }

                if(TxtUtils.isEmpty(entity.getDesc())){
                    vDesc.setVisibility(View.GONE);
                }else {
                    vDesc.setVisibility(View.VISIBLE);
                    vDesc.setText(entity.getDesc());
                }


                vView.setTag(entity);
                vView.setOnClickListener(eClick);
            } else {

                // An empty row clears the image, texts, tag and listener. Visibility stays as the
                // last bind left it.
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, null);
                vTitle.setText("");
                vSubtitle.setText("");
                vDesc.setText("");

                vView.setTag(null);
                vView.setOnClickListener(null);
            }
        }
    }

    /**
     * A shared listener that reads the card from the tag when clicked. Any other tag, null
     * included, does nothing.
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
     * Dark style sets all three texts to c_3. The null checks cover calls made before the views
     * are found.
     */
    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    /**
     * Light style sets all three texts to c_0.
     */
    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
