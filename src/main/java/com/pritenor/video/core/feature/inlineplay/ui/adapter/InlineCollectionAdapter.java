/*
 * Binds each row of the inherited mGroup to a card view that shows the row's first TinyCardEntity:
 * its image, its title in white and an optional top hint line. Views are recycled through a
 * ViewHolder kept in the view tag, so each bind overwrites what the previous row left, and the
 * vertical margins are set on every bind so the first and last cards get wider spacing than the
 * ones between.
 */
package com.pritenor.video.core.feature.inlineplay.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.settings.BaseGroupAdapter;

public class InlineCollectionAdapter extends BaseGroupAdapter<FeedRowEntity> {

    public InlineCollectionAdapter(Context c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View v;
        // A new view is inflated with no parent, and its child views are looked up once and cached
        // in the tag, so recycled views skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            v = View.inflate(mContext, R.layout.ui_card_collection_video_item, null);

            holder.vContainer = (RelativeLayout) v.findViewById(R.id.v_container);
            holder.vImage = (ImageView) v.findViewById(R.id.v_image);
            holder.vName = (TextView) v.findViewById(R.id.v_title);
            holder.vDescription = (TextView) v.findViewById(R.id.v_desc);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        final FeedRowEntity feedRowEntity = getItem(position);
        // A null row or a row with a null list returns the view without rebinding, so a recycled
        // view keeps whatever the earlier row put in it.
        if (feedRowEntity != null && feedRowEntity.getList() != null) {
            final TinyCardEntity tinyCardEntity = feedRowEntity.get(0);
            if (tinyCardEntity != null) {
                String mImageUrl = tinyCardEntity.getImageUrl();

                if (!TxtUtils.isEmpty(mImageUrl)) {
                    ImgUtils.load(holder.vImage, mImageUrl, R.drawable.bg_default_tiny_image);
                } else {
                    // A null url drops any load still pending for this recycled view and shows
                    // the placeholder.
                    ImgUtils.load(holder.vImage, null, R.drawable.bg_default_tiny_image);
                }
                // The title color is resolved again on every bind and applied to both new and
                // recycled views.
                final int mNameColor = mContext.getResources().getColor(R.color.c_white);

                holder.vName.setText(tinyCardEntity.getTitle());
                holder.vName.setTextColor(mNameColor);

                // A null or empty hint sets the view to GONE rather than INVISIBLE, so the
                // description takes no space.
                if (tinyCardEntity.getHintTop() != null && !tinyCardEntity.getHintTop().isEmpty()) {
                    holder.vDescription.setVisibility(View.VISIBLE);
                    holder.vDescription.setText(tinyCardEntity.getHintTop());
                } else {
                    holder.vDescription.setVisibility(View.GONE);
                }

                // The container's existing params object is edited in place. Both margins are
                // assigned on every branch because a recycled view may have held another position.
                // With three rows: row 0 gets top 17dp and bottom 0, row 1 gets top 13dp and
                // bottom 0, and row 2 gets top 13dp and bottom 17dp. A single row gets 17dp on
                // both sides.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.vContainer.getLayoutParams();
                if (position == 0) {
                    layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_17);
                } else {
                    layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_13);
                }
                if (mGroup.size() - 1 == position) {
                    layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_17);
                } else {
                    layoutParams.bottomMargin = 0;
                }
            }
        }
        return v;
    }

    /**
     * Holds the four child views found at inflate time, and is reused for as long as the view is
     * recycled.
     */
    private static class ViewHolder {
        private RelativeLayout vContainer;
        private ImageView vImage;
        private TextView vName;
        private TextView vDescription;
    }
}
