/*
 * Receives an order id notice, a success with order id, or a failure code.
 */
package com.midavia.apps.boss.api;

public interface MiVideoBossPaymentCallback {

    void onCallbackOrderId(String orderId);
    void onPayFailed(int errorCode);
    void onPaySuccess(String orderId);
}
