/*
 * Binds a TinyCardEntity into a recycler card that shows an avatar and a name, laid out from
 * ui_card_actor_head. onUIRefresh stores the entity and sets the side padding from its show type.
 * It then loads the avatar with a placeholder chosen by the "isDark" preference and attaches
 * eClick, which opens the entity's target when the network is connected. onStyleDark and
 * onStyleLight recolour the name.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIActorHeadView extends UIRecyclerBase {
    private LinearLayout        vLayout;                                                                                                              // 控制左右间隔
    private UIImageView         vIcon;
    private TextView            vTitle;
    private int                 mPadding;
    private int                 mPaddingOther;
    private TinyCardEntity      mEntity;
    /**
     * The handler reads mEntity at click time, so it opens the entity bound most recently. Without
     * a network connection it only shows the error toast.
     */
    private View.OnClickListener eClick  = new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (!AndroidUtils.isNetworkConncected(mContext.getApplicationContext())) {
                                                     ToastUtils.getInstance().showToast(mContext.getResources().getString(R.string.t_network_error));
                                                     return;
                                                 }
                                                 CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
                                             }
                                         };

    public UIActorHeadView(Context context, ViewGroup root, int style) {
        super(context, root, R.layout.ui_card_actor_head, style);
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vIcon = (UIImageView) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.user_head_name);
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_13);
        mPaddingOther = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_8);
        // The style is applied after the views are found, so the style callbacks can reach vTitle.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int entityPos, Object entity) {
        // Any other action or entity type is ignored, and the previous binding stays in place.
        if ("ACTION_SET_VALUE".equals(action) && entity instanceof TinyCardEntity) {
            mEntity = (TinyCardEntity) entity;
            // Show type 2 puts the wider mPadding on the left and type 3 puts it on the right. Any
            // other type uses mPaddingOther on both sides.
            if (2 == mEntity.getShowType()) {
                vLayout.setPadding(mPadding, 0, mPaddingOther, 0);
            } else if (3 == mEntity.getShowType()) {
                vLayout.setPadding(mPaddingOther, 0, mPadding, 0);
            } else {
                vLayout.setPadding(mPaddingOther, 0, mPaddingOther, 0);
            }

            // Dark mode uses user_head_mask_p as the placeholder, and light mode uses
            // user_head_default.
            if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
                ImgUtils.load(vIcon, mEntity.getImageUrl(), R.drawable.user_head_mask_p);
            } else {
                ImgUtils.load(vIcon, mEntity.getImageUrl(), R.drawable.user_head_default);
            }

            vTitle.setText(mEntity.getTitle());

            vIcon.setOnClickListener(eClick);
        }
    }

    @Override
    public void onStyleDark() {
        // vTitle is null until initFindViews has run, so a style applied before then is skipped.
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
