/*
 * Shows each title string as one row, coloring the row at the selected index with the selected
 * color and every other row with the unselected color. The selected index starts at zero, so the
 * first title is highlighted before any page change. Row clicks report the bound position to the
 * listener the indicator injected.
 */
package com.pritenor.video.feature.rank.view.indicator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.utils.FontUtils;

import java.util.List;

public class RankIndicatorAdapter extends AbstractPageIndicatorAdapter {

    private Context mContext;
    private int mSelectedPosition;
    private List<String> mTitles;

    public RankIndicatorAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is stored by reference, and it must be set before the list asks for a count,
     * because getItemCount reads its size.
     */
    public void setTitles(List<String> titles) {
        this.mTitles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the layout parameters on the XML root are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_rank_indicator, null);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RankViewHolder) {
            TextView titleView = ((RankViewHolder) holder).vTitle;
            titleView.setText(mTitles.get(position));
            if (position == mSelectedPosition) {
                titleView.setTextColor(mContext.getResources().getColor(R.color.c_rank_indicator_selected));
            } else {
                titleView.setTextColor(mContext.getResources().getColor(R.color.c_rank_indicator_unselected));
            }
            // A new listener is attached on every bind and captures the position of that bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    @Override
    public void setSelectedIndicatorPosition(int position) {
        // Only stores the index; colors change when the caller rebinds, as the indicator's
        // onPageSelected does with notifyDataSetChanged.
        this.mSelectedPosition = position;
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView vTitle;

        public RankViewHolder(View itemView) {
            super(itemView);
            vTitle = (TextView) itemView.findViewById(R.id.tv_title);
            // The typeface is set once when the holder is created, not on each bind.
            vTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_MEDIUM));
        }
    }

}
