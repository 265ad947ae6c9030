/*
 * Lists TV channels, one row per episode, with the channel name and a program title beneath it.
 * The program title is filled only for a `TvEpisode` with media style 4, and is blank for anything
 * else. The row whose `getCi()` equals the selected value is drawn in the select color, and the
 * rest use `vp_70_white`. `setSelectedEpisode` does not refresh the list itself.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.TvEpisode;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

public class EpisodeTvAdapter extends BaseGroupAdapter<Episode> {
    private int mSelectedEpisode;

    public EpisodeTvAdapter(Context context) {
        super(context);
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
            convertView = View.inflate(mContext, R.layout.vp_popup_listview_tv_selection_item, null);
            viewHolder.channelTitle = (TextView) convertView.findViewById(R.id.channel_title);
            viewHolder.programTitle = (TextView) convertView.findViewById(R.id.program_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Episode episode = getItem(position);
        int color;
        if (mSelectedEpisode == episode.getCi()) {
            color = mContext.getResources().getColor(R.color.vp_select_color);
        } else {
            color = mContext.getResources().getColor(R.color.vp_70_white);
        }
        // Both text views share one color, so a selected row highlights channel and program
        // together.
        viewHolder.channelTitle.setTextColor(color);
        viewHolder.programTitle.setTextColor(color);
        // 频道名
        String channelName = episode.getName();

        // Defaults to empty so a recycled row never keeps the program title of a previous channel.
        String programTitle = "";
        if (episode instanceof TvEpisode) {
            TvEpisode tvEpisode = (TvEpisode) episode;
            int tvMediaStyle = tvEpisode.getMediaStyle();
            if (tvMediaStyle == 4) {
                // 显示节目名
                programTitle = tvEpisode.getProgramName();
            }
        }

        viewHolder.channelTitle.setText(channelName);
        viewHolder.programTitle.setText(programTitle);

        return convertView;
    }

    private class ViewHolder {
        private TextView channelTitle;
        private TextView programTitle;
    }

}
