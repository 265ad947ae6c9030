/*
 * Renders a horizontal strip of text tabs, with a small indicator image under the selected tab and
 * an optional "more" text or right-side icon. On ACTION_SET_VALUE, onUIRefresh scans the
 * FeedRowEntity for the first "text_more_link" or "icon_right" item, uses it for the more text or
 * icon, and gives the remaining items to RecommendRecyclerAdapter. The adapter styles the tabs and
 * reports the selected tab through DataUtils. It then calls back onItemSelected, which moves the
 * indicator under that title. The outer class and the adapter share mSingle, mRowChanged and
 * mLastPosition, and the adapter's mSelected is reset from outside when a new row is shorter.
 */
package com.pritenor.video.core.ui.card;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.utils.DataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UISlideLongText extends UICoreRecyclerBase implements IUIShowOrHideListener, IItemSelectedListener<UISlideLongText.RecommendVH> {

    /**
     * Index of the first tab; used as the reset selection and as the scroll target after new data.
     */
    private static final int POS_INDEX_START = 0;
    private static final int RES_ID_NULL = 0;
    private UIBaseRecyclerView vUIRecyclerView;
    private TextView vTextView;
    private View vMore;

    private LinearLayoutManager mLayoutManager;
    private RecommendRecyclerAdapter mAdapter;
    /**
     * Stays -1 until the first selection, and that negative value makes onItemSelected place the
     * indicator directly instead of animating it.
     */
    private int mLastPosition;
    private ImageView mIndicatorView;
    private DecelerateInterpolator mInterpolator;

    private int mItemLayoutRes;
    /**
     * Selector values for showMoreOrIcon.
     */
    private final int TYPE_MORE_TEXT = 1;
    private final int TYPE_ICON_RIGHT = 2;

    private ImageView mRightIcon;
    /**
     * Items handed to the adapter; rebuilt on every ACTION_SET_VALUE from the row, minus the
     * more/icon item when one was found.
     */
    private List<TinyCardEntity> list = new ArrayList<>();
    /**
     * True when exactly one tab remains; the adapter then hides the indicator, styles the tab as a
     * title and sets no click.
     */
    private boolean mSingle;
    /**
     * Set for each new row so the next selected bind repositions the indicator even when the
     * selected index equals mLastPosition.
     */
    private boolean mRowChanged;

    /**
     * vUIRecyclerView must already be found by initFindViews when setupAdapter runs here, since
     * setupAdapter calls setAdapter on it.
     */
    public UISlideLongText(Context context, @Nullable ViewGroup parentView, int resLayoutId, int resItemLayoutId, int showOrHideOffset, View showOrHideView) {
        super(context, parentView, resLayoutId, showOrHideOffset);
        mItemLayoutRes = resItemLayoutId;
        mLastPosition = -1;
        setupAdapter(resItemLayoutId);
    }

    /**
     * The adapter is created only once and reused across rows; it is set on the recycler again on
     * every call.
     */
    private void setupAdapter(int resItemLayoutId) {
        if (mAdapter == null) {
            mAdapter = new RecommendRecyclerAdapter(mContext, resItemLayoutId, null, this);
        }
        vUIRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initFindViews() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setRecycleChildrenOnDetach(true);
        vUIRecyclerView = (UIBaseRecyclerView) findViewById(R.id.rv_recommend);
        vUIRecyclerView.setLayoutManager(mLayoutManager);
        vTextView = (TextView) findViewById(R.id.rv_more);
        vMore = findViewById(R.id.rv_more_content);
        mIndicatorView = (ImageView) findViewById(R.id.indicator);
        mRightIcon = (ImageView) findViewById(R.id.right_icon);
        // Keeps the indicator under its tab while the strip scrolls: scrolling content 30px to the
        // left (dx = 30) shifts the indicator 30px left too.
        vUIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mIndicatorView.setX(mIndicatorView.getX() - dx);
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object obj) {
        // The instanceof test already rejects null, so the explicit null check adds nothing to the
        // result.
        if ("ACTION_SET_VALUE".equals(action) && (obj != null) && (obj instanceof FeedRowEntity)) {
            FeedRowEntity feedRow = (FeedRowEntity) obj;
            setDefaultMargin(0, 0);
            super.onUIRefresh(action, position, obj);
            // 根据View的layout进行绑定
            vUIRecyclerView.getRootView().addOnLayoutChangeListener(new UILayoutChangeListener(vUIRecyclerView));
            // ent ends as the last item scanned, but target is true only if a more/icon item
            // stopped the loop, so a row without one removes nothing.
            TinyCardEntity ent = null;
            boolean target = false;
            for (TinyCardEntity entity : feedRow.getList()) {
                ent = entity;
                if (TextUtils.equals("text_more_link", entity.getType())) {
                    showMoreOrIcon(TYPE_MORE_TEXT, entity);
                    target = true;
                    break;
                } else if (TextUtils.equals("icon_right", entity.getType())) {
                    showMoreOrIcon(TYPE_ICON_RIGHT, entity);
                    target = true;
                    break;
                } else {
                    continue;
                }
            }
            // List.remove(Object) drops only the first element equal to ent, so a duplicate of the
            // more/icon item would stay in the tabs.
            list.clear();
            list.addAll(feedRow.getList());
            if (ent != null && target) {
                list.remove(ent);
            } else {
                // No more/icon item in this row: both views are hidden and their listeners
                // cleared, so a reused card keeps no link from an earlier row.
                vMore.setVisibility(View.GONE);
                vMore.setOnClickListener(null);
                mRightIcon.setVisibility(View.GONE);
                mRightIcon.setOnClickListener(null);
            }
            // Counted after removal, so a row of one tab plus a "text_more_link" item is single.
            if (list.size() == 1) {
                mSingle = true;
            } else {
                mSingle = false;
            }
            setupAdapter(mItemLayoutRes);
            // Keeps the selection in range for a shorter row, e.g. mSelected 3 with a new list of
            // 2 items resets it to 0.
            if (mAdapter.mSelected >= list.size()) {
                mAdapter.mSelected = POS_INDEX_START;
            }
            // Set before setData so the selected bind that follows repositions the indicator.
            mRowChanged = true;
            mAdapter.setData(list);
            vUIRecyclerView.scrollToPosition(POS_INDEX_START);
        } else if ("com.pritenor.video.KEY_SLIDE_POSITION_CHANGE".equals(action)) {
            // Here position carries the tab index to select, not the card position.
            mAdapter.performClick(position);
        }
    }

    /**
     * Shows exactly one of the more text or right icon and clears the other's listener. A click
     * opens the item's target through CUtils. The "more" path requires a non-null title, since
     * trim is called on it.
     */
    private void showMoreOrIcon(int type, TinyCardEntity entity) {
        if (type == TYPE_MORE_TEXT) {
            vMore.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.GONE);
            vTextView.setText(entity.getTitle().trim());
            vMore.setOnClickListener(v -> {
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, RES_ID_NULL);
            });
            mRightIcon.setOnClickListener(null);
        } else if (type == TYPE_ICON_RIGHT) {
            mRightIcon.setVisibility(View.VISIBLE);
            ImgUtils.load(mRightIcon, entity.getImageUrl());
            vMore.setVisibility(View.GONE);
            mRightIcon.setOnClickListener(v -> {
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, RES_ID_NULL);
            });
            vMore.setOnClickListener(null);
        }
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Pairs with removeUI in onUIDetached, so the card is registered with DataUtils only while
        // attached.
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        DataUtils.getInstance().removeUI(this);
    }

    @Override
    public void onUIShow() {
        if (vUIRecyclerView != null) {
            vUIRecyclerView.onUIShow();
        }
    }

    /**
     * Intentionally left without behaviour on hide.
     */
    @Override
    public void onUIHide() {

    }

    @Override
    public void onItemSelected(int position, RecommendVH holder) {
        // Reselecting the same position leaves the indicator where it is, unless a new row was set.
        if ((position != mLastPosition || mRowChanged) && holder.viewParent != null) {
            // The interpolator is created once and reused for every indicator animation.
            if (mInterpolator == null) {
                mInterpolator = new DecelerateInterpolator();
            }
            mIndicatorView.clearAnimation();
            // Measures the title with the same semibold sp_15 paint MyTab uses for its width, so
            // half of the measured width is the tab's centre.
            final Paint endPaint = new Paint();
            endPaint.setTextSize(mContext.getResources().getDimension(R.dimen.sp_15));
            endPaint.setTypeface(FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD));
            // After the first selection the move is posted so the holder's X is read after layout.
            // The target is tab X + text width/2 - indicator width/2 + dp_12. Example: X 200, text
            // 80, indicator 20 and dp_12 at 36px give 200 + 40 - 10 + 36 = 266.
            if (mLastPosition >= 0) {
                holder.viewParent.post(new Runnable() {
                    @Override
                    public void run() {
                        float endOffset = holder.viewParent.getX() + endPaint.measureText(holder.tvMainTitle.getText().toString()) / 2
                                - (mIndicatorView.getLayoutParams().width / 2)
                                + mContext.getResources().getDimension(R.dimen.dp_12);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mIndicatorView, "translationX", mIndicatorView.getX(), endOffset);
                        anim.setDuration(200);
                        anim.setInterpolator(mInterpolator);
                        anim.start();
                    }
                });
            } else {
                // On the first selection no tab X is added, so the indicator is placed as if the
                // tab starts at x = 0 of the strip.
                float offset = endPaint.measureText(holder.tvMainTitle.getText().toString());
                mIndicatorView.setX(offset / 2
                        - (mIndicatorView.getLayoutParams().width / 2)
                        + mContext.getResources().getDimension(R.dimen.dp_12));
            }

            mLastPosition = position;
            mRowChanged = false;

        }
    }

    /**
     * Binds the tab views. mSelected marks the highlighted tab, mFirst limits the bind-time click
     * statistic to the first selected bind, and mIsPerformClick suppresses the DataUtils broadcast
     * when the selection came from performClick.
     */
    class RecommendRecyclerAdapter extends UIRecyclerAdapter {

        private int mItemLayoutRes;
        private int mSelected;
        private IItemSelectedListener<RecommendVH> mItemSelectedListener;
        private boolean mIsPerformClick = false;
        private boolean mFirst;

        public RecommendRecyclerAdapter(Context context, int resItemLayoutId, IUIFactory factory, IItemSelectedListener<RecommendVH> listener) {
            super(context, factory);
            this.mItemLayoutRes = resItemLayoutId;
            mSelected = 0;
            mFirst = true;
            mItemSelectedListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated without a parent, so its root layout params from XML are
            // not applied.
            return new RecommendVH(LayoutInflater.from(UISlideLongText.this.mContext).inflate(mItemLayoutRes, null));
        }

        /**
         * The flag is set after notifyDataSetChanged. RecyclerView rebinds on the next layout
         * pass, so the selected bind then sees true and skips the KEY_UPDATE_SLIDE_DATA broadcast.
         */
        public void performClick(int selected) {
            this.mSelected = selected;
            notifyDataSetChanged();
            mIsPerformClick = true;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TinyCardEntity entity = (TinyCardEntity) getItem(position);
            // "text_more_link" items bind an empty tab without a click. If such an item is first
            // and selected while there are several tabs, the selection moves to position 1.
            if ("text_more_link".equals(entity.getType())) {
                if (!mSingle && position == POS_INDEX_START && position == mSelected) {
                    mSelected = 1;
                }
                RecommendVH moreVh = (RecommendVH) holder;
                moreVh.tvMainTitle.setText("");
                moreVh.viewParent.setOnClickListener(null);
                moreVh.viewParent.setClickable(false);
                return;
            }
            RecommendVH vh = (RecommendVH) holder;
            vh.tvMainTitle.setText(entity.getTitle().trim());
            // Single mode shows a plain title with no indicator. setStyle may then override the
            // default colour with the row's style colours.
            if (mSingle) {
                mIndicatorView.setVisibility(View.GONE);
                vh.tvMainTitle.setTextColor(UISlideLongText.this.mContext.getResources().getColor(R.color.ui_text_card_title));
                vh.tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UISlideLongText.this.mContext.getResources().getDimension(R.dimen.sp_15));
                FontUtils.setTypeface(vh.tvMainTitle, FontUtils.MIPRO_DEMIBOLD);
                setStyle(entity.getStyleEntity(), vh.tvMainTitle, vTextView);
            } else {
                mIndicatorView.setVisibility(View.VISIBLE);
                if (position == mSelected) {
                    // Only the first selected bind in this adapter's lifetime records a click
                    // statistic; later selections record it in the click listener instead.
                    if (mFirst) {
                        mFirst = false;
                        LinkEntity link = CEntitys.getLinkEntity(entity.getTarget());
                        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, link, entity.getTargetAddition());
                    }
                    vh.tvMainTitle.setTextColor(UISlideLongText.this.mContext.getResources().getColor(R.color.c_title_text_color));
                    vh.tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UISlideLongText.this.mContext.getResources().getDimension(R.dimen.sp_15));
                    FontUtils.setTypeface(vh.tvMainTitle, FontUtils.MIPRO_DEMIBOLD);
                    // A selection made from performClick is not broadcast back; user clicks and
                    // ordinary binds are.
                    if (!mIsPerformClick) {
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_UPDATE_SLIDE_DATA", position, entity.getSlideTabId());
                    }
                    if (mItemSelectedListener != null) {
                        mItemSelectedListener.onItemSelected(position, vh);
                    }
                    // Cleared after the selected tab is bound so later rebinds broadcast again.
                    mIsPerformClick = false;
                } else {
                    vh.tvMainTitle.setTextColor(UISlideLongText.this.mContext.getResources().getColor(R.color.c_black_80));
                    vh.tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UISlideLongText.this.mContext.getResources().getDimension(R.dimen.sp_14));
                    FontUtils.setTypeface(vh.tvMainTitle, FontUtils.MIPRO_NORMAL);
                }
                // A click makes this position selected, clears the performClick flag so the rebind
                // broadcasts, logs the click and rebinds all tabs.
                vh.viewParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelected = position;
                        mIsPerformClick = false;
                        LinkEntity link = CEntitys.getLinkEntity(entity.getTarget());
                        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, link, entity.getTargetAddition());
                        RecommendRecyclerAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Null style leaves colours unchanged. An empty colour falls back to c_black_80, and a
         * string that Color.parseColor rejects throws, is caught, and stops the remaining colour
         * changes.
         */
        private void setStyle(BaseStyleEntity entity, TextView tvTitle, TextView tvMore) {
            if (entity == null) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(entity.getTitleColor())) {
                    tvTitle.setTextColor(Color.parseColor(entity.getTitleColor()));
                } else {
                    tvTitle.setTextColor(UISlideLongText.this.mContext.getResources().getColor(R.color.c_black_80));
                }
                if (!TextUtils.isEmpty(entity.getSubTitleColor())) {
                    tvMore.setTextColor(Color.parseColor(entity.getSubTitleColor()));
                } else {
                    tvMore.setTextColor(UISlideLongText.this.mContext.getResources().getColor(R.color.c_black_80));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Tab text view whose width is always the text measured in semibold sp_15. A tab therefore
     * keeps one width whether it is drawn selected at sp_15 or unselected at sp_14, and the
     * indicator maths lines up with it.
     */
    public static class MyTab extends AppCompatTextView {


        public MyTab(Context context) {
            super(context);
        }

        public MyTab(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public MyTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Empty text, as for "text_more_link" items, falls back to normal measuring; otherwise
            // height is taken straight from the spec size.
            if (TextUtils.isEmpty(getText())) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                Typeface typeface = FontUtils.getTypeface(FontUtils.MIPRO_SEMIBOLD);
                final Paint paint = new Paint();
                paint.setTypeface(typeface);
                paint.setTextSize(getContext().getResources().getDimension(R.dimen.sp_15));
                int width = (int) paint.measureText(getText().toString());
                setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
            }

        }
    }

    class RecommendVH extends RecyclerView.ViewHolder {

        private TextView tvMainTitle;
        /**
         * The item's root view; it takes the click and supplies the X used to place the indicator.
         */
        private View viewParent;

        public RecommendVH(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            tvMainTitle = (TextView) view.findViewById(R.id.tv_recommend_main_title);
            viewParent = view;
        }
    }


    public interface IUSlideTabIdChangedListener {
        void onChanged(String tabId);
    }

    /**
     * One-shot listener added to the root view on each ACTION_SET_VALUE. On the first layout
     * change it detaches itself and calls onUIShow on the recycler. The weak reference keeps the
     * root view's listener list from holding the recycler.
     */
    private static class UILayoutChangeListener implements View.OnLayoutChangeListener {

        private WeakReference<UIBaseRecyclerView> mRecyerWr;

        public UILayoutChangeListener(UIBaseRecyclerView reycleView) {
            mRecyerWr = new WeakReference<>(reycleView);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mRecyerWr != null) {
                UIBaseRecyclerView reyclerView = mRecyerWr.get();
                if (reyclerView != null) {
                    // remove查询所有的自身绑定的
                    if (reyclerView.getRootView() != null) {
                        reyclerView.getRootView().removeOnLayoutChangeListener(this);
                    }
                    // Also removed from the recycler in case it was registered there; removing an
                    // unregistered listener has no effect.
                    reyclerView.removeOnLayoutChangeListener(this);
                    reyclerView.onUIShow();
                }
            }
        }
    }
}
