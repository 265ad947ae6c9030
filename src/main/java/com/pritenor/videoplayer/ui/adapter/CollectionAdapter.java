/*
 * Draws episode cards for a collection list. Each card shows an image, duration, title and an
 * optional description. The selected episode's title uses the select color, and the upcoming
 * episode gets an "upcoming" label and an image mask unless it is also the selected one. Episodes
 * are matched through `getCi()`, not by list position. Both setters refresh the list immediately.
 * The first and last cards get larger outer margins than the others.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

public class CollectionAdapter extends BaseGroupAdapter<Episode> {
    /**
     * Both hold `getCi()` values of episodes, not adapter positions.
     */
    private int mSelectedEpisode;
    private int mUpcomingEpisode;

    public CollectionAdapter(Context context) {
        super(context);
    }

    @Override
    public void setSelectedEpisode(int episode) {
        mSelectedEpisode = episode;
        notifyDataSetChanged();
    }

    public void setUpcomingEpisode(int episode) {
        mUpcomingEpisode = episode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.ui_card_collection_video_item, null);
            viewHolder.vContainer = (RelativeLayout) convertView.findViewById(R.id.v_container);
            viewHolder.vImage = (ImageView) convertView.findViewById(R.id.v_image);
            viewHolder.vImageMask = (ImageView) convertView.findViewById(R.id.v_image_mask);
            viewHolder.vDuration = (TextView) convertView.findViewById(R.id.v_duration);
            viewHolder.vUpcoming = (TextView) convertView.findViewById(R.id.v_upcoming);
            viewHolder.vName = (TextView) convertView.findViewById(R.id.v_title);
            viewHolder.vDescription = (TextView) convertView.findViewById(R.id.v_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Episode episode = getItem(position);
        final int color;
        // The selected card is picked by comparing the stored value with the episode's `getCi()`.
        // The other cards are drawn in white.
        if (mSelectedEpisode == episode.getCi()) {
            color = mContext.getResources().getColor(R.color.vp_select_color);
        } else {
            color = mContext.getResources().getColor(R.color.c_white);
        }
        // Image choice: a non-empty image URL is used first. Otherwise an `OnlineEpisode` falls
        // back to its poster. Any other episode still passes its empty URL, with
        // `bg_default_tiny_image` as the default image.
        if (!TxtUtils.isEmpty(episode.getImageUrl())) {
            ImgUtils.load(viewHolder.vImage, episode.getImageUrl(), R.drawable.bg_default_tiny_image);
        } else if (episode instanceof OnlineEpisode) {
            ImgUtils.load(viewHolder.vImage, ((OnlineEpisode) episode).getPosterImage(), R.drawable.bg_default_tiny_image);
        } else {
            ImgUtils.load(viewHolder.vImage, episode.getImageUrl(), R.drawable.bg_default_tiny_image);
        }
        viewHolder.vDuration.setText(episode.getDuration());
        // The upcoming marker is suppressed when the upcoming episode is also the selected one.
        // With selected 3 and upcoming 3, neither the label nor the mask shows; with selected 2
        // and upcoming 3, both show on episode 3.
        if (mUpcomingEpisode == episode.getCi() && mUpcomingEpisode != mSelectedEpisode) {
            viewHolder.vUpcoming.setVisibility(View.VISIBLE);
            viewHolder.vImageMask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vUpcoming.setVisibility(View.GONE);
            viewHolder.vImageMask.setVisibility(View.GONE);
        }
        viewHolder.vName.setText(episode.getName());
        viewHolder.vName.setTextColor(color);
        // A null or empty description hides the description view. Otherwise the view is shown
        // again, which a recycled row needs after being hidden.
        if (episode.getDesc() != null && !episode.getDesc().isEmpty()) {
            viewHolder.vDescription.setVisibility(View.VISIBLE);
            viewHolder.vDescription.setText(episode.getDesc());
        } else {
            viewHolder.vDescription.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.vContainer.getLayoutParams();
        // The first card gets the dp_17 top margin and the others get dp_13. In a one-item list,
        // position 0 is also the last card and gets both outer margins.
        if (position == 0) {
            layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_17);
        } else {
            layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_13);
        }
        // The last card gets a dp_17 bottom margin. Every other card is reset to 0 because
        // recycled views keep the margin they were last given.
        if (mGroup.size() - 1 == position) {
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_17);
        } else {
            layoutParams.bottomMargin = 0;
        }
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout vContainer;
        private ImageView vImage;
        private ImageView vImageMask;
        private TextView vDuration;
        private TextView vUpcoming;
        private TextView vName;
        private TextView vDescription;
    }

}
