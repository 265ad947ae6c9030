/*
 * Callback through which a MiVideoBossPaymentHolder is passed back once ready.
 */
package com.midavia.apps.boss.api;

public interface OnPayHolderReady {

    void onReady(MiVideoBossPaymentHolder paymentHolder);
}
