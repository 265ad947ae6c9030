/*
 * Shows a list of episode sources and highlights the one equal to the stored current source. The
 * highlight uses bold, accent-coloured text; every other row uses plain white text. Subclasses
 * supply `buildView` to fill in each row's contents after this styling is applied.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.OnlineEpisodeSource;

/**
 * A Simple data bind Adapter  includes list item select state
 */
public abstract class ResolutionListAdapter extends AbsGroupAdapter<OnlineEpisodeSource> {
    /**
     * The source whose row is highlighted; while null, no row is highlighted.
     */
    private OnlineEpisodeSource mCurrentSource;

    public ResolutionListAdapter(Context context) {
        super(context);
    }

    public void setCurrentSource(OnlineEpisodeSource currentQuality) {
        mCurrentSource = currentQuality;
        // Redraws every row so the old highlight is cleared and the new one is applied.
        notifyDataSetChanged();
    }

    public OnlineEpisodeSource getCurrentSource() {
        return mCurrentSource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Reuses a recycled row only if it carries this adapter's holder; otherwise it inflates a
        // new row and attaches a holder to it.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.vp_resolution_item, parent, false);
            holder = new ViewHolder();
            holder.vResolutionName = (TextView) view.findViewById(R.id.vp_source_item_text);
            view.setTag(holder);
        }

        Object group = getItem(position);
        if (group instanceof OnlineEpisodeSource) {
            OnlineEpisodeSource episodeSource = getItem(position);
            // A row counts as current only when both its source and its resolution match the
            // stored source under `==`.
            if (mCurrentSource != null && mCurrentSource.getSource() == episodeSource.getSource()
                    && mCurrentSource.getResolution() == episodeSource.getResolution()) {
                holder.vResolutionName.setTextColor(view.getContext().getResources().getColor(R.color.color_ff0C80FF));
                holder.vResolutionName.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                holder.vResolutionName.setTypeface(Typeface.DEFAULT);
                holder.vResolutionName.setTextColor(view.getContext().getResources().getColor(R.color.white));
            }

            // Runs after the colour and typeface are set, so the subclass fills in the text and
            // can override the default styling.
            buildView(holder, episodeSource);
        }
        return view;
    }

    public abstract void buildView(ViewHolder holder, OnlineEpisodeSource episodeSource);

    public static class ViewHolder {
        public TextView vResolutionName;

    }
}
