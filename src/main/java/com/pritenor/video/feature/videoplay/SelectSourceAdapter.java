/*
 * Lists playback sources in a RecyclerView and lets the user pick one of them once.
 * onBindViewHolder reads the enableState of each MediaData.CP: 2 marks the picked source, 1 marks
 * the others, and any other value leaves the row clickable with its position stored as the view
 * tag. A click sets these states for the whole list, blocks further clicks, and passes the chosen
 * source to the SwitchSourceListener given in the constructor.
 */
package com.pritenor.video.feature.videoplay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectSourceAdapter extends RecyclerView.Adapter implements
        View.OnClickListener {
    /**
     * Colors are resolved from resources in onCreateViewHolder and then reused; zero means a color
     * is not loaded yet.
     */
    private int highLightColor = 0;
    private int highLightTextColor = 0;
    private int normalColor = 0;
    private int normalTextColor = 0;
    SelectPlaySourceFragment.SwitchSourceListener mSwitchSourceListener;

    public SelectSourceAdapter(SelectPlaySourceFragment.SwitchSourceListener listener) {
        mSwitchSourceListener = listener;
    }

    /**
     * Set by the first valid click and never cleared in this class, so at most one source switch
     * happens per adapter.
     */
    private boolean isClickDisable = false;
    private List<MediaData.CP> mList = new CopyOnWriteArrayList<MediaData.CP>();

    public void setData(List<MediaData.CP> newList) {
        if (newList == null) {
            return;
        }
        // A null newList keeps the old rows, while an empty list clears them.
        mList.clear();
        // Lists of five or more are cut to their first four entries, so seven sources show four.
        // Shorter lists are copied whole, so at most four rows ever show.
        if (newList.size() >= 5) {
            int count = 4;
            for (MediaData.CP cp: newList) {
                if (count == 0) {
                    break;
                }
                mList.add(cp);
                count--;
            }
        } else {
            mList.addAll(newList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_play_source_item, parent, false);
        if (normalColor == 0){
            normalColor = parent.getContext().getResources().getColor(R.color.c_transparent);
        }
        if (normalTextColor == 0) {
            normalTextColor = parent.getContext().getResources().getColor(R.color.c_title_dark_black);
        }
        if (highLightColor == 0){
            highLightColor = parent.getContext().getResources().getColor(R.color.c_yellow);
        }
        if (highLightTextColor == 0) {
            highLightTextColor = parent.getContext().getResources().getColor(R.color.c_progress_0fb6fc);
        }
        return new PlaySourceViewHolder(itemView);
    }


    @Override
    public void onClick(View v) {
        if (isClickDisable) {
            return;
        }
        // The position comes from the tag set when the row was bound as clickable. A missing or
        // out-of-range tag leaves the click ignored.
        int position = -1;
        if(v.getTag() != null){
            position = (int) v.getTag();

        }

        if (position < 0 || position >= mList.size()) {
            return;
        }
        TextView textView= (TextView) v.findViewById(R.id.sourceName);
        // Colors the clicked row right away, before the rebind below repaints every row from its
        // state.
        textView.setTextColor(highLightTextColor);
        // Writes the states that onBindViewHolder reads: the clicked entry becomes 2 and every
        // other entry becomes 1, which turns off click and focus on all rows.
        for (int i = 0; i < mList.size(); i++) {
            MediaData.CP cp = mList.get(i);
            if (i == position) {
                cp.enableState = 2;
            } else {
                cp.enableState = 1;
            }
        }
        isClickDisable = true;
        // Also detaches this row directly, so a repeat click cannot land before the rebind.
        v.setFocusable(false);
        v.setOnClickListener(null);
        notifyDataSetChanged();
        if (mSwitchSourceListener != null) {
            MediaData.CP cp = mList.get(position);
            mSwitchSourceListener.onSwitchSource(cp);
        }
    }


    public static class PlaySourceViewHolder extends RecyclerView.ViewHolder {
        public UIImageView iconUrl;
        public TextView sourceName;
        public TextView adInfo;

        public PlaySourceViewHolder(View itemView) {
            super(itemView);
            iconUrl = (UIImageView) itemView.findViewById(R.id.iconUrl);
            sourceName = (TextView) itemView.findViewById(R.id.sourceName);
            adInfo = (TextView) itemView.findViewById(R.id.adInfo);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (mList == null || mList.size() <= position) {
            return;
        }
        if (!(holder instanceof PlaySourceViewHolder)) {
            return;
        }
        PlaySourceViewHolder viewHolder = (PlaySourceViewHolder)holder;
        MediaData.CP cp = mList.get(position);
        if (cp == null) {
            return;
        }

        viewHolder.sourceName.setText(cp.name);
        viewHolder.adInfo.setText(cp.mAdInfoDesc);
        ImgUtils.load(viewHolder.iconUrl, cp.app_icon);
        // Picked and unpicked rows both lose click and focus. Only rows still in their initial
        // state get a tag and this adapter as their listener.
        if (cp.enableState == 2) {
            viewHolder.sourceName.setTextColor(highLightTextColor);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setFocusable(false);
        }
        else if (cp.enableState == 1) {
            viewHolder.sourceName.setTextColor(normalTextColor);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setFocusable(false);
        }

        else {
            holder.itemView.setTag(position);
            viewHolder.sourceName.setTextColor(normalTextColor);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setFocusable(true);
        }
    }

}
