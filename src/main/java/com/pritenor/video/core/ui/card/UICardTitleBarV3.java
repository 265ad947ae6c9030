/*
 * Binds a header row whose title comes from the row's base label and whose right side comes from
 * the row's first card. That side is either a subtitle text or an icon loaded with Glide, and the
 * icon wins when the card has both. The class is its own click listener, wired once in
 * initFindViews for the subtitle and the icon. A click on either opens mTarget, which onUIRefresh
 * sets from the first card's target.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.maskview.base.DimenUtil;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * 会员标题中心
 */

public class UICardTitleBarV3 extends UIRecyclerBase implements View.OnClickListener {

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mRightIcon;

    private String mTarget;

    public UICardTitleBarV3(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_titlebar_v3, viewType);
    }

    @Override
    public void initFindViews() {
        mTitle = findViewById(R.id.vip_card_title);
        mSubTitle = findViewById(R.id.vip_card_subtitle);
        mRightIcon = findViewById(R.id.vip_card_right_icon);
        mSubTitle.setOnClickListener(this);
        mRightIcon.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;
            // An empty label leaves whatever title text the view already showed.
            if (!TextUtils.isEmpty(rowEntity.getBaseLabel())) {
                mTitle.setText(rowEntity.getBaseLabel());
            }
            // The subtitle, icon and mTarget are cleared first, so with no first card the method
            // returns early with nothing left over from an earlier bind.
            mSubTitle.setVisibility(View.GONE);
            mRightIcon.setVisibility(View.GONE);
            mTarget = null;
            TinyCardEntity tinyCardEntity = rowEntity.get(0);
            if (tinyCardEntity == null) {
                return;
            }
            if (!TextUtils.isEmpty(tinyCardEntity.getSubTitle())) {
                mSubTitle.setText(tinyCardEntity.getSubTitle());
                mSubTitle.setTextColor(mContext.getResources().getColor(R.color.color_4c2a2e36));
                // This call comes after initFindViews set the click listener, which had made the
                // view clickable, so a subtitle shown with text no longer takes taps.
                mSubTitle.setClickable(false);
                mSubTitle.setVisibility(View.VISIBLE);
                mRightIcon.setVisibility(View.GONE);
            }
            // Checked after the subtitle, so an image URL hides any subtitle just shown and the
            // icon is what remains.
            if (!TextUtils.isEmpty(tinyCardEntity.getImageUrl())) {
                Glide.with(mContext)
                        .load(tinyCardEntity.getImageUrl())
                        .into(mRightIcon);
                mSubTitle.setVisibility(View.GONE);
                mRightIcon.setVisibility(View.VISIBLE);
                mRightIcon.setClickable(true);
            }
            // Only when there is a subtitle and no image is the subtitle pinned to the parent's
            // end, with a 13.33dp end margin.
            if (!TextUtils.isEmpty(tinyCardEntity.getSubTitle()) && TextUtils.isEmpty(tinyCardEntity.getImageUrl())) {
                RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) mSubTitle.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.setMarginEnd(DimenUtil.dp2px(mContext, 13.33f));
                mSubTitle.setLayoutParams(lp);
            }

            // Stored even when empty; openLink receives whatever this holds.
            mTarget = tinyCardEntity.getTarget();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSubTitle || view == mRightIcon) {
            CUtils.getInstance().openLink(mContext, mTarget, null,null, null, 0);
        }
    }

}
