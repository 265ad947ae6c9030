/*
 * Binds one recycler row, an image with a title and a subtitle, from either a FeedRowEntity or a
 * TinyCardEntity, and decides what a tap on the row does. A FeedRowEntity whose tag is a
 * MediaData.Episode is copied into a new TinyCardEntity. Any other FeedRowEntity contributes only
 * the first item of its list. A direct TinyCardEntity brings its own style colors. Episode rows
 * pass clicks to the inherited mUIClickListener, while other rows use eClick, which checks the
 * network and then opens the card's target link. The three color fields are shared by every bind,
 * and setTitleColor can overwrite them.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.style.PlaceHolderStyle;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardItemClickShowAll extends UIRecyclerBase {
    private TextView vTitle;
    private TextView vSubtitle;
    private UITinyImageV1 vUIImg;
    private int mColorTitle;
    /**
     * Title color for highlighted rows: a chosen episode, a section with show type 1, or a checked
     * card.
     */
    private int mColorTitleP;
    private int mColorSubTitle;

    public UICardItemClickShowAll(Context mContext, ViewGroup vGroup, int resourceId) {
        super(mContext, vGroup, R.layout.ui_card_item_click_show_all, resourceId);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyImageV1) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubtitle = (TextView) findViewById(R.id.v_subtitle);
        // Default colors are read once here. setTitleColor may later replace them, and a replaced
        // value then carries over to later binds whose style leaves that color empty.
        mColorTitle = mContext.getResources().getColor(R.color.c_22);
        mColorSubTitle = mContext.getResources().getColor(R.color.c_23);
        mColorTitleP = mContext.getResources().getColor(R.color.c_5);
        // Runs only after the views and colors are assigned, so any style handling it triggers
        // finds them set.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int resourceId, Object value) {
        if ("ACTION_SET_VALUE".equals(action)) {
            // The background is reset on every bind because this view is reused for other rows.
            vUIImg.setImageBackGround(mContext.getResources().getDrawable(R.drawable.bg_default_tiny_image));
            TinyCardEntity tinyCardEntity = null;
            MediaData.Episode episode = null;
            if (value instanceof FeedRowEntity) {
                FeedRowEntity section = (FeedRowEntity) value;
                // Episode path. Only the title color is set here, so the subtitle keeps whatever
                // color the reused view last had. The new card copies the image, name, id, target
                // and bottom hint, but no subtitle.
                if (section.getTag() != null && section.getTag() instanceof MediaData.Episode) {
                    episode = (MediaData.Episode) section.getTag();
                    if (episode.isChoice) {
                        vTitle.setTextColor(mColorTitleP);
                    } else {
                        vTitle.setTextColor(mColorTitle);
                    }
                    tinyCardEntity = new TinyCardEntity();
                    tinyCardEntity.setImageUrl(episode.imageUrl);
                    tinyCardEntity.setTitle(episode.name);
                    tinyCardEntity.setId(episode.id);
                    tinyCardEntity.setTarget(episode.target);
                    tinyCardEntity.setHintBottom(episode.hint_bottom);
                } else {
                    // Show type 1 highlights the title; every other value uses the normal color.
                    if (1 == section.getShowType()) {
                        vTitle.setTextColor(mColorTitleP);
                        vSubtitle.setTextColor(mColorSubTitle);
                    } else {
                        vTitle.setTextColor(mColorTitle);
                        vSubtitle.setTextColor(mColorSubTitle);
                    }
                    if (EntityUtils.isNotEmpty(section.getList())) {
                        // Only the first entry is shown. A null or empty list leaves the card
                        // null, which clears the row below.
                        tinyCardEntity = section.get(0);
                    }
                }
            } else if (value instanceof TinyCardEntity) {
                tinyCardEntity = (TinyCardEntity) value;
                // Colors come from the card's own style entity, and the selected color is used
                // when the card is checked.
                setTitleColor(tinyCardEntity.getStyleEntity(), tinyCardEntity.isChecked());
            }
            // Also reached when the value is neither of the two accepted types. The tag and
            // listener are cleared so a reused view cannot open an earlier row's item.
            if (tinyCardEntity == null) {
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, null);
                vTitle.setText("");
                vSubtitle.setText("");
                vView.setTag(null);
                vView.setOnClickListener(null);
            } else {
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, tinyCardEntity);
                // An empty title hides the view so that it takes no space, rather than showing
                // blank text.
                if (!TxtUtils.isEmpty(tinyCardEntity.getTitle())) {
                    vTitle.setVisibility(View.VISIBLE);
                    vTitle.setText(tinyCardEntity.getTitle());
                } else {
                    vTitle.setVisibility(View.GONE);
                }
                if (!TxtUtils.isEmpty(tinyCardEntity.getSubTitle())) {
                    vSubtitle.setVisibility(View.VISIBLE);
                    vSubtitle.setText(tinyCardEntity.getSubTitle());
                } else {
                    vSubtitle.setVisibility(View.GONE);
                }
                // A non-clickable image does not consume the tap, so the tap reaches the row's own
                // listener set below.
                vUIImg.setClickable(false);
                // Episode rows hand the Episode itself to the inherited listener. Every other row
                // tags the card and uses eClick.
                if (episode != null) {
                    vView.setTag(episode);
                    vView.setOnClickListener(mUIClickListener);
                } else {
                    vView.setTag(tinyCardEntity);
                    vView.setOnClickListener(eClick);
                }
            }
        }
    }

    /**
     * When the device is offline, a network error toast is shown and nothing opens. Otherwise only
     * a TinyCardEntity tag is acted on.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AndroidUtils.isNetworkConncected(mContext.getApplicationContext())) {
                ToastUtils.getInstance().showToast(mContext.getResources().getString(R.string.t_network_error));
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };

    /**
     * With no style entity, the current color fields are applied unchanged. Otherwise each
     * non-empty color string replaces its field through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse, and empty strings keep the old value.
     */
    private void setTitleColor(BaseStyleEntity entity, boolean checked) {
        if (entity == null) {
            vTitle.setTextColor(checked ? mColorTitleP : mColorTitle);
            vSubtitle.setTextColor(mColorSubTitle);
            return;
        }
        mColorTitle = TextUtils.isEmpty(entity.getCellTitleColor()) ? mColorTitle : Color.parseColor(entity
                .getCellTitleColor());
        mColorSubTitle = TextUtils.isEmpty(entity.getCellSubTitleColor()) ? mColorSubTitle : Color.parseColor(entity.getCellSubTitleColor());
        // Only a PlaceHolderStyle carries a selected title color. Other style types keep the
        // current highlight color.
        if (entity instanceof PlaceHolderStyle) {
            PlaceHolderStyle placeHolderStyle = (PlaceHolderStyle) entity;
            mColorTitleP = TextUtils.isEmpty(placeHolderStyle.getCellTitleSelectedColor()) ? mColorTitleP : Color.parseColor(placeHolderStyle
                    .getCellTitleSelectedColor());
        }
        vTitle.setTextColor(checked ? mColorTitleP : mColorTitle);
        vSubtitle.setTextColor(mColorSubTitle);
    }

    /**
     * The dark style paints both texts with the same color, replacing any bind-time colors. The
     * null checks let it run before the views are found.
     */
    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    /**
     * The light style does the same with its own single color for both texts.
     */
    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
