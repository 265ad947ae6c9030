/*
 * Shows a bottom-anchored dialog that lists VIP products for the purchase infos passed in its
 * arguments, and runs the payment flow for them. Once the dialog is built, it checks the boss
 * login. On success it requests products for every collected pcode, fills the adapter and swaps
 * the progress view for the list. Tapping a product looks up its PurchaseInfo by product id and
 * starts signAndPay. PaymentCallback and onActivityResult both route outcomes into
 * detailPaySuccess or detailPayFailed, which record statistics, verify the order and close the
 * dialog. The order id reported through onCallbackOrderId is kept for the activity-result path.
 */
package com.pritenor.video.core.feature.bss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.midavia.apps.boss.api.MiVideoBossApi;
import com.midavia.apps.boss.api.MiVideoBossPaymentCallback;
import com.midavia.apps.boss.api.ProductStrategies;
import com.midavia.apps.boss.api.ProductStrategiesResponse;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.bss.BssManager;
import com.pritenor.video.core.feature.bss.PurchaseInfo;
import com.pritenor.video.core.feature.bss.minterface.IBossLoginCallback;
import com.pritenor.video.core.feature.bss.minterface.IBuyVipCallback;
import com.pritenor.video.core.feature.bss.utils.VipStatisticsUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PurchaseDialogFragment extends DialogFragment {
    private final static String TAG = "PurchaseDialogFragment";

    private final static String PURCHASE_INFOS = "purchase_infos";
    private List<ProductStrategies> productList;
    private ListView vProductListView;
    private LinearLayout vLlProgressView;
    private ArrayList<PurchaseInfo> mPurchaseInfos;
    private String mOrderId;
    private View view;
    private AnyProductAdapter mAdapter;
    private ProductStrategies.Product mSelectedProduct;
    private String mVideoName;
    private String mVideoId;
    private String mMediaId;
    private String mMediaName;
    private String[] pcodes;
    private BssManager.IBssLoginListener mBssLoginListener;

    /**
     * Maps each single pcode to the PurchaseInfo that listed it. mapInfos2KeyValue fills it, and
     * the item click reads it with the product id as key, so a product whose id matches no pcode
     * cannot be bought.
     */
    private HashMap<String, PurchaseInfo> pcodePurchaseInfoMap = new HashMap<>();
    /**
     * Posts the delayed list reveal. onDestroy clears and nulls it, so a product response that
     * arrives after destruction posts nothing.
     */
    private WeakHandler handler = new WeakHandler();

    /**
     * Stores the list in the arguments bundle so it survives fragment recreation; onCreateDialog
     * reads it back under the same key.
     */
    public static PurchaseDialogFragment newInstance(ArrayList<PurchaseInfo> purchaseInfos) {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(PURCHASE_INFOS, purchaseInfos);

        PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment();
        dialogFragment.setArguments(extras);
        return dialogFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here, before onCreateDialog, because that method looks up child views in it and
        // sets it as the dialog content.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_vip_dialog_purchase_list, null, false);
    }

    public void setBssLoginListener(BssManager.IBssLoginListener listener) {
        this.mBssLoginListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPurchaseInfos = getArguments().getParcelableArrayList(PURCHASE_INFOS);

        vProductListView = getViewById(view, R.id.v_purchase_product_list);
        vLlProgressView = getViewById(view, R.id.ll_progress);

        // The progress view stays up until products arrive.
        setListVisible(View.GONE);

        // Must run after the list view is found, since initData attaches the adapter to it and
        // later fills it.
        initData();

        Dialog dialog = new Dialog(getActivity(), R.style.ui_dialog);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Any value other than VISIBLE shows the progress view and hides the list, so exactly one of
     * the two is shown.
     */
    private void setListVisible(int visible) {
        if (visible == View.VISIBLE) {
            vProductListView.setVisibility(View.VISIBLE);
            vLlProgressView.setVisibility(View.GONE);
        } else {
            vProductListView.setVisibility(View.GONE);
            vLlProgressView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mAdapter = new AnyProductAdapter(getActivity());
        vProductListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AnyProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ProductStrategies productStrategies) {
                mSelectedProduct = productStrategies.getProduct();
                String productId = String.valueOf(mSelectedProduct.getProductId());
                // The key is the product id as text, for example 1001 becomes "1001", and is
                // matched against the split pcodes. An unmatched product is only logged.
                if (pcodePurchaseInfoMap.containsKey(String.valueOf(productId))) {
                    PurchaseInfo purchaseInfo = pcodePurchaseInfoMap.get(productId);
                    long clientId = purchaseInfo.getClientId();
                    String redirectUrl = purchaseInfo.getRedircturl();
                    HashMap<String, String> cpAccessToken = purchaseInfo.getCp_accesstoken();

                    // A fresh PaymentCallback receives the order id first, then success or
                    // failure.
                    BssManager.getInstance().signAndPay(getActivity(), cpAccessToken, productStrategies, clientId, redirectUrl, new PaymentCallback());
                } else {
                    Log.d(TAG, "onItemClick: productId = " + productId);
                }
            }
        });

        // pcodes and the map must be filled before the login check, because its success path calls
        // getVipProductInfo, which reads pcodes.
        initPcodes();
        BssManager.getInstance().checkBossLogin(getActivity(), new IBossLoginCallback() {
            @Override
            public void onSuccess() {
                getVipProductInfo();
            }

            @Override
            public void onError(int i) {
                Log.d(TAG, "onError: code = " + i);
                // A failed login closes the dialog without showing any message.
                closeDialog();
            }
        });
    }

    /**
     * Joins all pcodes with commas and splits them again, so infos with "a,b" and "c" give
     * ["a","b","c"]. The video and media fields are overwritten on each pass, so they end up
     * holding the last info's values, which the statistics calls then use.
     */
    private void initPcodes() {
        StringBuilder infoBuilder = new StringBuilder();
        for (int i = 0; i < mPurchaseInfos.size(); i++) {
            PurchaseInfo info = mPurchaseInfos.get(i);
            mVideoId = info.getVideoId();
            mVideoName = info.getVideoName();
            mMediaId = info.getMediaId();
            mMediaName = info.getMediaName();
            mapInfos2KeyValue(info);
            String pcode = info.getPcode();
            infoBuilder.append(pcode);
            if (i != mPurchaseInfos.size() - 1) {
                infoBuilder.append(",");
            }
        }
        String sPcodes = infoBuilder.toString();
        pcodes = sPcodes.split(",");
    }

    /**
     * Maps each comma-separated part to the same info: "a,b" maps both a and b, and "a" maps only
     * a. A pcode repeated in a later info replaces the earlier mapping.
     */
    private void mapInfos2KeyValue(PurchaseInfo purchaseInfo) {
        String dbPcodes = purchaseInfo.getPcode();
        String[] ps = dbPcodes.split(",");
        if (ps.length > 1) {
            for (String p : ps) {
                pcodePurchaseInfoMap.put(p, purchaseInfo);
            }
        } else {
            pcodePurchaseInfoMap.put(ps[0], purchaseInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        configWindowAttrs();
    }

    /**
     * 配置窗体参数
     */
    private void configWindowAttrs() {
        // Sets the dialog to the display width, wraps its height and pins it to the bottom. It
        // runs from onStart and again on configuration change, so a rotated screen gets the new
        // width. It returns early when no dialog exists.
        if (getDialog() == null) {
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.ui_dialog);
    }

    private <T extends View> T getViewById(View view, int id) {
        return view.findViewById(id);
    }

    private void closeDialog() {
        // Dismisses only a dialog that is showing, so a second call from another result path does
        // nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    private void getVipProductInfo() {
        // With no pcodes it only logs, and the dialog stays on the progress view.
        if (pcodes != null && pcodes.length > 0) {
            MiVideoBossApi.getInstance(getActivity()).getProducets("midavia", pcodes, new ProductStrategiesResponse() {
                @Override
                public void onSuccess(List<ProductStrategies> list) {
                    Log.d(TAG, "getVipProductInfo.onSuccess: list = " + (list != null ? list.size() : null));
                    // A null or empty list leaves the progress view up.
                    if (list != null && list.size() > 0) {
                        productList = list;
                        mAdapter.setGroup(list);
                        if (handler != null) {
                            // The list replaces the progress view 700 ms after the adapter
                            // receives the data.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setListVisible(View.VISIBLE);
                                }
                            }, 700);
                        }
                    }
                }

                @Override
                public void onError(int i) {
                    Log.e(TAG, "getVipProductInfo.onError.i = " + i);
                    // getContext is null once the fragment is detached, and getString would then
                    // fail, so the toast is skipped while closeDialog still runs.
                    if (getContext() != null) {
                        ToastUtils.getInstance().showToast(getString(R.string.get_product_failed_please_retry));
                    }
                    closeDialog();
                }
            });
        } else {
            Log.d(TAG, "getVipProductInfo: pcodes = " + Arrays.toString(pcodes));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "onCancel: ");
    }

    /**
     * Records a failed payment using the last info's video and media fields and the selected
     * product, then closes the dialog.
     */
    private void detailPayFailed() {
        // statics Deeper payment result
        VipStatisticsUtils.statisticsPaymentResult(false, mVideoId + "--" + mVideoName, mMediaId + "--" + mMediaName, mSelectedProduct, "详情页");
        closeDialog();
    }

    private void detailPaySuccess(String orderId) {
        // statics deeper payment result: success
        VipStatisticsUtils.statisticsPaymentResult(true, mVideoId + "--" + mVideoName, mMediaId + "--" + mMediaName, mSelectedProduct, "详情页");

        // Extras handed to checkOrderStatus so it can verify this order, including a try count of
        // 4.
        Intent intent = new Intent();
        intent.putExtra("sender", "midavia");
        intent.putExtra("orderid", orderId);
        intent.putExtra("private_key", "YOUR_PRIVATE_KEY");
        intent.putExtra("try_time", 4);

        BssManager.getInstance().checkOrderStatus(intent, new IBuyVipCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "checkOrderStatus.onSuccess: ");
                // statics payment check order status success
                VipStatisticsUtils.statisticsCheckOrderStatus(getActivity(), true, mVideoId + "--" + mVideoName, mMediaId + "--" + mMediaName, mSelectedProduct);

                // With a listener set, it resets the boss check and reports login success; without
                // one, it asks BssManager to recheck the video.
                if (mBssLoginListener != null) {
                    BssManager.getInstance().resetCheckBoss();
                    mBssLoginListener.onLoginSuccess();
                } else {
                    BssManager.getInstance().checkVideo();
                }

                closeDialog();
            }

            @Override
            public void onFailed(int i, String msg) {
                Log.d(TAG, "checkOrderStatus.onFailed: errorCode =  ,  msg = " + msg);
                // statics payment check order status failed
                VipStatisticsUtils.statisticsCheckOrderStatus(getActivity(), false, mVideoId + "--" + mVideoName, mMediaId + "--" + mMediaName, mSelectedProduct);

                if (mBssLoginListener != null) {
                    mBssLoginListener.onLoginFailed();
                }

                closeDialog();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        configWindowAttrs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these three request codes are handled; any other result is just logged.
        if (requestCode == 424 || requestCode == 425 || requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK with no order id from onCallbackOrderId does nothing, so neither
                // success nor failure is recorded.
                if (!TxtUtils.isEmpty(mOrderId)) {
                    detailPaySuccess(mOrderId);
                }
            } else {
                detailPayFailed();
            }
        }

        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + "  ,resultCode = " + resultCode);
    }

    /**
     * An inner class, so its callbacks reach the fragment's fields and result methods directly.
     */
    class PaymentCallback implements MiVideoBossPaymentCallback {
        @Override
        public void onPaySuccess(String s) {
            Log.d(TAG, "PaymentCallback.onPaySuccess: orderid = " + s);
            detailPaySuccess(s);
        }

        @Override
        public void onPayFailed(int i) {
            Log.d(TAG, "PaymentCallback.onPayFailed: i = " + i);
            detailPayFailed();
        }

        @Override
        public void onCallbackOrderId(String orderId) {
            Log.d(TAG, "onCallbackOrderId: " + orderId);
            // Saved for onActivityResult, which needs it to verify a payment that succeeded.
            mOrderId = orderId;
        }
    }
}
