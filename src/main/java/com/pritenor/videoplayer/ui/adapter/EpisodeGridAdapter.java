/*
 * Lays out episodes as grid cells, each showing the episode name or number. For an `OnlineEpisode`
 * with media style 0 or 1 the cell shows its `getCi()` number instead of the name. The cell whose
 * `getCi()` equals the selected value clears its text, shows the status icon and is marked
 * selected. A trailer or payable episode shows a badge, with the trailer icon taking precedence.
 * `setSelectedEpisode` only stores the value and does not refresh the grid, so cells pick up a new
 * selection the next time they are drawn.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

public class EpisodeGridAdapter extends BaseGroupAdapter<Episode> {
    private Context mContext;
    private int mSelectedEpisode;

    public EpisodeGridAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setSelectedEpisode(int episode) {
        mSelectedEpisode = episode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.vp_episode_grid_item, null);
            viewHolder.vSelection = (TextView) convertView.findViewById(R.id.v_selection);
            viewHolder.vStatus = (ImageView) convertView.findViewById(R.id.v_status);
            viewHolder.mIvView = (ImageView) convertView.findViewById(R.id.v_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Episode episode = getItem(position);
        boolean isTrailerEpisode = false;
        boolean isPayableEpisode = false;
        String episodeDisplayName = episode.getName();
        if (episode instanceof OnlineEpisode) {
            OnlineEpisode onlineEpisode = (OnlineEpisode) episode;
            // Only styles 0 and 1 switch to the number. For example, an episode with `getCi()` 12
            // shows "12" whatever its name.
            if (onlineEpisode.getMediaStyle() == 0
                    || onlineEpisode.getMediaStyle() == 1) {
                // 显示集数
                episodeDisplayName = Integer.toString(onlineEpisode.getCi());
            }
            // 预告剧集 or 付费剧集显示
            isTrailerEpisode = "type_trailer".equals(onlineEpisode.getEpisodeType());
            isPayableEpisode = onlineEpisode.isPayable();
        }

        viewHolder.vSelection.setText(episodeDisplayName);

        // The selected cell is drawn with no text, leaving only the status icon. Both branches
        // reset visibility and the selected state because cells are recycled.
        if (mSelectedEpisode == episode.getCi()) {
            viewHolder.vSelection.setText("");
            viewHolder.vStatus.setVisibility(View.VISIBLE);
            viewHolder.vSelection.setSelected(true);
        } else {
            viewHolder.vStatus.setVisibility(View.GONE);
            viewHolder.vSelection.setSelected(false);
        }

        // 视频样式
        viewHolder.mIvView.setVisibility(isTrailerEpisode || isPayableEpisode ? View.VISIBLE : View.GONE);
        if (isTrailerEpisode) {
            viewHolder.mIvView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.net_icon_preplay));
        } else if (isPayableEpisode) {
            viewHolder.mIvView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.net_icon_vip));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView vSelection;
        private ImageView vStatus;
        private ImageView mIvView;
    }
}
