/*
 * Grid adapter that shows feedback labels as toggleable cells and records which labels the user
 * has picked. Clicking a cell flips its selected state, recolours its text, and adds or removes
 * the label text in a shared set. getView rebuilds each cell's state from that set, so recycled
 * cells show the right selection. The dark palette is used when the "isDark" preference equals
 * "1", and callers read the picks through getSelectLabelsCount and getSelectLabelList.
 */
package com.pritenor.video.core.feature.negativefeedback;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class NegativeFeedbackGridAdapter extends BaseAdapter {

    private List<String> mDataList;
    /**
     * Keyed by label text, so two identical labels share one selection state.
     */
    private Set<String> mSelectedLabelSet;

    private Context mContext;

    /**
     * data may be null, in which case the grid is empty; the four text colours are resolved once
     * here.
     */
    public NegativeFeedbackGridAdapter(Context context, List<String> data) {
        mDataList = data;
        this.mContext = context;
        mColorTextSelected = context.getResources().getColor(R.color.color_feedback_item_text_selected);
        mColorTextUnselected = context.getResources().getColor(R.color.color_feedback_item_text_unselected);
        mColorTextSelectedDark = ContextCompat.getColor(context, R.color.white);
        mColorTextUnselectedDark = ContextCompat.getColor(context,R.color.c_23);
        mSelectedLabelSet = new HashSet<>();
    }

    @ColorInt
    private int mColorTextSelected;

    @ColorInt
    private int mColorTextUnselected;

    @ColorInt
    private int mColorTextSelectedDark;

    @ColorInt
    private int mColorTextUnselectedDark;

    public int getSelectLabelsCount() {
        return mSelectedLabelSet.size();
    }

    public List<String> getSelectLabelList() {
        // A fixed-size snapshot whose order follows the hash set, not the grid.
        return Arrays.asList(mSelectedLabelSet.toArray(new String[0]));
    }

    @Override
    public int getCount() {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (null != mDataList && mDataList.size() > position) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Dark background and the click listener are set only when a cell is inflated. Selection
        // state and text colour are applied on every bind from the selected set.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_feedback_dialog, null);
            convertView.setSelected(false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = convertView;
            viewHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_feedback_label);
            viewHolder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0"),"1")){
                viewHolder.rlBg.setBackground(ContextCompat.getDrawable(mContext,R.drawable.selector_feedback_night_item));
            }
            convertView.setTag(viewHolder);

            convertView.setOnClickListener(mOnLabelClickListener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Selection is looked up by text, so it survives view recycling.
        String label = mDataList.get(position);
        viewHolder.tvLabel.setText(label);
        boolean selected = mSelectedLabelSet.contains(label);
        convertView.setSelected(selected);
        setLabelColor(viewHolder.tvLabel, selected);

        return convertView;
    }

    /**
     * "isDark" is read again on each call, so the colour follows the current preference.
     */
    private void setLabelColor(TextView tvLabel, boolean selected) {
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0"),"1")) {
            tvLabel.setTextColor(selected ? mColorTextSelectedDark : mColorTextUnselectedDark);
        }else {
            tvLabel.setTextColor(selected ? mColorTextSelected : mColorTextUnselected);
        }
    }

    /**
     * The same listener every inflated cell uses; any view it handles must carry a ViewHolder tag.
     */
    public View.OnClickListener getOnLabelClickListener() {
        return mOnLabelClickListener;
    }

    private View.OnClickListener mOnLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's own selected state drives the toggle, and the set is updated to match
            // using the text shown in the cell.
            boolean selected = !v.isSelected();
            v.setSelected(selected);

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            TextView tvLabel = viewHolder.tvLabel;
            setLabelColor(tvLabel, selected);

            if (selected) {
                mSelectedLabelSet.add(tvLabel.getText().toString());
            } else {
                mSelectedLabelSet.remove(tvLabel.getText().toString());
            }
        }
    };

    class ViewHolder {
        View itemView;
        TextView tvLabel;
        RelativeLayout rlBg;
    }
}
