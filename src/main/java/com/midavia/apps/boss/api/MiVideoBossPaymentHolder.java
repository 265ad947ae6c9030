/*
 * Mutable carrier for a message id, order detail text and signature.
 */
package com.midavia.apps.boss.api;

public class MiVideoBossPaymentHolder {

    public String msgId;
    public String orderDetail;
    public String sign;
}
