/*
 * Lists variety-show episodes as rows with a date and a program title. An `OnlineEpisode` with
 * media style 2 shows its date, and a trailer episode shows a trailer icon to the right of the
 * date view. The row whose `getCi()` equals the selected value is drawn in the select color, and
 * the others use `vp_70_white`. `setSelectedEpisode` only stores the value and does not refresh
 * the list.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

public class EpisodeVarietyAdapter extends BaseGroupAdapter<Episode> {
    private int mSelectedEpisode;

    public EpisodeVarietyAdapter(Context context) {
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
            convertView = View.inflate(mContext, R.layout.vp_popup_listview_variety_selection_item, null);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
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
        viewHolder.date.setTextColor(color);
        viewHolder.programTitle.setTextColor(color);
        String programName = episode.getName();

        // 展示日期 or 预告剧集 默认为no
        String showDate = "";
        boolean isTrailerEpisode = false;

        if (episode instanceof OnlineEpisode) {
            OnlineEpisode onlineEpisode = (OnlineEpisode) episode;
            // Only media style 2 supplies a date. All other styles, and non-online episodes, leave
            // `showDate` empty.
            int sourceType = onlineEpisode.getMediaStyle();
            // 展示日期
            if (sourceType == 2) {
                showDate = onlineEpisode.getDate();
            }
            // 预告剧集
            isTrailerEpisode = "type_trailer".equals(onlineEpisode.getEpisodeType());
        }

        // 预告剧集 显示预告图标
        if (isTrailerEpisode) {
            // The trailer icon goes in the right-hand compound drawable slot. The else branch
            // clears all drawables so a recycled row loses an old icon.
            viewHolder.date.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ic_detail_trailer), null);
        } else {
            viewHolder.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Date view states: a non-empty date is shown as text. No date on a trailer keeps the view
        // visible with empty text so the icon still shows. No date and no trailer hides the view.
        if (TextUtils.isEmpty(showDate)) {
            if (isTrailerEpisode) {
                // 预告剧集无日期时清空文字，保留预告图标
                viewHolder.date.setText("");
                viewHolder.date.setVisibility(View.VISIBLE);
            } else {
                viewHolder.date.setVisibility(View.GONE);
            }
        } else {
            viewHolder.date.setText(showDate);
            viewHolder.date.setVisibility(View.VISIBLE);
        }
        viewHolder.programTitle.setText(programName);

        return convertView;
    }

    private class ViewHolder {
        private TextView date;
        private TextView programTitle;
    }

}
