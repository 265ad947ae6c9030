/*
 * Shows a list of order-history records. The screen starts on a loading view and asks
 * NewBossManager for the records. It then switches to the list, to an empty message, or to an
 * error view whose click retries the request. Records that arrive are kept in mArrayList and
 * handed to PayRecordAdapter, which draws each row with its date, product name and cost.
 */
package com.pritenor.video.feature.mine.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.OnGetOrderHistoryListener;
import com.pritenor.video.framework.boss.entity.VipRecordEntity;
import com.pritenor.video.framework.bss.BssUtils;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseRecordActivity extends CoreOnlineAppCompatActivity {
    private static final String TAG = "PurchaseRecordActivity";
    /**
     * Value that mIsFromOnlineLive must equal for rows to use the alternative money suffix instead
     * of the R.string.mibi suffix.
     */
    private static final String FROM_ONLINE_LINE = "1";
    private static final String IS_FROM_ONLINE_LIVE = "is_from_live";
    private PayRecordAdapter mAdapter;
    private String mIsFromOnlineLive;
    private TextView vEmpty;
    private ListView vListView;
    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private UIViewSwitcher uiViewSwitcher;
    private View vRoot;
    /**
     * Rows shared with the adapter through setGroup; each successful load adds to this same list.
     */
    private ArrayList<VipRecordEntity.DataBean.RecordBean> mArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        vRoot = findViewById(R.id.v_root);
        // The view switcher wraps the root view, so it can only be built after setContentView. It
        // stays on the loading view until the order request answers.
        uiViewSwitcher = new UIViewSwitcher(this, vRoot);
        uiViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        uiViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, mErrorClicked);
    }

    /**
     * Retry handler for the error view: it shows loading again before repeating the request, so
     * the stale error is not left on screen while waiting.
     */
    View.OnClickListener mErrorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uiViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
            getVideoAssets();
        }
    };

    @Override
    public void initFindViews() {
        mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vListView = (ListView) findViewById(R.id.list_view);
        vEmpty = (TextView) findViewById(R.id.v_empty);
        // The adapter starts empty; rows appear only after getVideoAssets succeeds and calls
        // setGroup.
        mAdapter = new PayRecordAdapter(this);
        vListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);
        // Starts the first order-history request; its callbacks move the view switcher out of the
        // loading state.
        getVideoAssets();
    }

    @Override
    public void initViewsEvent() {
        // The back image finishes the activity, and the title is set on the chained result.
        mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setTitle(R.string.purchase_record, null);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PurchaseRecordActivity.class);
    }


    /**
     * Formats a millisecond epoch time as a year-month-day string in the default time zone,
     * returning an empty string if formatting throws. A new SimpleDateFormat is made for each
     * call, so no formatter is shared between rows.
     */
    public static String convert(long time) {
        Date date = new Date(time);
        String strs = "";
        try {
            SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");
            strs = sb.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strs;

    }


    /**
     * Maps the answer to one of three states. A non-empty record list shows the list. A null
     * entity, null data, null record list or empty list shows the empty message and hides the
     * list. A failure shows the error view.
     */
    void getVideoAssets() {
        NewBossManager.getInstance().getOrderHistory(new OnGetOrderHistoryListener() {
            @Override
            public void onGetOrderSuccess(VipRecordEntity vipRecordEntity) {
                Log.d(TAG, "getOrderHistory onSuccess");
                if (vipRecordEntity != null && vipRecordEntity.getData() != null && vipRecordEntity.getData().getRecord() != null && vipRecordEntity.getData().getRecord().size() > 0) {
                    uiViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                    vEmpty.setVisibility(View.GONE);
                    // Index 0 puts the new records in front of any already held in mArrayList.
                    mArrayList.addAll(0, vipRecordEntity.getData().getRecord());
                    mAdapter.setGroup(mArrayList);
                } else {
                    vEmpty.setVisibility(View.VISIBLE);
                    vListView.setVisibility(View.GONE);
                    uiViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                }
            }

            @Override
            public void onGetOrderFail() {
                Log.d(TAG, "get order history fail");
                // From the error view, a tap runs mErrorClicked to try again.
                uiViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
            }
        });
    }


    @Override
    public void onUIRefresh(String action, int resultCode, Object obj) {

    }

    @Override
    public void runAction(String action, int arg1, Object obj) {

    }

    @Override
    public String getPageName() {
        return "付费记录页面V2";
    }

    /**
     * Row adapter for order records; as an inner class it reads the activity's resources and
     * mIsFromOnlineLive when choosing the money suffix.
     */
    public class PayRecordAdapter extends BaseGroupAdapter<VipRecordEntity.DataBean.RecordBean> {
        public PayRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated, and its child views are cached in a
            // ViewHolder tag, only when no convertView is given; otherwise the cached holder is
            // reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_vip_pay_record_list_item, null);
                holder.date = (TextView) convertView.findViewById(R.id.pay_record_date);
                holder.type = (TextView) convertView.findViewById(R.id.pay_record_type);
                holder.money = (TextView) convertView.findViewById(R.id.pay_record_money);
                holder.divider = convertView.findViewById(R.id.pay_record_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VipRecordEntity.DataBean.RecordBean entity = (VipRecordEntity.DataBean.RecordBean) getItem(position);
            // create_time is multiplied by 1000 to give the milliseconds that convert expects, and
            // the 1000L literal keeps the product in long arithmetic. For example, 1,700,000
            // seconds becomes 1,700,000,000 ms.
            holder.date.setText(convert(entity.getCreate_time() * 1000L));
            holder.type.setText(entity.getProduct());
            // The raw cost is passed through BssUtils.transformToMibi before display.
            String totalCost = BssUtils.transformToMibi(entity.getTotalcost());
            // The amount is wrapped in a font tag so Html.fromHtml draws it in the accent colour
            // while the suffix keeps the default colour; this branch only picks which suffix
            // string follows.
            if (mIsFromOnlineLive != null && mIsFromOnlineLive.equals(FROM_ONLINE_LINE)) {
                String suffix = getResources().getString(R.string.my_online_pay_record_money_suffix);
                holder.money.setText(Html.fromHtml("<font color='#ff4f12'>" + totalCost + "</font>" + suffix));
            } else {
                String suffix = getResources().getString(R.string.mibi);
                String fromHtml = "<font color='#ff4f12'>" + totalCost + "</font>" + getResources().getString(R.string.mibi);
                holder.money.setText(Html.fromHtml(fromHtml));
            }
            // Only the last row hides its divider, using INVISIBLE so the row keeps its height.
            // With 3 rows, position 2 hides it and positions 0 and 1 show it.
            holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        /**
         * Cached child views of one row, stored as that row's tag.
         */
        private class ViewHolder {
            TextView date;
            TextView type;
            TextView money;
            View divider;
        }
    }
}
