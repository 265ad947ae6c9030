/*
 * List adapter that shows each ProductStrategies as a row with a name, a description and prices in
 * mibi. For each row, getView reuses or inflates the view, hides the divider on the last row and
 * writes the product's own price through setData. Then initStrategy either overlays the cheapest
 * strategy's price with the original price struck through, or hides the strategy fields. The
 * object stored as the row root's tag is what a click hands to the registered OnItemClickListener,
 * so initStrategy decides what the listener receives.
 */
package com.pritenor.video.core.feature.bss.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavia.apps.boss.api.ProductStrategies;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.bss.BssUtils;
import com.pritenor.video.framework.utils.MiStringUtils;
import com.pritenor.video.settings.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnyProductAdapter extends BaseGroupAdapter<ProductStrategies> {
    /**
     * Application context, used to inflate rows and read strings.
     */
    private Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(ProductStrategies strategies);
    }

    public AnyProductAdapter(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holder fields and the click listener are set up only once, when a row is inflated;
        // recycled rows reuse them through the view tag.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_vip_anyproduct_item,parent,false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.root = (LinearLayout) convertView.findViewById(R.id.v_root);
            holder.name = (TextView) convertView.findViewById(R.id.product_name);
            holder.strategy_price_desc = (TextView) convertView.findViewById(R.id.strategy_price_desc);
            holder.strategy_price = (TextView) convertView.findViewById(R.id.strategy_price);
            holder.original_price_desc = (TextView) convertView.findViewById(R.id.original_price_desc);
            holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
            holder.desc = (TextView) convertView.findViewById(R.id.subtitle);
            holder.divider = convertView.findViewById(R.id.divider);

            // The tag is read at click time, so the listener sees the item bound most recently to
            // this recycled row, and mListener may be set after rows exist.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick((ProductStrategies) v.getTag());
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        hideFootDivider(position, holder);
        ProductStrategies productStrategies = getItem(position);
        setData(holder, productStrategies);
        initStrategy(holder, productStrategies);
        return convertView;
    }

    private void hideFootDivider(int position, ViewHolder holder) {
        // Only the last row hides its divider; other rows reset it to visible because the view may
        // be recycled from the last position.
        if (position == getCount()-1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void setData(ViewHolder holder, ProductStrategies productStrategies) {
        ProductStrategies.Product product = productStrategies.getProduct();
        if (product != null) {
            holder.name.setText(product.getName());
            String textColor = null;
            // ext is parsed as JSON; if it is not valid JSON or has no textColor, the exception is
            // logged and textColor stays null, so the price is shown uncoloured.
            try {
                JSONObject obj = new JSONObject(product.getExt());
                textColor = obj.getString("textColor");
            } catch (Exception e) {
                Log.d("VipOrderItem", e.getMessage());
            }
            // The price text becomes " <converted price> <mibi string>", with a space on each side
            // of the converted value.
            String transformToMibi = BssUtils.transformToMibi(String.valueOf(product.getPrice()));
            transformToMibi = " " + transformToMibi + " " +mContext.getResources().getString(R.string.mibi);
            if (MiStringUtils.isEmpty(textColor)) {
                holder.original_price.setText(transformToMibi);
            } else {
                holder.original_price.setText(Html.fromHtml("<font color='" + textColor + "'>" + transformToMibi + "</font>"));
            }

            if (!MiStringUtils.isEmpty(product.getDesc())) {
                holder.desc.setText(product.getDesc());
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.desc.setVisibility(View.GONE);
            }
        }
    }

    private void initStrategy(ViewHolder holder, ProductStrategies productStrategies) {
        // A null or empty strategy list keeps the original object as the tag. Otherwise the tag is
        // a new ProductStrategies holding the same product and only the cheapest strategy, so a
        // click passes on just that strategy.
        if (productStrategies.getStrategies() != null && productStrategies.getStrategies().size() > 0) {
            ProductStrategies.Strategies strategy = getStratege(productStrategies.getStrategies());
            initStrategyView(holder, strategy, productStrategies);
            List<ProductStrategies.Strategies> strategies = new ArrayList<ProductStrategies.Strategies>();
            strategies.add(strategy);
            holder.root.setTag(ProductStrategies.create(productStrategies.getProduct(),strategies));
        } else {
            holder.root.setTag(productStrategies);
            holder.strategy_price_desc.setVisibility(View.GONE);
            holder.strategy_price.setVisibility(View.GONE);
        }
    }

    private void initStrategyView(ViewHolder holder, ProductStrategies.Strategies strategy, ProductStrategies product) {
        String originPriceDesc = null;
        String postPriceDesc = null;
        String postPriceColor = null;

        try {
            // getString throws when a key is absent, so the keys are read in order and a missing
            // one leaves it and every later key null. For example, without postPriceDesc,
            // postPriceColor also stays null even if it is present.
            JSONObject obj = new JSONObject(strategy.getExt());
            originPriceDesc = obj.getString("originPriceDesc");
            postPriceDesc = obj.getString("postPriceDesc");
            postPriceColor = obj.getString("postPriceColor");
        } catch (Exception e) {
            Log.d("VipOrderItem", e.getMessage());
        }

        // When a strategy applies, the product's own price is redrawn in grey with a
        // strikethrough, replacing the text that setData set.
        String origin = BssUtils.transformToMibi(String.valueOf(product.getProduct().getPrice()));
        origin = " " + origin + " " +mContext.getResources().getString(R.string.mibi);
        holder.original_price.setText(Html.fromHtml("<font color='" + "#959aa0" + "'>" + origin + "</font>"));
        holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        // Without a configured description, the original-price label falls back to the
        // original_price string; the strategy label likewise falls back to current_price.
        if (!MiStringUtils.isEmpty(originPriceDesc)) {
            holder.original_price_desc.setText(Html.fromHtml("<font color='" + "#959aa0" + "'>" + originPriceDesc + "</font>"));
        } else {
            holder.original_price_desc.setText(mContext.getString(R.string.original_price));
        }
        holder.original_price_desc.setVisibility(View.VISIBLE);
        holder.original_price.setVisibility(View.VISIBLE);

        if (!MiStringUtils.isEmpty(postPriceDesc)) {
            holder.strategy_price_desc.setText(Html.fromHtml("<font color='" + postPriceColor + "'>" + postPriceDesc + "</font>"));
        } else {
            holder.strategy_price_desc.setText(R.string.current_price);
        }

        String strategyPrice = BssUtils.transformToMibi(String.valueOf(strategy.getPrice()));
        strategyPrice = " " + strategyPrice + " " + mContext.getResources().getString(R.string.mibi);
        // The strategy price is coloured only when postPriceColor was read.
        if (!MiStringUtils.isEmpty(postPriceColor)) {
            holder.strategy_price.setText(Html.fromHtml("<font color='" + postPriceColor + "'>" + strategyPrice + "</font>"));
        } else {
            holder.strategy_price.setText(strategyPrice);
        }
        holder.strategy_price_desc.setVisibility(View.VISIBLE);
        holder.strategy_price.setVisibility(View.VISIBLE);
    }

    /**
     * 获取最低的价格策略
     */
    private ProductStrategies.Strategies getStratege(List<ProductStrategies.Strategies> list) {
        // Linear scan that keeps the cheaper of the running choice and each next entry; it needs a
        // non-empty list, which initStrategy checks. Ties go to the later entry because
        // getMinPriceStrategy uses >=, so prices 300, 200, 200 select the third strategy.
        ProductStrategies.Strategies strategy = list.get(0);
        if(list.size() > 1) {
            for(int i = 1; i < list.size(); i ++) {
                strategy = getMinPriceStrategy(strategy, list.get(i));
            }
        }
        return strategy;
    }

    private ProductStrategies.Strategies getMinPriceStrategy(ProductStrategies.Strategies first, ProductStrategies.Strategies sec) {
        ProductStrategies.Strategies strategy = first;
        // Equal prices pick sec.
        if (first.getPrice() >= sec.getPrice()) {
            strategy = sec;
        }

        return strategy;
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout root;
        TextView name;
        TextView strategy_price_desc;
        TextView strategy_price;
        TextView original_price_desc;
        TextView original_price;
        TextView desc;
        View divider;
    }

    /**
     * The listener is read at click time, so it can be replaced at any point.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
