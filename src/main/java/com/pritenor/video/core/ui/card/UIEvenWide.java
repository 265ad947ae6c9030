/*
 * Shows a two-cell card whose layout switches between plain and rounded at refresh time. setStyle
 * runs before the base refresh and inflates a new layout into vView only when the rounded value
 * changes. The cells are looked up again after every refresh, because setStyle may have replaced
 * them. They are typed as UIBase, so each layout can supply its own cell class.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIBase;

public class UIEvenWide extends UICoreRecyclerBase {

    private UIBase vImgLeft;
    private UIBase vImgRight;
    /**
     * -1 is the starting value, so the first setStyle inflates a layout unless the rounded value
     * is exactly -1.
     */
    private int mRounded = -1;

    public UIEvenWide(Context context, ViewGroup parent, int layoutId) {
        super(context, new RelativeLayout(context), layoutId);
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if (key.equals("ACTION_SET_VALUE") && data instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) data;

            // This must come before findViewById, because on the first refresh no layout has been
            // inflated yet.
            setStyle(rowEntity.getStyleEntity());
            super.onUIRefresh(key, position, data);
            // The cells are found again on each refresh, because a change in the rounded value
            // replaces them.
            vImgLeft = (UIBase) findViewById(R.id.v_img_left);
            vImgRight = (UIBase) findViewById(R.id.v_img_right);
            vImgLeft.setStyle(getStyle());
            vImgRight.setStyle(getStyle());
            vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 0 ? rowEntity.get(0) : null);
            vImgRight.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 1 ? rowEntity.get(1) : null);
        }
    }

    public void setStyle(BaseStyleEntity style) {
        // The margin is set on every call, even when the layout stays the same; a null style
        // counts as rounded 0.
        setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
        int rounded = 0;
        if (style != null) {
            rounded = style.getRounded();
        }
        if (mRounded == rounded) {
            return;
        }
        mRounded = rounded;
        if(((ViewGroup) vView).getChildCount()>0){
            ((ViewGroup) vView).removeAllViews();
        }
        // Rounded 0 picks the plain layout, and any other value picks the rounded one.
        if (0 == mRounded) {
            LayoutInflater.from(mContext).inflate(R.layout.ui_card_even_wide, (ViewGroup)vView,true);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.ui_card_even_wide_round, (ViewGroup)vView,true);
        }
    }

    @Override
    public void initFindViews() {

    }
}
