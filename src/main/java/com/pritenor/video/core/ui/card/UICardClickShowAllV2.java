/*
 * Shows a titled, horizontally scrolling row of cards taken from a FeedRowEntity, limited to the
 * row's show count, plus a show-more area that displays the total entry count. initViewsValue must
 * run before onUIRefresh, because a refresh clears and refills mShowDataList, and the inner
 * adapter reads that list for both its item count and its bindings. A refresh gives every entry a
 * layout type, copies the leading entries into the shown list and notifies the adapter. Tapping
 * the show-more area hands the complete list and the title to the registered listener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class UICardClickShowAllV2 extends UICoreRecyclerBase {

    private TextView mTitleText;
    /**
     * Entries the adapter currently binds: the first showCount entries of mAllDateList, or all of
     * them if there are fewer.
     */
    private List<TinyCardEntity> mShowDataList;
    /**
     * Every entry of the last row received; the show-all listener is given this whole list, not
     * just the shown slice.
     */
    private List<TinyCardEntity> mAllDateList;
    private View vLayoutShowMore;
    private UIBaseRecyclerView mUiRecyclerListView;
    private TextView mTvShowMore;
    private UIHorizontalShowAllAdapter mAdapter;
    private UICardClickShowAll.OnEventListener mEventListener;
    private String mTitle;

    public UICardClickShowAllV2(Context context, ViewGroup parent, int index) {
        super(context, parent, R.layout.ui_card_click_show_all_v2, index);
    }

    public void setEventListener(UICardClickShowAll.OnEventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    @Override
    public void initFindViews() {
        mUiRecyclerListView = (UIBaseRecyclerView) findViewById(R.id.ui_recycler_list_view);
        vLayoutShowMore = findViewById(R.id.layout_show_more);
        mTitleText = (TextView) findViewById(R.id.tv_main_title);
        mTvShowMore = (TextView) vLayoutShowMore.findViewById(R.id.tv_show_more);
    }

    @Override
    public void initViewsValue() {
        mAdapter = new UIHorizontalShowAllAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mUiRecyclerListView.setLayoutManager(linearLayoutManager);
        mUiRecyclerListView.setAdapter(mAdapter);
        // Creates the list only once, so later refreshes reuse the same instance the adapter
        // already reads.
        if (mShowDataList == null) {
            mShowDataList = new ArrayList<>();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUIRefresh(String action, int type, Object data) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (data instanceof FeedRowEntity) {
                setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
                FeedRowEntity model = (FeedRowEntity) data;
                if (EntityUtils.isNull(model)) {
                    return;
                }
                mAdapter.setStyle(model.getStyleEntity());
                mTitle = model.getBaseLabel();
                mTitleText.setText(mTitle);
                // Color.parseColor throws on a malformed string, and the catch keeps a bad color
                // from stopping the rest of the refresh. The title color is applied before the
                // subtitle color is parsed, so a bad subtitle color still leaves the title color
                // set.
                try {

                    // null means "leave the text color as is".
                    Integer titleColor = null, subTitleColor = null;
                    BaseStyleEntity styleEntity = ((FeedRowEntity) data).getStyleEntity();
                    if (styleEntity != null && !TextUtils.isEmpty(styleEntity.getTitleColor())) {
                        titleColor = Color.parseColor(((FeedRowEntity) data).getStyleEntity().getTitleColor());
                    }
                    if (titleColor != null) {
                        mTitleText.setTextColor(titleColor);
                    }
                    if (styleEntity != null && !TextUtils.isEmpty(styleEntity.getSubTitleColor())) {
                        subTitleColor = Color.parseColor(styleEntity.getSubTitleColor());
                    }
                    if (subTitleColor != null) {
                        mTvShowMore.setTextColor(subTitleColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAllDateList = model.getList();
                // An absent or empty list returns here, before any entry gets a layout type and
                // before the shown list is rebuilt.
                if (mAllDateList == null || mAllDateList.size() < 1) {
                    return;
                }
                // A cell type of 0 falls back to layout type 31; any other value is used
                // unchanged. It is set on every entry of the full list, including entries that are
                // not shown.
                int layoutType = model.getCellType() == 0 ? 31 : model.getCellType();
                for (TinyCardEntity entity : mAllDateList) {
                    entity.setLayoutType(layoutType);
                }
                int startIndex = 0;
                // Takes the smaller of the show count and the list size. A show count of 4 with 10
                // entries shows entries 0 to 3, while a show count of 12 with 10 entries shows all
                // 10. A show count of 0 or less adds nothing.
                int itemCount = (model.getShowCount() < mAllDateList.size()) ? model.getShowCount() : mAllDateList.size();
                int endIndex = itemCount;

                mShowDataList.clear();
                for (int index = startIndex; index < endIndex; index++) {
                    mShowDataList.add(mAllDateList.get(index));
                }
                mAdapter.notifyDataSetChanged();

                // Show All
                mTvShowMore.setText(FormatUtils.getStandardCount(mAllDateList.size()));
                // The show-more text set above counts every entry, not only the shown ones. The
                // same listener object is reattached on each refresh and reads mAllDateList only
                // when tapped, so it reports whatever list the latest refresh stored, which can be
                // null or empty if that refresh returned early.
                vLayoutShowMore.setOnClickListener(eShowAllClick);
                // Resets the horizontal scroll so that new data is shown from its first item
                // rather than at the previous scroll offset.
                mUiRecyclerListView.scrollToPosition(0);
            }
        }
    }

    private View.OnClickListener eShowAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until setEventListener has supplied a listener.
            if (mEventListener == null) return;
            mEventListener.onShowAllEvent(mAllDateList, mTitle);
        }
    };

    /**
     * Binds mShowDataList into item views and gives the first and last items a wider outer margin
     * than the gaps between items.
     */
    class UIHorizontalShowAllAdapter extends RecyclerView.Adapter {
        private BaseStyleEntity mStyle;
        private int mItemMarginInPx;
        private int mItemStartEndInPx;

        public UIHorizontalShowAllAdapter() {
            mItemMarginInPx = mContext.getResources().getDimensionPixelSize(R.dimen.dp_3);
            mItemStartEndInPx = mContext.getResources().getDimensionPixelSize(R.dimen.dp_12);
        }

        public void setStyle(BaseStyleEntity style) {
            this.mStyle = style;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UICardItemClickShowAll(mContext, parent, getStyle());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UICardItemClickShowAll uiViewHolder = (UICardItemClickShowAll) holder;
            uiViewHolder.onUIRefresh("ACTION_SET_VALUE", 0, mShowDataList.get(position));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) uiViewHolder.itemView.getLayoutParams();
            // Falls back to wrap-content margin params when the item view has none yet.
            if (lp == null) {
                lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }
            // The first item gets dp_12 at its start and dp_3 at its end, the last item gets dp_3
            // then dp_12, and every other item gets dp_3 on both sides, so neighbours sit 2 × dp_3
            // apart. With a single item only the first branch runs, which leaves its end margin at
            // dp_3.
            if (position == 0) {
                lp.setMarginEnd(mItemMarginInPx);
                lp.setMarginStart(mItemStartEndInPx);
            } else if (position == (getItemCount() - 1)) {
                lp.setMarginStart(mItemMarginInPx);
                lp.setMarginEnd(mItemStartEndInPx);
            } else {
                lp.setMarginStart(mItemMarginInPx);
                lp.setMarginEnd(mItemMarginInPx);
            }
            // Setting the params back makes the view request a layout, which applies the changed
            // margins.
            uiViewHolder.itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return mShowDataList.size();
        }
    }

    public static interface OnEventListener {
        public void onShowAllEvent(List<TinyCardEntity> datas, String title, int flag);
    }
}
