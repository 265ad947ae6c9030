/*
 * Shows one TinyCardEntity in one of three forms: a full image when it has an image URL, a title
 * with an optional small icon when it has only a title, or nothing. The entity arrives through
 * onUIRefresh with the key "ACTION_SET_VALUE". It is stored as the view's tag, and the shared
 * click listener reads it back to open its target link. Dark and light styles change only the
 * title colour.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UISwitcher extends UIBase {
    private ImageView vIcon;
    private TextView vTitle;
    private ImageView vImg;


    public UISwitcher(Context context) {
        super(context);
    }

    public UISwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_switcher);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        vImg = (ImageView) findViewById(R.id.v_img);
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public void onUIRefresh(String key, int type, Object value) {
        // Other keys, and values that are not TinyCardEntity, are ignored, so the views keep their
        // last state.
        if ("ACTION_SET_VALUE".equals(key)) {
            if (value instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) value;
                // An image URL takes priority over the title. In that case only vImg is shown,
                // even if the entity also has a title.
                if (!TxtUtils.isEmpty(entity.getImageUrl())) {
                    vIcon.setVisibility(GONE);
                    vTitle.setVisibility(GONE);
                    vImg.setVisibility(VISIBLE);
                    ImgUtils.load(vImg, entity.getImageUrl(), R.drawable
                            .d_1, entity.isGif());
                    setTag(entity);
                    setOnClickListener(eClick);
                } else if (!TxtUtils.isEmpty(entity.getTitle())) {
                    vTitle.setVisibility(VISIBLE);
                    vImg.setVisibility(GONE);
                    vTitle.setText(entity.getTitle());
                    // The small icon beside the title comes from getImageUrl1, not getImageUrl.
                    if (!TxtUtils.isEmpty(entity.getImageUrl1())) {
                        vIcon.setVisibility(VISIBLE);
                        ImgUtils.load(vIcon, entity.getImageUrl1());
                    } else {
                        vIcon.setVisibility(GONE);
                    }
                    setTag(entity);
                    setOnClickListener(eClick);
                } else {
                    vIcon.setVisibility(GONE);
                    vTitle.setVisibility(GONE);
                    vImg.setVisibility(GONE);
                    // With no image and no title, the tag and the click listener are both cleared,
                    // so a tap on an empty switcher opens nothing.
                    setTag(null);
                    setOnClickListener(null);
                }
            }
        }
    }

    private OnClickListener eClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The entity is read from the tag at click time, so it is the one set by the latest
            // refresh.
            Object obj = v.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(getContext(), entity
                        .getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };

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
