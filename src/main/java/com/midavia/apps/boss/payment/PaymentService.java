package com.midavia.apps.boss.payment;

import okhttp3.Callback;

/**
 * 支付相关服务
 *
 */

public interface PaymentService {

    /**
     * 获取支付签名
     *
     * @param appId    APP的唯一ID
     * @param userId   用户的唯一ID
     * @param callback 回调
     */
    void getSignature(String appId, String userId, String authtoken, Callback callback);

    /**
     * 进行支付
     *
     * @param callback   回调
     */
    void dopay(String userId, String requestId, String appId, String payId, String authtoken,
               String productId, Callback callback);

    /**
     * Takes the same user, request and pay ids as getOrderStatus. Like every method here, it
     * reports only through the OkHttp Callback.
     */
    void complete(String userId, String requestId, String payId, String authtoken, Callback callback);

    /**
     * 下单后轮询订单状态
     *
     * @param callback     查询回调
     */
    void getOrderStatus(String userId, String requestId, String payId, String authtoken, String payment,
                        Callback callback);


    /**
     * 获取订单记录
     *
     * @param callback     查询回调
     */
    void getOrderHistory(String userId, String authtoken, String payment, String versioncode, Callback callback);
}
