/*
 * A lighter variant of the switcher that shows a TinyCardEntity's title, with an icon taken from
 * getImageUrl. It can also colour the title from the entity's colour string. Values come through
 * onUIRefresh with the key "ACTION_SET_VALUE", and the entity is kept as the view's tag. The dark
 * and light style hooks also set the title colour, so whichever runs last decides the colour.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UISwitcherV2 extends UIBase {
    private ImageView vIcon;
    private TextView vTitle;

    public UISwitcherV2(Context context) {
        super(context);
    }

    public UISwitcherV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwitcherV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_switcher_v2);
        vIcon = (ImageView) findViewById(R.id.hot_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
    }

    @Override
    public void onUIRefresh(String key, int type, Object value) {
        if ("ACTION_SET_VALUE".equals(key)) {
            if (value instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) value;
                // Only entities with a title change anything. Without a title, the views and the
                // tag keep their previous state, as they do for any other key or value type.
                if (!TxtUtils.isEmpty(entity.getTitle())) {
                    vTitle.setVisibility(VISIBLE);
                    vTitle.setText(entity.getTitle());

                    if (!TxtUtils.isEmpty(entity.getImageUrl())) {
                        vIcon.setVisibility(VISIBLE);
                        ImgUtils.load(vIcon, entity.getImageUrl());

                    } else {
                        vIcon.setVisibility(GONE);
                    }

                    // A colour string that Color.parseColor rejects is logged and skipped, so the
                    // title keeps its current colour.
                    if (!TextUtils.isEmpty(entity.getTitleColor())) {
                        try {
                            vTitle.setTextColor(Color.parseColor(entity
                                                                         .getTitleColor()));
                        } catch (Exception e) {
                            LogUtils.catchException(this, e);
                        }
                    }

                    // The tag is replaced only in the title branch, so it always matches the title
                    // on screen.
                    setTag(entity);
                }
            }
        }
    }


    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_3));
        }
    }

    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_0));
        }
    }
}
