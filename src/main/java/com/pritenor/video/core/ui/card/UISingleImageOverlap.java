/*
 * Shows the first item of a feed row as an image card with an optional topic label. The topic text
 * and its icon become visible only when the item's topic is non-empty. The item is forwarded to
 * the nested image view with ACTION_SET_IMAGE_NULL_BG. An empty row hides both topic views and
 * forwards null. The dark and light style hooks recolor only the topic text.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UISingleImageOverlap extends UIRecyclerBase {
    private UITinyTitleImage vUIImg;
    private TextView vTopic;
    private ImageView vTopicImage;

    public UISingleImageOverlap(Context c, ViewGroup parent,  int uiId) {
        super(c, parent, R.layout.ui_card_single_image_overlap,uiId);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyTitleImage) findViewById(R.id.ui_img);
        vTopic = (TextView) findViewById(R.id.v_topic);
        vTopicImage = (ImageView) findViewById(R.id.iv_topic);
        vUIImg.setStyle(getStyle());
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int flag, Object value) {
        if ("ACTION_SET_VALUE".equals(action) && value instanceof FeedRowEntity) {
                FeedRowEntity v = (FeedRowEntity) value;
                if(v.size()> 0){
                    TinyCardEntity entity = v.get(0);
                    if(TxtUtils.isEmpty(entity.getTopic())){
                        vTopicImage.setVisibility(View.GONE);
                        vTopic.setVisibility(View.GONE);
                    }else{
                        vTopicImage.setVisibility(View.VISIBLE);
                        vTopic.setVisibility(View.VISIBLE);
                        vTopic.setText(entity.getTopic());
                    }
                    // Both topic views get their visibility set on every path, so a reused card
                    // never keeps the topic of an earlier row.
                    vUIImg.onUIRefresh("ACTION_SET_IMAGE_NULL_BG", 0, entity);
                } else {
                    vTopicImage.setVisibility(View.GONE);
                    vTopic.setVisibility(View.GONE);
                    vUIImg.onUIRefresh("ACTION_SET_IMAGE_NULL_BG", 0, null);
                }

            }
    }


    @Override
    public void onStyleDark() {
        // The null check makes the hook a no-op until initFindViews has assigned vTopic.
        if(vTopic != null) {
            vTopic.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    @Override
    public void onStyleLight() {
        if(vTopic != null) {
            vTopic.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
