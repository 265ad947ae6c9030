/*
 * Shows a feed row as a horizontally scrolling strip of small cards, grouped by slide tab. On a
 * set-value refresh the row's items are split into per-tab lists keyed by slide tab id. The first
 * tab id seen becomes current, and its list is handed to the inner adapter. Tab switches arrive
 * through onChanged, which swaps the adapter data and scrolls back to the start. The adapter binds
 * poster, titles, hints and corner logo, applies per-item style for slide-tab blocks, and opens
 * the item's target on click. The view holder sizes the poster from the card type passed to the
 * constructor.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.pritenor.video.core.ui.bean.TinyTitleImageEntity;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UISlideFeedList extends UICoreRecyclerBase implements IUIShowOrHideListener, UISlideLongText.IUSlideTabIdChangedListener {

    /**
     * Adapter position scrolled to whenever the shown list changes.
     */
    private static final int POS_INDEX_START = 0;
    private UIBaseRecyclerView vUIRecyclerView;

    private RecommendRecyclerAdapter mAdapter;
    /**
     * One of the four card-type constants. RecommendVH reads it each time a holder is created, to
     * size the poster.
     */
    private int mCardType;
    /**
     * Slide tab id whose list the adapter shows. It is null after a refresh whose first item has
     * no tab id.
     */
    private String mCurrId;
    /**
     * Items grouped by slide tab id, with each list kept in row order. Created on the first
     * refresh and cleared on later ones.
     */
    private HashMap<String, List<TinyCardEntity>> mMap;


    /**
     * Only the two SMALL types give the poster a fixed size. The NORMAL types keep the size from
     * the item layout.
     */
    public static final int WIDE_CARD_NORMAL = 1;
    public static final int WIDE_CARD_SMALL = 2;
    public static final int LONG_CARD_NORMAL = 3;
    public static final int LONG_CARD_SMALL = 4;

    public UISlideFeedList(Context context, ViewGroup parent, int resId, int itemLayoutId, int uiId, int cardType) {
        super(context, parent, resId, uiId);
        mCardType = cardType;

        // setupAdapter dereferences vUIRecyclerView, so the recycler view must already be found
        // when the constructor reaches this call.
        setupAdapter(itemLayoutId);
    }


    private void setupAdapter(int itemLayoutId) {
        mAdapter = new RecommendRecyclerAdapter(mContext, itemLayoutId, null);
        vUIRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initFindViews() {
        // Horizontal scrolling. Recycling children on detach returns item views to the pool when
        // the list leaves the window.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setRecycleChildrenOnDetach(true);

        vUIRecyclerView = (UIBaseRecyclerView) findViewById(R.id.rv_recommend);
        vUIRecyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onUIRefresh(String action, int flag, Object value) {
        if ("ACTION_SET_VALUE".equals(action) && value instanceof FeedRowEntity) {
            if (value == null) {
                return;
            }

            FeedRowEntity entity = (FeedRowEntity) value;

            setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
            super.onUIRefresh(action, flag, value);
            // A fresh one-shot listener is registered on every refresh. On the root view's next
            // layout it unregisters itself and calls the recycler view's onUIShow once.
            vUIRecyclerView.getRootView().addOnLayoutChangeListener(new UILayoutChangeListener(vUIRecyclerView));

            //将列表根据tab分开
            if (mMap == null) {
                mMap = new HashMap<>();
            } else {
                // Clearing the current id lets the first tab of the new row become current.
                mCurrId = null;
                mMap.clear();
            }
            // Grouping stops at the first item without a tab id, and later items are not shown.
            // For tab ids a, a, b, "", c the map becomes {a: [1st, 2nd], b: [3rd]}, current is a,
            // and c is dropped. If the first item has no tab id, the map stays empty.
            for (TinyCardEntity tinyCardEntity : entity.getList()) {
                final String slideTabId = tinyCardEntity.getSlideTabId();
                if (TextUtils.isEmpty(slideTabId)) {
                    break;
                }
                if (TextUtils.isEmpty(mCurrId)) {
                    mCurrId = slideTabId;
                }
                if (mMap.containsKey(slideTabId)) {
                    (mMap.get(slideTabId)).add(tinyCardEntity);
                } else {
                    List<TinyCardEntity> list = new ArrayList<>();
                    list.add(tinyCardEntity);
                    mMap.put(slideTabId, list);
                }
            }
            // When no tab was found, mCurrId is null, the map lookup yields null, and that is what
            // the adapter receives.
            mAdapter.setData(mMap.get(mCurrId));
            vUIRecyclerView.scrollToPosition(POS_INDEX_START);
        }
    }


    @Override
    public void onUIShow() {
        if(null != vUIRecyclerView) {
            vUIRecyclerView.onUIShow();
        }
    }

    @Override
    public void onUIHide() {
    }

    @Override
    public void onUIAttached() {
    }

    @Override
    public void onUIDetached() {
    }

    /**
     * Called with the newly selected tab id. Reselecting the current tab does nothing.
     */
    @Override
    public void onChanged(String tabId) {
        if (TextUtils.equals(tabId, mCurrId)) {
            return;
        }
        // The id is recorded even when the map has no list for it. In that case the adapter keeps
        // its previous data.
        mCurrId = tabId;
        if (mAdapter != null && vUIRecyclerView != null && mMap != null && mMap.containsKey(tabId)) {
            mAdapter.setData(mMap.get(tabId));
            vUIRecyclerView.scrollToPosition(POS_INDEX_START);
        }
    }

    /**
     * Holds the recycler view only weakly, so the listener left on the root view does not keep the
     * recycler alive.
     */
    private static class UILayoutChangeListener implements View.OnLayoutChangeListener {
        private WeakReference<UIBaseRecyclerView> mRecyerWr;

        public UILayoutChangeListener(UIBaseRecyclerView recyclerView) {
            mRecyerWr = new WeakReference<>(recyclerView);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
            if (mRecyerWr != null) {
                UIBaseRecyclerView vRecycle = mRecyerWr.get();
                if (vRecycle != null) {
                    if (vRecycle.getRootView() != null) {
                        // Unregistering first keeps onUIShow from firing again on later layouts.
                        vRecycle.getRootView().removeOnLayoutChangeListener(this);
                    }
                    vRecycle.removeOnLayoutChangeListener(this);
                    vRecycle.onUIShow();
                }
            }
        }
    }

    public void setActionListener() {

    }

    class RecommendRecyclerAdapter extends UIRecyclerAdapter {

        private int mItemLayoutRes;
        /**
         * Gap on each side of an item between neighbours, so two adjacent cards are 2× this apart.
         * It starts at dp_3, but setStyle overwrites it per bind and the new value persists for
         * later binds.
         */
        private int mItemMarginInPx;
        /**
         * Outer margin before the first and after the last item. It starts at dp_12 and is also
         * overwritten by setStyle.
         */
        private int mItemStartEndInPx;

        public RecommendRecyclerAdapter(Context context, int itemLayoutRes, IUIFactory uiFactory) {
            super(context, uiFactory);
            mItemLayoutRes = itemLayoutRes;

            mItemMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.dp_3);
            mItemStartEndInPx = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Inflating with a null parent drops the layout params from the item's root XML, which
            // is why onBindViewHolder must handle null params.
            return new RecommendVH(LayoutInflater.from(UISlideFeedList.this.mContext).inflate(mItemLayoutRes, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast works only if the adapter's items are TinyTitleImageEntity instances.
            TinyTitleImageEntity data = (TinyTitleImageEntity) getItem(position);

            RecommendVH recommendVH = (RecommendVH) viewHolder;

            // Style runs first because it can change the two spacing fields used for the margins
            // below.
            setStyle(data, recommendVH);
            // A configured size goes through setTextSize(float), which is in sp. Otherwise the
            // sp_14 dimension is applied as raw pixels.
            if (data.getTitleSize() > 0) {
                recommendVH.tvMainTitle.setTextSize(data.getTitleSize());
            } else {
                recommendVH.tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UISlideFeedList.this.mContext.getResources()
                    .getDimension(R.dimen.sp_14));
            }
            if (data.getSubTitleSize() > 0) {
                recommendVH.tvSubTitle.setTextSize(data.getSubTitleSize());
            } else {
                recommendVH.tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UISlideFeedList.this.mContext.getResources()
                    .getDimension(R.dimen.sp_12));
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recommendVH.viewParent.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }

            // With three items: position 0 gets start 12dp / end 3dp, position 1 gets 3dp / 3dp,
            // and position 2 gets 3dp / 12dp (default spacing). A single item takes the position-0
            // branch, so its end margin is the item gap, not the end margin.
            if (position == 0) {
                layoutParams.leftMargin = mItemStartEndInPx;
                layoutParams.rightMargin = mItemMarginInPx;
            } else {
                if (position == getItemCount() - 1) {
                    layoutParams.leftMargin = mItemMarginInPx;
                    layoutParams.rightMargin = mItemStartEndInPx;
                } else {
                    layoutParams.leftMargin = mItemMarginInPx;
                    layoutParams.rightMargin = layoutParams.leftMargin;
                }
            }

            recommendVH.viewParent.setLayoutParams(layoutParams);
            recommendVH.tvMainTitle.setText(data.getTitle().trim());
            recommendVH.tvSubTitle.setText(data.getSubTitle());
            recommendVH.tvCornerInfoBottom.setText(data.getHintBottom());
            // The right-bottom hint and its configured color, size and font are touched only when
            // the hint text is non-empty.
            if (!TextUtils.isEmpty(data.getHintBottom1())) {
                recommendVH.tvBottomRight.setText(data.getHintBottom1());
                if (data.hintBottom1ConfigIsValid()) {
                    Integer tvColor = data.getHintBottom1ConfigColor();
                    float tvSize = data.getHintBottom1ConfigTvSize();
                    int tvFont = data.getHintBottom1ConfigTvFont();

                    // A null color means none was configured. A size or font is applied only
                    // when it is above 0.
                    if (tvColor != null) {
                        recommendVH.tvBottomRight.setTextColor(tvColor);
                    }
                    if (tvSize > 0) {
                        recommendVH.tvBottomRight.setTextSize(tvSize);
                    }
                    if (tvFont > 0) {
                        FontUtils.setTypeface(recommendVH.tvBottomRight, tvFont);
                    }
                }
            }


            ImgUtils.load(recommendVH.ivPoster, data.getImageUrl());
            recommendVH.ivCornerLogo.setRight(0);
            recommendVH.ivCornerLogo.setBottom(0);
            ImgUtils.load(recommendVH.ivCornerLogo, data.getCornerTop());
            // The position captured at bind time is used to look the item up again when clicked.
            // The item's target and target addition are passed to openLink.
            recommendVH.viewParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TinyCardEntity getEntity = (TinyCardEntity) getItem(position);
                    CUtils.getInstance().openLink(UISlideFeedList.this.mContext, getEntity.getTarget(),
                        getEntity.getTargetAddition(), null, null,0);
                }
            });
        }

        /**
         * Applies only to items whose style block id contains "ui_slide_tab". Other items keep
         * whatever poster type, mask, spacing and title styling the holder already had.
         */
        private void setStyle(
            TinyCardEntity data,
            RecommendVH holder
        ) {
            if(data != null && data.getStyleEntity() != null && !TextUtils.isEmpty(data.getStyleEntity().getBlockId())
                && data.getStyleEntity().getBlockId().contains("ui_slide_tab")){
                BaseStyleEntity styleEntity = data.getStyleEntity();
                // Rounded style uses image type 4, the round shadow, dp_3 gaps with dp_12 outer
                // margins, and no title start margin. Square style uses type 0, the plain shadow,
                // 1dp gaps, no outer margin, and a dp_10 title margin.
                if (styleEntity.getRounded() > 0) {
                    //封面图
                    holder.ivPoster.setType(4);
                    holder.ivCornerLogo.setType(4);
                    //阴影
                    holder.maskImg.setBackgroundResource(R.drawable.small_video_flow_shadow_round);
                    //间距
                    mItemMarginInPx = UISlideFeedList.this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_3);
                    mItemStartEndInPx = UISlideFeedList.this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_12);
                    RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams)holder.tvMainTitle.getLayoutParams();
                    titleLP.leftMargin = 0;
                    holder.tvMainTitle.setLayoutParams(titleLP);

                } else {
                    //封面图
                    holder.ivPoster.setType(0);
                    holder.ivCornerLogo.setType(0);
                    //阴影
                    holder.maskImg.setBackgroundResource(R.drawable.small_video_flow_shadow);
                    //间距
                    mItemMarginInPx = DeviceUtils.dip2px(1.0F);
                    mItemStartEndInPx = 0;
                    RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams)holder.tvMainTitle.getLayoutParams();
                    titleLP.leftMargin = (int) UISlideFeedList.this.mContext.getResources().getDimension(R.dimen.dp_10);
                    holder.tvMainTitle.setLayoutParams(titleLP);
                }
                //阴影
                holder.maskImg.setVisibility(styleEntity.getTitleMask()==0?View.GONE:View.VISIBLE);
                //标题行数
                int titleMaxLines = styleEntity.getCellTitleLines();
                // A line count of 1 shows the subtitle and 2 hides it. Other positive counts set
                // max lines but leave the subtitle's visibility as it was. A count of 0 or less
                // changes nothing.
                if(titleMaxLines > 0){
                    holder.tvMainTitle.setMaxLines(titleMaxLines);
                    if(titleMaxLines == 1){
                        holder.tvSubTitle.setVisibility(View.VISIBLE);
                    } else if(titleMaxLines == 2){
                        holder.tvSubTitle.setVisibility(View.GONE);
                    }
                }
                //标题字体颜色
                if(TextUtils.isEmpty(styleEntity.getCellTitleColor())){
                    holder.tvMainTitle.setTextColor(UISlideFeedList.this.mContext.getResources().getColor(R.color.black));
                } else {
                    try{
                        holder.tvMainTitle.setTextColor(Color.parseColor(styleEntity.getCellTitleColor()));
                    } catch (Exception e){
                        LogUtils.catchException(this,e);
                    }
                }
                //副标题字体颜色
                if(TextUtils.isEmpty(styleEntity.getCellSubTitleColor())){
                    holder.tvSubTitle.setTextColor(UISlideFeedList.this.mContext.getResources().getColor(R.color.black_50_transparent));
                } else {
                    try{
                        holder.tvSubTitle.setTextColor(Color.parseColor(styleEntity.getCellSubTitleColor()));
                    } catch (Exception e){
                        LogUtils.catchException(this,e);
                    }
                }
            }
        }
    }

    /**
     * Caches the item's child views and, once per created holder, sets their typefaces and the
     * poster size for the card type.
     */
    class RecommendVH extends RecyclerView.ViewHolder {
        private UIImageView ivPoster;
        private View maskImg;
        private UIImageView ivCornerLogo;
        private TextView tvMainTitle;
        private TextView tvSubTitle;
        private TextView tvCornerInfoBottom;
        private TextView tvBottomRight;
        private View viewParent;

        public RecommendVH(View itemView) {
            super(itemView);
            findViews(itemView);

            updateLayoutParams();
        }

        private void findViews(View itemView) {
            ivPoster = itemView.findViewById(R.id.iv_poster);
            maskImg = itemView.findViewById(R.id.v_mask);
            ivCornerLogo = itemView.findViewById(R.id.iv_corner);
            tvMainTitle = itemView.findViewById(R.id.tv_recommend_main_title);
            tvCornerInfoBottom = itemView.findViewById(R.id.tv_corner_info_bottom);
            tvBottomRight = itemView.findViewById(R.id.tv_bottom_right);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            // The item root is the target for the margins and the click listener set in
            // onBindViewHolder.
            viewParent = itemView;

            FontUtils.setTypeface(tvMainTitle, FontUtils.MIPRO_REGULAR);
            FontUtils.setTypeface(tvSubTitle, FontUtils.MIPRO_NORMAL);
            FontUtils.setTypeface(tvCornerInfoBottom, FontUtils.MIPRO_REGULAR);
            FontUtils.setTypeface(tvBottomRight, FontUtils.MIPRO_REGULAR);

        }

        /**
         * The size is applied only when both width and height are above 0. For example,
         * LONG_CARD_SMALL gives dp_90 × dp_119_8, while any other type keeps the XML size.
         */
        private void updateLayoutParams() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPoster.getLayoutParams();
            int width = 0, height = 0;
            switch (mCardType) {
                case WIDE_CARD_NORMAL:
                    break;
                case WIDE_CARD_SMALL:
                    width = (int) mContext.getResources().getDimension(R.dimen.dp_113);
                    height = (int) mContext.getResources().getDimension(R.dimen.dp_64);
                    break;
                case LONG_CARD_NORMAL:
                    break;
                case LONG_CARD_SMALL:
                    width = (int) mContext.getResources().getDimension(R.dimen.dp_90);
                    height = (int) mContext.getResources().getDimension(R.dimen.dp_119_8);
                    break;
                default:
                    break;
            }
            if (height > 0 && width > 0) {
                params.width = width;
                params.height = height;
                ivPoster.setLayoutParams(params);
            }
        }
    }

}
