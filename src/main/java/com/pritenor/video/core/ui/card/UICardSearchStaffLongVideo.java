/*
 * A card holding a LinearLayout row that is rebuilt from a FeedRowEntity's TinyCardEntity list on
 * each ACTION_SET_VALUE refresh. One item view is inflated per entry from the item layout chosen
 * at construction, its image and title are filled, and a tap opens the entry's target through
 * CUtils. The public constructor uses the long-video item layout. The protected one lets
 * subclasses supply any layout that has a v_title TextView and, optionally, a v_img UIImageView.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * A sliding row of the staff's long videos (portrait posters with titles); a tap on an item opens
 * its target. Subclasses show other items through their own item layout.
 */
public class UICardSearchStaffLongVideo extends UIRecyclerBase {

    /**
     * The item layout needs a TextView with id v_title; v_img may be absent.
     */
    private final int mItemLayoutId;
    private LinearLayout vLayout;

    public UICardSearchStaffLongVideo(Context context, ViewGroup parent, int style) {
        this(context, parent, style, R.layout.ui_card_search_staff_long_video_item);
    }

    protected UICardSearchStaffLongVideo(Context context, ViewGroup parent, int style, int itemLayoutId) {
        // The slide layout must hold a LinearLayout with id v_layout, which initFindViews reads.
        super(context, parent, R.layout.ui_card_search_staff_slide, style);
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
    }

    @Override
    public void onUIRefresh(String type, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(type) && obj instanceof FeedRowEntity) {
            // Cleared before the empty check, so an empty or missing list leaves the row empty
            // instead of showing the previous items.
            vLayout.removeAllViews();
            FeedRowEntity entity = (FeedRowEntity) obj;
            if (EntityUtils.isEmpty(entity.getList())) {
                return;
            }
            for (TinyCardEntity item : entity.getList()) {
                // Inflated with the row as parent but not attached, so the item keeps its own
                // layout params until addView adds it.
                View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, vLayout, false);
                UIImageView img = (UIImageView) view.findViewById(R.id.v_img);
                // Item layouts without an image view are allowed.
                if (img != null) {
                    ImgUtils.load(img, item.getImageUrl());
                }
                ((TextView) view.findViewById(R.id.v_title)).setText(item.getTitle());
                // The lambda captures this entry, so each view opens its own target.
                view.setOnClickListener(v -> CUtils.getInstance().openLink(mContext, item.getTarget(), item.getTargetAddition(), null, null, 0));
                vLayout.addView(view);
            }
        }
    }
}
