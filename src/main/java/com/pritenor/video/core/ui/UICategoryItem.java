/*
 * A recycler row that shows a category icon and title from a TinyCardEntity and opens the entity's
 * target link when tapped. onUIRefresh binds the data and stores the entity as the row's tag. The
 * single shared listener eClick reads that tag back, so a recycled row opens whichever entity it
 * was last bound to.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICategoryItem extends UIRecyclerBase {
    private ImageView vIcon;
    private TextView vTitle;

    public UICategoryItem(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_category_item, style);
    }

    @Override
    public void initFindViews() {
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        // The style is applied here because vTitle is only found at this point; the style
        // callbacks below do nothing while vTitle is still null.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int viewType, Object value) {
        // Values under this key that are not a TinyCardEntity are ignored and leave the previous
        // binding in place.
        if ("ACTION_SET_VALUE".equals(key)) {
            if (value instanceof TinyCardEntity) {
                TinyCardEntity tinyData = (TinyCardEntity) value;
                ImgUtils.load(vIcon, tinyData.getImageUrl());
                vTitle.setText(tinyData.getTitle());
                vView.setTag(tinyData);
                vView.setOnClickListener(eClick);
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object o = view.getTag();
            if (o instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) o;
                CUtils.getInstance().openLink(mContext, entity.getTarget(), null, null, null, 0);
            }
        }
    };

    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
