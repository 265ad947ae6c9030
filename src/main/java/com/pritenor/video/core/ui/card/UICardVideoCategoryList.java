/*
 * Renders one feed row as a titled, horizontally scrolling strip of small cards, with a count
 * label that hands the whole list to a listener. onUIRefresh takes a FeedRowEntity, applies its
 * style to the header and to the adapter, stamps a cell layout type on every item and reloads the
 * adapter. The nested MyAdapter and MyViewHolder then bind each card's title colour, line limit,
 * edge margins and image. Views are found in initFindViews, the adapter is built in
 * initViewsValue, and initViewsEvent attaches handlers to that adapter, so those three must run in
 * that order. When statistics are on, a show event is recorded for each visible card after a
 * refresh and whenever scrolling stops.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.PlaceHolderStyle;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;

import java.util.List;

public class UICardVideoCategoryList extends UICoreRecyclerBase {

    private RecyclerView vUIRecyclerView = null;
    private RelativeLayout mTitleLayout;
    private TextView mTvTitle;
    private TextView mTvShowAll;
    private MyAdapter mAdapter;
    private OnEventListener mEventListener;
    /**
     * Label of the last refresh with a non-empty list; passed along with the items to
     * onShowAllEvent.
     */
    private String strTitle;

    /**
     * Set through setEventListener; while none is set, taps on the count label are ignored.
     */
    public interface OnEventListener {
        // 查看全部的点击事件
        void onShowAllEvent(List<TinyCardEntity> dataAll, String title);
    }

    public UICardVideoCategoryList(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_card_video_category_list, position);
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void initFindViews() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        FontUtils.setTypeface(mTvTitle, FontUtils.MIPRO_DEMIBOLD);
        mTvShowAll = (TextView) findViewById(R.id.tv_show_all);
        FontUtils.setTypeface(mTvShowAll, FontUtils.MIPRO_REGULAR);
        vUIRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vUIRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MyAdapter(mContext);
        vUIRecyclerView.setAdapter(mAdapter);
        vUIRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void initViewsEvent() {
        // Resolves the tapped position to its TinyCardEntity and opens that card's target and
        // target addition with CUtils.
        mAdapter.setOnItemClickListener((view, position) -> {
            TinyCardEntity item = mAdapter.getItem(position);
            CUtils.getInstance().openLink(mContext, item.getTarget(), item.getTargetAddition(), null, null, 0);
        });
        // Passes the adapter's full item list with the current title, so the receiver gets every
        // card of the row, not only the visible ones.
        mTvShowAll.setOnClickListener(view -> {
            if (mEventListener == null) return;
            mEventListener.onShowAllEvent(mAdapter.getAllItems(), strTitle);
        });
        vUIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is counted only once the list comes to rest, so a fling reports the
                // cards it stops on rather than every card it passes.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                onItemShow();
            }
        });
    }

    /**
     * Assumes attached children run in adapter order from the first child's position: with the
     * first child at position 4 and 3 children, positions 4, 5 and 6 are reported. Positions
     * outside the item list, including -1 when the first child has no adapter position, are
     * skipped. Each call reports every visible card again, so the same card is counted again on
     * every idle scroll.
     */
    private void onItemShow() {
        if (!StatisticsUtils.getInstance().isStatistics())
            return;
        int beginIndex = getFirstVisiblePosition();
        int childCount = vUIRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int position = beginIndex + i;
            if (position >= 0 && position < mAdapter.getAllItems().size()) {
                TinyCardEntity entity = mAdapter.getAllItems().get(position);
                StatisticsUtils.getInstance().addStatistics(
                        StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, entity, entity.getTargetAddition());
            }
        }
    }

    /**
     * Returns the adapter position of the first attached child, 0 when no child is attached, or
     * RecyclerView.NO_POSITION when that child has no adapter position.
     */
    public int getFirstVisiblePosition() {
        int firstVisibleItem = 0;
        View firstView = vUIRecyclerView.getChildAt(0);
        if (firstView != null) {
            firstVisibleItem = vUIRecyclerView.getChildAdapterPosition(firstView);
        }
        return firstVisibleItem;
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            // The margin and the base refresh run before the empty-list check, so they apply even
            // to a row with no items.
            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
            super.onUIRefresh(action, position, data);
            FeedRowEntity entity = (FeedRowEntity) data;
            // An empty or missing list returns here without clearing the adapter, so the previous
            // cards, title and count stay on screen.
            if (entity.getList() == null || entity.getList().size() < 1) return;
            setStyle(entity.getStyleEntity());
            mAdapter.setStyle(entity.getStyleEntity());
            strTitle = entity.getBaseLabel();
            mTvTitle.setText(strTitle);
            // The count label shows the number of items, for example "12" for a twelve-item row.
            mTvShowAll.setText(entity.getList().size() + "");
            mAdapter.clearItems();
            // 未指定cell类型时使用默认类型
            int cellType = entity.getCellType() == 0 ? 31 : entity.getCellType();
            for (TinyCardEntity item : entity.getList()) {
                item.setLayoutType(cellType);
            }
            mAdapter.addAllItems(entity.getList());
            // Posted so the report runs on a later turn of the main thread instead of inside the
            // refresh; with no attached children nothing is posted and the next idle scroll
            // reports instead.
            if (vUIRecyclerView != null && vUIRecyclerView.getChildCount() > 0)
                vUIRecyclerView.post(() -> onItemShow());
        }
    }

    /**
     * Only a PlaceHolderStyle changes the header; any other style, or null, leaves the previous
     * margin and colours in place. A title margin of zero or less keeps the current margin. Colour
     * strings go through Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse.
     */
    private void setStyle(BaseStyleEntity styleEntity) {
        if (!(styleEntity instanceof PlaceHolderStyle)) return;
        PlaceHolderStyle style = (PlaceHolderStyle) styleEntity;
        if (style.getCardMarginBottomTitle() > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
            layoutParams.bottomMargin = style.getCardMarginBottomTitle();
            mTitleLayout.setLayoutParams(layoutParams);
        }
        if (!TextUtils.isEmpty(style.getTitleColor())) {
            mTvTitle.setTextColor(Color.parseColor(style.getTitleColor()));
        }
        if (!TextUtils.isEmpty(style.getSubTitleColor())) {
            mTvShowAll.setTextColor(Color.parseColor(style.getSubTitleColor()));
        }
    }

    /**
     * One style is shared by every holder; onUIRefresh sets it before adding items, so the new
     * bindings use it.
     */
    public static class MyAdapter extends RecycleViewArrayAdapter<TinyCardEntity> {
        private BaseStyleEntity mStyle;
        /**
         * Pixel sizes read once from dp_12 and dp_3: the outer margin at the two ends of the strip
         * and the margin on each inner side of a card.
         */
        private int mItemStartEndInPx;
        private int mItemMarginInPx;

        public MyAdapter(Context context) {
            mItemMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.dp_3);
            mItemStartEndInPx = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        }

        public void setStyle(BaseStyleEntity style) {
            mStyle = style;
        }

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position) {
            // Out-of-range positions and holders of another type are left unbound.
            if (position < 0 || position >= getItemCount() || !(holder instanceof MyViewHolder)) return;
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bindView(getItem(position), position, mStyle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_video_detail_category, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Non-static, so bindView can read the adapter's item count and margin sizes.
         */
        class MyViewHolder extends BaseRecycleViewViewHolder {
            private UITinyImageV1 vUIImg;
            private TextView vTitle;
            /**
             * Default title colours read once per holder: a colour state list for unchecked cards
             * and a plain colour for checked ones.
             */
            private ColorStateList vTitleColor;
            private int vTitleColorSelected;

            public MyViewHolder(View itemView) {
                super(itemView);
                vUIImg = (UITinyImageV1) itemView.findViewById(R.id.ui_img);
                vTitle = (TextView) itemView.findViewById(R.id.v_title);
                FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
                vTitleColor = itemView.getResources().getColorStateList(R.color.selector_font_c3_c5);
                vTitleColorSelected = itemView.getResources().getColor(R.color.c_5);
            }

            public void bindView(TinyCardEntity entity, int position, BaseStyleEntity baseStyle) {
                // 0 marks a colour the style did not supply, so a style colour that parses to 0
                // (fully transparent) also falls back to the resource default.
                int titleColor = 0;
                int titleColorSelected = 0;
                if (baseStyle != null) {
                    if (!TextUtils.isEmpty(baseStyle.getCellTitleColor())) {
                        titleColor = Color.parseColor(baseStyle.getCellTitleColor());
                    }
                    if (baseStyle instanceof PlaceHolderStyle) {
                        PlaceHolderStyle style = (PlaceHolderStyle) baseStyle;
                        if (!TextUtils.isEmpty(style.getCellTitleSelectedColor())) {
                            titleColorSelected = Color.parseColor(style.getCellTitleSelectedColor());
                        }
                    }
                    // A line count of 0 or less leaves whatever max lines the recycled view
                    // already has.
                    if (baseStyle.getCellTitleLines() > 0) {
                        vTitle.setMaxLines(baseStyle.getCellTitleLines());
                    }
                }
                // Checked cards use the style's selected colour, else c_5; unchecked cards use the
                // style's cell title colour, else the selector.
                if (entity.isChecked()) {
                    vTitle.setTextColor(titleColorSelected == 0 ? vTitleColorSelected : titleColorSelected);
                } else {
                    if (titleColor != 0) {
                        vTitle.setTextColor(titleColor);
                    } else {
                        vTitle.setTextColor(vTitleColor);
                    }
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                // -2 is WRAP_CONTENT for both width and height.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
                }
                // The ends get the outer margin and inner sides the narrow one: with three items,
                // left/right margins are dp_12/dp_3, dp_3/dp_3 and dp_3/dp_12. A single item
                // matches this first branch, so its right side gets only dp_3.
                if (position == 0) {// 第一个
                    layoutParams.leftMargin = mItemStartEndInPx;
                    layoutParams.rightMargin = mItemMarginInPx;
                } else if (position == getItemCount() - 1) {// 最后一个
                    layoutParams.leftMargin = mItemMarginInPx;
                    layoutParams.rightMargin = mItemStartEndInPx;
                } else {
                    layoutParams.leftMargin = mItemMarginInPx;
                    layoutParams.rightMargin = mItemMarginInPx;
                }
                itemView.setLayoutParams(layoutParams);
                vTitle.setText(entity.getTitle());
                // The image view receives the whole entity with the same set-value action used for
                // rows.
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, entity);
            }
        }
    }
}
