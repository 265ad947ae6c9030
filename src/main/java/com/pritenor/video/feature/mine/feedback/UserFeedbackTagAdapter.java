/*
 * Supplies one row per UserFeedbackTagItem and draws it with a selected or normal background and
 * text color. The activity shares its list with this adapter and calls notifyDataSetChanged after
 * toggling selection, so every redraw reads the selection state from the items.
 */
package com.pritenor.video.feature.mine.feedback;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritenor.video.R;

import java.util.List;

/**
 * 问题反馈类型的适配器
 */
public class UserFeedbackTagAdapter extends BaseAdapter {
    /**
     * Dark gray text for normal tags, and white text on the selected background.
     */
    private static final int COLOR_UN_SELECTED = Color.parseColor("#FF333333");
    private static final int COLOR_SELECTED = Color.parseColor("#FFFFFFFF");

    private List<UserFeedbackTagItem> mListData = null;

    public UserFeedbackTagAdapter(List<UserFeedbackTagItem> data) {
        this.mListData = data;
    }

    /**
     * Replaces the list and redraws it.
     */
    public void setData(List<UserFeedbackTagItem> data){
        mListData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position at or past the end.
        return mListData == null || position >= mListData.size() ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Returns null for an empty list or a position at or past the end.
        if (mListData == null || mListData.size() < 1 || position >= mListData.size()) {
            return null;
        } else {
            UserFeedbackTagItem item = mListData.get(position);
            // A row is inflated only when no recycled view is offered; its holder is stored as the
            // view tag so that recycled rows skip the findViewById lookups.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.ui_negative_feedback_tag_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.mLayoutContent  = view.findViewById(R.id.layout_content);
                holder.mTvTag = (TextView) view.findViewById(R.id.tv_tag);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.refreshView(item);
            return view;
        }
    }

    private class ViewHolder {
        private View mLayoutContent;
        public TextView mTvTag;

        /**
         * Rebinds both the text and the style on each call, because a recycled row may still show
         * another item's selection.
         */
        public void refreshView(UserFeedbackTagItem item) {
            mTvTag.setText(item.getTagName());
            //设置选择模式下的背景色
            if (item.isSelected()) {
                mLayoutContent.setBackgroundResource(R.drawable.shape_bg_negative_feedback_tag_selected);
                mTvTag.setTextColor(COLOR_SELECTED);
            } else {
                mLayoutContent.setBackgroundResource(R.drawable.shape_bg_negative_feedback_tag_normal);
                mTvTag.setTextColor(COLOR_UN_SELECTED);
            }
        }
    }
}
