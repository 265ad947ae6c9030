/*
 * Shows a drop-down list of rank names as text rows, with one row highlighted as the selection. A
 * caller first calls setRankList to build the adapter and the item-click handler, may register a
 * listener, and then calls showRankTagListWindow to set the highlighted index and anchor the popup
 * under a view. Tapping a row stores its position, redraws the list, passes the name and position
 * to the listener and dismisses the window. The selected index is shared state that the inner
 * adapter reads each time it draws a row.
 */
package com.pritenor.video.feature.rank.view.foldview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.maskview.base.DimenUtil;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.ui.UITagListView;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.util.List;

/**
 * Rank list popup window
 */
public class RankListPopupWindow extends PopupWindow {
    private UITagListView vListView;
    private Context mContext;
    private IRankFoldListEventListener mEventListener;
    private RankListAdapter mAdapter;
    /**
     * Index of the highlighted row, read by RankListAdapter.getView; it starts at 0, so the first
     * row is highlighted until showRankTagListWindow or a click sets it.
     */
    private int mSelectedPosition;

    public RankListPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_rank_fold_popup_window,
                null);
        setContentView(contentView);
        vListView = (UITagListView) getContentView().findViewById(R.id.list_view);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(null);
        // The popup spans the full screen width, while its height wraps to the list content.
        setWidth(DeviceUtils.getInstance().getScreenWidthPixels());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each call replaces the adapter, and the click handler captures this rankList. Until this is
     * called, the list view has no adapter and item clicks have nothing to handle.
     */
    public void setRankList(final List<String> rankList) {
        mAdapter = new RankListAdapter(mContext, rankList);
        vListView.setAdapter(mAdapter);
        vListView.setOnItemClickListener(new UITagListView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object objItem) {
                mSelectedPosition = position;
                // The list is redrawn so that the clicked row carries the highlight before the
                // window closes.
                mAdapter.notifyDataSetChanged();
                if (mEventListener != null) {
                    // The name is read from the same list the adapter shows, so it always matches
                    // the tapped row.
                    mEventListener.onRankItemClicked(rankList.get(position), position);
                }
                dismiss();
            }
        });
    }

    public void setEventListener(IRankFoldListEventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * x and y are offsets passed to showAsDropDown, relative to the anchor's bottom-left corner.
     * selectedPosition overwrites any index stored by earlier clicks, so the caller decides which
     * row is highlighted on each show.
     */
    public void showRankTagListWindow(View parentView, int x, int y, int selectedPosition) {
        mSelectedPosition = selectedPosition;
        // The null check allows the window to be shown before setRankList has supplied an adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        showAsDropDown(parentView, x, y);
    }

    class RankListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> rankList;

        public RankListAdapter(Context context, @NonNull List<String> rankList) {
            this.mContext = context;
            this.rankList = rankList;
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int horizontalPadding = (int) mContext.getResources().getDimension(R.dimen.dp_10);
            int verticalPadding = (int) mContext.getResources().getDimension(R.dimen.dp_5);
            TextView vTitle = new TextView(mContext);
            vTitle.setText(rankList.get(position));
            vTitle.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_REGULAR));
            if (position == mSelectedPosition) {
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_rank_indicator_selected));
                vTitle.setBackground(getBackgroundDrawable("#ECF5FF"));
                vTitle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            } else {
                vTitle.setBackground(null);
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_rank_indicator_unselected));
                vTitle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            }
            return vTitle;
        }

        /**
         * Returns a rounded rectangle filled with the parsed color, with corners of 14dp converted
         * to pixels. Color.parseColor throws IllegalArgumentException on a malformed color string.
         */
        private GradientDrawable getBackgroundDrawable(String colorValue) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(colorValue));
            drawable.setCornerRadius(DimenUtil.dp2px(mContext, 14.0F));
            return drawable;
        }
    }
}
