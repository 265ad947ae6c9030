/*
 * Shows a horizontal row of tab names from search results and keeps one of them marked as
 * selected. setData fills the adapter and resets the mark to the first tab. A tap moves the mark,
 * redraws the list and passes the tapped tab's name to the registered FilterEventListener, if one
 * is set. The adapter holds the selected index, and each view holder styles itself from the flag
 * the adapter hands it.
 */
package com.pritenor.video.feature.search;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;

import java.util.List;

public class UISearchFilter extends UIBase {

    private RecyclerView mTitleRecyclerView;
    private TitleListAdapter mTitleAdapter;

    /**
     * Optional; when it is null, taps still move the highlight but nothing is told of the change.
     */
    private FilterEventListener mFilterEventListener;

    public UISearchFilter(Context context) {
        super(context);
    }

    public UISearchFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISearchFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_search_filter);
        mTitleRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Horizontal orientation lays the tabs out side by side in a single scrolling row.
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTitleRecyclerView.setLayoutManager(layoutmanager);
        mTitleAdapter = new TitleListAdapter();
        mTitleRecyclerView.setAdapter(mTitleAdapter);

        mTitleAdapter.setOnItemClickListener((view, position) -> {
            // The whole list is redrawn rather than one item because the previously checked tab
            // must also lose its bold style.
            mTitleAdapter.setCheckedPosition(position);
            mTitleAdapter.notifyDataSetChanged();
            if(mFilterEventListener!=null){
                NewSearchResultDetailEntity.TabFilter.Item item = mTitleAdapter.getItem(position);
                mFilterEventListener.filterConditionChanged(item.getTabName());
            }
        });
    }

    public void setData(List<NewSearchResultDetailEntity.TabFilter.Item> list) {
        // Resetting to 0 makes the first tab of each new list the highlighted one, even if a later
        // tab was chosen in the previous list.
        mTitleAdapter.setCheckedPosition(0);
        mTitleAdapter.clearItems();
        mTitleAdapter.addAllItems(list);
    }

    public void setFilterEventListener(FilterEventListener listener){
        this.mFilterEventListener = listener;
    }

    public static class TitleListAdapter extends RecycleViewArrayAdapter<NewSearchResultDetailEntity
            .TabFilter.Item> {
        /**
         * Index of the highlighted tab. It defaults to 0 and is not checked against the item
         * count, so a value out of range simply highlights nothing.
         */
        private int mCheckedPosition;

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder viewHolder, int position) {
            int count = getItemCount();
            // Skips binding when the list is empty or the position has run past the backing items,
            // which leaves the holder's old content in place.
            if(count<1||position>=mItems.size())return;
            if (viewHolder instanceof TitleListViewHolder) {
                ((TitleListViewHolder) viewHolder).onBindView(getItem(position), position == mCheckedPosition);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_search_filter_item, parent, false);
            return new TitleListViewHolder(view);
        }

        /**
         * Only stores the index; callers must trigger a redraw themselves for the change to show.
         */
        public void setCheckedPosition(int checkedPosition) {
            this.mCheckedPosition = checkedPosition;
        }

        class TitleListViewHolder extends BaseRecycleViewViewHolder {

            private TextView vName;

            public TitleListViewHolder(View itemView) {
                super(itemView);
                vName = (TextView) itemView.findViewById(R.id.tv_title);
            }

            public void onBindView(NewSearchResultDetailEntity.TabFilter.Item item, boolean isChecked) {
                vName.setText(item.getTabName());

                // Both branches set colour and typeface, so a recycled holder never keeps the bold
                // style of the tab it showed before.
                if(isChecked){
                    vName.setTextColor(itemView.getResources().getColor(R.color.c_5));
                    vName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else {
                    vName.setTextColor(itemView.getResources().getColor(R.color.c_black_40));
                    vName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        }
    }

    public static interface FilterEventListener{
        /**
         * Called on each tap, including a tap on the tab that is already checked.
         */
        public void filterConditionChanged(String condition);
    }
}
