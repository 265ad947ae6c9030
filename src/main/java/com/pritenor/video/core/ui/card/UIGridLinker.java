/*
 * Shows the first two cards of a feed row side by side, each with an image, title and subtitle;
 * tapping a slot opens that card's link. onUIRefresh passes a non-empty row to setData. setData
 * fills the left slot from the first card and the right slot from the second card when there is
 * one. Both slots share one click listener, which reads the card from the slot's tag.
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
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.util.List;

public class UIGridLinker extends UIRecyclerBase {
    private View vLeftParent;
    private View vRightParent;

    public UIGridLinker(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_grid_linker, style);
    }

    @Override
    public void initFindViews() {
        vLeftParent = findViewById(R.id.v_parent_left);
        vRightParent = findViewById(R.id.v_parent_right);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object object) {
        if (action.equals("ACTION_SET_VALUE") && object instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) object;
            int size = entity.size();
            // Rows with zero cards are skipped, leaving both slots as they were.
            if (size > 0) {
                setData(entity);
            }
        }
    }

    //设置view数据
    private void setData(FeedRowEntity entity) {
        // Cards after the second are not shown.
        List<TinyCardEntity> list = entity.getList();
        setDataToSingleItem(vLeftParent, list.get(0));
        // With a single item the right slot is hidden so it shows nothing from an earlier row.
        if (list.size() > 1) {
            vRightParent.setVisibility(View.VISIBLE);
            setDataToSingleItem(vRightParent, list.get(1));
        } else {
            vRightParent.setVisibility(View.INVISIBLE);
        }
    }

    //每个item div设置数据
    private void setDataToSingleItem(View parent, TinyCardEntity entity) {
        // A null card leaves the slot's previous image, texts, tag and listener in place.
        if (entity == null)
            return;
        UIImageView imageView = (UIImageView) parent.findViewById(R.id.v_img);
        TextView text1 = (TextView) parent.findViewById(R.id.v_title);
        TextView text2 = (TextView) parent.findViewById(R.id.v_subtitle);

        ImgUtils.load(imageView, entity.getImageUrl(), entity.isGif());
        text1.setText(entity.getTitle());
        text2.setText(entity.getSubTitle());
        // The tag carries the card to eClick, so the listener needs no other reference to the row.
        parent.setTag(entity);
        parent.setOnClickListener(eClick);
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) o;
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };
}
