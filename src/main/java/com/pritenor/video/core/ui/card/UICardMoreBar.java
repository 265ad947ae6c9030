/*
 * Renders a "more" bar row from the first TinyCardEntity of a FeedRowEntity: an icon, a title and
 * an optional trailing image. Tapping the row opens that card's target link. A shared-preference
 * flag "isDark" equal to "1" switches to the night background and icon, while onStyleDark and
 * onStyleLight set the title color. onUIRefresh reacts only to "ACTION_SET_VALUE" and hands the
 * tapped card to eClick through the root view's tag. An empty list clears the row and disables
 * taps.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import miuix.animation.Folme;

import org.apache.commons.lang.StringUtils;

/**
 * 更多卡片：一般用于点击查看更多、查看详情链接
 *
 */
public class UICardMoreBar extends UICoreRecyclerBase {
    private ImageView vIcon;
    private TextView vTitle;
    private ImageView vArrow;
    private RelativeLayout rlMoreBar;

    public UICardMoreBar(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_morebar, layoutId);
    }

    /**
     * 创建后视图默认隐藏
     * @param context
     * @param viewGroup
     */
    public UICardMoreBar(Context context, ViewGroup viewGroup) {
        // This constructor passes 0 as layoutId and hides the root view; nothing in this class
        // makes it visible again.
        super(context, viewGroup, R.layout.ui_card_morebar, 0);
        if (null != vView) {
            vView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initFindViews() {
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        vArrow = (ImageView) findViewById(R.id.v_arrow);
        rlMoreBar = (RelativeLayout) findViewById(R.id.rl_more_bar);

        // The flag is read once here, so changing it later does not change the background of a bar
        // that already exists.
        String isDark=VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0");
        // StringUtils.equals is null-safe, so a missing value simply keeps the default background.
        if (StringUtils.equals(isDark,"1")){
            rlMoreBar.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_bg_corners_c21_night));
        }
        // Folme gives the bar a black press tint at 0.08 alpha, with the touch handled on the bar
        // itself.
        Folme.useAt(rlMoreBar).touch().setTint(0.08f, 0f, 0f, 0f).handleTouchOf(rlMoreBar);

        // The current style is applied now that vTitle exists; the style methods check for null
        // because they may run before the views are found.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(action) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;
            // The dp_18 dimension is truncated to an int pixel value when it is set as the default
            // margin.
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
            super.onUIRefresh(action, position, object);
            if (EntityUtils.isNotEmpty(rowEntity.getList())) {
                TinyCardEntity tinyCard = rowEntity.getList().get(0);
                int topPadding = tinyCard.getTopPadding();
                // A top padding of 0 or less leaves topMargin untouched, so a recycled view keeps
                // the margin it had from an earlier row.
                if (topPadding > 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vView.getLayoutParams();
                    layoutParams.topMargin = topPadding;
                }

                // The icon is made visible again because the empty-list branch hides it.
                vIcon.setVisibility(View.VISIBLE);
                if (!TxtUtils.isEmpty(tinyCard.getImageUrl())) {
                    ImgUtils.load(vIcon, tinyCard.getImageUrl());
                } else {
                    // Unlike the background, the fallback icon re-reads the dark flag on every
                    // bind.
                    String isDark=VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0");
                    if (StringUtils.equals(isDark,"1")){
                        vIcon.setImageResource(R.drawable.ic_morebar_icon_net);
                    }else {
                        vIcon.setImageResource(R.drawable.ic_morebar_icon);

                    }
                }

                vTitle.setText(tinyCard.getTitle());

                // The trailing image appears only when imageUrl1 is set.
                if (!TxtUtils.isEmpty(tinyCard.getImageUrl1())) {
                    vArrow.setVisibility(View.VISIBLE);
                    ImgUtils.load(vArrow, tinyCard.getImageUrl1());
                } else {
                    vArrow.setVisibility(View.GONE);
                    // The arrow's image is cleared so a recycled view does not keep an earlier
                    // row's image.
                    AppUtils.onDestoryViewWithImage(vArrow);
                }

                // eClick reads this tag to know which card was tapped.
                vView.setTag(tinyCard);
                vView.setOnClickListener(eClick);
            } else {
                vIcon.setVisibility(View.GONE);
                vArrow.setVisibility(View.GONE);
                vTitle.setText("");

                // Clearing the tag and the listener makes an empty row do nothing when tapped.
                vView.setTag(null);
                vView.setOnClickListener(null);
            }
        }
    }

    /**
     * One listener is shared by all bindings; it opens the link only when the tag is a
     * TinyCardEntity.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity tinyCard = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(mContext, tinyCard.getTarget(), tinyCard.getTargetAddition(), null, null, 0);
            }
        }
    };

    @Override
    public void onStyleDark() {
        // The null check covers calls made before initFindViews has run.
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_12));
        }
    }

    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
