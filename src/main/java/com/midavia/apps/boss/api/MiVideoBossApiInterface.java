/*
 * Declares the client operations for account, assets, products, orders and payments. Apart from
 * getUser, which returns the current UserAccount directly, every method returns void and reports
 * its outcome through a callback object passed as the last argument. Login and the payment calls
 * also take an Activity.
 */
package com.midavia.apps.boss.api;

import android.app.Activity;

import com.midavia.apps.boss.account.UserAccount;
import com.midavia.apps.boss.account.UserAccountUpdateListener;

public interface MiVideoBossApiInterface {


    public UserAccount getUser();

    public void login(Activity activity,UserLoginCallback callback);

    public void logout(UserLogoutCallback callback);


    /**
     * The shorter getAssets overload takes no user id or password; the longer one names the user
     * explicitly.
     */
    public void getAssets(UserAssetsResponse callback);

    public void getAssets(String userId,String cpPassword,UserAssetsResponse callback);


    /**
     * Results arrive as a list of ProductStrategies, each pairing one product with its strategies.
     */
    public void getProducets(String userId,String[] businessIds,ProductStrategiesResponse onProducetsResponse);

    public void getProducets(String userId,String cpPassword,String product_type,String[] businessIds,ProductStrategiesResponse onProducetsResponse);


    /**
     * orderIds is one String, and both order queries report through the same OrderStatusCallback,
     * which yields a List of Order.
     */
    public void getOrderStatus(String userId,String cp_password,String orderIds,OrderStatusCallback onOrderStatusResponse);

    public void getOrderStatus(String userId,String cp_password,String startTime,String endTime,String orderIds,OrderStatusCallback onOrderStatusResponse);


    public void getOrderHistory(String userId,String cp_password,OrderStatusCallback onOrderStatusResponse);

    public void getOrderHistory(String userId,String cp_password,String startTime,String endTime,OrderStatusCallback onOrderStatusResponse);


    /**
     * Payment calls report through MiVideoBossPaymentCallback: an order id notice, then success
     * with an order id or failure with a code.
     */
    public void pay(Activity activity,String userId,String cpPassword,String price ,String muid,MiVideoBossPaymentCallback payCallback);

    public void pay(Activity activity,String userId,String cpPassword,String priceId ,String muid,String cpData,String cpCallbackUrl,MiVideoBossPaymentCallback payCallback);


    public void signAndPay(Activity activity,String userId,String cpPassword,String priceId ,String muid,MiVideoBossPaymentCallback payCallback);

    public void signAndPay(Activity activity,String userId,String cpPassword,String priceId ,String muid,String cpData,String cpCallbackUrl,MiVideoBossPaymentCallback payCallback);


    /**
     * This overload takes a RechargeResponse, which receives a result string and an
     * OnPayHolderReady to hand back a MiVideoBossPaymentHolder; the other overload takes a package
     * name and mobile type instead.
     */
    public void recharge(Activity activity,String userId,String cpPassword,String count ,RechargeResponse rechargeResponse,MiVideoBossPaymentCallback payCallback);

    public void recharge(Activity activity,String userId,String cpPassword,String count ,String packageName,String mobiletype,MiVideoBossPaymentCallback payCallback);


    /**
     * Listeners are added and removed by the same reference.
     */
    public void addUserUpdateListener(UserAccountUpdateListener userUpdateListener);
    public void removeUserUpdateListener(UserAccountUpdateListener userUpdateListener);

}
