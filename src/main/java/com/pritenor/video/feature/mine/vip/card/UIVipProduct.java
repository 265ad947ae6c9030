/*
 * Shows the VIP product choices. A pair of tabs picks one product group from the list given to
 * updateData, and a horizontal RecyclerView lists that group's products so the user can select
 * one. Two pieces of state drive this: mVipIndex, which group is shown and is set by tab clicks,
 * and the adapter's mCurrentPos, which item in that group is selected and is set by item clicks.
 * getCurrentBean combines the two, and the public getters read the selection through it.
 * updateData needs initFindViews and initViewsValue to have run first, because it touches the tab
 * views and the adapter they create.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UIVipProduct extends UIRecyclerBase implements View.OnClickListener {
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mProductRecycler;
    private VipProductAdapter mAdapter;
    private View mVipTabLine;
    private View mGoldVipTabLine;
    private TextView mVipTab;
    private TextView mGoldVipTab;
    private View mVipTabLayout;
    private View mVipLayout;
    private View mGoldVipLayout;

    /**
     * Indexes mProducts to choose the shown group. Index 1 only resolves to a group when
     * updateData received at least two groups.
     */
    private int mVipIndex = 0; //0: vip tab, 1: gold vip tab
    /**
     * updateData replaces this reference rather than filling the list. It starts empty, so the
     * adapter reports zero items until data arrives.
     */
    private List<VipProductsEntity.ProductsBean> mProducts = new ArrayList<>();

    public UIVipProduct(Context context, ViewGroup parent, int id) {
        super(context, parent, R.layout.ui_vip_product, id);
    }

    @Override
    public void initFindViews() {
        mVipTabLayout = findViewById(R.id.vip_tab_layout);
        mVipLayout = findViewById(R.id.vip_layout);
        mGoldVipLayout = findViewById(R.id.gold_vip_layout);

        mVipTab = (TextView) findViewById(R.id.vip_tab);
        mGoldVipTab = (TextView) findViewById(R.id.gold_vip_tab);
        mVipTabLine = findViewById(R.id.vip_tab_line);
        mGoldVipTabLine = findViewById(R.id.gold_vip_tab_line);
        mProductRecycler = (RecyclerView) findViewById(R.id.vip_product_recyclerview);
    }

    @Override
    public void initViewsValue() {
        mAdapter = new VipProductAdapter();
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mProductRecycler.setLayoutManager(mLayoutManager);
        mProductRecycler.setAdapter(mAdapter);
        mProductRecycler.setItemAnimator(null);
        // The first item gets the dp_12 gap on both sides and every later item only on its right.
        // This gives equal gaps between cards and at both ends of the row.
        mProductRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A view can be measured before an adapter is attached. In that case no offsets
                // are set.
                if (parent.getAdapter() == null) {
                    return;
                }
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = (int)mContext.getResources().getDimension(R.dimen.dp_12);
                    outRect.right = (int)mContext.getResources().getDimension(R.dimen.dp_12);
                } else {
                    outRect.right = (int)mContext.getResources().getDimension(R.dimen.dp_12);
                }
            }
        });
    }

    @Override
    public void initViewsEvent() {
        mVipLayout.setOnClickListener(this);
        mGoldVipLayout.setOnClickListener(this);
    }

    /**
     * A null or empty list is ignored, which keeps the previous products on screen.
     */
    public void updateData(List<VipProductsEntity.ProductsBean> products) {
        if (products != null && products.size() > 0) {
            mProducts = products;
            // With a single group there is nothing to switch between, so the tab row is hidden.
            // Otherwise the two tab labels come from the names of the first two groups.
            if (mProducts.size() == 1) {
                mVipTabLayout.setVisibility(View.GONE);
            } else {
                mVipTabLayout.setVisibility(View.VISIBLE);
                mVipTab.setText(mProducts.get(0).getName());
                mGoldVipTab.setText(mProducts.get(1).getName());
            }
            // A full rebind is needed because the item count and contents depend on the new list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {

    }

    /**
     * Each tab click swaps which underline is visible and which label is dark, stores the tab
     * index, and rebinds the list for that group. mCurrentPos is not reset, so the same position
     * stays selected in the newly shown group when it has that many items.
     */
    @Override
    public void onClick(View v) {
        if (mVipLayout == v) {
            mVipTabLine.setVisibility(View.VISIBLE);
            mGoldVipTabLine.setVisibility(View.GONE);
            mVipTab.setTextColor(mContext.getResources().getColor(R.color.c_black));
            mGoldVipTab.setTextColor(mContext.getResources().getColor(R.color.c_black_20));
            mVipIndex = 0;
            if (mAdapter !=  null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (mGoldVipLayout == v){
            mVipTabLine.setVisibility(View.GONE);
            mGoldVipTabLine.setVisibility(View.VISIBLE);
            mVipTab.setTextColor(mContext.getResources().getColor(R.color.c_black_20));
            mGoldVipTab.setTextColor(mContext.getResources().getColor(R.color.c_black));
            mVipIndex = 1;
            if (mAdapter !=  null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the order string the adapter last built for the selected item, or an empty string
     * before the adapter exists.
     */
    public String getProductInfo() {
        if (mAdapter != null) {
            return mAdapter.getCurrentProductInfo();
        }
        return "";
    }

    /**
     * Returns an empty string when nothing is selected or the position is beyond the current
     * group's size.
     */
    public String getPorductId() {
        if (mAdapter != null && mAdapter.getCurrentBean() != null) {
            return mAdapter.getCurrentBean().getProduct_id();
        }
        return "";
    }

    public boolean currentProductIsAutoRenew() {
        if (mAdapter != null) {
            return mAdapter.IsAutoRenewProduct();
        }
        return false;
    }

    /**
     * Scans every group, not just the visible tab. It returns true at the first product whose
     * cp_data marks auto-renewal.
     */
    public boolean hasAutoRenewProduct() {
        boolean result = false;
        if (mProducts != null && mProducts.size() > 0) {
            for (VipProductsEntity.ProductsBean bean : mProducts) {
                if (bean != null && bean.getProducts() != null) {
                    for (VipProductsEntity.ProductsBean.ProductBean childBean : bean.getProducts()) {
                        if (isAutoRenewProductInner(childBean)) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parses the product's cp_data as JSON. getInt throws when "type" is missing or not numeric,
     * and malformed JSON also throws; both are caught, so those cases yield false.
     */
    private boolean isAutoRenewProductInner(VipProductsEntity.ProductsBean.ProductBean bean) {
        boolean result = false;
        if (bean != null && bean.getCp_data() != null) {
            try {
                JSONObject json = new JSONObject(bean.getCp_data());
                if (json.getInt("type") == 101) { //Auto-renewal.
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private class VipProductAdapter extends RecyclerView.Adapter<VipProductAdapter.VipProductHolder> {
        /**
         * Position of the selected item inside the current group. It is shared across tabs.
         */
        int mCurrentPos = 0;
        String mCurrentProductInfo = "";
        /**
         * Makes sure onDefaultSelectProduct fires only once, on the first bind of the selected
         * position.
         */
        boolean mIsFirst = true;

        public String getCurrentProductInfo() {
            return mCurrentProductInfo;
        }

        /**
         * Checks both bounds before indexing and returns null when the tab index or the position
         * is out of range.
         */
        public VipProductsEntity.ProductsBean.ProductBean getCurrentBean() {
            if (mProducts.size() > mVipIndex) {
                if (mProducts.get(mVipIndex).getProducts() != null &&
                        mProducts.get(mVipIndex).getProducts().size() > mCurrentPos) {
                    return mProducts.get(mVipIndex).getProducts().get(mCurrentPos);
                }
            }
            return null;
        }

        @Override
        public VipProductHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vip_product, viewGroup, false);
            return new VipProductHolder(view);
        }

        @Override
        public void onBindViewHolder(VipProductHolder holder, int position) {
            // Reads the group chosen by mVipIndex. getItemCount only reports items when that group
            // exists, so binding happens only within range.
            final VipProductsEntity.ProductsBean.ProductBean item = mProducts.get(mVipIndex).getProducts().get(position);
            if (position == mCurrentPos) {
                holder.mVipProductLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_vip_product_background));
                holder.mVipProductPriceUnit.setTextColor(mContext.getResources().getColor(R.color.c_black));
                holder.mVipProductPrice.setTextColor(mContext.getResources().getColor(R.color.c_black));
                // Builds a one-element JSON array with the id inserted unquoted. For example, id 7
                // gives [{"id":7,"quantity": 1}].
                mCurrentProductInfo = "[{\"id\":" + item.getProduct_id() + ",\"quantity\": 1}]";
                if (mIsFirst) {
                    mIsFirst = false;
                    if (mOnSelectProductChangeListener != null) {
                        mOnSelectProductChangeListener.onDefaultSelectProduct(IsAutoRenewProduct());
                    }
                }
            } else {
                holder.mVipProductPriceUnit.setTextColor(mContext.getResources().getColor(R.color.vip_product_selected));
                holder.mVipProductPrice.setTextColor(mContext.getResources().getColor(R.color.vip_product_selected));
                holder.mVipProductLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_vip_product_unselect_bg));
            }
            holder.mVipProductTitle.setText(item.getProduct_name());
            try {
                // real_price is treated as hundredths. 2000 divides evenly and shows "20". 1990
                // leaves a remainder, so it is shown as 19.9 through the "0.0" pattern.
                int priceYuan = Integer.valueOf(item.getReal_price());
                if(priceYuan % 100 == 0){
                    holder.mVipProductPrice.setText(String.valueOf((priceYuan / 100)));
                }else{
                    DecimalFormat formater = new DecimalFormat("0.0");
                    holder.mVipProductPrice.setText(formater.format(priceYuan / 100f));
                }
                if (item.getCp_data() != null) {
                    JSONObject jsonObject = new JSONObject(item.getCp_data());
                    if (jsonObject.has("ui_origin_price")) {
                        // The optional origin price follows the same divide-by-100 rule and is
                        // prefixed with the U+FFE5 currency sign.
                        int oriPriceYuan = jsonObject.getInt("ui_origin_price");
                        if(oriPriceYuan % 100 == 0){
                            holder.mVipProductPriceDiscord.setText("\uffe5" + String.valueOf(oriPriceYuan / 100));
                        }else{
                            DecimalFormat formater = new DecimalFormat("0.0");
                            holder.mVipProductPriceDiscord.setText( "\uffe5" + formater.format( oriPriceYuan / 100f));
                        }
                    }
                    if (jsonObject.has("sub_title")) {
                        holder.mVipProductText.setText(jsonObject.getString("sub_title"));
                    }
                    // An empty or missing top_label hides the whole feature badge. Any other value
                    // becomes its text.
                    if (jsonObject.has("top_label")) {
                        String label = jsonObject.getString("top_label");
                        if (TextUtils.isEmpty(label)) {
                            holder.mVipProductFeatureLayout.setVisibility(View.GONE);
                        } else {
                            holder.mVipProductFeature.setText(label);
                        }
                    } else {
                        holder.mVipProductFeatureLayout.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the already selected item does nothing. Otherwise the selection
                    // moves, and only the old and new rows are rebound to swap their selected
                    // styling.
                    if (mCurrentPos != position) {
                        if (mProductRecycler == null || mLayoutManager == null || mContext == null) {
                            return;
                        }
                        int previousPos = mCurrentPos;
                        mCurrentPos = position;
                        notifyItemChanged(previousPos);
                        notifyItemChanged(mCurrentPos);
                        // Rebuilds the order string here too, since the newly selected row's
                        // rebind may come later.
                        mCurrentProductInfo = "[{\"id\":" + item.getProduct_id() + ",\"quantity\": 1}]";
                        if (mOnSelectProductChangeListener != null) {
                            mOnSelectProductChangeListener.onSelectProduct(IsAutoRenewProduct());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero until a group exists at mVipIndex and has a product list.
            if (mProducts.size() > 0 && mProducts.size() > mVipIndex &&
                    mProducts.get(mVipIndex).getProducts() != null) {
                return mProducts.get(mVipIndex).getProducts().size();
            }

            return 0;
        }

        private boolean IsAutoRenewProduct() {
            return isAutoRenewProductInner(getCurrentBean());
        }

        class VipProductHolder extends RecyclerView.ViewHolder {
            View mVipProductLayout;
            View mVipProductFeatureLayout;
            TextView mVipProductFeature;
            TextView mVipProductTitle;
            TextView mVipProductPrice;
            TextView mVipProductPriceDiscord;
            TextView mVipProductText;
            TextView mVipProductPriceUnit;

            public VipProductHolder(View itemView) {
                super(itemView);
                mVipProductLayout = itemView.findViewById(R.id.vip_product_layout);
                mVipProductFeatureLayout = itemView.findViewById(R.id.vip_product_feature_layout);
                mVipProductFeature = (TextView) itemView.findViewById(R.id.vip_product_feature);
                mVipProductTitle = (TextView) itemView.findViewById(R.id.vip_product_title);
                mVipProductPrice = (TextView) itemView.findViewById(R.id.vip_product_price);
                mVipProductPriceDiscord = (TextView) itemView.findViewById(R.id.vip_product_price_discord);
                mVipProductText = (TextView) itemView.findViewById(R.id.vip_product_text);
                mVipProductPriceUnit = (TextView) itemView.findViewById(R.id.vip_product_price_unit);
            }
        }
    }

    /**
     * The listener receives the auto-renew state of the selection, both for the first default pick
     * and for each later change.
     */
    public void setOnSelectProductChangeListener(OnSelectProductChangeListener onSelectProductChangeListener) {
        this.mOnSelectProductChangeListener = onSelectProductChangeListener;
    }

    public interface OnSelectProductChangeListener {

        void onSelectProduct(boolean isAutoRenew);

        void onDefaultSelectProduct(boolean isAutoRenew);

    }

    /**
     * May stay null. The adapter checks for that before each callback.
     */
    OnSelectProductChangeListener mOnSelectProductChangeListener;



    /**
     * Maps the selected product's id to a type number through an intermediate index. For example,
     * "11113" gives index 1 and then type 3. An id outside the three listed cases, or no
     * selection, returns -1.
     */
    public int getCurrentProductType(){
        int vipType = -1;
        VipProductsEntity.ProductsBean.ProductBean currentBean = mAdapter.getCurrentBean();
        if (currentBean != null ) {
            String productId = currentBean.getProduct_id();
            int productIndex = -1;

            switch (productId) {

                case "11112":
                    productIndex = 0;
                    break;
                case "11113":
                    productIndex = 1;
                    break;
                case "11114":
                    productIndex = 2;
                    break;
                default:
                    productIndex = -1;
                    break;

            }

            if (productIndex == 0) {
                vipType = 2;
            } else if (productIndex == 1) {
                vipType = 3;
            } else if (productIndex == 2) {
                vipType = 1;
            }

        }
        return vipType;
    }

}
