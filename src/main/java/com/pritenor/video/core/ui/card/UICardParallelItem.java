/*
 * Shows one row with an icon, a title and an optional trailing image taken from a TinyCardEntity,
 * and opens that entity's target when the row is tapped. initFindViews inflates the layout and
 * binds the three views, which onUIRefresh needs before it can run. onUIRefresh either fills the
 * views from the entity or blanks them. The entity is stored as the root view's tag, so one shared
 * click listener reads back whichever entity is currently bound.
 */
package com.pritenor.video.core.ui.card;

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
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 平行UI
 */
public class UICardParallelItem extends UIBase {

    public UICardParallelItem(Context context) {
        super(context);
    }

    public UICardParallelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICardParallelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 图标
     */
    private ImageView vIcon;
    /**
     * 标题
     */
    private TextView vTitle;
    /**
     * 箭头
     */
    private ImageView vArrow;

    @Override
    public void initFindViews() {
        // The layout has to be inflated before the findViewById lookups below, or they would find
        // no views.
        inflateView(R.layout.ui_card_parallel_item);

        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        vArrow = (ImageView) findViewById(R.id.v_arrow);

        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        // Any other action or data type takes the else branch, which blanks the row so a reused
        // item shows no stale content.
        if ("ACTION_SET_VALUE".equals(action) && data instanceof TinyCardEntity) {
            TinyCardEntity entity = (TinyCardEntity) data;

            // A hint type of 2 uses color c_5; every other value, including 0, uses c_12.
            if (2 == entity.getHintType()) {
                vTitle.setTextColor(getResources().getColor(R.color.c_5));
            } else {
                vTitle.setTextColor(getResources().getColor(R.color.c_12));
            }

            // Visibility is restored here because the reset branch hides the icon.
            vIcon.setVisibility(View.VISIBLE);
            // When TxtUtils reports the URL empty, the bundled drawable is shown instead of a
            // remote image.
            if(!TxtUtils.isEmpty(entity.getImageUrl())) {
                ImgUtils.load(vIcon, entity.getImageUrl());
            } else {
                vIcon.setImageResource(R.drawable.ic_morebar_icon);
            }
            vTitle.setText(entity.getTitle());
            // The second image URL alone decides whether the trailing image is shown; without it
            // the view is hidden and handed to AppUtils.
            if(!TxtUtils.isEmpty(entity.getImageUrl1())) {
                vArrow.setVisibility(View.VISIBLE);
                ImgUtils.load(vArrow, entity.getImageUrl1());
            } else {
                vArrow.setVisibility(View.GONE);
                AppUtils.onDestoryViewWithImage(vArrow);
            }
            // The tag and the listener are set together because eClick reads the entity back from
            // the tag.
            vView.setTag(entity);
            vView.setOnClickListener(eClick);
        } else {
            vIcon.setVisibility(View.GONE);
            vArrow.setVisibility(View.GONE);
            vTitle.setText("");
            vView.setTag(null);
            vView.setOnClickListener(null);
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // After a reset the tag is null, so this check turns the tap into a no-op.
            if(obj instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(getContext(),
                        entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };
}
