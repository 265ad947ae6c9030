/*
 * Fills six tiny image slots from a FeedRowEntity's card list, slot i taking the card at index i.
 * For each slot, setImageView either shows it and refreshes it with the card using the
 * default-background action, or, when that index has no card, passes it to
 * AppUtils.onDestoryViewWithImage and makes it invisible. A list of four cards leaves slots five
 * and six blank, and any cards after the sixth are not shown.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UICardTopicImage extends UIRecyclerBase {

    private UITinyImage vImg1;
    private UITinyImage vImg2;
    private UITinyImage vImg3;
    private UITinyImage vImg4;
    private UITinyImage vImg5;
    private UITinyImage vImg6;

    /**
     * This keeps the last bound row; it is assigned only on a FeedRowEntity refresh.
     */
    private FeedRowEntity mRow;

    public UICardTopicImage(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_topic_image, style);
    }


    @Override
    public void initFindViews() {
        vImg1 = (UITinyImage) findViewById(R.id.ui_img1);
        vImg2 = (UITinyImage) findViewById(R.id.ui_img2);
        vImg3 = (UITinyImage) findViewById(R.id.ui_img3);
        vImg4 = (UITinyImage) findViewById(R.id.ui_img4);
        vImg5 = (UITinyImage) findViewById(R.id.ui_img5);
        vImg6 = (UITinyImage) findViewById(R.id.ui_img6);
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {

        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                // A refresh with any other action or entity type leaves every slot as it was.
                mRow = (FeedRowEntity) entity;
                setImageView(vImg1, mRow.getList(), 0);
                setImageView(vImg2, mRow.getList(), 1);
                setImageView(vImg3, mRow.getList(), 2);
                setImageView(vImg4, mRow.getList(), 3);
                setImageView(vImg5, mRow.getList(), 4);
                setImageView(vImg6, mRow.getList(), 5);
            }
        }
    }

    /**
     * Empty slots use INVISIBLE rather than GONE, so they keep their space in the layout.
     */
    private void setImageView(UITinyImage uiImg, List<TinyCardEntity> entities, int index) {
        if (EntityUtils.isNotEmpty(entities, index)) {
            uiImg.setVisibility(View.VISIBLE);
            uiImg.onUIRefresh("ACTION_SET_IMAGE_DEFAULT_BG", 0, entities.get(index));
        } else {
            AppUtils.onDestoryViewWithImage(uiImg);
            uiImg.setVisibility(View.INVISIBLE);
        }
    }
}
