/*
 * Shows a grid of VIP rights, each an icon, a title and a description, built from a nested
 * resource array when the view is created. XML attributes set the grid's item layout, column
 * count, padding and background, and whether the title row above the grid is shown. initData reads
 * the list once and hands it to a VipRightsAdapter. updateGridView can swap that list later, and
 * getVipRights returns the same list reference the adapter draws from. Tapping the agreement text
 * fetches a page URL from the server and opens it, or shows a network error toast.
 */
package com.pritenor.video.core.feature.bss.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.GetUrlEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class VipRightsView extends FrameLayout {
    final static String TAG = "VipRightsView";

    VipRightsAdapter mVipRightsAdapter;

    /**
     * Holds the list loaded by initData until updateGridView replaces it with a caller's list; the
     * adapter reads this same reference.
     */
    List<VipRightsEntity> mVipRightsEntities;

    public VipRightsView(Context context) {
        this(context, null);
    }

    public VipRightsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here with a zero default style, so initView
     * runs once per instance.
     */
    public VipRightsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Attributes are read before inflating so they can be applied to the grid. The defaults are a
     * hidden title row, two columns, zero padding, the ui_item_rights_in_mediadetail item layout
     * and a background resource of 0.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VipRightsView,
                defStyleAttr, 0);
        boolean gvOnly = a.getBoolean(R.styleable.VipRightsView_gv_only, true);
        final int gvItemLayoutId = a.getResourceId(R.styleable.VipRightsView_gv_item_layout,
                R.layout.ui_item_rights_in_mediadetail);
        final int numColumns = a.getInt(R.styleable.VipRightsView_gv_num_columns,
                2);
        final int paddingLeft = a.getDimensionPixelSize(R.styleable.VipRightsView_gv_paddingLeft,
                0);
        final int paddingRight = a.getDimensionPixelSize(R.styleable.VipRightsView_gv_paddingRight,
                0);
        final int paddingTop = a.getDimensionPixelSize(R.styleable.VipRightsView_gv_paddingTop,
                0);
        final int paddingBottom =
                a.getDimensionPixelSize(R.styleable.VipRightsView_gv_paddingBottom, 0);
        final int bgId = a.getResourceId(R.styleable.VipRightsView_gv_background,
                0);
        // The TypedArray is recycled only after every value has been copied into the locals above,
        // since it must not be read afterwards.
        a.recycle();

        // Inflating with this view as parent attaches the layout's children directly into the
        // FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.ui_vip_rights_layout, this);
        LinearLayout titleLL = (LinearLayout) view.findViewById(R.id.vip_title_ll);
        // gv_only defaults to true, so the title row is hidden unless the attribute is set to
        // false.
        if (gvOnly) {
            titleLL.setVisibility(GONE);
        } else {
            titleLL.setVisibility(VISIBLE);
        }
        XGridView mVipRightsGv = (XGridView) view.findViewById(R.id.vip_rights_xgv);

        TextView agreementTV = (TextView) view.findViewById(R.id.v_vip_agreement);
        agreementTV.setOnClickListener(mAgreementClickedListener);

        mVipRightsGv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mVipRightsGv.setNumColumns(numColumns);
        // With the default bgId of 0, setBackgroundResource removes the grid's background instead
        // of loading a drawable.
        mVipRightsGv.setBackgroundResource(bgId);
        // The list must exist before the adapter is built, because the adapter keeps the list
        // reference it is given.
        initData(context);
        mVipRightsAdapter = new VipRightsAdapter(context, mVipRightsEntities, gvItemLayoutId);
        mVipRightsGv.setAdapter(mVipRightsAdapter);
    }

    /**
     * Expects R.array.vip_rights to be an array of array resources, each holding an icon drawable,
     * a title string and a description string in that order.
     */
    private void initData(Context context) {
        try {
            mVipRightsEntities = new ArrayList<>();
            TypedArray ta = context.getResources().obtainTypedArray(R.array.vip_rights);
            for (int i = 0; i < ta.length(); i++) {
                VipRightsEntity entity = new VipRightsEntity();
                // Each element of the top array is itself an array resource id; it is opened as
                // its own TypedArray and recycled after its items are read.
                TypedArray taR =
                        context.getResources().obtainTypedArray(ta.getResourceId(i, 0));
                for (int j = 0; j < taR.length(); j++) {
                    if (j == 0) {
                        entity.icon = context.getResources().getDrawable(taR.getResourceId(j, 0));
                    } else if (j == 1) {
                        entity.title = context.getResources().getString(taR.getResourceId(j, 0));
                    } else if (j == 2) {
                        entity.desc = context.getResources().getString(taR.getResourceId(j, 0));
                    }

                    // An entity joins the list only when index 2 is reached, so a sub-array with
                    // fewer than three items contributes nothing. For example, three sub-arrays of
                    // three items each yield three entities, in the top array's order.
                    if (j >= 2) {
                        mVipRightsEntities.add(entity);
                    }
                }
                taR.recycle();
            }
            ta.recycle();
        } catch (Exception e) {
            Log.d(TAG, "Exception.e = " + e.getMessage());
        }
    }

    /**
     * A non-null list replaces both this view's list and the adapter's. A null argument keeps the
     * current list and only redraws, just like refreshGridView.
     */
    public void updateGridView(List<VipRightsEntity> entities) {
        if (entities != null) {
            mVipRightsEntities = entities;
            mVipRightsAdapter.updateInfo(mVipRightsEntities);
        }
        mVipRightsAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the grid after callers have changed entities inside the list returned by
     * getVipRights, since that is the list the adapter reads.
     */
    public void refreshGridView() {
        mVipRightsAdapter.notifyDataSetChanged();
    }

    public List<VipRightsEntity> getVipRights() {
        return mVipRightsEntities;
    }

    public static class VipRightsEntity {
        public Drawable icon;
        public String title;
        public String desc;
    }

    /**
     * Binds a list of VipRightsEntity to cells inflated from the configured item layout. getCount
     * follows the list's size, so the list passed in must not be null.
     */
    public static class VipRightsAdapter extends BaseAdapter {

        private final Context mContext;
        private final int mGvItemLayoutId;
        private List<VipRightsEntity> mRights;

        public VipRightsAdapter(Context context, List<VipRightsEntity> rights, int gvItemLayoutId) {
            mContext = context;
            mRights = rights;
            mGvItemLayoutId = gvItemLayoutId;
        }

        @Override
        public int getCount() {
            return mRights.size();
        }

        @Override
        public Object getItem(int position) {
            return mRights.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id names a different entity once the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView =
                        LayoutInflater.from(mContext).inflate(mGvItemLayoutId, parent, false);

                holder.icon = getViewById(convertView, R.id.right_icon);
                holder.title = getViewById(convertView, R.id.right_title);
                holder.desc = getViewById(convertView, R.id.right_desc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(mRights.get(position).icon);
            holder.title.setText(mRights.get(position).title);
            holder.desc.setText(mRights.get(position).desc);

            return convertView;
        }

        /**
         * The generic cast lets the caller assign the found view straight to an ImageView or
         * TextView field; a type mismatch surfaces as a ClassCastException at that assignment.
         */
        private <T extends View> T getViewById(View convertView, int id) {
            return (T) convertView.findViewById(id);
        }

        /**
         * Only swaps the list; the grid redraws after notifyDataSetChanged, which updateGridView
         * calls right after this.
         */
        public void updateInfo(List<VipRightsEntity> rights) {
            mRights = rights;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
    }

    /**
     * Asks the server for the page URL registered under the vip.protocol key and opens it through
     * CUtils. A missing body, missing data, an empty URL or a failed request all end in the same
     * network error toast.
     */
    private View. OnClickListener mAgreementClickedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CoreApi.get().getH5Url("vip.protocol")
                    .enqueue(
                            new HttpCallback<GetUrlEntity>() {
                                @Override
                                protected void onSuccess(Call<GetUrlEntity> call,
                                                         Response<GetUrlEntity> response) {
                                    if (response != null && response.body() != null
                                            && response.body().data != null) {
                                        String url = response.body().data.getTarget();
                                        if (!TxtUtils.isEmpty(url)) {
                                            CUtils.getInstance()
                                                    .openLink(VipRightsView.this.getContext(), url, null, null, null,
                                                        0);
                                        } else {
                                            ToastUtils.getInstance()
                                                    .showToast(VipRightsView.this.getContext().getString(
                                                        R.string.t_network_error));
                                        }
                                    } else {
                                        ToastUtils.getInstance()
                                                .showToast(VipRightsView.this.getContext().getString(
                                                    R.string.t_network_error));
                                    }
                                }

                                @Override
                                protected void onFail(Call<GetUrlEntity> call, HttpException e) {
                                    ToastUtils.getInstance()
                                            .showToast(
                                                VipRightsView.this.getContext().getString(R.string.t_network_error));
                                }
                            });
        }
    };
}
