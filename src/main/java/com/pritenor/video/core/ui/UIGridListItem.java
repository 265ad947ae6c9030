/*
 * Binds one grid cell to a TinyCardEntity: loads its image, shows its title and makes both the
 * image and the whole cell open the entity's target link through CUtils. Binding happens in
 * onUIRefresh, and the click handlers read whatever entity was bound last.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import miuix.animation.Folme;

public class UIGridListItem  extends UIRecyclerBase{
    /**
     * Last entity delivered by onUIRefresh; both click handlers read it at click time, so they
     * follow the most recent binding.
     */
    private TinyCardEntity mEntity;
    private ImageView img;
    private TextView name;
    private View layout_2;

    public UIGridListItem (Context context, ViewGroup pageLayout, int position) {
        super(context, pageLayout, R.layout.ui_mine_grid_item, position);

    }

    @Override
    public void initFindViews() {

        layout_2 = findViewById(R.id.mine_grid_item_layout);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);

    }

    @Override
    public void onUIRefresh(String key, int vk, Object newValue) {
        // Only the ACTION_SET_VALUE key with a TinyCardEntity value rebinds the cell; other keys
        // or value types leave the current entity and views unchanged.
        if ("ACTION_SET_VALUE".equals(key)) {
            if (newValue instanceof TinyCardEntity) {
                mEntity = (TinyCardEntity)newValue;
                // With an empty URL, nothing is loaded and img is cleared.
                if (!TextUtils.isEmpty(mEntity.getImageUrl())) {
                    ImgUtils.load(img, mEntity.getImageUrl());
                } else {
                    img.setImageDrawable(null);
                }
                name.setText(mEntity.getTitle());

                // Adds a touch feedback effect to the image; it is set up again on every rebind.
                Folme.useAt(img).touch().handleTouchOf(img, true);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null,null, 0);
                    }
                });
                layout_2.setOnClickListener(onClickListener);
            }

        }
    }

    /**
     * Shared listener for the cell layout, created with the item; it reads mEntity only when
     * clicked rather than capturing it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(),null,null, 0);
        }
    };
}
