/*
 * Shows a horizontal, swipeable row of TV live cards, either all of a row's items or just the
 * items of one tab. A refresh with a FeedRowEntity groups the items by their slide tab id into
 * mMap, or shows the raw list when any item has no tab id. A later "tab_test" action picks one
 * group out of mMap for the adapter. Each refresh also adds a one-shot layout listener on the root
 * view, which calls onUIShow on the recycler after the next layout. The inner adapter sizes,
 * spaces, colours and wires each card.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UITVLiveSlider extends UIRecyclerBase implements IUIShowOrHideListener {
    private static final int RES_ID_NULL = 0;
    private static final int POS_INDEX_START = 0;
    private UIBaseRecyclerView vUIRecyclerView;

    /**
     * Tab id mapped to that tab's items, in row order. It is rebuilt on each value refresh and
     * read by the "tab_test" action.
     */
    private HashMap<String, List<TinyCardEntity>> mMap;
    private TVLiveAdapter mAdapter;

    /**
     * setupAdapter relies on vUIRecyclerView having been assigned by initFindViews before this
     * line runs.
     */
    public UITVLiveSlider(Context context, ViewGroup parent, int style, int childLayoutId, int itemWidth, View view) {
        super(context, parent, style, itemWidth);
        setupAdapter(childLayoutId);
    }

    private void setupAdapter(int childLayoutId) {
        mAdapter = new TVLiveAdapter(mContext, childLayoutId, null);
        vUIRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUIHide() {
    }

    @Override
    public void initFindViews() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vUIRecyclerView = (UIBaseRecyclerView) findViewById(R.id.tv_live_recyclerview);
        vUIRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onUIRefresh(String action, int type, final Object value) {
        if ("ACTION_SET_VALUE".equals(action) && value instanceof FeedRowEntity) {
            // The work is posted to the recycler's message queue, so grouping and setData run
            // later on the UI thread, not inside this call.
            vUIRecyclerView.post(() -> {
                if (value == null) {
                    return;
                }
                // This adds a new listener on every value refresh. Each one removes itself after
                // its first layout callback.
                vUIRecyclerView.getRootView().addOnLayoutChangeListener(new UILayoutChangeListener(vUIRecyclerView));
                if (mMap == null) {
                    mMap = new HashMap<>();
                } else {
                    mMap.clear();
                }
                FeedRowEntity rowEntity = (FeedRowEntity)value;
                boolean isRawList = false;
                // Grouping example: tabs A, B, A give {A:[1,3], B:[2]}, and the adapter is not
                // touched. Tabs A, "" stop at the second item, giving {A:[1]}, and the whole list
                // is shown.
                for (TinyCardEntity entity: rowEntity.getList()) {
                    String key = entity.getSlideTabId();
                    if (TextUtils.isEmpty(key)) {
                        isRawList = true;
                        break;
                    } else {
                        isRawList = false;
                        if (mMap.containsKey(key)) {
                            mMap.get(key).add(entity);
                        } else {
                            List<TinyCardEntity> list = new ArrayList<>();
                            list.add(entity);
                            mMap.put(key, list);
                        }
                    }
                }

                // isRawList ends true only when the loop broke on an empty tab id. An all-tabbed
                // or empty list leaves the adapter data as it was.
                if (isRawList) {
                    mAdapter.setData(rowEntity.getList());
                    vUIRecyclerView.scrollToPosition(POS_INDEX_START);
                }
            });
        } else if ("tab_test".equals(action)) {
            vUIRecyclerView.post(() -> {
                if (mMap != null && mMap.containsKey(value)) {
                    mAdapter.setData(mMap.get(value));
                    vUIRecyclerView.scrollToPosition(POS_INDEX_START);
                }
            });
        }
    }

    public void setActionListener() {
    }

    @Override
    public void onUIShow() {
        if (vUIRecyclerView != null) {
            vUIRecyclerView.onUIShow();
        }
    }

    /**
     * Shows one TinyCardEntity per item: a fixed 127x173dp card whose margins depend on its place
     * in the list.
     */
    class TVLiveAdapter extends UIRecyclerAdapter {

        private int mItemLayoutRes;
        private int mItemMarginInPx;

        public TVLiveAdapter(Context context, int layoutRes, IUIFactory iFactory) {
            super(context, iFactory);
            mItemLayoutRes = layoutRes;
            mItemMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_10);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent leaves the item without layout params, so the first
            // bind of each holder creates them.
            return new TVLiveVH(LayoutInflater.from(UITVLiveSlider.this.mContext).inflate(mItemLayoutRes, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final TinyCardEntity entity = (TinyCardEntity) getItem(position);
            TVLiveVH vh = (TVLiveVH) holder;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.MarginLayoutParams(DeviceUtils.dip2px(itemView.getContext(), 127),
                        DeviceUtils.dip2px(itemView.getContext(), 173));
            }
            params.width = DeviceUtils.dip2px(itemView.getContext(), 127);
            params.height = DeviceUtils.dip2px(itemView.getContext(), 173);
            // First item: left 15-dimen, right 10-dimen. Last item: left 0, right 15-dimen.
            // Others: left 0, right 10-dimen. With a single item, the position-0 branch wins, so
            // its right margin is the 10 one.
            if (position == 0) {
                params.leftMargin = itemView.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_15);
                params.rightMargin = mItemMarginInPx;
            } else if (position == getItemCount() - 1) {
                params.rightMargin = itemView.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_15);
                params.leftMargin = 0;
            } else {
                params.leftMargin = 0;
                params.rightMargin = mItemMarginInPx;
            }

            vh.itemView.setLayoutParams(params);

            // The title is trimmed, so the entity must have a non-null title.
            vh.tvMainTitle.setText(entity.getTitle().trim());
            vh.tvNextTitle.setText(entity.getDesc());
            vh.tvCurrentTitle.setText(entity.getSubTitle());
            vh.tvViewText.setText(entity.getButtonTitle());

            ImgUtils.load(vh.icon, entity.getImageUrl());
            GradientDrawable drawable = new GradientDrawable();
            // The corner radius is 16 raw pixels, not dp.
            drawable.setCornerRadius(16);
            // A non-empty bgColour should be a string Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB. An empty or unparseable one falls back to the default card colour.
            if (entity != null && !TextUtils.isEmpty(entity.getbgColour())) {
                try {
                    drawable.setColor(Color.parseColor(entity.getbgColour()));
                } catch (IllegalArgumentException e) {
                    drawable.setColor(itemView.getResources().getColor(R.color.default_tvlive_card_bg));
                }
            } else {
                drawable.setColor(itemView.getResources().getColor(R.color.default_tvlive_card_bg));
            }
            vh.mViewContainer.setBackground(drawable);
            // The item is looked up again by position when tapped, so the link opened is for
            // whatever item the adapter holds at that index then.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TinyCardEntity entity = (TinyCardEntity) getItem(position);
                    CUtils.getInstance().openLink(UITVLiveSlider.this.mContext,
                            entity.getTarget(),
                            entity.getTargetAddition(),
                            null, null, 0);
                }
            });
        }
    }

    class TVLiveVH extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView tvMainTitle;
        private TextView tvCurrentTitle;
        private TextView tvNextTitle;
        private TextView tvViewText;
        private RelativeLayout mViewContainer;

        public TVLiveVH(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.icon);
            tvMainTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvCurrentTitle = (TextView) itemView.findViewById(R.id.current_tv_title);
            tvNextTitle = (TextView) itemView.findViewById(R.id.next_tv);
            tvViewText = (TextView) itemView.findViewById(R.id.view_tv_btn);
            // Default button text; onBindViewHolder replaces it with the entity's button title.
            tvViewText.setText(R.string.view_tv);
            mViewContainer = (RelativeLayout) itemView.findViewById(R.id.tv_live_item);
        }
    }

    /**
     * Holds the recycler only weakly, so the listener left on the root view does not keep the
     * recycler alive on its own.
     */
    private static class UILayoutChangeListener implements View.OnLayoutChangeListener {

        private WeakReference<UIBaseRecyclerView> mRecyerWr;

        public UILayoutChangeListener(UIBaseRecyclerView vUIRecyclerView) {
            mRecyerWr = new WeakReference<>(vUIRecyclerView);
        }

        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            // It fires once: after calling onUIShow, it removes itself from the view it was added
            // to.
            if (mRecyerWr != null) {
                UIBaseRecyclerView recyclerView = mRecyerWr.get();
                if (recyclerView != null) {
                    recyclerView.onUIShow();
                    // the listener is registered on the root view, so it has to be removed there
                    view.removeOnLayoutChangeListener(this);
                }
            }
        }
    }
}
