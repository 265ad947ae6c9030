/*
 * Status callback where type is TYPE_ORDER_STATUS or TYPE_SIGN_STATUS and status tells success;
 * the ORDER_STATUS_ values give order states 0 to 3.
 */
package com.pritenor.video.framework.boss.bossinterface;

public interface OnOrderStatusListener {
    public static final int TYPE_ORDER_STATUS = 1;//订单状态检查，成功或是失败
    public static final int TYPE_SIGN_STATUS = 2;//轮旋签约状态，成功或是失败


    public static final int ORDER_STATUS_NO_PAY = 0; //未支付
    public static final int ORDER_STATUS_PAYED = 1;//已支付
    public static final int ORDER_STATUS_CANCEL = 2;//已取消
    public static final int ORDER_STATUS_CP_CONFIRM = 3;//第三方校验中


    void onStatus(int type, boolean status);
}
