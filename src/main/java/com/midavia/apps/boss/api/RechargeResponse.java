/*
 * Receives a recharge result string and a callback for returning the payment holder.
 */
package com.midavia.apps.boss.api;

public interface RechargeResponse {

    void onResult(String result,OnPayHolderReady onPayHolderReady);
}
