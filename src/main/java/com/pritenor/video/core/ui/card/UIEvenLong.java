/*
 * Shows a three-cover row card whose layout is chosen at refresh time. The constructor ignores the
 * given parent and passes a new RelativeLayout to the base class. setStyle inflates either the
 * plain or the rounded layout into vView, depending on the style's rounded value, then binds and
 * sizes the three UITinyTitleImageV1 cells. mRound caches the last rounded value, so the layout is
 * rebuilt only when that value changes. The hook click listener is stored so it can be reattached
 * whenever the cells are recreated.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class UIEvenLong extends UICoreRecyclerBase {

    private UITinyTitleImageV1 vImageLeft;
    private UITinyTitleImageV1 vImageMiddle;
    private UITinyTitleImageV1 vImageRight;
    /**
     * This listener is kept so that initView can apply it to cells inflated later.
     */
    private View.OnClickListener mHookImageClickListener;

    public UIEvenLong(Context context, ViewGroup parent, int cardId) {
        super(context, new RelativeLayout(context), cardId);
    }

    private void initView() {
        vImageLeft = (UITinyTitleImageV1) findViewById(R.id.v_img_left);
        vImageMiddle = (UITinyTitleImageV1) findViewById(R.id.v_img_middle);
        vImageRight = (UITinyTitleImageV1) findViewById(R.id.v_img_right);

        vImageLeft.setStyle(getStyle());
        vImageMiddle.setStyle(getStyle());
        vImageRight.setStyle(getStyle());

        vImageLeft.setHookListener(mHookImageClickListener);
        vImageMiddle.setHookListener(mHookImageClickListener);
        vImageRight.setHookListener(mHookImageClickListener);
    }

    /**
     * -100 is the starting value, so the first setStyle inflates a layout unless the rounded value
     * is exactly -100.
     */
    private int mRound = -100;

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if (key.equals("ACTION_SET_VALUE") && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
            super.onUIRefresh(key, position, data);
            setStyle(entity.getStyleEntity());
            // A row with fewer than three items passes null to the remaining cells.
            vImageLeft.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 0 ? entity.get(0) : null);
            vImageMiddle.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 1 ? entity.get(1) : null);
            vImageRight.onUIRefresh("ACTION_SET_VALUE", 0, entity.size() > 2 ? entity.get(2) : null);
        }
    }

    public void setHookImageClickListener(View.OnClickListener hookImageClickListener) {
        mHookImageClickListener = hookImageClickListener;
        // The cells are null until the first setStyle; the stored listener is then applied by
        // initView.
        if (vImageRight != null) {
            vImageLeft.setHookListener(mHookImageClickListener);
            vImageMiddle.setHookListener(mHookImageClickListener);
            vImageRight.setHookListener(mHookImageClickListener);
        }
    }

    private void setStyle(BaseStyleEntity style) {
        // A null style counts as rounded 0. For example, when mRound is 0, a null style returns
        // without rebuilding, while a style with rounded 4 rebuilds using the round layout.
        if (style == null) {
            if (mRound == 0) {
                return;
            } else {
                mRound = 0;
            }
        } else {
            if (mRound == style.getRounded()) {
                return;
            } else {
                mRound = style.getRounded();
            }
        }
        ((ViewGroup) vView).removeAllViews();
        // Rounded 0 picks the plain layout, and any other value picks the rounded one.
        if (0 == mRound) {
            LayoutInflater.from(mContext).inflate(R.layout.ui_card_even_long, (ViewGroup) vView, true);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.ui_card_even_long_round, (ViewGroup) vView, true);
        }
        // initView must follow inflation, because the old cell fields still point to the removed
        // views.
        initView();
        Resources resources = mContext.getResources();
        final int coverWidth;
        final int coverHeight;
        if (0 == mRound) {
            coverWidth = (int) resources.getDimension(R.dimen.dp_118_7);
            coverHeight = (int) resources.getDimension(R.dimen.dp_158_2);
        } else {
            coverWidth = (int) resources.getDimension(R.dimen.dp_108);
            coverHeight = (int) resources.getDimension(R.dimen.dp_144);
        }
        vImageLeft.setCoverSize(coverWidth, coverHeight);
        vImageMiddle.setCoverSize(coverWidth, coverHeight);
        vImageRight.setCoverSize(coverWidth, coverHeight);
        // Each cell's width is set to match its cover width.
        setWidth(vImageLeft, coverWidth);
        setWidth(vImageMiddle, coverWidth);
        setWidth(vImageRight, coverWidth);
    }

    private void setWidth(View v, int width) {
        // The cast requires the existing params to be MarginLayoutParams. When there are none, new
        // ones are made with the given width and a wrap-content height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = width;
        }
        v.setLayoutParams(layoutParams);
    }

    /**
     * Left empty because the cells exist only after setStyle inflates a layout, and initView binds
     * them then.
     */
    @Override
    public void initFindViews() {

    }
}
