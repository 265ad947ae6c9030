/*
 * Shows purchasable VIP products and starts payment for the one the user taps. initViewsValue
 * starts a chain of steps. It makes sure a system account exists, then checks the billing login.
 * It then queries product codes, records them as PurchaseInfo entries, checks the billing login
 * again and loads product strategies into the list adapter. A failure at most steps switches the
 * screen to an error view, and tapping that view restarts the chain. A payment ends either through
 * the payment callback or through onActivityResult. On success the activity returns RESULT_OK with
 * the order id in an Intent and finishes.
 */
package com.pritenor.video.core.feature.bss;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midavia.apps.boss.api.MiVideoBossApi;
import com.midavia.apps.boss.api.MiVideoBossPaymentCallback;
import com.midavia.apps.boss.api.ProductStrategies;
import com.midavia.apps.boss.api.ProductStrategiesResponse;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.bss.minterface.IBossLoginCallback;
import com.pritenor.video.core.feature.bss.minterface.IQueryPcodeCallback;
import com.pritenor.video.core.feature.bss.utils.VipStatisticsUtils;
import com.pritenor.video.core.feature.bss.view.AnyProductAdapter;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseVipActivity extends CoreOnlineAppCompatActivity {

    private static final String TAG = PurchaseVipActivity.class.getSimpleName();

    private ListView vProductListView;
    private AnyProductAdapter mAdapter;

    private View vTitleContainer;
    private TextView vTitle;

    /**
     * Maps each single product code to the PurchaseInfo it came from. onItemClick uses it to find
     * the client id and redirect URL for a chosen product.
     */
    private HashMap<String, PurchaseInfo> pcodePurchaseInfoMap = new HashMap<>();

    private List<PurchaseInfo> mPurchaseInfos;

    /**
     * Flat array of every product code across mPurchaseInfos. It is rebuilt by initPcodes and sent
     * to the product query.
     */
    private String[] pcodes;

    private List<ProductStrategies> productList;
    private UIViewSwitcher mViewSwitcher;
    private ProductStrategies.Product mSelectedProduct;
    private Activity mActivity;
    /**
     * Order id reported by onCallbackOrderId. onActivityResult counts a payment as successful only
     * if this is non-empty.
     */
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VipStatisticsUtils.performClickBuyButton(null, null, "会员中心");
        setContentView(R.layout.activity_product_purchase);
        View realContainer = findViewById(R.id.v_root);
        mViewSwitcher = new UIViewSwitcher(this, realContainer);
        // The loading view stays up until one of the callbacks below switches to the main or error
        // view.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        mViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW,
                mErrorClicked);
        // Kept so the anonymous listeners can hand this activity to signAndPay.
        mActivity = this;
        mPurchaseInfos = new ArrayList<>();
        UITracker.tracePage(this);
    }


    IQueryPcodeCallback mIQueryPcodeCallback = new IQueryPcodeCallback() {
        @Override
        public void onQueryPcodeCallback(PcodeEntity entity) {
            // Only the first data entry is used. A null or empty response goes straight to the
            // error view.
            if (entity != null && entity.data != null && entity.data.size() > 0) {
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.setClientId(entity.data.get(0).clientid)
                        .setPcode(entity.data.get(0).pcode)
                        .setRedircturl(entity.data.get(0).redirecturl);
                mPurchaseInfos.add(purchaseInfo);
                // Must run before getVipProductInfo, because that method reads the pcodes array
                // built here.
                initPcodes();
                // The billing login is checked a second time before products are requested. A
                // failure here shows the error view rather than an empty list.
                BssManager.getInstance().checkBossLogin(PurchaseVipActivity.this, new IBossLoginCallback() {
                    @Override
                    public void onSuccess() {
                        getVipProductInfo();
                    }

                    @Override
                    public void onError(int i) {
                        Log.d(TAG, "onError: i = " + i);
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
                    }
                });
            } else {
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
            }

        }
    };

    /**
     * Second step of the chain: after a billing login succeeds, it requests product codes, which
     * are handled by mIQueryPcodeCallback.
     */
    private void getBssIsLogin() {

        BssManager.getInstance().checkBossLogin(PurchaseVipActivity.this, new IBossLoginCallback() {
            @Override
            public void onSuccess() {
                BssManager.getInstance().doQueryPcode(mIQueryPcodeCallback);
            }

            @Override
            public void onError(int i) {
                Log.d(TAG, "login onError");
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
            }
        });
    }


    private void checkAccountIsLogin() {
        // An existing account skips the system login prompt and moves straight on to the billing
        // login check.
        if (UserManager.getInstance().getAccount(this) != null) {
            getBssIsLogin();
        } else {
            UserManager.getInstance().requestSystemLogin(this, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    Bundle bundle = null;
                    try {
                        // getResult can throw, for example if the user cancels the prompt. The
                        // catch below then finishes the activity.
                        bundle = future.getResult();
                        Log.d(TAG, "run: future  = " + bundle);
                        if (bundle == null) {
                            // A null result returns without changing the view, so the loading view
                            // stays on screen.
                            return;
                        }

                        // The chain continues only for a result that carries an account name and
                        // the expected account type. Any other result leaves the loading view
                        // showing.
                        if (bundle.containsKey("authAccount")
                                && bundle.containsKey("accountType")
                                && TextUtils.equals(bundle.getString("accountType"), "com.xiaomi")) {
                            getBssIsLogin();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PurchaseVipActivity.this.finish();
                    }

                }
            });
        }
    }

    /**
     * Single entry point of the loading chain. Both initViewsValue and the error-view retry call
     * it.
     */
    private void processIntent() {
        checkAccountIsLogin();
    }

    /**
     * Joins the codes of all infos with commas and splits the result again. This flattens
     * multi-code entries: infos with codes "101,102" and "103" produce the string "101,102,103"
     * and the array ["101","102","103"]. Each code is also mapped to its info along the way.
     */
    private void initPcodes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mPurchaseInfos.size(); i++) {
            PurchaseInfo info = mPurchaseInfos.get(i);
            mapInfos2KeyValue(info);
            sb.append(info.getPcode());
            if (i != mPurchaseInfos.size() - 1) {
                sb.append(",");
            }
        }
        pcodes = sb.toString().split(",");
    }

    /**
     * 将每一个info根据pcode使用逗号分割后，以key：value对形式存入map（key：pcode, value：info）
     *
     * @param info
     */
    private void mapInfos2KeyValue(PurchaseInfo info) {
        // getPcode must be non-null here, since split is called on it. A single code such as "103"
        // splits to ["103"] and takes the else branch, which stores the same mapping the loop
        // would.
        String[] split = info.getPcode().split(",");
        if (split.length > 1) {
            for (String pcode : split) {
                pcodePurchaseInfoMap.put(pcode, info);
            }
        } else {
            pcodePurchaseInfoMap.put(split[0], info);
        }
    }

    private void getVipProductInfo() {
        // After initPcodes the array always has at least one element, because splitting even an
        // empty string yields one element. The else branch covers the case where initPcodes has
        // not run.
        if (pcodes != null && pcodes.length > 0) {
            MiVideoBossApi.getInstance(this).getProducets(
                    "midavia",
                    pcodes,
                    new ProductStrategiesResponse() {
                        @Override
                        public void onSuccess(List<ProductStrategies> list) {
                            // Switches to the main view even when the list is empty, in which case
                            // the adapter keeps its previous contents. mAdapter must already
                            // exist, which initFindViews ensures.
                            mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                            if (list != null && list.size() > 0) {
                                productList = list;
                                mAdapter.setGroup(list);
                            }
                        }

                        @Override
                        public void onError(int i) {

                            Log.e(TAG, "onError.i = " + i);
                            mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
                        }
                    }
            );
        } else {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW);
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PurchaseVipActivity.class);
        return intent;
    }

    @Override
    public void initFindViews() {
        vTitleContainer = (View) findViewById(R.id.title_top);
        vTitle = (TextView) findViewById(R.id.title_top_name);

        vProductListView = (ListView) findViewById(R.id.list_view);
        // The adapter is created here, before processIntent starts the loading chain, so the
        // product callback can fill it.
        mAdapter = new AnyProductAdapter(this);

        mAdapter.setOnItemClickListener(mOnItemClickListener);
        vProductListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);
        vTitle.setText(R.string.purchase_vip);
        processIntent();
    }

    @Override
    public void initViewsEvent() {
        vTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one startActivityForResult below uses. 424 and 425 are also
        // treated as the end of a payment.
        if (requestCode == 424
                || requestCode == 425
                || requestCode == 100) {
            if (resultCode == RESULT_OK) {

                // A success result without an order id from onCallbackOrderId is ignored and the
                // activity stays open.
                if(!TxtUtils.isEmpty(mOrderId)){
                    detailPaySuccess(mOrderId);
                }
            } else {
                detailPayFailed();
            }
        }
    }
    /**
     * Records the failed attempt and sets RESULT_CANCELED, but does not finish, so the user can
     * pick another product.
     */
    private void detailPayFailed() {

        VipStatisticsUtils.statisticsPaymentResult(false, null, null, mSelectedProduct,"会员中心");
        setResult(RESULT_CANCELED);
    }

    private void detailPaySuccess(String orderid) {
        VipStatisticsUtils.statisticsPaymentResult(true, null,null, mSelectedProduct,"会员中心");
        closeActivity(orderid);
    }

    /**
     * Builds the result Intent returned to the caller and finishes the activity.
     */
    private void closeActivity(String orderid) {
        Intent intent = new Intent();
        intent.putExtra("sender", "midavia");
        //米视频接口生成的订单号
        intent.putExtra("orderid", orderid);
        //开发者自身的私钥，openssl格式
        intent.putExtra("private_key", "YOUR_PRIVATE_KEY");
        intent.putExtra("try_time", 4);//调用成功后，跳转到米视频会话框的时间，为秒数。
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts this screen with request code 100, one of the codes onActivityResult checks.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, PurchaseVipActivity.class);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onUIRefresh(String action, int what, Object data) {

    }

    @Override
    public void runAction(String action, int what, Object data) {

    }


    @Override
    public String getPageName() {
        return "购买页面V2";
    }

    AnyProductAdapter.OnItemClickListener mOnItemClickListener =
            new AnyProductAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ProductStrategies aBoss) {

                    mSelectedProduct = aBoss.getProduct();
                    long clientId = 0;
                    String redircturl = null;
                    // The product id is turned into a string and used as a key in the pcode map. A
                    // product whose id matches no product code keeps clientId 0 and a null
                    // redirect URL for signAndPay.
                    String productId = String.valueOf(aBoss.getProduct().getProductId());
                    if (pcodePurchaseInfoMap.containsKey(String.valueOf(productId))) {
                        PurchaseInfo info = pcodePurchaseInfoMap.get(productId);
                        clientId = info.getClientId();
                        redircturl = info.getRedircturl();
                    }

                    BssManager.getInstance().signAndPay(mActivity,null,aBoss, clientId, redircturl, new MiVideoBossPaymentCallback() {
                        @Override
                        public void onPaySuccess(String orderid) {
                            Log.d(TAG, "onPaySuccess: orderid = " + orderid);
                            detailPaySuccess(orderid);
                        }

                        @Override
                        public void onPayFailed(int i) {
                            Log.d(TAG, "onPayFailed: i = " + i);
                            detailPayFailed();
                        }

                        @Override
                        public void onCallbackOrderId(String s) {
                            // Stored so that a payment which ends through onActivityResult can
                            // still report its order id.
                            mOrderId = s;
                            Log.d(TAG, "onCallbackOrderId: "+ s);
                        }
                    });

                }
            };


    View.OnClickListener mErrorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows loading again and reruns the whole chain, starting with the account check.
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
            processIntent();
        }
    };

}
