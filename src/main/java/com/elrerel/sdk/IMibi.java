/*
 * Declares the operations a caller uses to recharge, pay an order, deduct, sign-deduct, open the
 * center, request channel information and ask whether a channel supports a payment mode. The
 * actions take an Activity, and all but requestChannels also take an IMibiAccountProvider. The
 * support checks take a Context and a channel string and return a boolean.
 */
package com.elrerel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface IMibi {

    /**
     * Takes no arguments and returns nothing; it is the only member here without an Activity or a
     * Context parameter.
     */
    void release();

    /**
     * 米币充值
     */
    void recharge(Activity activity, IMibiAccountProvider accountProvider);

    /**
     * 米币充值
     */
    void recharge(Activity activity, long amount, IMibiAccountProvider accountProvider,
                  Bundle reservation);

    /**
     * 米币支付
     */
    void payForOrder(Activity activity,
                     String orderId,
                     IMibiAccountProvider accountProvider,
                     Bundle reservation);

    /**
     * 扣费
     */
    void deduct(Activity activity,
                String bid,
                IMibiAccountProvider accountProvider,
                Bundle reservation);


    /**
     * 签约扣费
     */
    void signDeduct(Activity activity, String bid, IMibiAccountProvider accountProvider,
                    Bundle reservation);

    /**
     * 进入米币中心
     */
    void gotoMiliCenter(Activity from, IMibiAccountProvider accountProvider);

    /**
     * 请求指定渠道的信息
     */
    void requestChannels(Activity activity, MibiFactory.CHANNELS_TYPE type, String page,
                         long mili, int amount);

    /**
     * 判断渠道是否支持支付
     */
    boolean supportChannelPay(Context context, String channel);

    /**
     * 判断渠道是否支持扣费
     */
    boolean supportChannelDeduct(Context context, String channel);

    /**
     * 判断渠道是否支持签约扣费
     */
    boolean supportSignDeduct(Context context, String channel);
}
