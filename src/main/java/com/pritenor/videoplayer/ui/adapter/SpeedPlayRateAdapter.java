/*
 * Shows the playback-speed choices as a list, with one row marked as selected. The labels and
 * click values come from `SpeedRateUtil`, not from this adapter's own group. `updateListData`
 * refreshes that utility's data before handing it to the adapter. When speed changes are not
 * allowed, the unselected rows are dimmed and disabled. A click reports the row's speed value and
 * image id to the registered listener.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.controller.SpeedRateUtil;

public class SpeedPlayRateAdapter extends AbsGroupAdapter<String> {
    /**
     * Index of the row drawn as selected; it starts at 1 until `updateListData` sets it.
     */
    private int mDefaultPosition = 1;

    /**
     * When false, every row except the selected one is drawn dimmed and disabled.
     */
    private boolean mCanChangeRatio = true;

    private OnItemClickListener mOnItemClickListener;

    public SpeedPlayRateAdapter(Context context) {
        super(context);
    }

    /**
     * 更新倍速列表，并指定默认选中的视频倍数的索引；不能调整则灰掉未选中的播放倍速
     *
     * @param selectRatio 默认选中的视频倍数的索引
     */
    public void updateListData(int selectRatio, boolean canChangeRatio) {
        mDefaultPosition = selectRatio;
        mCanChangeRatio = canChangeRatio;
        // The utility's data must be rebuilt before it is read on the next line; otherwise the
        // group would hold the previous list.
        SpeedRateUtil.updateFullRatioData(canChangeRatio, getContext());
        setGroup(SpeedRateUtil.getFullRatioData());
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        // Reads labels from `SpeedRateUtil` by position rather than from the group, so row text
        // follows the utility's current data.
        return SpeedRateUtil.getFullRatioItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.vp_list_item_source, parent, false);
            holder = new ViewHolder();
            holder.mTextView = (TextView) view.findViewById(R.id.vp_source_item_text);
            holder.mImageView = (ImageView) view.findViewById(R.id.vp_source_item_image);
            view.setTag(holder);
        }

        holder.mTextView.setText(getItem(position));
        // Only the row at `mDefaultPosition` gets the selected state and colour, whatever
        // `mCanChangeRatio` is.
        if (mDefaultPosition == position) {
            holder.mTextView.setSelected(true);
            holder.mTextView.setTextColor(getContext().getResources().getColor(R.color.vp_select_color));
            view.setEnabled(true);
        } else {
            holder.mTextView.setSelected(false);
            if (!mCanChangeRatio) {
                // A disabled view does not deliver clicks, so these dimmed rows cannot change the
                // speed.
                holder.mTextView.setTextColor(getContext().getResources().getColor(R.color.vp_white_30));
                view.setEnabled(false);
            } else {
                holder.mTextView.setTextColor(getContext().getResources().getColor(R.color.white));
                view.setEnabled(true);
            }
        }
        // This layout has an image slot, but it stays hidden for every speed row.
        holder.mImageView.setVisibility(View.GONE);
        // A new listener is attached on each bind, capturing this row's position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded only for positions below `getRatioCount()`; rows at or
                // beyond that count are ignored even when a listener is set.
                if (mOnItemClickListener != null && position < SpeedRateUtil.getRatioCount()) {
                    mOnItemClickListener.onItemClick(SpeedRateUtil.getRatioValue(position), SpeedRateUtil.getRatioImgId(position));
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
    }

    public interface OnItemClickListener {
        void onItemClick(float value, int imageId);
    }
}
