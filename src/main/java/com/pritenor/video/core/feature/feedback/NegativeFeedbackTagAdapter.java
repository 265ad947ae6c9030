/*
 * Adapts a list of feedback tags into tag views for an adapter-backed widget, styling each by its
 * selection flag. getView inflates a tag item once per recycled view and caches its two child
 * views in a ViewHolder stored as the view's tag. refreshView then sets the text and the selected
 * or normal background and text color. The list is held by reference, so selection changes made on
 * the items show after the next redraw or setData.
 */
package com.pritenor.video.core.feature.feedback;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

public class NegativeFeedbackTagAdapter extends BaseAdapter {

    private List<NegativeFeedbackEntity.NegativeFeedBackItem> mListData;
    private static final int COLOR_UN_SELECTED = Color.parseColor("#FF333333");
    private static final int COLOR_SELECTED = Color.parseColor("#FFFFFFFF");

    public NegativeFeedbackTagAdapter(List<NegativeFeedbackEntity.NegativeFeedBackItem> mListData) {
        super();
        this.mListData = mListData;
    }

    public void setData(List<NegativeFeedbackEntity.NegativeFeedBackItem> mListData) {
        this.mListData = mListData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built before the entity's items exist shows
        // nothing.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        if (mListData != null && position < mListData.size()) {
            return mListData.get(position);
        }
        return null;

    }

    /**
     * Ids are positions, so they change whenever setData swaps the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mListData != null && mListData.size() >= 1 && position < mListData.size()) {
            NegativeFeedbackEntity.NegativeFeedBackItem data = mListData.get(position);
            ViewHolder viewHolder;
            // Inflated with attachToRoot false so the parent widget attaches it itself; the holder
            // saved in the tag spares later findViewById calls for recycled views.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_negative_feedback_tag_item,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mLayoutContent = convertView.findViewById(R.id.layout_content);
                viewHolder.mTvTag = (TextView) convertView.findViewById(R.id.tv_tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.refreshView(data);
            return convertView;
        }
        return null;
    }

    private class ViewHolder {

        public TextView mTvTag;
        private View mLayoutContent;

        public void refreshView(NegativeFeedbackEntity.NegativeFeedBackItem data) {
            if (!TxtUtils.isEmpty(data.getTagName())) {
                // Only the text before the first '|' is shown, so a tag "abc|x" displays as "abc",
                // while a name with no '|' shows whole.
                mTvTag.setText(data.getTagName().split("\\|")[0]);
                if (data.isSelected()) {
                    mLayoutContent.setBackgroundResource(R.drawable.shape_bg_negative_feedback_tag_selected);
                    mTvTag.setTextColor(COLOR_SELECTED);
                } else {
                    mLayoutContent.setBackgroundResource(R.drawable.shape_bg_negative_feedback_tag_normal);
                    mTvTag.setTextColor(COLOR_UN_SELECTED);
                }
            }
        }

    }
}
