/*
 * Shows the first card of a feed row as an icon with title, subtitle and description lines. The
 * row's checked state marks the layout as selected and puts a playing icon beside the title. The
 * row is stored as the layout's tag, so the click handler reads data from the tapped view and not
 * from a field. A caller-supplied mUIClickListener takes the place of the built-in eClick.
 * onThemeChanged recolours the three text views from a ColorUtils entry.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardIconTitleDesc extends UIRecyclerBase {

    protected RelativeLayout vLayout;
    protected UIImageView vUIIcon;
    protected TextView vTitle;
    protected TextView vSubTitle;
    protected TextView vDesc;

    public UICardIconTitleDesc(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_icon_title_desc, index);
    }

    @Override
    public void initFindViews() {
        vLayout = findViewById(R.id.v_layout);
        vUIIcon = findViewById(R.id.ui_icon);
        vTitle = findViewById(R.id.v_title);
        vSubTitle = findViewById(R.id.v_subtitle);
        vDesc = findViewById(R.id.v_desc);
    }

    @Override
    public void onUIRefresh(String what, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(what)) {
            if (object instanceof FeedRowEntity) {
                FeedRowEntity feedRowEntity = (FeedRowEntity) object;
                // The row must be non-null and have at least one card; otherwise the else branch
                // blanks the view.
                if (EntityUtils.isNotNull(feedRowEntity) && EntityUtils.isNotEmpty(feedRowEntity.getList(), 0)) {
                    TinyCardEntity tinyCardEntity = feedRowEntity.get(0);
                    // The icon loads from the card's image URL with bg_livetv_icon as both
                    // drawable arguments, and the card's gif flag is passed through.
                    ImgUtils.load(vUIIcon, tinyCardEntity.getImageUrl(),
                            0, R.drawable.bg_livetv_icon,
                            R.drawable.bg_livetv_icon, tinyCardEntity.isGif());
                    vTitle.setText(TxtUtils.isEmpty(tinyCardEntity.getTitle(), ""));
                    vSubTitle.setText(TxtUtils.isEmpty(tinyCardEntity.getSubTitle(), ""));
                    vDesc.setText(TxtUtils.isEmpty(tinyCardEntity.getDesc(), ""));
                    // Both branches set the selected state and the title's left drawable. A
                    // recycled view therefore never keeps the playing marker from a previous row.
                    if (feedRowEntity.isChecked()) {
                        vLayout.setSelected(true);
                        vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_livetv_playing, 0, 0, 0);
                    } else {
                        vLayout.setSelected(false);
                        vTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Tagging the row lets one shared listener serve every bound row. A custom
                    // mUIClickListener receives the same tagged view.
                    vLayout.setTag(feedRowEntity);
                    vLayout.setOnClickListener(mUIClickListener != null ? mUIClickListener : eClick);
                } else {
                    // Releases the icon's image and clears all texts and the selection. The tag
                    // and click listener are left as they were.
                    AppUtils.onDestoryViewWithImage(vUIIcon);
                    vTitle.setText("");
                    vSubTitle.setText("");
                    vDesc.setText("");
                    vLayout.setSelected(false);
                    vTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // Colours come from the entry for getColorKey. No entry means no change, and each null
        // colour or missing view is skipped, keeping its current colour.
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null) {
            return;
        }
        if (colorEntity.titleColor != null && vTitle != null) {
            vTitle.setTextColor(colorEntity.titleColor);
        }
        if (colorEntity.subTitleColor != null && vSubTitle != null) {
            vSubTitle.setTextColor(colorEntity.subTitleColor);
        }
        if (colorEntity.descColor != null && vDesc != null) {
            vDesc.setTextColor(colorEntity.descColor);
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without a FeedRowEntity tag, or rows without cards, are ignored. Otherwise the
            // first card's target opens with no bundle.
            final Object tag = view.getTag();
            if (tag instanceof FeedRowEntity) {
                final FeedRowEntity feedRowEntity = (FeedRowEntity) tag;
                if (EntityUtils.isNotNull(feedRowEntity) && EntityUtils.isNotEmpty(feedRowEntity.getList(), 0)) {
                    final TinyCardEntity tinyCardEntity = feedRowEntity.get(0);
                    CUtils.getInstance().openLink(mContext, tinyCardEntity.getTarget(), tinyCardEntity.getTargetAddition(), null, null, 0);
                }
            }
        }
    };
}
